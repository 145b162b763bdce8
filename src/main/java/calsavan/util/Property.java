package calsavan.util;

import java.util.Iterator;
import java.util.Vector;

/**
 * A setting that a plug-in reads, as its host lists it for editing: name, default value,
 * description, minimum length of the value, mandatory or optional, an optional integer range, and
 * basic or advanced.
 */
public class Property {
	/** Whether the setting must have a value. */
	public enum MO {
		MANDATORY, OPTIONAL
	}

	/** Whether the host shows the setting among the basic or the advanced ones. */
	public enum BA {
		BASIC, ADVANCED
	}

	private final String name;
	private final String defaultValue;
	private final String description;
	private final int minLength;
	private final MO mo;
	private final int minValue;
	private final int maxValue;
	private final BA ba;

	public Property(String name, String defaultValue, String description, int minLength, MO mo, BA ba) {
		this(name, defaultValue, description, minLength, mo, Integer.MIN_VALUE, Integer.MAX_VALUE, ba);
	}

	/**
	 * A setting whose value is an integer from minValue to maxValue.
	 */
	public Property(String name, String defaultValue, String description, int minLength, MO mo,
			int minValue, int maxValue, BA ba) {
		this.name = name;
		this.defaultValue = defaultValue;
		this.description = description;
		this.minLength = minLength;
		this.mo = mo;
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.ba = ba;
	}

	public String getName() {
		return name;
	}

	/**
	 * Removes every entry of that name from a list of settings.
	 */
	public static void removeSettableProperty(Vector properties, String name) {
		for (Iterator i = properties.iterator(); i.hasNext();) {
			if (((Property) i.next()).getName().equals(name)) {
				i.remove();
			}
		}
	}

	/**
	 * Appends a copy of each entry of source to target, its name preceded by prefix.
	 */
	public static void addSettableProperties(Vector target, Vector source, String prefix) {
		for (Iterator i = source.iterator(); i.hasNext();) {
			Property p = (Property) i.next();
			target.addElement(new Property(prefix + p.name, p.defaultValue, p.description, p.minLength,
					p.mo, p.minValue, p.maxValue, p.ba));
		}
	}
}
