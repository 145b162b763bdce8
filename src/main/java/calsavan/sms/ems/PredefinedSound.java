package calsavan.sms.ems;

/**
 * a MessageElement that allows the inclusion of a single predefined
 * sound into an SMS message.
 */
public class PredefinedSound extends UDHElement {
	/** no sound reference set */
	public static final int NOT_SET = -1;
	/** High chimes sound */
	public static final int CHIMES_HIGH = 0;
	/** Low chimes sound */
	public static final int CHIMES_LOW = 1;
	/** Ding sound */
	public static final int DING = 2;
	/** Ta-da sound */
	public static final int TA_DA = 3;
	/** Notify sound */
	public static final int NOTIFY = 4;
	/** Drum sound */
	public static final int DRUM = 5;
	/** Claps sound */
	public static final int CLAPS = 6;
	/** Fan fare sound */
	public static final int FAN_FARE = 7;
	/** High chord sound */
	public static final int CHORD_HIGH = 8;
	/** Low chord sound */
	public static final int CHORD_LOW = 9;

	private int m_num;

	/**
	 * Default constructor.  Creates a new instance with no sound
	 * reference set.
	 */
	public PredefinedSound() {
		this(NOT_SET);
	}

	/**
	 * Constructor.  Creates a new instance with a sound reference set.
	 * @param num sound reference to include
	 */
	public PredefinedSound(int num) {
		setNumber(num);
	}

	/**
	 * Set the sound.
	 * @param num sound reference number
	 */
	public void setNumber(int num) {
		// Unlike PredefinedAnimation, NOT_SET is accepted here, so the default constructor can
		// pass through this setter.
		if (num == NOT_SET ||
			(num >= 0 && num <= 9)) {
			m_num = num;
		} else {
			throw new IllegalArgumentException("Invalid sound");
		}
	}

	/**
	 * Return sound reference number.
	 * @return sound reference number
	 */
	public int getNumber() {
		return m_num;
	}
	
	byte[] generateUDH(int UDSize) throws MessageGenerationException {
		// Rejects NOT_SET and anything outside 0 to 9 before any bytes are built.
		check();
		byte[] bytes = new byte[4];
		
		// 0B 02 ud_size sound_reference
		bytes[0] = MessageElement.PREDEFINED_SOUND;
		// The length 2 counts only the position byte and the sound byte.
		bytes[1] = 2;
		bytes[2] = (byte)UDSize;
		bytes[3] = (byte)m_num;
		return bytes;
	}

	private void check() throws MessageGenerationException {
		if (m_num < 0 || m_num > 9) {
			throw new MessageGenerationException("Invalid sound number");
		}
	}

	/**
	 * Must match the identifier 11 that generateUDH writes first.
	 */
	byte elementType() {
		return MessageElement.PREDEFINED_SOUND;
	}
}
