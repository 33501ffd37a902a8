/*
 * Keeps a growable byte array that can append raw bytes, arrays, other buffers and integers in
 * little- or big-endian order, and supports reading, slicing, deleting, overwriting, filling,
 * searching and hex conversion. The content is always buf[0..size), with bufSize tracking the
 * array length. Every writer calls ensureCapacity before storing, and that call at least doubles
 * the array when it grows. Many methods synchronize on the instance, and methods that read another
 * buffer first take a Stamp of it.
 */
package com.brabera.util.dataStructures;

import java.util.Arrays;

public class ByteBuffer {
	/**
	 * Only the first size bytes are content; any bytes after them are leftovers.
	 */
	private byte [] buf;
	private int size;
	/**
	 * Always updated together with buf, in ensureCapacity and trimToSize.
	 */
	private int bufSize;
	
	public ByteBuffer()
	{
		this(16);
	}
	
	public ByteBuffer(byte [] b)
	{
		// Leaves 16 spare bytes past the input, so a few small appends do not reallocate at once.
		this(b.length + 16);
		add(b);
	}
	
	public ByteBuffer(int initSize)
	{
		bufSize = initSize;
		buf = new byte[bufSize];
		size = 0;
	}
	
	public synchronized void ensureCapacity(int minCapacity)
	{
	    if (minCapacity > bufSize)
		{
			// Picks the larger of the request and double the current length. With bufSize 16, a
			// request for 17 gives 32 and a request for 100 gives 100. A zero-length array doubles
			// to 0, so the request wins.
			bufSize = Math.max(minCapacity, bufSize << 1);
			byte [] tmp = new byte[bufSize];
			if (size > 0)
				System.arraycopy(buf, 0, tmp, 0, size);
			buf = tmp;
		}
	}
	
	public void addByte(int b)
	{
		// Keeps only the low 8 bits, so 0x1FF appends 0xFF.
		add((byte)b);
	}
	
	public synchronized void add(byte b)
	{
		ensureCapacity(size + 1);
		buf[size++] = b;
	}
	
	public void add(byte [] b)
	{
		add(b, 0, b.length);
	}
	
	public void add(byte [] b, int len)
	{
		add(b, 0, len);
	}
	
	public synchronized void add(byte [] b, int offset, int len)
	{
		ensureCapacity(size + len);
			
		System.arraycopy(b, offset, buf, size, len);
		size += len;
	}
	
	public synchronized void addShortMSB(int s)
	{
		ensureCapacity(size + 2);
		
		// Big-endian order: 0x1234 appends 0x12 then 0x34, and bits above 16 are dropped.
		buf[size++] = (byte)(s >>> 8);
		buf[size++] = (byte)(s);
	}
	
	public void add2(int s)
	{
		addShortMSB(s);
	}
	
	public synchronized void addShort(int s)
	{
		ensureCapacity(size + 2);
		
		// Little-endian order: 0x1234 appends 0x34 then 0x12.
		buf[size++] = (byte)(s);
		buf[size++] = (byte)(s >>> 8);
	}
	
	public synchronized void addInt(int i){
        ensureCapacity(size+4);
        buf[size++] = (byte)(i);
        buf[size++] = (byte)(i>>>8);
        buf[size++] = (byte)(i>>>16);
        buf[size++] = (byte)(i>>>24);
	}
	
	public synchronized void addIntMSB(int i)
	{
		ensureCapacity(size + 4);
		
		buf[size++] = (byte)(i >>> 24);
		buf[size++] = (byte)(i >>> 16);
		buf[size++] = (byte)(i >>> 8);
		buf[size++] = (byte)(i);
	}
	
    public synchronized void addLong(long v)
    {
       addLSBytes(v, 8);
    }
    
    /**
     * Appends the cnt low bytes of v, least significant first. With v = 0x010203 and cnt 2 it
     * appends 0x03 then 0x02.
     */
    public synchronized void addLSBytes(long v, int cnt)
    {
       if (cnt <= 0)
          return;
       
       ensureCapacity(size + cnt);

       buf[size++] = (byte)v;
       
       // The pre-decrement runs the loop cnt-1 times, because the first byte is already written.
       while (--cnt > 0)
       {
          v >>>= 8;
          buf[size++] = (byte)v;
       }
    }
	
	/**
	 * Holds another buffer's array and length, read under that buffer's lock.
	 */
	static class Stamp
	{
		byte [] buf;
		int size;
		
		Stamp(byte [] b, int len)
		{
			buf = b;
			size = len;
		}
	}
	
	private synchronized Stamp getStamp()
	{
		return new Stamp(buf, size);
	}
	
