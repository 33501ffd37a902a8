package com.brabera.util.barcode;

import com.brabera.util.brabera.BraberaGenerator;
import com.brabera.util.dataStructures.BitBuffer;

import org.junit.Test;

import java.util.Arrays;
import java.util.TreeSet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

/** Symbology -> validated code, check digit and bar pattern (1 = bar); beam bit sequence. */
public class BarcodeGeneratorsTest {

	static String z(int n) { return new String(new char[n]).replace('\0', '0'); }
	static String o(int n) { return z(n).replace('0', '1'); }
	static String inv(String s) { return s.replace('0', 'x').replace('1', '0').replace('x', '1'); }

	static BarcodeGenerator gen(String sym) { return BarcodeGeneratorFactory.getDefault().getGenarator(sym); }

	/** validates (which may append the check digit) and returns digits, check digit and pattern */
	static String[] run(String sym, String data) throws BarCodeException {
		BarCode bc = new BarCode(sym, data);
		gen(sym).validate(bc);
		return new String[] {bc.digits, "" + gen(sym).calculateCheckDigit(bc), gen(sym).generatePattern(bc).toBinaryStr()};
	}

	static void fails(String sym, String data, String msg) {
		try {
			gen(sym).validate(new BarCode(sym, data));
			fail(sym + " accepted " + data);
		} catch (BarCodeException e) {
			assertEquals(msg, e.getMessage());
		}
	}

	@Test
	public void factoryRegistersEverySymbologyFamily() {
		assertEquals(new TreeSet<String>(Arrays.asList("Code-128", "Code-39", "Codabar", "EAN", "EAN-8", "GS1-128", "I2of5", "UPC")),
				BarcodeGeneratorFactory.getDefault().listUniqueSymbologies());
		assertEquals(gen("EAN-13"), gen("ean"));
		assertEquals(null, gen("PDF417"));
	}

	@Test
	public void upcEanFamily() throws Exception {
		// UPC-A 03600029145 + check digit 2: L codes, middle guard, R codes
		String[] r = run("UPC", "03600029145");
		assertEquals("036000291452", r[0]);
		assertEquals("2", r[1]);
		assertEquals(z(9) + "101" + "0001101" + "0111101" + "0101111" + "0001101" + "0001101" + "0001101" + "01010"
				+ "1101100" + "1110100" + "1100110" + "1011100" + "1001110" + "1101100" + "101" + z(7), r[2]);
		// EAN-13 5901234123457: leading 5 selects parities L G G L L G for 9 0 1 2 3 4
		r = run("EAN-13", "5901234123457");
		assertEquals("7", r[1]);
		assertEquals(z(9) + "101" + "0001011" + "0100111" + "0110011" + "0010011" + "0111101" + "0011101" + "01010"
				+ "1100110" + "1101100" + "1000010" + "1011100" + "1001110" + "1000100" + "101" + z(7), r[2]);
		// EAN-8 9638507 + 4
		r = run("EAN-8", "9638507");
		assertEquals("96385074", r[0]);
		assertEquals(z(9) + "101" + "0001011" + "0101111" + "0111101" + "0110111" + "01010"
				+ "1001110" + "1110010" + "1000100" + "1011100" + "101" + z(7), r[2]);
		assertEquals("4006381333931", run("EAN-13", "400638133393")[0]);
		fails("UPC", "0360002914", "BarCode is too short");
		fails("EAN-13", "59012341234570", "BarCode is too long");
		fails("UPC", "03600029145X", "Invalid characters");
		fails("EAN-13", "5901234123458", "Invalid check digit: 8 instead of 7");
	}

	@Test
	public void code39() throws Exception {
		String startStop = "1000101110111010"; // n W n n W n W n n + gap, wide = 3 modules
		String[] r = run("Code39", "A1");
		assertEquals("11", r[1]); // mod 43: A=10, 1=1
		assertEquals(z(11) + startStop + "1110101000101110" + "1110100010101110" + startStop + z(10), r[2]);
		fails("Code 39", "A_B", "Invalid characters: _");
	}

