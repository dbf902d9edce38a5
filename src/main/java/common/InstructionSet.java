package common;

/**
 * Names and numbers for the CS41 instruction set
 */
public final class InstructionSet {	
	/**
	 * Short names for the instruction set.
	 */
	public static String[] opcodes = {
			"nop",
			"hlt",
			"pau",
			"cal",
			"beq",
			"bne",
			"blt",
			"bge",
			"sto",
			"loa",
			"lcl",
			"lch",
			"add",
			"sub",
			"adc",
			"sbc",
			"jmp",
			"brs",
			"ble",
			"bgt",
			"psh",
			"pop",
			"mov",
			"neg",
			"lcw",
			"dat",
			"end",
			"ill"
	};
	
	/**
	 * Return the name associated with an operation code integer.
	 * @param i the opcode
	 * @return String the instruction name
	 */
	public static String getName(int i) {
		// getName indexes the array by opcode, so the array order must match the constants below.
		// Anything outside the array reads as ill.
		if (0 <= i && i < opcodes.length)
			return opcodes[i];
		else
			return opcodes[ill];
	}
	
	/**
	 * Return integer code associated with the name of an instruction.
	 * @param name String containing the instruction name.
	 * @return opcode
	 */
	public static int getCode(String name) {
		int i;
		// This is an exact, case-sensitive match, and an unknown name yields ill.
		for (i = 0; i < opcodes.length && opcodes[i].compareTo(name) != 0; ++i);
		return i == opcodes.length ? ill : i;		
	}
	
	/**
	 * Return whether the opcode is for a directive.
	 * @param i opcode
	 * @return true if a directive
	 */
	public static boolean isDirective(int i) {
		// The directives are dat and end; ill is excluded.
		if (dat <= i && i < ill) return true; else return false;
	}
	
	/**
	 * Return whether the opcode is executable.
	 * @param i opcode
	 * @return true if executable
	 */
	public static boolean isExecutable(int i) {
		if (0 <= i && i < dat) return true; else return false;
	}

	/**
	 * Return whether the opcode is synthetic, that is, not directly
	 * performed by the hardware
	 * @param i integer opcode 
	 * @return true if synthetic
	 */
	public static boolean isSynthetic(int i) {
		// Range checks like this one rely on the numbering below staying contiguous and in this
		// order.
		if (jmp <= i && i < dat) return true; else return false;
	}
	
	/**
	 * Return whether the opcode is for a branch instruction
	 * @param i integer opcode
	 * @return true if it is a branch instruction
	 */
	public static boolean isBranch(int i) {
		// Branches are beq through bge, so sto must stay directly after bge.
		if (beq <= i && i < sto) return true; else return false;
	}

	// The instruction opcodes of this toy CPU.
	public static final int nop = 0x0;
	public static final int hlt = 0x1;
	public static final int pau = 0x2;
	
	public static final int cal = 0x3;
	public static final int beq = 0x4;
	public static final int bne = 0x5;
	public static final int blt = 0x6;
	public static final int bge = 0x7;
	public static final int sto = 0x8;
	public static final int loa = 0x9;
	
	public static final int lcl = 0xa;
	public static final int lch = 0xb;
	
	public static final int add = 0xc;
	public static final int sub = 0xd;
	public static final int adc = 0xe;
	public static final int sbc = 0xf;
	
	// Synthetic instructions. Never found in machine code.
	public static final int jmp = 0x10;
	public static final int brs = 0x11;
	public static final int ble = 0x12;
	public static final int bgt = 0x13;
	public static final int psh = 0x14;
	public static final int pop = 0x15;
	public static final int mov = 0x16;
	public static final int neg = 0x17;
	public static final int lcw = 0x18;
	
	// Directives and illegal opcode.
	public static final int dat = 0x19;
	public static final int end = 0x1a;
	/**
	 * ill must stay last, because it equals the array length minus one and is the fallback for
	 * unknown names and codes.
	 */
	public static final int ill = 0x1b;
}
