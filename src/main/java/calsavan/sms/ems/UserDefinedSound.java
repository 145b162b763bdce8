package calsavan.sms.ems;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * MessageElement that represents a user defined sound.
 */
public class UserDefinedSound extends UDHElement {
	/**
	 * 'Full' iMelody format including headers, and footers.
	 */
	public static final int FULL_MELODY_FORMAT = 0;

	/**
	 * 'Partial' iMelody format including only the BEGIN and END lines
	 */
	public static final int PARTIAL_MELODY_FORMAT = 1;

	/**
	 * 'Short' iMelody format which does not include headers and footers
	 */
	public static final int SHORT_MELODY_FORMAT = 2;

	/**
	 * Fastest allowable melody beat
	 */
	public static final int FASTEST_BEAT = 900;

	/**
	 * Slowest allowable melody beat
	 */
	public static final int SLOWEST_BEAT = 25;

	/**
	 * Every iMelody line, the last one included, ends with CR LF.
	 */
	private static final String BREAK = "\r\n";
	/**
	 * The full and partial starts differ only by the VERSION and FORMAT lines. Both formats end
	 * with the same END line.
	 */
	private static final String
		FULL_FORMAT_START = "BEGIN:IMELODY" + BREAK +
		"VERSION:1.0" + BREAK +
		"FORMAT:CLASS1.0" + BREAK,
		FULL_FORMAT_END = "END:IMELODY" + BREAK,
		PARTIAL_FORMAT_START = "BEGIN:IMELODY" + BREAK,
		PARTIAL_FORMAT_END = "END:IMELODY" + BREAK;

	private String m_melody;
	/**
	 * For beat, volume and style, -1 means unset, and the matching line is left out of the
	 * encoding.
	 */
	private int m_format, m_beat, m_volume, m_style;
	private String m_name, m_composer;

	/**
	 * Default constructor.  Used to create a new instance with no
	 * melody set.
	 */
	public UserDefinedSound() {
		this(null);
	}

	/**
	 * Constructor.  Used to create a new instance with the melody
	 * set.
	 * @param melody melody
	 */
	public UserDefinedSound(String melody) {
		// The setters are used so the defaults pass the same checks as later calls. Each setter
		// accepts -1.
		setBeat(-1);
		setVolume(-1);
		setStyle(-1);
		setName(null);
		setComposer(null);
		setFormat(FULL_MELODY_FORMAT);
		// The melody may be null here. It is only checked when encoding.
		m_melody = melody;
	}

	/**
	 * Set the melody format.
	 * Will throw an IllegalArgumentException if the specified
	 * melody format is not recognized.
	 * @param format melody format
	 */
	public void setFormat(int format) {
		if (format < FULL_MELODY_FORMAT ||
			format > SHORT_MELODY_FORMAT) {
			throw new IllegalArgumentException("Unknown melody format " + format);
		}
		m_format = format;
	}

	/**
	 * Return the melody format.
	 * @return melody format
	 */
	public int getFormat() {
		return m_format;
	}

	/**
	 * Set the melody beat.
	 * Will throw an IllegalArgumentException if the specified beat is
	 * not between FASTEST_BEAT and SLOWEST_BEAT.
	 * @param beat beats per minute for melody
	 */
	public void setBeat(int beat) {
		// SLOWEST_BEAT (25) is the lower bound and FASTEST_BEAT (900) the upper one. -1 passes as
		// unset.
		if (beat != -1 && (beat < SLOWEST_BEAT || beat > FASTEST_BEAT)) {
			throw new IllegalArgumentException("beat must be between " + SLOWEST_BEAT
											   + " and " + FASTEST_BEAT);
		}
		m_beat = beat;
	}

	/**
	 * Return melody beat setting.
	 * @return beats per minute
	 */
	public int getBeat() {
		return m_beat;
	}

	/**
	 * Set volume.
	 * Will throw an IllegalArgumentException if volume is not between
	 * 0 and 15.
	 * @param volume volume setting
	 */
	public void setVolume(int volume) {
		if (volume != -1 &&
			(volume < 0 || volume > 15)) {
			throw new IllegalArgumentException("Invalid volume setting");
		}
		m_volume = volume;
	}

	/**
	 * Return volume setting.
	 * @return volume setting
	 */
	public int getVolume() {
		return m_volume;
	}

	/**
	 * Set style
	 * Will throw an IllegalArgumentException if style is not between
	 * 0 and 2.
	 * @param style style setting
	 */
	public void setStyle(int style) {
		if (style != -1 &&
			(style < 0 || style > 2)) {
			throw new IllegalArgumentException("Invalid style");
		}
		m_style = style;
	}

	/**
	 * Return style setting.
	 * @return style setting
	 */
	public int getStyle() {
		return m_style;
	}

	/**
	 * Set melody title.
	 * Will throw an IllegalArgumentException if title contains
	 * carriage return.
	 * @param name melody title
	 */
	public void setName(String name) {
		// Rejecting CR keeps the name from ending its CR LF line early and starting another.
		if (name != null && name.indexOf("\r") != -1) {
			throw new IllegalArgumentException("Name cannot contain linefeeds");
		}
		m_name = name;
	}

