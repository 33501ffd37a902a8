package com.brabera.util.barcode.generators;

import com.brabera.util.barcode.BarCode;
import com.brabera.util.barcode.BarCodeException;
import com.brabera.util.dataStructures.BitBuffer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Code 128: getByteCode turns the text into symbol values (start, data with code set changes,
 * mod-103 check symbol, stop) and each value is drawn as its 11-module pattern (stop: 13).
 * Accepts ASCII 0-127 and the FNC1-FNC4 SpecialChars. Code set C packs digit pairs.
 */
public class Code128 extends BasicBarCodeGenerator {

	private static final String[] symbologies = {"Code-128", "Code 128", "Code128"};

	private static final int SET_A = 0, SET_B = 1, SET_C = 2;
	private static final int FNC3 = 96, FNC2 = 97, SHIFT = 98, CODE_C = 99, CODE_B = 100,
			CODE_A = 101, FNC1 = 102, START_A = 103, STOP = 106;

	private final static int leftQuietZone = 10;
	private final static int rightQuietZone = 10;

	// bar/space widths of symbol values 0-106, bar first
	private final static String[] widths = {
		"212222", "222122", "222221", "121223", "121322", "131222", "122213", "122312",
		"132212", "221213", "221312", "231212", "112232", "122132", "122231", "113222",
		"123122", "123221", "223211", "221132", "221231", "213212", "223112", "312131",
		"311222", "321122", "321221", "312212", "322112", "322211", "212123", "212321",
		"232121", "111323", "131123", "131321", "112313", "132113", "132311", "211313",
		"231113", "231311", "112133", "112331", "132131", "113123", "113321", "133121",
		"313121", "211331", "231131", "213113", "213311", "213131", "311123", "311321",
		"331121", "312113", "312311", "332111", "314111", "221411", "431111", "111224",
		"111422", "121124", "121421", "141122", "141221", "112214", "112412", "122114",
		"122411", "142112", "142211", "241211", "221114", "413111", "241112", "134111",
		"111242", "121142", "121241", "114212", "124112", "124211", "411212", "421112",
		"421211", "212141", "214121", "412121", "111143", "111341", "131141", "114113",
		"114311", "411113", "411311", "113141", "114131", "311141", "411131", "211412",
		"211214", "211232", "2331112",
	};
	final static Pattern[] patterns = new Pattern[widths.length];
	static {
		for (int i = 0; i < widths.length; i++) {
			StringBuffer sb = new StringBuffer(13);
			char bit = '1';
			for (char w : widths[i].toCharArray()) {
				for (int n = w - '0'; n > 0; n--) sb.append(bit);
				bit = (bit == '1') ? '0' : '1';
			}
			patterns[i] = new Pattern31(sb.toString());
		}
	}

	@Override
	public String[] getSymbologies() {
		return symbologies;
	}

	@Override
	public String getEncodingStructure(InputStream bytes) throws IOException {
		// every symbol value, start to stop, is in the stream
		return "*";
	}

	@Override
	public Pattern getPattern(char part, InputStream bytes) throws IOException {
		return patterns[bytes.read()];
	}

	@Override
	public int getMaxSize() {
		return 1024;
	}

	@Override
	public int getMinSize() {
		return 1;
	}

	@Override
	public BitBuffer generatePattern(BarCode barcode) throws BarCodeException {
		return generatePattern(barcode, leftQuietZone, rightQuietZone);
	}

