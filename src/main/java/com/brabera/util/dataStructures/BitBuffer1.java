package com.brabera.util.dataStructures;

/** 
 * A copy of the BitBuffer class with the same behaviour.
 */

public class BitBuffer1 {
	/**
	 * masks[n] holds the low n bits set, from 0 for n=0 to all ones for n=32.
	 */
	final static int[] masks = new int[33];
	static {
		int x = 0;
		for (int i=0; i<33; ++i) {
			masks[i] = x;
			x = (x<<1) | 1;
		}
	}

	/** The data is kept in an array of 32 bit integers, the first bit being
	 * the most significant bit of the first integer.
	 */
	int[] buf;
	/** The number of integers in the buffer.  While the array size may be larger
	 * to give extra room before the next reallocation, this is how much of it is
	 * actually in use.
	 */
	int size;
	/** The number of bits in the buffer.  */
	int bitSize;
	/** The allocated length of buf. */
	int bufSize;

	/** Make a new default size buffer (16 ints, 64 bytes) */
	public BitBuffer1() {
		this(16);
	}

	/** Make a buffer with the specified number of 32 bit integers (i.e 4 times
	 * the number of bytes). */
	public BitBuffer1(int intSize) {
		bufSize = intSize;
		buf = new int[intSize];
	}

	/** Makes a copy of a buffer. */
	public BitBuffer1(BitBuffer1 bb) {
		this(bb.size);
		add(bb);
	}

	/** Makes a buffer holding the bits of an array of bytes. */
	public BitBuffer1(byte[] buf) {
		this((buf.length + 3)/4);
		add(buf);
	}

	/** Makes sure the buffer can hold sz bits. */
	public void ensureBitCapacity(int sz) {
		ensureCapacity(intCnt(sz));
	}

	/** Makes sure the buffer can hold sz 32 bit integers.
	 */
	public synchronized void ensureCapacity(int sz)	{
		if( sz > bufSize )
			resizeBuf(Math.max(sz, bufSize<<1)); // grow at least by doubling
	}

	/** Internal routine for resizing the buffer. */
	private void resizeBuf(int newBufSize)
	{
		this.bufSize = newBufSize;

		int[] newBuf = new int[newBufSize];
		if (size > 0)
			System.arraycopy(buf, 0, newBuf, 0, size);

		buf = newBuf;
	}

	/** Clears out the buffer. */
	public synchronized void clear() {
		// added bits are OR-ed in, so the used ints must start out zero again
		for (int i=0; i<size; ++i)
			buf[i] = 0;
		size = 0; bitSize = 0;
	}

	/** Allocates the underlying data array to exactly fit the datas size.
	 * This can be used to recover space if the buffer is not expected to
	 * grow.
	 */
	public synchronized void trimToSize() {
		if( bufSize > size )
			resizeBuf(size);
	}

	/** Adds bitSize number of bits to the buffer set by the low bits of bits.
	 * The bits are appended most significant first.
	 */
	public synchronized void addBits(int bits, int bitSize) {
        if( bitSize > 0 ) {
            ensureBitCapacity(this.bitSize+bitSize);
            addBits2(bits,bitSize);
        }
    }

	/** put at the end of a possibly resized buf */
	private void addBits2(int bits, int bitSize) {
		// Callers must ensure capacity first, and unused ints must be zero since bits are OR-ed
		// in. The mask also strips the sign of a byte passed from add(byte[]).
		bits &= masks[bitSize];

		// add the low bits to the current hi int (if any)
		int used = this.bitSize&31;
		this.bitSize += bitSize;
		if (used == 0)
			++size;
		int free = 32-used-bitSize; // free bits after
		// Example: 28 bits used plus 8 gives overflow 4. The top 4 bits end the current int and
		// the low 4 fill the top of the next.
		if (free < 0) {	// extends into the next int
			int overflow = -free;
			buf[size++-1] |= (bits >>> overflow);
			bits &= masks[overflow];
			free += 32;
		}
		buf[size-1] |= (bits << free);
	}

	/** The bits are expected to be in the most significant location. */
	public void addHiBits(int bits, int bitSize)
	{
		addBits(bits>>>(32-bitSize), bitSize);
	}

	/** Adds the 8 bits of each byte, most significant first. */
	public synchronized  void add(byte[] buf) {
        if (buf.length!=0) {
            ensureBitCapacity(buf.length*8 + this.bitSize);
            for (int i=0, sz=buf.length; i<sz; ++i)
            	addBits2(buf[i],8);
        }
	}
	public synchronized  void add(BitBuffer1 bb) {
        if (bb.bitSize>0) {
            ensureBitCapacity(bb.bitSize + this.bitSize);
            for (int i=0, sz=bb.size-1; i<sz; ++i)
            	addBits2(bb.buf[i],32);
            int lastBits = bb.bitSize&31;
            addHiBits(bb.buf[bb.size-1], (lastBits==0) ? 32 : lastBits);
        }
	}

