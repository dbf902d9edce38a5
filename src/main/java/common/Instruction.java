package common;

/**
 * Conversion and field access for instruction words.
 */
public class Instruction {
	// The fields of the instruction
	protected int opcode;
	protected int destination;
	protected int source0;
	protected int source1;
	protected int argument;
	
	// The entire instruction as a Word
	protected Word wordValue;
	
	/**
	 * @return int, the opcode for the instruction
	 */
	public int getOpcode() {
		return opcode;
	}
	
	/**
	 * @return int, the destination register for the instruction
	 */
	public int getDestination() {
		return destination;
	}
	
	/**
	 * @return int, source0 register for the instruction
	 */
	public int getSource0() {
		return source0;
	}
	
	/**
	 * @return int, source1 register for the instruction
	 */
	public int getSource1() {
		return source1;
	}
	
	/**
	 * @return int, the argument byte for the instruction as an unsigned value
	 */
	public int getArgument() {
		return argument;
	}
	
	/**
	 * @return Word value of the instruction
	 */
	public Word getWord() {
		return wordValue;
	}
	
	/**
	 * @return String representation of the instruction, as a Word in hex.
	 */
	public String toString() {
		return wordValue.toString();
	}
	
	/**
	 * Produce a human readable string for an instruction.
	 * Note that it assumes the address argument is currently
	 * in the program counter, so care must be taken to model
	 * the behavior of the hardware.
	 * @return String disassembled from the instruction
	 */
	public String disassembledString(Word addr) {
		String result = InstructionSet.getName(opcode);
		switch (opcode) {
		case InstructionSet.nop:
		case InstructionSet.hlt:
		case InstructionSet.pau:
			// Just the name.
			break;
			
		case InstructionSet.beq:
		case InstructionSet.bne:
		case InstructionSet.blt:
		case InstructionSet.bge:
			// Branches compare the destination and source0 registers, and the offset is shown as
			// an absolute target.
			result = result + " r" + destination + " r" + source0 + " " + makeAbsoluteAddress(addr, argument);
			break;

		case InstructionSet.sto:
		case InstructionSet.loa:
			// Argument byte displays as an offset; zero offset not printed
			result = result + " r" + destination + " r" + source0;
			if (argument != 0) result = result + " " + argument;
			break;
			
		case InstructionSet.cal:
			// Destination is return address. Source0 is address.
			result = result + " r" + destination + " r" + source0;
			break;
			
		case InstructionSet.lcl:
		case InstructionSet.lch:				
			// Destination is recipient; Second byte is hex constant
			result = result + " r" + destination + " 0x" + wordValue.lowByteToString();
			break;
			
		case InstructionSet.add:
		case InstructionSet.sub:
			// Destination is recipient; Sources are operands
			result = result + " r" + destination + " r" + source0 + " r" + source1;
			break;
			
		case InstructionSet.adc:
		case InstructionSet.sbc:
			// Destination is recipient; Source0 is operand; Argument is unsigned constant
			result = result + " r" + destination + " r" + source0 + " " + argument;
			break;
			
		}

		return result;
	}

	/**
	 * Compute the target address of a branch and represent as a Word
	 * @param currentAddr Address of the branch instruction
	 * @param argument branch offset
	 * @return branch target
	 */
	protected static String makeAbsoluteAddress(Word currentAddr, int argument) {
		Word target = new Word(currentAddr);
		target.addSignedByte(argument);
		// This matches the machine, which advances IC by 2 before adding the offset. Example: at
		// 0x0010 an argument of 0xfe targets 0x0010 itself.
		target.addSignedByte(2);	// advance past the instruction itself
		return target.toString();
	}
	
	/**
	 * Constructor for programmatic use. Require all fields.
	 * @param opc integer opcode
	 * @param dest integer destination register
	 * @param src0 integer source0 register
	 * @param src1 integer source1 register
	 * @param arg integer argument
	 */
	public Instruction(int opc, int dest, int src0, int src1, int arg) {
		opcode = opc;
		destination = dest;
		source0 = src0;
		source1 = src1;
		argument = arg;
		validate();
	}
	
	/**
	 * Constructor for decoding a raw Word.
	 * @param w Word containing the instruction as raw data
	 */
	public Instruction(Word w) {
		// Parse out the fields of the word.
		// The values for source1 and argument overlap
		// in the specification of the binary format.
		opcode = w.getHighByte();
		// The high byte packs opcode, destination and source0 as 4, 2 and 2 bits. Example: high
		// byte 0xc6 gives destination 1, source0 2 and opcode 0xc.
		destination = (opcode >> 2) % 4;
		source0 = opcode % 4;
		opcode >>= 4;
		argument = w.getLowByte();
		// source1 is the top two bits of the low byte. argument keeps all eight bits, and validate
		// zeroes whichever field the opcode does not use.
		source1 = argument >> 6;
		validate();
	}
	
	/**
	 * Convenience constructor for initialization
	 * from textual representations of hex numbers
	 * (e.g., in unit tests).
	 * @param hexstring String containing the hex representation of the instruction
	 */
	public Instruction(String hexstring) {
		this(Word.parseHexString(hexstring));
	}
	
	/**
	 * Enforce constraints appropriate for each instruction. 
	 */
	protected void validate() {
		// Both constructors call this after setting the fields. It also rebuilds wordValue, so
		// bits in unused fields of a decoded word do not appear in getWord.
		switch (opcode) {
		
		case InstructionSet.nop:
		case InstructionSet.hlt:
		case InstructionSet.pau:
			// Whatever bits are sent for these are ignored
			// but safer to force them to be zero.
			destination = 0;
			source0 = 0;
			source1 = 0;
			argument = 0;
			break;		
		case InstructionSet.cal:
			// Two register fields only accessible
			source1 = 0;
			argument = 0;
			break;
		case InstructionSet.beq:
		case InstructionSet.bne:
		case InstructionSet.blt:
		case InstructionSet.bge:
		case InstructionSet.sto:
		case InstructionSet.loa:
			// source1 isn't used
			source1 = 0;
			break;
		case InstructionSet.lcl:
		case InstructionSet.lch:		
			// source0 and source1 aren't used
			source0 = 0;
			source1 = 0;
			break;
		case InstructionSet.add:
		case InstructionSet.sub:
			// argument isn't used
			argument = 0;
			break;
		case InstructionSet.adc:
		case InstructionSet.sbc:
			// source1 isn't used
			source1 = 0;
			break;
		}
		
		// Compute the contents of the Word
		int hValue = opcode;
		// Fields are not masked. opcode must be 0 to 15, registers 0 to 3 and argument 0 to 255,
		// or bits spill into the neighbouring fields.
		hValue = (hValue << 2) + destination;
		hValue = (hValue << 2) + source0;
		// A nonzero source1 takes the whole low byte as its top two bits, and the argument is left
		// out.
		int lValue = (source1 == 0) ? argument : (source1 << 6);
		wordValue = new Word((hValue << 8) + lValue);
	}
}
