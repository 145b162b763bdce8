package calsavan.sms.ems;

/**
 * MessageElement that represents a user defined animation
 */
public class UserDefinedAnimation extends UDHElement {
	/**
	 * Number of images required to represent user defined animation
	 */
	public static final int NUMBER_IMAGES = 4;

	private UserDefinedImage[] m_image;
	private byte m_type;

	/**
	 * Protected constructor.
	 * Called by the public constructors.
	 */
	protected UserDefinedAnimation(byte type, UserDefinedImage[] image) {
		// Only 14 (small frames) and 15 (tiny frames) are accepted. These are the values the
		// public constructors pass.
		if (type != MessageElement.LARGE_ANIMATION && type != MessageElement.SMALL_ANIMATION) {
			throw new IllegalArgumentException("Invalid animation type");
		}
		if (image.length != NUMBER_IMAGES) {
			throw new IllegalArgumentException("Invalid number of images");
		}
		m_type = type;
		// A new array is made, so replacing entries in the caller's array later has no effect, but
		// the image objects are shared.
		m_image = new UserDefinedImage[NUMBER_IMAGES];
		for (int i = 0; i < NUMBER_IMAGES && i < image.length; i++) {
			m_image[i] = image[i];
		}
	}

	/**
	 * Constructor.  Creates a new instance containing a user defined
	 * animation representing the provided images.
	 * @param image array of SmallImage objects
	 */
	public UserDefinedAnimation(SmallImage[] image) {
		this(MessageElement.LARGE_ANIMATION, image);
	}

	/**
	 * Constructor.  Creates a new instance containing a user defined
	 * animation representing the provided images.
	 * @param image array of TinyImage objects
	 */
	public UserDefinedAnimation(TinyImage[] image) {
		this(MessageElement.SMALL_ANIMATION, image);
	}

	byte elementType() {
		return m_type;
	}

	byte[] generateUDH(int UDSize) throws MessageGenerationException {
		if (m_image == null || m_image.length != NUMBER_IMAGES) throw new MessageGenerationException("Invalid image data");

		// packed images are laid out one after another
		int size = calcImageSize();
		// The frame size comes from the first frame's height, so frames are taken as square. A
		// height of 16 gives 16/8*16 = 32 bytes per frame and 128 in all; a height of 8 gives 8
		// and 32.
		byte[] anim = new byte[size * m_image.length];

		for (int i = 0; i < m_image.length; i++) {
			// Frames are packed without their own headers, so the dimension checks in SmallImage
			// and TinyImage header() are not run for animation frames.
			byte[] tmp = m_image[i].packedImage();
			// Assumes every frame packs to the same number of bytes as the size computed above.
			System.arraycopy(tmp, 0, anim, i*tmp.length, tmp.length);
		}
		byte[] header = header(anim.length, UDSize);
		byte[] rtn = new byte[anim.length + header.length];
		System.arraycopy(header, 0, rtn, 0, header.length);
		System.arraycopy(anim, 0, rtn, header.length, anim.length);
		return rtn;
	}

	byte[] header(int size, int pos) {
		byte[] bytes = new byte[3];
		bytes[0] = m_type;
		// The length counts the position byte plus the frame data, so 128 bytes give 129.
		bytes[1] = (byte)(size + 1);
		bytes[2] = (byte)pos;
		return bytes;
	}

	private int calcImageSize() {
		int dimension = m_image[0].getHeight();
		return (dimension / 8 * dimension);
	}
}