	public String toHexStr() {return toHexStr((boolean)false);}
	public synchronized String toHexStr(boolean addSpaces)
	{
		StringBuffer sb = new StringBuffer(size*9);
		for (int i=0; i<size; ++i) {
			if (addSpaces&&i>0)
				sb.append(' ');
			String s = Integer.toHexString(buf[i]);
			// Integer.toHexString drops leading zeros, so each int is padded to 8 digits.
			int toPad = 8-s.length();
			while (toPad-->0)
				sb.append('0');
			sb.append(s);
		}
		// Keeps only the hex digits that hold bits. Example: 36 bits keeps 1 digit of the last int
		// and cuts 7. A whole number of ints gives 8 and cuts none.
		int lastNibbleSkip = 8-(((bitSize+3)&31)>>>2);
		if (lastNibbleSkip!=8)
			sb.setLength(sb.length()-lastNibbleSkip);
		return sb.toString();
	}
	@Override
	public synchronized String toString()
	{
		StringBuffer sb = new StringBuffer(size*9+10);
		sb.append('[').append(bitSize).append(": ");
		sb.append(toHexStr(true));
		return sb.append(']').toString();
	}

	///////////////////////////////////////
	// Methods to help package internals //
	///////////////////////////////////////

	public int getIntSize()	{return size;}
	public int getBitSize()	{return bitSize;}
	public int[] getIntBuf()	{return buf;}

	/////////////////////////////////////////////////
	// Methods to help package users               //
	/////////////////////////////////////////////////

	public int getByteSize()	{return (bitSize+7)>>3;}

	public void add1s(int cnt) {addXs(-1,cnt);}
	public void add0s(int cnt) {addXs( 0,cnt);}
	/**
	 * addBits takes at most 32 bits per call, so whole ints go in one at a time. A count of 0 or
	 * less adds nothing.
	 */
	synchronized void addXs(int x, int cnt) {
		while (cnt >= 32) {
			addBits(x,32);
			cnt -= 32;
		}
		addBits(x,cnt);
	}

	/** Inverts all the bits (0's become 1's and 1's become 0's).  This is
	 * done using XOR operations. */
	public synchronized void invert() {
		for (int i=0; i<size; ++i)	buf[i] ^= 0xffffffff;
		int lastBits = bitSize&31;
		// The XOR above also flipped the zero padding after bitSize, and this sets it back to
		// zero. Example: 40 bits restores the low 24 bits of the last int.
		if (lastBits>0)
			buf[size-1] ^= masks[32-lastBits];
	}

	/** Returns the bits packed into bytes, the first bit being the most
	 * significant bit of the first byte.  The last byte is padded with zeros.
	 */
	public byte[] toByteArray()	{
		int sz = getByteSize();
		byte[] x  = new byte[sz];
		if (sz > 0) {
			int j = 0; // position in the byte buffer
			int k, shift;
			for (int i=0; i<size-1; ++i) {
				k = buf[i];
				int i0 = j++, i1 = j++, i2 = j++, i3 = j++;
				x[i0] = (byte)(k>>>24);
				x[i1] = (byte)(k>>>16);
				x[i2] = (byte)(k>>>8);
				x[i3] = (byte)(k);
			}
			// Only the last int may be partial, so it gives just the bytes still needed, highest
			// first. Example: 40 bits gives 5 bytes, 4 from buf[0] and 1 from buf[1].
			k = buf[size-1];
			for (shift=24; j<sz; shift-=8)
				x[j++] = (byte)(k>>>shift);
		}
		return x;
	}

	/** Returns the bit at the bit position.  The buffer is treated as an
	 * array of bits.  The value returned is either 0 or 1. */
	public int getBit(int bitPos) {
		int x = buf[bitPos>>>5];
		return x>>>(31-(bitPos&31)) & 1;
	}

	public boolean is1(int bitPos) {return getBit(bitPos)!=0;}

	/** Returns the binary string representation of the bit data in the
	 * buffer. */
	public String toBinaryStr()	{
		StringBuffer sb = new StringBuffer(bitSize);
		for (int i=0; i<bitSize; ++i)
			sb.append(getBit(i));
		return sb.toString();
	}

	private static int intCnt(int bitCnt)	{ return (bitCnt+31)>>>5; }
	
	public void setBitSize(int bitSize) {
		if (bitSize>=this.bitSize) {
			add0s(bitSize-this.bitSize);
		} else {
			this.bitSize = bitSize;
			int oldSize = size;
			size = intCnt(bitSize);
			// Clears the tail of the last kept int and zeroes dropped ints, so later OR-ed adds
			// start clean. A size of 0 skips the mask and zeroes every used int.
			int free = 32-(bitSize&31);
			if (free<32)
				buf[size-1] &= ~masks[free];
			while (size < oldSize)
				buf[--oldSize] = 0;
		}
	}

	/** The current buffer contents are used to add bits to a new buffer in
	 * reverse order.  The result is returned.  This is perfect for making the
	 * opposite BitBuffer1 (the lsb bit is msb bit in the new buffer). */
	public BitBuffer1 getReversed() {
		BitBuffer1 x = new BitBuffer1(getIntSize());
		int sz = bitSize;
		if ((sz&31)>0)
			x.addBits2(Integer.reverse(buf[size-1]), (sz&31));
		sz >>>= 5;
		while (sz > 0)
			x.addBits2(Integer.reverse(buf[--sz]), 32);
		return x;
	}
}
