package calsavan.sms.ems;

/**
 * MessageElement that represents any of six predefined animations
 * supported by EMS.
 */
public class PredefinedAnimation extends UDHElement {
	/**
	 * Animations not set
	 */
	public static final int NOT_SET = -1;

	/**
	 * Ironic and flirty animation
	 */
	public static final int IRONIC_FLIRTY = 0;

	/**
	 * Glad animation
	 */
	public static final int GLAD = 1;

	/**
	 * Sceptic animation
	 */
	public static final int SCEPTIC = 2;

	/**
	 * Sad animation
	 */
	public static final int SAD = 3;

	/**
	 * Wow! animation
	 */
	public static final int WOW = 4;

	/**
	 * Crying animation
	 */
	public static final int CRYING = 5;

	private int m_animation;

	/**
	 * Create new instance with no animation set.
	 */
	public PredefinedAnimation() {
		// The no-argument constructor is the only way to get NOT_SET, because setAnimation rejects
		// -1.
		m_animation = NOT_SET;
	}

	/**
	 * Create new instance with animation set.
	 * @param animation animation identifier
	 */
	public PredefinedAnimation(int animation) {
		setAnimation(animation);
	}

	/**
	 * Set the animation.
	 * @param animation animation identifier
	 */
	public void setAnimation(int animation) {
		// Only 0 to 5 are accepted, so NOT_SET cannot be restored once an animation is chosen.
		if (animation < 0 || animation > 5) {
			throw new IllegalArgumentException("Invalid animation number");
		}
		m_animation = animation;
	}

	/**
	 * Return animation identifier
	 * @return animation identifier
	 */
	public int getAnimation() {
		return m_animation;
	}

	byte elementType() {
		return MessageElement.PREDEFINED_ANIMATION;
	}

	byte[] generateUDH(int UDSize) throws MessageGenerationException {
		if (m_animation == NOT_SET) throw new MessageGenerationException("Animation not set");
		if (m_animation <0 || m_animation > 5) throw new MessageGenerationException("Invalid animation type");

		// 0D 02 ud_size animation
		byte[] bytes = new byte[4];
		// The length byte 2 counts the two bytes after it: the position and the animation number.
		bytes[0] = MessageElement.PREDEFINED_ANIMATION;
		bytes[1] = 2;
		// Only the low 8 bits of UDSize are written, so 256 becomes 0.
		bytes[2] = (byte)UDSize;
		bytes[3] = (byte)m_animation;
		return bytes;
	}
}