	public void add(ByteBuffer b)
	{
		// The other buffer's lock is released before add takes this one, so the two locks are
		// never held together.
		ByteBuffer.Stamp s = b.getStamp();
		if (s.size > 0)
			add(s.buf, s.size);
	}
	
	public int length()
	{
		return size;
	}
	
	public int capacity()
	{
		return bufSize;
	}
	
	public synchronized byte [] toArray()
	{
		// When the array is exactly full, this returns the backing array itself, and later writes
		// show through it.
		return size == bufSize ? getBuf() : getArrayCopy();
	}
	
	public synchronized byte [] getArrayCopy()
	{
		byte [] b = new byte[size];
		System.arraycopy(buf, 0, b, 0, size);
		return b;
	}
	
	public byte [] getBuf()
	{
		return buf;
	}
	
	public byte at(int pos)
	{
		return buf[pos];
	}
	
	public byte last()
	{
		return buf[size - 1];
	}
	
	public synchronized byte [] subarray(int beginIndex)
	{
		return subarray(beginIndex, size);
	}
	
	public synchronized byte [] subarray(int beginIndex, int endIndex) throws IndexOutOfBoundsException
	{
		// Begin equal to end is accepted and gives an empty array.
		if (endIndex > size || beginIndex < 0 || beginIndex > endIndex)
			throw new IndexOutOfBoundsException();

		int sz = endIndex - beginIndex;
		byte [] b = new byte[sz];
		if (sz > 0)
			System.arraycopy(buf, beginIndex, b, 0, sz);
		return b;
	}
	
	public synchronized void delete(int beginIndex, int endIndex) throws IndexOutOfBoundsException
	{
		if (endIndex > size || beginIndex < 0 || beginIndex > endIndex)
			throw new IndexOutOfBoundsException();
		
		int sz = endIndex - beginIndex;
		if (sz > 0)
		{
			// Shifts the tail left over the removed range. With size 10, delete(2,5) moves bytes
			// 5..9 to 2..6 and size becomes 7.
			System.arraycopy(buf, endIndex, buf, beginIndex, size - endIndex);
			size -= sz;
		}
	}

	public synchronized void clear()
	{
		size = 0;
	}

	public synchronized void skip(int num)
	{
		// Newly covered bytes keep whatever the array holds: zeros after a reallocation, or old
		// content after clear or delete.
		if (num > 0)
		{
			ensureCapacity(size + num);
			size += num;
		}
	}
	
	public synchronized void set(int offset, byte b)
	{
		// Grows size only when offset is at or past the end. With size 3, set(5,x) skips 3 and
		// size becomes 6.
		skip(offset + 1 - size);
		buf[offset] = b;
	}
	
	public void set(int offset, byte [] b)
	{
		set(offset, b, b.length);
	}
	
    public synchronized void set(int offset, byte [] b, int len)
    {
       if (offset < 0 || len < 0)
          throw new IndexOutOfBoundsException();
       skip(offset + len - size);
       System.arraycopy(b, 0, buf, offset, len);
    }
	
	public synchronized void fill(int offset, byte b, int len)
	{
		if (len > 0)
		{
			// Offset may equal size, which appends, but may not lie past it.
			if (offset < 0 || offset > size)
				throw new IndexOutOfBoundsException();
			skip(offset + len - size);
			for (int i = offset, end=len+offset; i < end; i++)
				buf[i] = b;
		}
	}
	
	public synchronized void addMany(byte b, int len)
	{
		fill(size, b, len);
	}
	
	public static int indexOf(byte [] buf, byte [] key, int from)
	{
		return indexOf(buf, buf.length, key, key.length, from);
	}
	
	public static int indexOf(byte [] buf, int bufSize, byte [] key, int keySize, int from)
	{
		// A keySize of 0 matches at from whenever from <= bufSize.
		if (keySize > key.length || bufSize > buf.length || keySize < 0)
			throw new IndexOutOfBoundsException();
		
		return indexOf2(buf, bufSize, key, keySize, from);
	}
	
	private static int indexOf2(byte [] buf, int bufSize, byte [] key, int keySize, int from)
	{
		int result = -1;
		// Tries each start from from up to bufSize-keySize and returns the first full match. With
		// buf {1,2,3,2,3}, key {2,3} and from 2, the result is 3.
		for (int i = from, j, max = bufSize - keySize; i <= max; i++)
		{
			for (j = 0; j < keySize; j++)
				if (buf[i + j] != key[j])
					break;
			// j reaches keySize only when every byte matched without a break.
			if (j >= keySize)
			{
				result = i;
				break;
			}
		}
		return result;
	}
	
