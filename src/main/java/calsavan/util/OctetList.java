package calsavan.util;

import java.util.Vector;

/**
 * Keeps a list of bytes and allows writing to it in byte and bit sizes - useful for creating
 * a list of octets that may need to be bit-shifted after it has been created. NOTE: returned
 * byte arrays are not in Intel byte order i.e. you need to reverse the order of bytes to get 
 * the Intel byte order. A bit size can not be greater than one byte (8 bits).
 */
public class OctetList {
	private static final int OCTET_SIZE = 8;

	private static final int ARRAY_SIZE_DEFAULT = 64;

	/**
	 * mask[n - 1] has the low n bits set, so nBits selects mask[nBits - 1]; -1 is all eight bits.
	 */
	private final byte[] mask = { 1, 3, 7, 15, 31, 63, 127, -1 };

	// size of byte array
	private int sizeArray;

	// current byte array we are writing to
	private byte[] bArray;

	// current bit position in an octet
	private int bitPos;

	// list of all byte arrays
	private Vector bList;

	// current octet in the current byte array
	private int byteCount = 0;

	// current array we are writing to
	private int listPos = 0;

	// furthest position written so far
	private Position posEnd;

	/**
	 * Creates a OctetList with an arrays of size 64 (bytes).
	 */
	public OctetList() {
		this(OctetList.ARRAY_SIZE_DEFAULT);
	}

	/**
	 * Creates an OctetList with arrays of specified sizes (bytes).
	 * 
	 * @param sizeArray
	 *            size in bytes of each array.
	 */
	public OctetList(int sizeArray) {
		bitPos = OctetList.OCTET_SIZE;
		this.sizeArray = sizeArray;
		// sizeArray must be at least 1, otherwise the first write indexes an empty array.
		bArray = new byte[sizeArray];
		bList = new Vector();
		bList.addElement(bArray);
		posEnd = getPosition();
		posStart = getPosition();
	}

	// move to next octet
	private void nextOctet() {
		// bitPos counts the free bits left in the current octet, counting down from 8 to 0.
		bitPos = OctetList.OCTET_SIZE;
		byteCount++;
		if (byteCount == sizeArray) {
			byteCount = 0;
			listPos++;
			// Arrays left behind after setPosition moved back are reused, so their bytes are kept.
			if (listPos < bList.size())
				bArray = (byte[]) bList.elementAt(listPos);
			else {
				bArray = new byte[sizeArray];
				bList.addElement(bArray);
			}
		}
	}

	/**
	 * Return the current byte list.<br>
	 * NOTE: returned bytes are not in Intel byte order i.e. you need to reverse the order of bytes to get the Intel
	 * byte order.
	 * 
	 * @return a copy of the current list.
	 */
	public byte[] getBytes() {
		// posEnd must be refreshed first, because writes move the current position without
		// touching it.
		updateEndPosition();

		// get number of complete lists
		int i = bList.size() - 1;

		// get number of bytes in last list
		int j = posEnd.posByteCount + (posEnd.posBitPos == OctetList.OCTET_SIZE ? 0 : 1);

		// create new byte array
		byte[] b = new byte[i * sizeArray + j];

		// copy main arrays
		for (int k = 0; k < i; k++)
			System.arraycopy(bList.elementAt(k), 0, b, k * sizeArray, sizeArray);

		// copy last array
		System.arraycopy(bList.elementAt(i), 0, b, i * sizeArray, j);

		return b;
	}

	/**
	 * Get the current position in the OctetList.
	 * 
	 * @return object containing current position.
	 */
	public Position getPosition() {
		return new Position(byteCount, bitPos, listPos);
	}

	/**
	 * Set the position of the OctetList. Only position up to the last known position can be set.
	 * 
	 * @param p
	 *            previous position.
	 * @throws IllegalArgumentException
	 *             if specified position is greater than greatest known position.
	 */
	public void setPosition(Position p) throws IllegalArgumentException {
		updateEndPosition();

		// check position not out of range
		if (p.compareTo(posEnd) < 0)
			throw new IllegalArgumentException("Cannot move beyond end position");

		bitPos = p.posBitPos;
		byteCount = p.posByteCount;
		listPos = p.posListPos;
		bArray = (byte[]) bList.elementAt(listPos);
	}

	// starting position
	private Position posStart;

	// update end position
	private void updateEndPosition() {
		Position p = getPosition();
		if (p.compareTo(posEnd) < 0)
			posEnd = p;
	}

	/**
	 * Write the specified character to the list. Bits inserted from most significant to least significant.
	 * 
	 * @param character
	 *            character to insert.
	 * @param nBits
	 *            number of bits from the specified number to insert.
	 * @throws IllegalArgumentException
	 *             if the number of bits is not between 1 and 8.
	 * @see #write(int,int)
	 */
	public void write(char character, int nBits) throws IllegalArgumentException {
		write((int) character, nBits);
	}

	/**
	 * Write the specified int to the list. Bits inserted from most significant to least significant.
	 * 
	 * @param integer
	 *            integer to insert.
	 * @param nBits
	 *            number of bits from the specified number to insert. Bits beyond this number are ignored.
	 * @throws IllegalArgumentException
	 *             if the number of bits is not between 1 and 8.
	 */
	public void write(int integer, int nBits) throws IllegalArgumentException {
		// check number of bits is in range
		if (nBits < 1 || nBits > OctetList.OCTET_SIZE)
			throw new IllegalArgumentException("Number of bits must be 1-" + OctetList.OCTET_SIZE + ".");

		// more bits to write than remaining bits in the current octet?
		if (nBits > bitPos) {
			// The value is split across two octets. The high part fills the remaining bitPos bits
			// and the low nBits bits start the next octet. Each part is cleared before the OR, so
			// writing after setPosition overwrites older bits. Example: with bitPos 3, writing
			// 10110 with 5 bits puts 101 at the end of this octet and 10 at the top of the next,
			// shifted by 6.
			nBits -= bitPos;
			// write first part of value
			bArray[byteCount] &= ~mask[bitPos - 1];
			bArray[byteCount] |= (integer >> nBits) & mask[bitPos - 1];
			nextOctet();
		}

		// write the bits
		bArray[byteCount] &= ~(mask[nBits - 1] << (bitPos - nBits));
		bArray[byteCount] |= (integer & mask[nBits - 1]) << (bitPos - nBits);
		bitPos -= nBits;
		if (bitPos == 0)
			nextOctet();
	}

	/* position within the byte list */
	public class Position implements Comparable {
		public int posByteCount;

		public int posBitPos;

		public int posListPos;

		public Position(int byteCount, int bitPos, int listPos) {
			this.posByteCount = byteCount;
			this.posBitPos = bitPos;
			this.posListPos = listPos;
		}

		/**
		 * The order is reversed: a negative result means this position lies after the argument. A
		 * lower bitPos is further into an octet.
		 */
		public int compareTo(Object o) throws ClassCastException {
			Position p = (Position) o;
			if (p.posListPos != posListPos)
				return p.posListPos - posListPos;
			if (p.posByteCount != posByteCount)
				return p.posByteCount - posByteCount;
			if (p.posBitPos != posBitPos)
				return posBitPos - p.posBitPos;
			return 0;
		}
	}
}
