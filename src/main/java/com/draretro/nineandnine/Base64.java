package com.draretro.nineandnine;

import java.util.Arrays;

// ----------------------------------------------------------------------

public class Base64
{
	private static final char[] ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/".toCharArray();
	/**
	 * Indexed by character code, so every input char must be below 0x100. Non-alphabet chars map
	 * to -1; '=' maps to 0 so it counts as a valid slot.
	 */
	private static final int[] DECODE_TABLE = new int[0x100];
    
	static
	{
		Arrays.fill(DECODE_TABLE, -1);
		for (int i = 0, iS = ALPHABET.length; i < iS; i++)
		{
			DECODE_TABLE[ALPHABET[i]] = i;
		}
		DECODE_TABLE['='] = 0;
	}
   
	/**
	 * <p>BASE64 characters are 6 bits in length.<br>
	 * They are formed by taking a block of 3 octets to form a 24-bit string,
	 * which is converted into 4 BASE64 characters.</p>
	 *
	 * @param bString {@link String}
	 * @return <code>byte[]</code>, empty if <code>bString</code> is <code>null</code> or empty,
	 *         <code>null</code> if the number of valid characters is not a multiple of 4.
	 */											    
    public static final byte[] decode(String bString)
    {	
		int bLen = bString != null ? bString.length() : 0;
	    	
		if (bLen == 0)
		{
			return new byte[0];
		}
	    		
		int sepCnt = 0; // Number of separator characters. (Actually illegal characters, but that's a bonus...)
		for (int i = 0; i < bLen; i++)
		{
			if (DECODE_TABLE[bString.charAt(i)] < 0)
			{
				sepCnt++;
			}
		}
 		
		// Chars outside the alphabet, such as CR and LF, are skipped; the remaining count must be
		// a multiple of 4.
		if ((bLen - sepCnt) % 4 != 0) return null;
   		
		int pad = 0;	    	
		
		for (int i = bLen; i > 1 && DECODE_TABLE[bString.charAt(--i)] <= 0;)
		{
			if (bString.charAt(i) == '=') pad++;
		}

		// Example: 8 valid chars ending in one '=' give 8*6/8 - 1 = 5 bytes.
		int len = ((bLen - sepCnt) * 6 >> 3) - pad;
	    	
		byte[] out = new byte[len];
	    	
		for (int i = 0, o = 0; o < len;)
		{
			// Accumulate 4 valid 6 bit BASE64 characters into an int.
			int i0bit = 0;
		
			for (int j = 0; j < 4; j++)
			{	

				// A skipped char does not use up a slot, so j is stepped back and the same slot is
				// tried again.
				int c = DECODE_TABLE[bString.charAt(i++)];
		
				if (c >= 0)
				{
					i0bit |= c << (18 - j * 6);
				}
				else
					j--;
			}
			
			out[o++] = (byte) (i0bit >> 16);
		
			if (o < len)
			{
				out[o++] = (byte) (i0bit >> 8);
			if (o < len) out[o++] = (byte) i0bit;
			}
		}
	    
		return out;
	}
   
    
	/**
	 * <p>BASE64 characters are 6 bits in length.<br>
	 * They are formed by taking a block of 3 octets to form a 24-bit string,
	 * which is converted into 4 BASE64 characters.</p>
	 *
	 * @param in <code>byte[]</code>
	 * @param lineSep whether to insert a CR LF after every 76 characters
	 * @return <code>byte[]</code>, empty if <code>in</code> is <code>null</code> or empty.
	 */

	public static final byte[] encode(byte[] in, boolean lineSep)
	{	
		int iLen = in != null ? in.length : 0;

		if (iLen == 0)
		{
			return new byte[0];
		}

		int oLen = ((iLen + 2) / 3) * 4;         // output length including padding
		// CR LF goes after every 76 chars (19 groups), never after the last line. Example: 152
		// chars add one pair, making 154.
		int dLen = oLen + (lineSep ? (oLen - 1) / 76 << 1 : 0); // output length including line separators
		int ip = 0;
		int iEnd = iLen / 3 * 3;
		int op = 0;
		int groupCount = 0;
	    	
		byte[] out = new byte[dLen];
	    
		while (ip < iEnd)
		{
			int i0 = in[ip++] & 0xff;
			int i1 = in[ip++] & 0xff;
			int i2 = in[ip++] & 0xff;
			int o0 = ( i0 << 16 ) | ( i1 << 8 ) | i2;
			int o1 = o0 >>> 18;

			o0 &= 0x3ffff;
	    	
			int o2 = o0 >>> 12;

			o0 &= 0xfff;
	    	
			int o3 = ( o0 >>> 6);

			o0 &= 0x3f;
	    	
			out[op++] = (byte)ALPHABET[o1];
			out[op++] = (byte)ALPHABET[o2];
			out[op++] =	(byte)ALPHABET[o3]; 	    		
			out[op++] =	(byte)ALPHABET[o0]; 

			if (lineSep && ++groupCount == 19 && op < dLen - 2)
			{
				out[op++] = '\r';
				out[op++] = '\n';	    	
				groupCount = 0;
			}
		}

		// One or two leftover bytes are written into the last four output slots and padded with
		// '='. One byte gives two chars plus "==".
		int left = iLen - iEnd;

		if (left > 0)
		{
			int i0 = in [ip++] & 0xff;
			int o0 = i0 << 10;
			int o1 = 0;

			if (left == 2)
			{
				o1 = in[ip++] & 0xff;
				o0 |= o1 << 2;
			}

			o1 = o0 >> 12;
			out[dLen - 4] = (byte) ALPHABET[o1];
			o1 = o0 >>> 6 & 0x3f;
			out[dLen - 3] = (byte) ALPHABET[o1];
			o1 = o0 & 0x3f;
			out [dLen - 2] = left == 2 ? (byte) ALPHABET[o1] : (byte) '=';
			out [dLen - 1] = '=';
		}
		return out;
	}  
} 

// ----------------------------------------------------------------------
