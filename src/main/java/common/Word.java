package common;

/**
 * A Word is the fundamental unit of the CS41 system.
 * This is the representation of words in hardware.
 *
 */
public class Word {
	// The number of bits of information in a word
	private static int BITS = 16;
	
	// The limit of the word's value. Nominally a power of two.
	// Overflow and underflow in arithmetic operations
	// can be detected when the result exceeds this limit.
	private static int WORDTOP = 1 << BITS;
	/**
	 * WORDMID is 32768. Unsigned values at or above it are negative when read as signed.
	 */
	private static int WORDMID = 1 << (BITS -1);
	
	// Helper limits for the bytes of the word
	private static int BYTETOP = 256;
	private static int BYTEMID = 128;
	
	/**
	 * This is 0xff00. Adding it to a byte from 0x80 to 0xff fills the high byte with ones.
	 */
	private static int BYTEADJ = (BYTETOP - 1) << 8;
	
	/**
	 * The value of the word as an unsigned integer.
	 *  Throughout this implementation, this field represents an integer
	 *  in the range from 0 to 2^16 - 1 (unless otherwise noted).
	 *  This allows signed arithmetic to be put in terms of unsigned
	 *  operations.
	 */
	private int value;
	
	/**
	 * Compare two words for equality.
	 * 
	 * @param other the other Word to be compared
	 * @return true if the words are the same.
	 */
	public boolean equals(Word other) {
		if (value == other.value)
			return true;
		else
			return false;
	}
	
