package calsavan.sms.ems;

/**
 * This abstract class is used to represent EMS elements that can be
 * encoded in the User Data Header of an EMS encoded SMS message.
 */
public abstract class UDHElement extends MessageElement {
	/**
	 * Returns the whole element, identifier and length included. Every subclass writes UDSize as
	 * its position byte.
	 */
	abstract byte[] generateUDH(int UDSize) throws MessageGenerationException;
}
