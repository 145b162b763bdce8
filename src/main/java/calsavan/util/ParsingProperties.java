package calsavan.util;

import calsavan.util.log.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Properties;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * An extension of <code>Properties</code> which provides specialised functions for handling properties.
 * 
 * @see java.util.Properties
 */
public class ParsingProperties extends Properties {
	/**
	 * Used for both backups and store, so written files get the platform line endings.
	 */
	private static final String lineSep = System.getProperty("line.separator");

	public ParsingProperties() {
		super();
	}

	/**
	 * Fetch a double.
	 * 
	 * @param key
	 *            key ID.
	 * @return value of key as a double.
	 */
	public double getDouble(String key) {
		// Double.valueOf ignores surrounding whitespace itself. A missing key throws
		// NullPointerException.
		return Double.valueOf(getProperty(key)).doubleValue();
	}

	/**
	 * Fetch an double with a default value if the ID is not present.
	 * 
	 * @param key
	 *            key ID.
	 * @param defaultValue
	 *            default value of key.
	 * @return value of key as an double or the default double if the value was not found.
	 */
	public double getDouble(String key, double defaultValue) {
		// A non-numeric value still throws NumberFormatException here. Only a missing key yields
		// the default.
		return (getProperty(key) == null ? defaultValue : getDouble(key));
	}

	/**
	 * Fetch an integer.
	 * 
	 * @param key
	 *            key ID.
	 * @return value of key as an integer.
	 * @throws NumberFormatException
	 *             if value for specified key is not an integer.
	 */
	public int getInteger(String key) {
		return Integer.parseInt(getProperty(key).trim());
	}