	@Test
	public void code128AndGs1() throws Exception {
		// Start B, A, B, Code C, 12, 34, check (104+33+2*34+3*99+4*12+5*34) % 103 = 102, stop
		String[] r = run("Code128", "AB1234");
		assertEquals("102", r[1]);
		assertEquals(z(10) + "11010010000" + "10100011000" + "10001011000" + "10111011110" + "10110011100"
				+ "10001011000" + "11110101110" + "1100011101011" + z(10), r[2]);
		// a, Shift, TAB (code A), b: (104+65+2*98+3*73+4*66) % 103 = 24
		assertEquals("24", run("Code-128", "a\tb")[1]);
		// GS1-128: Start C, FNC1, 01 09 50 11 01 53 00 03
		r = run("GS1-128", "(01)09501101530003");
		assertEquals("(01)09501101530003", r[0]);
		assertEquals("71", r[1]);
		assertEquals(z(10) + "11010011100" + "11110101110" + "11001101100", r[2].substring(0, 43));
		assertEquals(10 + 11 * 11 + 13 + 10, r[2].length());
		fails("Code128", "caf\u00e9", "Invalid characters: \u00e9");
		fails("Code128", "", "BarCode is too short");
		fails("GS1-128", "(01)123", "Invalid format for AI (01): expected 14 digits");
		fails("GS1-128", "0109501101530003", "Missing AI (????)");
	}

	@Test
	public void interleaved2of5AndCodabar() throws Exception {
		// 1 = W n n n W as bars, 2 = n W n n W as spaces
		String[] r = run("I2of5", "12");
		assertEquals(z(10) + "1010" + "11010010101100" + "1101" + z(10), r[2]);
		assertEquals(3, gen("I25").calculateCheckDigit(new BarCode("I25", "1540014128876"))); // ITF-14 ...63
		fails("I2of5", "123", "BarCode size must be even");
		// A 1 + B, one narrow space between characters
		r = run("Codabar", "A1+B");
		assertEquals("0", r[1]);
		assertEquals(z(10) + "1011001001" + "0101011001" + "01011011011" + "01001001011" + z(10), r[2]);
		// T N * E are the other names of the start/stop letters A B C D
		assertEquals(r[2], run("Codabar", "T1+N")[2]);
		fails("Codabar", "A1XB", "Invalid characters: X");
		fails("NW-7", "1X", "Invalid Start/Stop pair");
	}

	@Test
	public void braberaGeneratorPadsAndInverts() throws Exception {
		String ean8 = "101" + "0001011" + "0101111" + "0111101" + "0110111" + "01010"
				+ "1001110" + "1110010" + "1000100" + "1011100" + "101";
		// 83 bits (quiet zones 9 + 7) padded to 11 bytes: 2 bits left, 3 right, all but the pattern's bars set
		BitBuffer b = new BraberaGenerator().generate(new BarCode("EAN-8", "9638507"));
		assertEquals(o(2) + inv(z(9) + ean8 + z(7)) + o(3), b.toBinaryStr());
		assertEquals(11, b.toByteArray().length);

		// two codes, no own quiet zones, 5 bits between, end zone 3 split 2/1, padded to 20 bytes
		BraberaGenerator g = new BraberaGenerator(20, 5, 3);
		g.setQuietZones(0, 0);
		b = g.generate(Arrays.asList(new BarCode("EAN-8", "96385074"), new BarCode("EAN-8", "9638507")));
		String seq = z(2) + ean8 + z(5) + ean8 + z(1);
		assertEquals(o(9) + inv(seq) + o(9), b.toBinaryStr());
		try {
			g.generate(new BarCode("PDF417", "1"));
			fail();
		} catch (BarCodeException e) {
			assertEquals("Unknown symbology", e.getMessage());
		}
	}
}