	public synchronized int indexOf(byte [] key, int from)
	{
		return indexOf(buf, size, key, key.length, from);
	}
	
	public int indexOf(ByteBuffer key, int from)
	{
		Stamp s = key.getStamp();
		synchronized (this)
		{
			return indexOf(buf, size, s.buf, s.size, from);
		}
	}
	
	public synchronized int indexOf(byte key, int from)
	{
		int result = -1;
		for (int i = from; i < size; i++)
		{
			if (buf[i] == key)
			{
				result = i;
				break;
			}
		}
		return result;
	}
	
	public synchronized void trimToSize()
	{
		// After shrinking, the next append reallocates and toArray returns the backing array.
		if (bufSize > size)
		{
			bufSize = size;
			byte [] tmp = new byte[bufSize];
			if (size > 0)
				System.arraycopy(buf, 0, tmp, 0, size);
			buf = tmp;
		}
	}
	
	public String toString()
	{
		return toHexString(buf, size);
	}
	
	public static byte [] copyByteArray(byte [] b, int off, int len)
	{
		byte [] res = new byte[len];
		System.arraycopy(b, off, res, 0, len);
		return res;
	}
	
	public static byte [] copyByteArray(byte [] b)
	{
		return copyByteArray(b, 0, b.length);
	}
	
	public static int hashCode(byte [] buf)
	{
		return buf == null ? 0 : hashCode(buf, buf.length);
	}

	public static int hashCode(byte [] buf, int len)
	{
		int hc = 1;
		// Multiplies by 31, since (hc<<5)-hc is hc*31, over signed byte values starting from 1,
		// the same formula as Arrays.hashCode(byte[]).
		for (int i = 0; i < len; i++)
			hc = ((hc << 5) - hc) + (int)buf[i];

		return hc;
	}
	
	public static boolean byteCompare(byte [] a, byte [] b)
	{
		return a.length == b.length && byteCompare(a, b, a.length);
	}

	public static boolean byteCompare(byte [] a, byte [] b, int len)
	{
		boolean equal = true;

		// Compares only the first len bytes, so both arrays must hold at least len.
		for (int i = 0; i < len; i++)
		{
			if (a[i] != b[i])
			{
				equal = false;
				break;
			}
		}

		return equal;
	}
	
	/* Hex Support */
	public static String toHexString(byte [] b)
	{
		return toHexString(b, b.length);
	}
	
	private static final char [] toHex = "0123456789abcdef".toCharArray();
	
	public static String toHexString(byte [] b, int size)
	{
		char [] c = new char[size << 1];
		int pos = 0;
		for (int i = 0; i < size; i++)
		{
			// The mask drops sign extension. Byte 0xA5 (-91) >> 4 is -6, and & 0xf gives 10, 'a';
			// with low nibble 5 the output is "a5".
			c[pos++] = toHex[(b[i] >> 4) & 0xf];
			c[pos++] = toHex[b[i] & 0xf];
		}
		return new String(c);
	}

	private static byte [] fromHex;
	
	/**
	 * Built once under the class lock. It maps character codes to digit values, with upper- and
	 * lowercase letters both giving 10-15 and every other code giving -1.
	 */
	synchronized private static byte [] getHexTable()
	{
		if (fromHex == null)
		{
			fromHex = new byte[256];
			Arrays.fill(fromHex, (byte)-1);

			byte pos = 0;
			for (char ch : toHex)
				fromHex[ch] = pos++;
			
			pos = 10;
			for (char ch : "ABCDEF".toCharArray())
				fromHex[ch] = pos++;
		}
		return fromHex;
	}

	public static byte [] parseHexString(String in)
	{
		if ((in.length() & 1) != 0)
			throw new RuntimeException("Invalid hex string - odd length.");
		
		byte [] fromHex = getHexTable();
		char [] x = in.toCharArray();
		byte [] buf = new byte[x.length >>> 1];
		byte a, b;
		for (int i = 0, pos = 0; pos < buf.length; pos++)
		{
			// Characters at or above the table length are treated as invalid rather than used as
			// indexes.
			a = x[i] < fromHex.length ? fromHex[x[i]] : -1;
			b = x[i + 1] < fromHex.length ? fromHex[x[i + 1]] : -1;
			i += 2;
			if (a < 0 || b < 0)
				throw new NumberFormatException("Invalid hex characters: " + x[i-2] + x[i-1]);
			// "3F" gives a=3 and b=15, which combine to 0x3F.
			buf[pos] = (byte)((a << 4) | b);
		}
		return buf;
	}	

}