	/**
	 * Fetch an integer with a default value if the ID is not present.
	 * 
	 * @param key
	 *            key ID.
	 * @param defaultValue
	 *            default value of key.
	 * @return value of key as an integer or the default value if the value was not found.
	 */
	public int getInteger(String key, int defaultValue) {
		try {
			// Both a missing key and an unparsable value yield the default.
			return (getProperty(key) == null ? defaultValue : getInteger(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Fetch a long.
	 * 
	 * @param key
	 *            key ID.
	 * @return value of key as an long.
	 * @throws NumberFormatException
	 *             if value for specified key is not an integer.
	 * @throws NullPointerException
	 *             if no value for specified key exists.
	 */
	public long getLong(String key) {
		return Long.parseLong(getProperty(key).trim());
	}

	/**
	 * Fetch an long with a default value if the ID is not present or is not a valid long.
	 * 
	 * @param key
	 *            key ID.
	 * @param defaultValue
	 *            default value of key.
	 * @return value of key as an long or the default value if the value was not found.
	 */
	public long getLong(String key, long defaultValue) {
		try {
			return (getProperty(key) == null ? defaultValue : getLong(key));
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	/**
	 * Fetch a string.
	 * 
	 * @param key
	 *            key ID.
	 * @return value of key as a string.
	 */
	public String getString(String key) {
		return getProperty(key);
	}

	/**
	 * Fetch a string with a default value if the ID is not present.
	 * 
	 * @param key
	 *            key ID.
	 * @param defaultValue
	 *            default value of key.
	 * @return value of key as a string or the default value if the value was not found.
	 */
	public String getString(String key, String defaultValue) {
		return (getProperty(key) == null ? defaultValue : getProperty(key));
	}

	/**
	 * Fetch a boolean with a default value if the ID is not present. The following values are seen as true:
	 * <ul>
	 * <li>TRUE
	 * <li>Y[ES]
	 * <li>1
	 * <li>J
	 * </ul>
	 * Case is ignored.
	 * 
	 * @param key
	 *            key ID.
	 * @param defaultValue
	 *            default value of key.
	 * @return value of key as a boolean or the default boolean if the value was not found.
	 */
	public boolean getBoolean(String key, boolean defaultValue) {
		return (getProperty(key) == null ? defaultValue : getBoolean(key));
	}

	/**
	 * Fetch a boolean. The following values are seen as true:
	 * <ul>
	 * <li>TRUE
	 * <li>Y[ES]
	 * <li>1
	 * <li>J
	 * </ul>
	 * Case is ignored.
	 * 
	 * @param key
	 *            key ID.
	 * @return value of key as a boolean.
	 */
	public boolean getBoolean(String key) {
		try {
			// A missing key makes trim throw, and the catch turns that into false.
			String s = getProperty(key).trim();
			if (s == null || s.length() == 0)
				return false;
			// Only the first character decides: "yes", "Ja" and "10" are true, while "0" and "no"
			// are false.
			switch (s.toUpperCase().charAt(0)) {
			case 'Y':
			case 'T':
			case 'J':
			case '1':
			case 'y':
			case 't':
			case 'j':
				return true;
			default:
				return false;
			}
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Tokenizes a string based on the specified delimiters. This method is useful for getting strings from the
	 * properties and then splitting into more component strings.
	 * 
	 * @param s
	 *            string to be tokenised.
	 * @param delim
	 *            delimiters to be used.
	 * @return tokenized string.
	 */
	public String[] tokenize(String s, String delim) {
		// tokenize the string on to the specified delimiters
		StringTokenizer st = new StringTokenizer(s, delim);
		String[] sArray = new String[st.countTokens()];
		int i = 0;

		// place tokens in to array
		while (st.hasMoreTokens()) {
			// StringTokenizer drops empty tokens. "a,,b" gives {"a", "b"} and an empty string
			// gives an empty array.
			sArray[i++] = st.nextToken();
		}

		return sArray;
	}

	/**
	 * Create a quick backup of the specified file. The backup is given the file name of the source file with the date
	 * concatenated on to the end e.g. test.txt would be backed up to test.txt_12-07-2003_1559.
	 * 
	 * @param fileName
	 *            name of file to backup.
	 * @return name of the backed up file.
	 * @throws IOException
	 *             if the file can not be backed up.
	 */
	public static String backupFile(String fileName) throws IOException {
		// create new file name [source_file_dd-MM-yyyy_HHmm]
		String destFileName = fileName + "_"
				+ new SimpleDateFormat("dd-MM-yyyy_HHmm").format(new Date());

		// read source file
		BufferedReader sourceFile = new BufferedReader(new FileReader(fileName));

		// write into destination file
		try {
			// Copies line by line, so every line ends with the platform separator, the last one
			// too, whatever the source used. The name only has minute resolution, so a second
			// backup in the same minute replaces the first.
			FileWriter destFile = new FileWriter(destFileName);
			try {
				String line;
				while ((line = sourceFile.readLine()) != null) {
					destFile.write(line + lineSep);
				}
			} finally {
				destFile.close();
			}
		} finally {
			sourceFile.close();
		}

		return destFileName;
	}

	/**
	 * Save properties to specified file. The current file is first backed up.
	 * 
	 * @param fileName
	 *            name of file.
	 * @param applicationName
	 *            name of application that will be used in the comment.
	 * @throws IOException
	 *             if the file can not be backed up or the values not saved.
	 */
	public void save(String fileName, String applicationName)
			throws IOException {
		save(fileName, applicationName, true);
	}

	/**
	 * Save properties to specified file.
	 * 
	 * @param fileName
	 *            name of file.
	 * @param applicationName
	 *            name of application that will be used in the comment.
	 * @param backup
	 *            true if the current file should be backed up.
	 * @throws IOException
	 *             if the file can not be backed up or the values not saved.
	 */
	public void save(String fileName, String applicationName, boolean backup)
			throws IOException {
		// backup current file
		if (backup)
			backupFile(fileName);

		// save properties
		FileOutputStream fos = new FileOutputStream(fileName);
		try {
			store(fos, "This file is generated automatically by the "
					+ applicationName
					+ " - do not make any changes to it while the "
					+ applicationName + " is running");
		} finally {
			fos.close();
		}
	}

	/**
	 * Write key-value pairs of the this object in 'key=value' pair form on separate lines in the destination stream in
	 * alphabetical order. This method ignores any default properties; keys are written as they are and values are
	 * escaped.
	 * 
	 * @param destination
	 *            stream to write to.
	 * @param comment
	 *            comment to places at the start of the file.
	 * @throws IOException
	 *             if an I/O error occurs.
	 */
	public void store(OutputStream destination, String comment)
			throws IOException {
		// put properties in to vector
		Vector props = new Vector();
		for (Enumeration e = keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// keys() covers only this object's own entries, not defaults, and a non-String key
			// fails the cast. escape keeps every value within printable ASCII, which load reads
			// back unchanged.
			props.add(key + '=' + escape(getProperty(key)));
		}

		// sort vector
		Collections.sort(props);

		// write properties to stream
		BufferedWriter w = new BufferedWriter(new OutputStreamWriter(
				destination));
		w.write("# " + comment + lineSep + lineSep);
		try {
			for (Enumeration e = props.elements(); e.hasMoreElements();)
				w.write((String) e.nextElement() + lineSep);
		} finally {
			w.close();
		}
		destination.flush();
	}

	public static String escape(String s) {
		if (s == null)
			return null;
		StringBuffer sb = new StringBuffer(s);

		// replace special characters
		for (int i = 0; i < sb.length(); i++) {
			char c = sb.charAt(i);
			switch (c) {
			case ' ':
				// Only a leading space is escaped, since load would otherwise drop it. Inner
				// spaces stay literal.
				if (i == 0)
					sb.insert(i++, '\\');
				break;
			case '\t':
				// replace(i++, i, ...) swaps one char for two. i then sits on the inserted letter
				// and the loop increment steps past it.
				sb.replace(i++, i, "\\t");
				break;
			case '\n':
				sb.replace(i++, i, "\\n");
				break;
			case '\r':
				sb.replace(i++, i, "\\r");
				break;
			case '\\':
			case ':':
			case '=':
			case '!':
			case '#':
				// Inserting before the char and moving i on keeps the escaped char from being seen
				// again.
				sb.insert(i++, '\\');
				break;
			default:
				if (c < ' ' || c > '~') {
					String hex = Integer.toHexString(c);
					if (hex.length() == 1)
						hex = "000" + hex;
					if (hex.length() == 2)
						hex = "00" + hex;
					if (hex.length() == 3)
						hex = "0" + hex;
					sb.replace(i++, i, "\\u" + hex);
					i += 4;
				}
				break;
			}
		}

		return sb.toString();
	}

	public static void main(String[] args) throws Exception {
		String keyID = "key";
		String value = "  ,\\,\t,\n,\r," + ((char) 16) + "," + ((char) 127)
				+ ",#,!,:,=\\";
		ParsingProperties p = new ParsingProperties();
		p.setProperty(keyID, value);
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		p.store(bos, "header");
		System.out.println("'" + new String(bos.toByteArray()) + "'");

		// This is a round-trip check: whatever store writes, load must read back as the same
		// value.
		p.load(new ByteArrayInputStream(bos.toByteArray()));
		String readValue = p.getProperty(keyID);

		if (!readValue.equals(value)) {
			System.out.println("ERROR: values don't match:");
			System.out.println("TestValue: " + value);
			System.out.println("ReadValue: " + readValue);
		}
	}

	/**
	 * Append a comma then a new value on to a property.
	 * 
	 * @param key
	 *            of entry to append.
	 * @param value
	 *            to be appended.
	 */
	public void appendToProperty(String key, String value) {
		String oldValue = getProperty(key);
		if (oldValue == null)
			oldValue = "";
		if (oldValue.length() > 0)
			oldValue += ",";
		// A missing or empty value takes the new value without a leading comma.
		put(key, oldValue + value);
	}

	/**
	 * Remove all properties that starts with specified string.
	 * 
	 * @param startOfKey
	 *            of keys to be deleted.
	 */
	public void removeAllStartingWith(String startOfKey) {
		for (Enumeration e = keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			if (key.startsWith(startOfKey))
				remove(key);
		}
	}

	/**
	 * Remove a value from a comma separated property line.
	 * 
	 * @param key
	 *            of entry.
	 * @param value
	 *            to be removed.
	 */
	public void removeFromPropertyLine(String key, String value) {
		// get property from properties
		String s = getProperty(key);
		// A missing key throws NullPointerException from the tokenizer below.
		StringBuffer sb = new StringBuffer();

		// get each token in property
		for (StringTokenizer st = new StringTokenizer(s, ","); st
				.hasMoreTokens();) {
			// if token is not the one to remove then add to buffer
			String token = st.nextToken();
			// The match is exact with no trimming, and every copy is removed: removing "a" from
			// "a,b,a" leaves "b". Empty tokens vanish as well.
			if (!value.equals(token))
				sb.append(token + ",");
		}

		// if nothing left, remove from properties
		if (sb.length() == 0)
			remove(key);
		else {
			// strip last comma
			String keptTokens = sb.toString();
			sb = new StringBuffer(keptTokens.substring(0, keptTokens.length() - 1));

			// place line back inProperties object
			put(key, sb.toString());
		}
	}

	/**
	 * Extract properties that starts with specified string.
	 * 
	 * @param startOfKey
	 *            of keys to be extracted.
	 * @param newKeyContainsOldKey
	 *            if true then the new key in the new properties will retain the old key else only the key after the
	 *            <code>startOfKey </code> part will be taken as the new key.
	 * @return all properties that starts with specified string
	 */
	public ParsingProperties extractProperties(String startOfKey,
			boolean newKeyContainsOldKey) {
		// create new properties
		ParsingProperties p = new ParsingProperties();

		// extract each key
		for (Enumeration e = keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();

			// if does start with specified string then place in new
			// properties
			if (key.startsWith(startOfKey)) {
				// Without the old key, a key equal to startOfKey becomes the empty key. Only own
				// entries are copied, not defaults.
				p.put(newKeyContainsOldKey ? key : key.substring(
						startOfKey.length(), key.length()), (String) get(key));
			}
		}

		return p;
	}

	/**
	 * Merge two properties together. The prefix is added to the front of each key before it is placed in to properties.
	 * If the prefix already exists on a key, then it is overwritten.
	 * 
	 * @param p
	 *            to merge in.
	 * @param prefix
	 *            to place at front of keys before being placed in to properties.
	 */
	public void mergeProperties(ParsingProperties p, String prefix) {
		mergeProperties(p, prefix, false);
	}

	/**
	 * Merge two properties together. The prefix is added to the front of each key before it is placed in to properties.
	 * If the prefix already exists on a key, then it is overwritten.
	 * 
	 * @param p
	 *            to merge in.
	 * @param prefix
	 *            to place at front of keys before being placed in to properties.
	 * @param purgePrefix
	 *            if true then delete original entries with the prefix.
	 */
	public void mergeProperties(ParsingProperties p, String prefix,
			boolean purgePrefix) {
		// purge prefix in original properties
		if (purgePrefix) {
			// The purge runs before the merge, so merged entries carrying the prefix survive it.
			// An empty prefix with purge clears every key.
			for (Enumeration e = keys(); e.hasMoreElements();) {
				String key = (String) e.nextElement();

				// if does start with prefix then remove
				if (key.startsWith(prefix)) {
					remove(key);
				}
			}
		}

		// merge in properties
		for (Enumeration e = p.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			// Entries from p replace any existing entry with the same prefixed key.
			put(prefix + key, p.get(key));
		}
	}

	/**
	 * Log all properties.
	 * 
	 * @param module
	 *            name to log as.
	 * @param deviceName
	 *            to use in the log.
	 * @param profile
	 *            name to use in the log, may be null.
	 */
	public void logProperties(String module, String deviceName, String profile) {
		// Only own entries are logged, in hash table order.
		for (Enumeration e = keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Log.debug(module, deviceName
					+ " using "
					+ (profile != null ? profile + " " : "") + "property '"
					+ key + "' = '" + (String) get(key) + "'");
		}
	}
}
