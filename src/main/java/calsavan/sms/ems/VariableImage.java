package calsavan.sms.ems;

import java.awt.Image;

/**
 * Image element implementation for images of variable size.
 */
public class VariableImage extends UserDefinedImage {
	/**
	 * Constructor.
	 * @param image java.awt.Image instance containing image
	 * @throws IllegalArgumentException if image cannot be loaded
	 */
	public VariableImage(Image image) {
		super(image);
	}

	byte elementType() {
		return MessageElement.VARIABLE_IMAGE;
	}

	byte[] packedImage() throws MessageGenerationException {
		// The width byte stores width/8, so 24 pixels becomes 3. This check runs before the header
		// is built.
		if (m_width % 8 != 0) {
			throw new MessageGenerationException("width must be multiple of 8");
		}
		return super.packedImage();
	}

	byte[] header(int dataSize, int pos) throws MessageGenerationException {
		byte[] bytes = new byte[5];
		bytes[0] = MessageElement.VARIABLE_IMAGE;
		// The length counts the position, width and height bytes plus the data. For example, 8
		// data bytes give 11.
		bytes[1] = (byte)(dataSize + 3);
		bytes[2] = (byte)pos;
		bytes[3] = (byte)(m_width / 8);
		// The height is stored in one byte, and only its low 8 bits are kept.
		bytes[4] = (byte)m_height;
		return bytes;
	}

}