	/**
	 * Helper function to check if an int is a valid byte value.
	 * @param arg integer to be checked
	 * @return true if the integer is between 0 and 255 inclusive
	 */
	private static boolean byteInRange(int arg) {
		if (0 <= arg && arg < BYTETOP) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Helper function to check if an int is a valid unsigned word value.
	 * @param arg integer to be checked
	 * @return true if the integer is between 0 and 65535 inclusive
	 */
	private static boolean unsignedWordInRange(int arg) {
		if (0 <= arg && arg < WORDTOP) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Helper function to check if an int is a valid signed word value.
	 * @param arg integer to be checked
	 * @return true if the integer is between -32768 and 32767 inclusive
	 */
	private static boolean signedWordInRange(int arg) {
		if (-WORDMID <= arg && arg < WORDMID) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Helper function to sign extend a byte value to 
	 * become a suitable Word argument.
	 * @param arg integer in the range 0 : 255
	 * @return signed extended value
	 */
	private static int signExtendByte(int arg) {
		assert byteInRange(arg);
		
		// Example: 0xfe becomes 0xfe + 0xff00 = 0xfffe, the 16-bit form of -2, while 0x7f stays
		// 0x7f.
		return arg < BYTEMID ? arg : arg + BYTEADJ;
	}
	
	/**
	 * Negate the argument as a 16 bit two's complement value.
	 * A zero argument yields WORDTOP, which addition reduces modulo WORDTOP.
	 * @param arg integer in the range 0 : 65535 to be negated
	 * @return integer arithmetical 16 bit two's complement of the argument
	 */
	private static int negateUnsignedWord(int arg) {
		assert unsignedWordInRange(arg);
		
		return WORDTOP - arg;
	}
	
	/**
	 * Helper function to interpret an unsigned word value
	 * as a signed value. All internal operations are performed
	 * in the unsigned form, including negative numbers.
	 * @param arg unsigned value
	 * @return two's complement signed value represented by the unsigned
	 */
	private static int signedWordValue(int arg) {
		assert unsignedWordInRange(arg);
		
		// Example: 0xfffe is 65534, and 65534 - 65536 gives -2.
		return arg < WORDMID ? arg : arg - WORDTOP;
	}
	
	/**
	 * Helper function to represent a nonnegative numeric value
	 * as a hexadecimal string.
	 * @param number the non-negative number
	 * @param places minimum string length
	 * @return String containing the lowercase hex string form of the number, at least 'places' digits long
	 */
	private static String hexString(int number, int places) {
		assert number >= 0;
		
		String result = Integer.toHexString(number);
		// This only pads, so a number with more digits than places is returned in full.
		for (int len = result.length(); len < places; ++len) {
			result = "0" + result;
		}
		
		return result;
	}
	
	/**
	 * Get the low-order byte
	 * @return an integer representing the unsigned value of the low-order byte
	 */
	public int getLowByte() {
		// Example: 0x1234 has low byte 0x34 and high byte 0x12.
		return value % BYTETOP;
	}
	
	/**
	 * Get the high-order byte
	 * @return an integer representing the unsigned value of the high-order byte
	 */
	public int getHighByte() {
		return value / BYTETOP;
	}
	
	/**
	 * Get the unsigned value of the word.
	 * @return unsigned integer representing the value of the word
	 */
	public int getValue() {
		return value;
	}
	
	/**
	 * Get the signed value of the word.
	 * @return signed integer representing the value of the word
	 */
	public int getSignedValue() {
		return signedWordValue(value);
	}
	
	/**
	 * Set the low-order byte of this word
	 * @param newlow
	 */
	public void setLowByte(int newlow) {
		assert byteInRange(newlow);
		// Callers must pass 0 to 255, because the range is checked only when assertions are
		// enabled.
		value = getHighByte() * BYTETOP + newlow;
	}
	
	/**
	 * Set the high-order byte of this word
	 * @param newhigh
	 */
	public void setHighByte(int newhigh) {
		assert byteInRange(newhigh);
		value = newhigh * BYTETOP + getLowByte();
	}
	
	/**
	 * Set the value of this word
	 * @param newValue
	 */
	public void setValue(int newValue) {
		assert unsignedWordInRange(newValue);
		value = newValue;
	}
	
	/**
	 * Set the value to match another word
	 * @param newvalue Word with the change
	 */
	public void setWord(Word newvalue) {
		value = newvalue.value;
	}
	
	/**
	 * Default constructor: set to zero
	 */
	public Word() {
		this(0);
	}
	
	/**
	 * Constructor setting the unsigned value of a word
	 * @param val
	 */
	public Word(int val) {
		this(val, false);
	}
	
	/**
	 * Constructor setting the value of a word
	 * @param val
	 * @param signed if true, the range of values is expected to 
	 * 		be in the two's complement signed representation, otherwise it is unsigned. 
	 */
	public Word(int val, boolean signed) {
		if (signed) {
			assert signedWordInRange(val);
			// Negative values are stored by adding 65536, so -1 is held as 0xffff.
			value = val < 0 ? val + WORDTOP : val;
		} else {
			assert unsignedWordInRange(val);
			value = val;
		}
	}
	
	/**
	 * Copy constructor
	 * @param other Word
	 */
	public Word(Word other) {
		value = other.value;
	}

	/**
	 * Add a non-negative integer to a Word modulo WORDTOP
	 * @param increment argument to be added
	 */
	private void add(int increment) {
		value += increment;
		// The increment must be 0 to 65535, so the sum stays below twice WORDTOP and one
		// subtraction wraps it. Example: 0xfff0 + 0x20 = 0x10010 becomes 0x0010.
		if (WORDTOP <= value) value -= WORDTOP;
	}
	
	/**
	 * Add another Word
	 * @param increment a Word
	 */
	public void add(Word increment) {
		add(increment.value);
	}
	
	/**
	 * Add the sign extended value of a byte to the Word
	 * @param increment byte to be sign extended and added
	 */
	public void addSignedByte(int increment) {
		assert byteInRange(increment);
		add(signExtendByte(increment));
	}
	
	/**
	 * Subtract an unsigned word value from a Word modulo WORDTOP
	 * @param decrement argument to be subtracted
	 */
	private void subtract(int decrement) {
		// Subtraction is addition of the negation. A zero decrement adds 65536, which wraps back
		// to the same value.
		add(negateUnsignedWord(decrement));
	}
	
	/**
	 * Subtract another Word
	 * @param decrement a Word
	 */
	public void subtract(Word decrement) {
		subtract(decrement.value);
	}
	
	/**
	 * Subtract the sign extended value of a byte from the Word
	 * @param decrement byte to be sign extended and subtracted
	 */
	public void subtractSignedByte(int decrement) {
		assert byteInRange(decrement);
		// The sign-extended byte is negated, so 0xff (-1) ends up adding 1, since 0xffff negates
		// to 0x0001.
		subtract(signExtendByte(decrement));
	}
	
	/**
	 * Get a String representation of the hex form of the low byte
	 * @return two-character lowercase String in the range -> 00 to FF inclusive
	 */
	public String lowByteToString() {
		return hexString(getLowByte(), 2);
	}
	
	/**
	 * Get a String representation of the hex form of the high byte
	 * @return two-character lowercase String in the range -> 00 to FF inclusive
	 */
	public String highByteToString() {
		return hexString(getHighByte(), 2);
	}
	
	/**
	 * Get a String representation of the hex form of the Word
	 * @return four-character lowercase String in the range -> 0000 to FFFF inclusive
	 */
	public String toString() {
		return hexString(value, 4);
	}
	
	/**
	 * Parse a decimal string representing a signed Word value
	 * @param source String to be parsed
	 * @return New instance of Word containing the value
	 */
	public static Word parseSignedString(String source) {
		int number = Integer.parseInt(source, 10);
		if (!signedWordInRange(number)) {
			// Out-of-range values throw the same exception as unparsable text, so callers handle
			// only one type.
			throw new NumberFormatException();
		}
		return new Word(number, true);
	}	
	
	
	/**
	 * Parse a decimal string representing an unsigned Word value
	 * @param source String to be parsed
	 * @return New instance of Word containing the value
	 */
	public static Word parseUnsignedString(String source) {
		int number = Integer.parseInt(source, 10);
		if (!unsignedWordInRange(number)) {
			throw new NumberFormatException();
		}
		return new Word(number, false);
	}
	/**
	 * Parse a lowercase hexadecimal String that represents a Word
	 * @param source String containing the lowercase hex-digits
	 * @return New instance of Word containing the hex string's value
	 */
	public static Word parseHexString(String source) {
		// Integer.parseInt also accepts uppercase digits and a leading sign, and negative results
		// fail the range check.
		int number = Integer.parseInt(source, 16);
		if (!unsignedWordInRange(number)) {
			throw new NumberFormatException();
		}
		return new Word(number, false);
	}
}
