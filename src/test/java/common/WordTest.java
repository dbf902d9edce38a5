/*
 * Tests Word, the 16-bit value: unsigned arithmetic that wraps modulo 65536, the signed view,
 * sign-extended byte arithmetic, byte access and hex text, and range-checked parsing.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import org.junit.Test;

public class WordTest {
	@Test
	public void arithmeticWrapsAt16Bits() {
		Word w = new Word(0xfff0);
		// 0xfff0 + 0x20 = 0x10010 wraps to 0x0010; then 0x10 - 0x11 wraps to 0xffff, which reads
		// as -1 signed.
		w.add(new Word(0x20));
		assertEquals(0x0010, w.getValue());
		w.subtract(new Word(0x11));
		assertEquals(0xffff, w.getValue());
		assertEquals(-1, w.getSignedValue());
		w.subtract(new Word(0));
		assertEquals(0xffff, w.getValue());
	}

	@Test
	public void signedBytesAreSignExtended() {
		Word w = new Word(0x10);
		// fe counts as -2, so 0x10 becomes 0x0e; 7f adds 127, giving 0x8d; subtracting ff (-1)
		// adds one, giving 0x8e; subtracting 80 (-128) adds 128, giving 0x10e.
		w.addSignedByte(0xfe);
		assertEquals(0x0e, w.getValue());
		w.addSignedByte(0x7f);
		assertEquals(0x8d, w.getValue());
		w.subtractSignedByte(0xff);
		assertEquals(0x8e, w.getValue());
		w.subtractSignedByte(0x80);
		assertEquals(0x10e, w.getValue());
	}

	@Test
	public void signedViewAndBytes() {
		assertEquals(-32768, new Word(0x8000).getSignedValue());
		assertEquals(32767, new Word(0x7fff).getSignedValue());
		// The constructor with true takes a signed value and stores its two's-complement word.
		assertEquals(0xfffe, new Word(-2, true).getValue());
		Word w = new Word(0x1234);
		assertEquals(0x34, w.getLowByte());
		assertEquals(0x12, w.getHighByte());
		w.setHighByte(0xab);
		w.setLowByte(0x0c);
		assertEquals("ab0c", w.toString());
		assertEquals("0c", w.lowByteToString());
		// toString pads to four hex digits and lowByteToString to two.
		assertEquals("000a", new Word(10).toString());
	}

	@Test
	public void parsingChecksRanges() {
		assertEquals(0x8000, Word.parseSignedString("-32768").getValue());
		assertEquals(65535, Word.parseUnsignedString("65535").getValue());
		assertEquals(0xbeef, Word.parseHexString("beef").getValue());
		// Each pair names the parser (s, u or h) and an input it must refuse with
		// NumberFormatException: one past either end of its range, trailing letters, or a leading
		// space.
		String[][] bad = { { "s", "32768" }, { "s", "-32769" }, { "s", "12x" }, { "s", " 5" },
				{ "u", "-1" }, { "u", "65536" }, { "h", "10000" }, { "h", "-1" } };
		for (String[] b : bad) {
			try {
				if (b[0].equals("s")) Word.parseSignedString(b[1]);
				else if (b[0].equals("u")) Word.parseUnsignedString(b[1]);
				else Word.parseHexString(b[1]);
				fail(b[0] + " " + b[1]);
			} catch (NumberFormatException e) {
				// refused
			}
		}
	}
}
