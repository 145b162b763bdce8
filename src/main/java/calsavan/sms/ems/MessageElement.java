package calsavan.sms.ems;

/**
Abstract component that defines a single element of message functionality.
Elements include:
 <ul>
  <li>Plain Text support.</li>
  <li>Formated Text support.</li>
  <li>Predefined Sounds</li>
  <li>User Defined Sounds</li>
  <li>Predefined Animations</li>
  <li>Large Animations</li>
  <li>Small Animations</li>
  <li>Large Images</li>
  <li>Small Images</li>
  <li>Variable Images</li>
 </ul>
*/
public abstract class MessageElement
{
  /*
**************************************************************
 Type definitions
0x00 Standart Text
0x0A Text formatting
0x0B Predefined sound
0x0C User defined sound
0x0D Predefined Animation
0x0E Large Animation
0x0F Small Animation
0x10 Large Picture
0x11 Small Picture
0x12 Variable Picture
***************************************************************
  */
  
  final static byte TEXT = 0x00;
  /**
   * FORMATED_TEXT and LARGE_IMAGE also serve as the first byte of the headers those elements
   * build.
   */
  final static byte FORMATED_TEXT = 0x0A;
  final static byte PREDEFINED_SOUND = 0x0B;
  final static byte USER_DEFINED_SOUND = 0x0C;
  final static byte PREDEFINED_ANIMATION = 0x0D;
  final static byte LARGE_ANIMATION = 0x0E;
  final static byte SMALL_ANIMATION = 0x0F;
  final static byte LARGE_IMAGE = 0x10;
  final static byte SMALL_IMAGE = 0x11;
  final static byte VARIABLE_IMAGE = 0x12;
  /**
   * generateMessages dispatches on this code and throws for any value not listed here.
   */
  abstract byte elementType();
}
