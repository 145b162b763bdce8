package calsavan.sms.ems;

import calsavan.util.OctetList;
import calsavan.util.image.ImageGrabber;

import java.awt.Image;

/**
 * Abstract class represents user defined images.  Creation of custom
 * objects that extend this class must be handled with care otherwise
 * the inconsistency in the implementation of EMS capable devices will
 * result in images being displayed inconsistently between devices.
 */
public abstract class UserDefinedImage extends UDHElement {
	/**
	 * These fields are package-private so subclasses can check dimensions in header().
	 */
	int[] m_imageBuffer;
	/**
	 * The fields stay -1 only if loading fails, and then the constructor throws.
	 */
	int m_width = -1;
	int m_height = -1;

	/**
	 * Constructor.  This creates a new UserDefinedImage
	 * from the java.awt.Image instance provided.
	 * @param image Image to load into memory
	 * @throws IllegalArgumentException if image could not be read
	 */
	public UserDefinedImage(Image image) {
		try {
			ImageGrabber ig = new ImageGrabber(image);

			m_imageBuffer = ig.loadImage();
			// A grabbed value of 0 becomes 1 and every non-zero value becomes 0, so the buffer
			// holds only 0 and 1.
			inverse(m_imageBuffer); // invert pixel values
			m_width = ig.getWidth();
			m_height = ig.getHeight();
		} catch (Exception e) {
			e.printStackTrace();
			// Any loading failure becomes IllegalArgumentException. The cause is printed but not
			// chained.
			throw new IllegalArgumentException("Failed to load image");
		}
	}

	/**
	 * Return height of image
	 * @return height in pixels of image
	 */
	public int getHeight() {
		return m_height;
	}

	/**
	 * Returns image width
	 * @return width in pixels of image
	 */
	public int getWidth() {
		return m_width;
	}

	byte[] generateUDH(int UDSize) throws MessageGenerationException {
		// The data is packed first because the header needs its length.
		byte[] data = packedImage();
		byte[] header = header(data.length, UDSize);

		int length = header.length + data.length;
		byte[] otaBuffer = new byte[length];

		System.arraycopy(header, 0, otaBuffer, 0, header.length);
		System.arraycopy(data, 0, otaBuffer, header.length, data.length);
		return otaBuffer;
	}
	
	abstract byte[] header(int size, int pos) throws MessageGenerationException;

	private void inverse(int[] orig) {
		for (int i = 0; i < orig.length; i++) {
			orig[i] = (orig[i] == 0 ? 1 : 0);
		}
	}
	
	/**
	 * Each buffer entry is written with a width of 1, in buffer order, which relies on inverse()
	 * having left only 0 and 1.
	 */
	byte[] packedImage() throws MessageGenerationException {
		OctetList ol = new OctetList();

		for (int i = 0; i < m_imageBuffer.length; i++) {
			// create the packed image
			ol.write(m_imageBuffer[i], 1);
		}

		return ol.getBytes();
	}
}