	/**
	 * Return melody title
	 * @return melody title
	 */
	public String getName() {
		return m_name;
	}

	/**
	 * Set composer name.
	 * Will throw an IllegalArgumentException if specified name
	 * contains carriage return.
	 * @param composer composer name
	 */
	public void setComposer(String composer) {
		if (composer != null && composer.indexOf("\r") != -1) {
			throw new IllegalArgumentException("Name cannot contain linefeeds");
		}
		m_composer = composer;
	}

	/**
	 * Return composer name.
	 * @return composer name
	 */
	public String getComposer() {
		return m_composer;
	}

	/**
	 * Set melody.
	 * @param melody melody
	 */
	public void setMelody(String melody) {
		m_melody = melody;
	}

	/**
	 * Return melody
	 * @return melody
	 */
	public String getMelody() {
		return m_melody;
	}

	byte[] generateUDH(int UDSize) throws MessageGenerationException {
		// 0C length ud_size content
		byte[] encbytes = encode();
		byte[] msgbytes = new byte[3];

		msgbytes[0] = MessageElement.USER_DEFINED_SOUND;
		// The length counts the position byte plus the encoded text, so 60 text bytes give 61.
		// Only the low 8 bits are kept.
		msgbytes[1] = (byte)(encbytes.length + 1);
		msgbytes[2] = (byte)UDSize;

		byte[] rbytes = new byte[encbytes.length + msgbytes.length];
		System.arraycopy(msgbytes, 0, rbytes, 0, msgbytes.length);
		System.arraycopy(encbytes, 0, rbytes, msgbytes.length, encbytes.length);
		return rbytes;
	}

	private byte[] encode() throws MessageGenerationException {
		// A null or empty melody fails here, before any other field is written.
		if (m_melody == null || m_melody.equals("")) throw new MessageGenerationException("No notes to encode");
		try {
			// 139 is only the initial capacity. The stream grows if the text is longer.
			ByteArrayOutputStream bos = new ByteArrayOutputStream(139);
			// Line order is fixed: header, name, composer, beat, style, volume, melody, footer.
			// Optional lines are skipped when unset.
			bos.write(headerData());
			if (m_name != null) bos.write(nameData());
			if (m_composer != null) bos.write(composerData());
			if (m_beat != -1) bos.write(beatData());
			if (m_style != -1) bos.write(styleData());
			if (m_volume != -1) bos.write(volumeData());
			bos.write(melodyData());
			bos.write(footerData());
			return bos.toByteArray();
		} catch (IOException ioe) {
			// Only the exception message is kept. The cause is dropped.
			throw new MessageGenerationException(ioe.getMessage());
		}
	}

	private byte[] headerData() throws MessageGenerationException {
		// The short format has no header line. The default case covers values that setFormat
		// already rejects.
		switch (m_format) {
		case FULL_MELODY_FORMAT:
			return FULL_FORMAT_START.getBytes();
		case PARTIAL_MELODY_FORMAT:
			return PARTIAL_FORMAT_START.getBytes();
		case SHORT_MELODY_FORMAT:
			return new byte[0];
		default:
			throw new MessageGenerationException("Invalid format");
		}
	}

	private byte[] nameData() {
		// getBytes() uses the platform default charset, so the encoding of non-ASCII text depends
		// on the platform.
		String tmp = "NAME:" + m_name + BREAK;
		return tmp.getBytes();
	}

	private byte[] composerData() {
		String tmp = "COMPOSER:" + m_composer + BREAK;
		return tmp.getBytes();
	}

	private byte[] beatData() {
		String tmp = "BEAT:" + m_beat + BREAK;
		return tmp.getBytes();
	}

	private byte[] styleData() throws MessageGenerationException {
		StringBuffer buf = new StringBuffer();
		buf.append("STYLE:");
		// Maps 0 to 2 onto S0 to S2. An unset style (-1) never reaches here because encode() skips
		// it.
		switch (m_style) {
		case 0:
			buf.append("S0");
			break;
		case 1:
			buf.append("S1");
			break;
		case 2:
			buf.append("S2");
			break;
		default:
			throw new MessageGenerationException("Invalid style " + m_style);
		}
		buf.append(BREAK);
		return buf.toString().getBytes();
	}

	private byte[] volumeData() {
		String tmp = "VOLUME:V" + m_volume + BREAK;
		return tmp.getBytes();
	}

	private byte[] melodyData() {
		String tmp = "MELODY:" + m_melody + BREAK;
		return tmp.getBytes();
	}

	private byte[] footerData() throws MessageGenerationException {
		// Must mirror headerData: no footer for the short format, and END:IMELODY for the other
		// two.
		switch (m_format) {
		case FULL_MELODY_FORMAT:
			return FULL_FORMAT_END.getBytes();
		case PARTIAL_MELODY_FORMAT:
			return PARTIAL_FORMAT_END.getBytes();
		case SHORT_MELODY_FORMAT:
			return new byte[0];
		default:
			throw new MessageGenerationException("Invalid format");
		}
	}

	/**
	 * Must match the identifier 12 written first by generateUDH.
	 */
	byte elementType() {
		return MessageElement.USER_DEFINED_SOUND;
	}
}
