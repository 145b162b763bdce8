package calsavan.sms.ems;

import java.awt.Image;

/**
 * Image element implementation for 8x8 pixel monochrome images.
 */
public class TinyImage extends VariableImage {
	/** single dimension of tiny images */
	public static final int DIMENSION = 8;

	/**
	 * Constructor.
	 * @param image java.awt.Image instance containing image
	 */
	public TinyImage(Image image) {
		super(image);
	}

	byte[] header(int dataSize, int pos) throws MessageGenerationException {
		// Enforces 8x8, then uses the variable-image header, which gives a width byte of 1 and a
		// height byte of 8.
		if (m_height != DIMENSION || m_width != DIMENSION) throw new MessageGenerationException("Invalid image dimensions");
		return super.header(dataSize, pos);
	}

	/**
	 * This is 18, like VariableImage, because the header written is the inherited one.
	 */
	byte elementType() {
		return MessageElement.VARIABLE_IMAGE;
	}
}