	@Override
	protected ByteArrayInputStream getByteCode(BarCode barcode) {
		String s = barcode.digits;
		ByteArrayOutputStream out = new ByteArrayOutputStream(s.length() + 8);
		int set = startSet(s);
		out.write(START_A + set);
		for (int i = 0; i < s.length(); ) {
			char c = s.charAt(i);
			if (set == SET_C) {
				if (c == SpecialChars.FNC1.val) {
					out.write(FNC1);
					i++;
				} else if (digitRun(s, i) >= 2) {
					out.write((c - '0') * 10 + s.charAt(i + 1) - '0');
					i += 2;
				} else {
					set = preferA(s, i) ? SET_A : SET_B;
					out.write(set == SET_A ? CODE_A : CODE_B);
				}
				continue;
			}
			int run = digitRun(s, i);
			if (run >= 4) {
				// an odd run leaves its first digit in A/B
				if ((run & 1) == 1) {
					out.write(c - 32);
					i++;
				}
				set = SET_C;
				out.write(CODE_C);
			} else if (fits(c, set)) {
				out.write(value(c, set));
				i++;
			} else if (!fits(c, SET_A + SET_B - set)) {
				throw new IllegalArgumentException("Invalid character: " + c);
			} else if (useShift(s, i, set)) {
				out.write(SHIFT);
				out.write(value(c, SET_A + SET_B - set));
				i++;
			} else {
				set = SET_A + SET_B - set;
				out.write(set == SET_A ? CODE_A : CODE_B);
			}
		}
		byte[] v = out.toByteArray();
		int sum = v[0];
		for (int i = 1; i < v.length; i++) {
			sum += i * v[i];
		}
		out.write(sum % 103);
		out.write(STOP);
		return new ByteArrayInputStream(out.toByteArray());
	}

	private static int digitRun(String s, int i) {
		int j = i;
		while (j < s.length() && s.charAt(j) >= '0' && s.charAt(j) <= '9') j++;
		return j - i;
	}

	/** Start C for 4+ leading digits (FNC1s skipped) or exactly 2 digits, else A or B. */
	private static int startSet(String s) {
		int i = 0;
		while (i < s.length() && s.charAt(i) == SpecialChars.FNC1.val) i++;
		int run = digitRun(s, i);
		if (run >= 4 || (run == 2 && i + 2 == s.length())) return SET_C;
		return preferA(s, i) ? SET_A : SET_B;
	}

	/** A when a control character comes before any character only B has. */
	private static boolean preferA(String s, int i) {
		for (; i < s.length(); i++) {
			char c = s.charAt(i);
			if (fits(c, SET_A) != fits(c, SET_B)) return fits(c, SET_A);
		}
		return false;
	}

	/** Shift for one character when the next one needing a change needs the current set. */
	private static boolean useShift(String s, int i, int set) {
		for (int j = i + 1; j < s.length(); j++) {
			char c = s.charAt(j);
			if (fits(c, SET_A) != fits(c, SET_B)) return fits(c, set);
		}
		return false;
	}

	private static boolean isFnc(char c) {
		return c == SpecialChars.FNC1.val || c == SpecialChars.FNC2.val
				|| c == SpecialChars.FNC3.val || c == SpecialChars.FNC4.val;
	}

	/** A: ASCII 0-95, B: ASCII 32-127; FNC1-FNC4 are in both. */
	private static boolean fits(char c, int set) {
		if (isFnc(c)) return true;
		return set == SET_A ? c < 96 : (c >= 32 && c < 128);
	}

	private static int value(char c, int set) {
		if (c == SpecialChars.FNC1.val) return FNC1;
		if (c == SpecialChars.FNC2.val) return FNC2;
		if (c == SpecialChars.FNC3.val) return FNC3;
		// FNC4 takes the value of the other set's code change
		if (c == SpecialChars.FNC4.val) return set == SET_A ? CODE_A : CODE_B;
		return c < 32 ? c + 64 : c - 32;
	}

	/**
	 * The mod-103 check symbol value of the encoded text; -1 if it can't be encoded.
	 */
	@Override
	public int calculateCheckDigit(BarCode barcode) {
		try {
			ByteArrayInputStream bytes = getByteCode(barcode);
			bytes.skip(bytes.available() - 2);
			return bytes.read();
		} catch (RuntimeException e) {
			return -1;
		}
	}

	@Override
	protected void validateText(BarCode barcode) throws BarCodeException {
		for (char c : barcode.digits.toCharArray()) {
			if (!fits(c, SET_A) && !fits(c, SET_B)) {
				throw new BarCodeException("Invalid characters: " + c);
			}
		}
	}

	@Override
	protected void validateCheckDigit(BarCode barcode) throws BarCodeException {
		// the check symbol is always computed, never part of the text
	}
}
