package assembler;

import common.InstructionSet;
import common.Word;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Scanner;

/**
 * Reads source lines, records label positions in the symbol table and writes one intermediate line
 * per emitted instruction: either a hex word, or two hex digits plus a directive character and a
 * label name for the second pass to resolve.
 */
public class FirstPass {

	// -------------------------------------------
	// Constants
	// -------------------------------------------
	
	private static final char COMMENTCHAR = ';';
	/**
	 * Sentinel returned by argValue for a non-decimal token; it lies outside every byte range that
	 * literals are checked against.
	 */
	private static final int LITERAL_ARG = 0x10000;
	
	// internal representation of assembler states
	private static final int STATE_PREEXEC  = 0;
	private static final int STATE_EXEC     = 1;
	private static final int STATE_POSTEXEC = 2;
	/**
	 * The order matters: carryout keeps reading only while state is below this value, 3.
	 */
	private static final int STATE_DONE     = 3;
	private static final int STATE_ERROR    = 4;
	
	// -------------------------------------------
	// Fields
	// -------------------------------------------
	
	private Scanner sourceFile;                 // the assembly file
	private PrintStream intermediateFile;       // stream to intermediate file
	private SymbolTable table;                  // symbol table
	private int position;                       // current position in file
	private int entrypoint;                     // entry point of program
	private int state;                          // state of assembler
	private int lineNumber;                     // line number of assembler source
	
	// -------------------------------------------
	// Constructors
	// -------------------------------------------
	
	/**
	 * Creates a new {@code FirstPass}
	 * @param srcFile
	 *     reference to source Scanner
	 * @param interFile
	 *     reference to intermediate file stream
	 * @param tbl
	 *     reference to symbol table
	 */
	public FirstPass(Scanner srcFile, PrintStream interFile, SymbolTable tbl) {
		sourceFile = srcFile;
		intermediateFile = interFile;
		table = tbl;
		// Position starts at 2, so a recorded entrypoint is never 0, and carryout uses 0 to mean
		// no executable code was found.
		position = 2;
		entrypoint = 0;
		state = STATE_PREEXEC;
		lineNumber = 0;
	}
	
	// -------------------------------------------
	// Private Methods
	// -------------------------------------------
	
	/**
	 * Determines if a character is an acceptable character in an Assembly
	 * program
	 * @return
	 *     {@code true} if the character is an acceptable character, {@code false}
	 *     otherwise
	 */
	private boolean goodChar(char c) {
		// Any white space, lowercase letter, digit, underscore, minus or plus is OK
		if (Character.isWhitespace(c) || Character.isLowerCase(c) || Character.isDigit(c) || c == '_' || c == '-' || c == '+') return true;

		// Nothing else is OK
		else return false;
	}
	
	/**
	 * Splits a line of assembler into it's component tokens.
	 * @return
	 *     an {@code ArrayList<String>} containing the tokens of the assembler
	 *     instruction 
	 * @throws AssemblerException
	 *     if source string contains an illegal character
	 */
	private ArrayList<String> tokenize(String source) throws AssemblerException {
		// Leading whitespace yields an empty first token, which means no label, and runs of
		// whitespace add nothing. E.g. "  add r0 r1" gives ["", "add", "r0", "r1"], and an empty
		// line gives [""].
		ArrayList<String> result = new ArrayList<String>();
		StringBuffer current = new StringBuffer();
		boolean scanning = true;
		
		// determine length of expression
		int len = source.indexOf(COMMENTCHAR);
		// Without a comment character the whole line is scanned; with one, the rest of the line is
		// neither tokenized nor checked.
		if (len == -1) len = source.length();

		// Look at each character in the line up to the comment char
		for (int pos = 0; pos < len; ++pos) {
			// Lowercasing before the check means uppercase source is accepted, and labels and
			// names are case-insensitive.
			char ch = Character.toLowerCase(source.charAt(pos));
			if (!goodChar(ch)) throw new AssemblerException("Illegal character: " + ch, lineNumber);
			if (Character.isWhitespace(ch)) {
				if (scanning) {
					result.add(current.toString());
					scanning = false;
				}
			}
			else {
				if (!scanning) {
					current = new StringBuffer();
					scanning = true;
				}
				
				current.append(ch);
			}
		}
		
		if (scanning) result.add(current.toString());

		return result;
	}
	
	/**
	 * Function to determine if a String is a legal register name and, if so,
	 * it returns the number of the register.
	 * @return
	 *     A number between 0 and 3 if tok is a register name, -1 otherwise
	 */
	private static int registerNumber(String tok) {
		// Only r0 through r3 are registers; anything else, including r4, yields -1.
		if (tok.length() == 2 && tok.charAt(0) == 'r') {
			switch (tok.charAt(1)) {
			case '0': return 0;
			case '1': return 1;
			case '2': return 2;
			case '3': return 3;
			default:
				return -1;
			}
		}
		else return -1;
	}
	
	/**
	 * Function to determine if a String is a decimal integer value
	 * @return
	 *     the parsed integer if {@code tok} is a valid number,
	 *     {@code FirstPass.LITERAL_ARG} otherwise
	 */
	private static int argValue(String tok) {
		// parseInt accepts a leading sign, so "-5" and "+5" are literals; any other non-decimal
		// token is treated as a label.
		int result;

		try {
			result = Integer.parseInt(tok);
		}
		catch (NumberFormatException e) {
			// if there is no match, then it should be a label reference
			result = FirstPass.LITERAL_ARG;
		}

		return result;
	}

	/**
	 * Generate an instruction that accesses three registers.  The third
	 * register is placed in the top bits of the argument byte.
	 * @param opcode
	 *     instruction code
	 * @param reg0
	 *     first register number
	 * @param reg1
	 *     second register number
	 * @param reg2
	 *     third register number
	 */
	private void putInstrRRR(int opcode, int reg0, int reg1, int reg2) {
		// Shifting by 6 puts the third register in the top two bits of the argument byte, e.g.
		// register 3 gives 0xc0.
		putInstrRRV(opcode, reg0, reg1, reg2 << 6);
	}

	/**
	 * Generate an instruction that accesses the registers.  The argument is
	 * given in the instruction; the argument may be anywhere in the range 0..255
	 * @param opcode
	 *     instruction code
	 * @param reg0
	 *     first register number
	 * @param reg1
	 *     second register number
	 * @param arg
	 *     an argument we know fits in 8 bits
	 */
	private void putInstrRRV(int opcode, int reg0, int reg1, int arg) {
		// This check runs only when assertions are enabled.
		assert arg >= 0 && arg < 0x100;    // better be small enough!

		// put together data to hold instruction
		int instr = opcode;
		instr = (instr << 2) + reg0;
		instr = (instr << 2) + reg1;
		// The layout is the opcode, 2 bits per register, then the 8-bit argument. E.g. opcode 0xc,
		// r1, r2, arg 0x40: 0x31, then 0xc6, then 0xc640, printed as "c640".
		instr = (instr << 8) + arg;
		
		// write instruction to intermediate file, always as four hex digits
		intermediateFile.println(new Word(instr).toString());
		
		// make sure to update the position
		position += 2;
	}
	
	/**
	 * Generate an instruction that accesses the registers.  The argument is
	 * not known at this time, so it is omitted here.
	 * @param opcode
	 *     instruction code
	 * @param reg0
	 *     first register number
	 * @param reg1
	 *     second register number
	 * @param target
	 *     a directive character followed by the label to resolve in the
	 *     second pass
	 */
	private void putInstrRRL(int opcode, int reg0, int reg1, String target) {
		// put together data to hold instruction
		int halfinstr = opcode;
		// Only the upper byte is built; e.g. opcode 4, r1, r2 gives 0x46, written as "46^loop" for
		// label loop with directive '^'.
		halfinstr = (halfinstr << 2) + reg0;
		halfinstr = (halfinstr << 2) + reg1;
		
		// write instruction to intermediate file
		intermediateFile.println(Integer.toHexString(halfinstr) + target);
		
		// make sure to update position
		position += 2;
	}

	/**
	 * Token 0 is always the label slot and token 1 the opcode. argCount counts the tokens after
	 * those, and is -1 for a label-only line.
	 */
	private void processLine(ArrayList<String> toks) throws AssemblerException {
		// Figure out how many tokens are present.  The possible tokens are: <label>
		// <opcode> <register[0..3]> <register[0..3]> <register[0..3]> <arg> ...but
		// there are many possible combinations of these on the line.  (A comment
		// is also possible but we have already stripped that.)  If an item is not
		// there, no token will appear for it.  The "last index" is the number of
		// the token that corresponds with the last value (that we might use for
		// anything).
		int tokenCount = toks.size();
		int lastToken = tokenCount - 1;
		int argCount = tokenCount - 2; 
		
		// figure out what the individual tokens are
		String label = toks.get(0);
		String opname = 1 < tokenCount ? toks.get(1) : "";
		// Missing tokens and non-register tokens both give -1, so "reg2 >= 0" rejects a register
		// where a value or label is expected.
		int reg0 = 2 < tokenCount ? FirstPass.registerNumber(toks.get(2)) : -1;
		int reg1 = 3 < tokenCount ? FirstPass.registerNumber(toks.get(3)) : -1;
		int reg2 = 4 < tokenCount ? FirstPass.registerNumber(toks.get(4)) : -1;
		// With no arguments this is the opcode or label token; argVal is then unused by the
		// branches that require argCount 0.
		String argName = toks.get(lastToken);
		int argVal = FirstPass.argValue(argName);
		
		// first, deal with the label
		// NOTE: this also means the label must be first in a line.  This is not
		// the only solution, but it is a simple solution
		if (label.length() > 0) {
			if (!Character.isLowerCase(label.charAt(0))) {
				throw new AssemblerException("Illegal label: " + label, lineNumber);
			}
			
			// The label takes the position before this line's bytes are emitted; a repeated label
			// throws from insert.
			table.insert(label, new Word(position));
		}
		
		// if that is all we have, go ahead and return
		if (opname.length() == 0) {
			return;
		}
		
		// get the opcode to know how to process
		int opcode = InstructionSet.getCode(opname);
		
		// this is a bad case to catch
		if (opcode == InstructionSet.ill) {
			throw new AssemblerException("Illegal opcode in file: " + opname, lineNumber);
		}
		
		// make sure that the correct state
		switch(state) {
			// Executable instructions must form one contiguous block. The first sets entrypoint, a
			// later non-executable one moves to POSTEXEC, and any executable after that is an
			// error. Label-only lines returned earlier never change the state.
			case FirstPass.STATE_PREEXEC:
				if (InstructionSet.isExecutable(opcode)) {
					state = FirstPass.STATE_EXEC;
					entrypoint = position;
				}
				break;
			case FirstPass.STATE_EXEC:
				if (!InstructionSet.isExecutable(opcode)) {
					state = FirstPass.STATE_POSTEXEC;
				}
				break;
			case FirstPass.STATE_POSTEXEC:
				if (InstructionSet.isExecutable(opcode)) {
					state = FirstPass.STATE_ERROR;
					throw new AssemblerException("Data in executable block", lineNumber);
				}
				break;
		default:
			throw new AssemblerException("Cannot happen: Internal state error.");
		}
		
		// the opcode is one of those that we can assemble
		switch (opcode) {
		
		// two registers, optionally followed by a signed byte value or label
		case InstructionSet.sto: case InstructionSet.loa:
			// Two argument tokens give a zero argument byte; with three, the last token must not
			// be a register.
			if (argCount == 2) {
				if (reg0 < 0 || reg1 < 0) throw incorrectArgs(opname, lineNumber);
				putInstrRRV(opcode, reg0, reg1, 0);
			}
			else if (argCount == 3) {
				if (reg0 < 0 || reg1 < 0 || reg2 >= 0) throw incorrectArgs(opname, lineNumber);
				
				// case: label reference
				if (argVal == FirstPass.LITERAL_ARG) {
					putInstrRRL(opcode, reg0, reg1, "-" + argName);
				}
				
				// case: literal decimal value
				else {
					// the value must lie in -128..127; negative values are
					// stored as their two's complement byte
					int adjVal = argVal;
					// Stored as a two's complement byte: -1 becomes 0xff and -128 becomes 0x80;
					// 128 and above are rejected.
					if (-0x80 <= adjVal && adjVal < 0) adjVal += 0x100;
					else if (adjVal < 0 || adjVal >= 0x80) throw FirstPass.badByteArg(lineNumber);
					putInstrRRV(opcode, reg0, reg1, adjVal);
				}
			}
			else throw wrongArgs(opname, lineNumber);
			break;
			
		// three-register instructions
		case InstructionSet.add: case InstructionSet.sub:
			if (argCount != 3) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0 || reg1 < 0 || reg2 < 0) throw incorrectArgs(opname, lineNumber);
			putInstrRRR(opcode, reg0, reg1, reg2);
			break;
			
		// one register and an unsigned byte value or label
		case InstructionSet.lcl: case InstructionSet.lch:
			if (argCount != 2) throw wrongArgs(opname, lineNumber);
			// The last token must not be a register. Literals are unsigned 0..255, and a label
			// resolves to its low byte ('%').
			if (reg0 < 0 || reg1 >= 0) throw incorrectArgs(opname, lineNumber);
			
			// case: label reference
			if (argVal == FirstPass.LITERAL_ARG) {
				putInstrRRL(opcode, reg0, 0, "%" + argName);
			}
			
			// case: literal decimal value
			else if (argVal >= 0 && argVal < 256) {
				putInstrRRV(opcode, reg0, 0, argVal);
			}
			
			else {
				throw FirstPass.badByteArg(lineNumber);
			}
			
			break;
			
		// two registers and a relative offset or label
		case InstructionSet.beq: case InstructionSet.bne: case InstructionSet.blt: case InstructionSet.bge:
			if (argCount != 3) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0 || reg1 < 0 || reg2 >= 0) throw incorrectArgs(opname, lineNumber);
			// case: label reference
			if (argVal == FirstPass.LITERAL_ARG) {
				putInstrRRL(opcode, reg0, reg1, "^" + argName);
			}
			
			// case: literal decimal value
			else {
				// the offset is taken relative to the next instruction and must
				// lie in -128..127; negative values are stored as their two's
				// complement byte
				int adjVal = argVal - 2;
				// The literal is relative to this instruction but stored relative to the next, so
				// 0 gives -2 (0xfe); accepted literals run from -126 to 129.
				if (-0x80 <= adjVal && adjVal < 0) adjVal += 0x100;
				else if (adjVal < 0 || adjVal >= 0x80) throw FirstPass.badByteArg(lineNumber);
				putInstrRRV(opcode, reg0, reg1, adjVal);
			}
			break;
			
		// two registers and a signed byte value or label
		case InstructionSet.adc: case InstructionSet.sbc:
			if (argCount != 3) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0 || reg1 < 0 || reg2 >= 0) throw incorrectArgs(opname, lineNumber);
			
			// case: label reference
			if (argVal == FirstPass.LITERAL_ARG) {
				putInstrRRL(opcode, reg0, reg1, "-" + argName);
			}
			
			// case: literal decimal value
			else {
				// the value must lie in -128..127; negative values are
				// stored as their two's complement byte
				int adjVal = argVal;
				if (-0x80 <= adjVal && adjVal < 0) adjVal += 0x100;
				else if (adjVal < 0 || adjVal >= 0x80) throw FirstPass.badByteArg(lineNumber);
				putInstrRRV(opcode, reg0, reg1, adjVal);
			}
			break;
		
		// instructions without arguments
		case InstructionSet.nop: case InstructionSet.hlt: case InstructionSet.pau:
			// Exactly a label slot and the opcode; any further token is an error.
			if (argCount != 0) throw wrongArgs(opname, lineNumber);
			putInstrRRV(opcode, 0, 0, 0);
			break;
		
		// two registers, zero argument byte
		case InstructionSet.cal:
			if (argCount != 2) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0 || reg1 < 0) throw incorrectArgs(opname, lineNumber);
			putInstrRRV(opcode, reg0, reg1, 0);
			break;
		
		// one register, emitted as cal with the register in the second slot
		case InstructionSet.jmp:
			if (argCount != 1) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0) throw incorrectArgs(opname, lineNumber);
			// The register goes in the second slot with zero in the first.
			putInstrRRR(InstructionSet.cal, 0, reg0, 0);
			break;
			
		// relative jump to a label or offset, emitted as beq
		case InstructionSet.brs:
			if (argCount != 1) throw wrongArgs(opname, lineNumber);
			// case: label reference
			if (argVal == FirstPass.LITERAL_ARG) {
				putInstrRRL(InstructionSet.beq, 0, 0, "^" + argName);
			}
			
			// case: literal offset value
			else {
				// offset relative to the next instruction, range -128..127
				int adjVal = argVal - 2;
				if (-0x80 <= adjVal && adjVal < 0) adjVal += 0x100;
				else if (adjVal < 0 || adjVal >= 0x80) throw FirstPass.badByteArg(lineNumber);
				putInstrRRV(InstructionSet.beq, 0, 0, adjVal);
			}
			break;
			
		// emitted as bge or blt with the two registers swapped
		case InstructionSet.ble: case InstructionSet.bgt:
			// ble maps to bge and bgt to blt, with reg0 and reg1 swapped in the emitted instruction.
			int realopcode = opcode == InstructionSet.ble ? InstructionSet.bge : InstructionSet.blt;
			if (argCount != 3) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0 || reg1 < 0 || reg2 >= 0) throw incorrectArgs(opname, lineNumber);
			// case: label reference
			if (argVal == FirstPass.LITERAL_ARG) {
				putInstrRRL(realopcode, reg1, reg0, "^" + argName);
			}
			
			// case: literal decimal value
			else {
				// offset relative to the next instruction, range -128..127
				int adjVal = argVal - 2;
				if (-0x80 <= adjVal && adjVal < 0) adjVal += 0x100;
				else if (adjVal < 0 || adjVal >= 0x80) throw FirstPass.badByteArg(lineNumber);
				putInstrRRV(realopcode, reg1, reg0, adjVal);
			}
			break;
		
		// one register, expanded into sto and sbc using register 1
		case InstructionSet.psh:
			if (argCount != 1) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0) throw incorrectArgs(opname, lineNumber);
			// Emits two instructions, advancing position by 4; r1 is fixed as an operand in both.
			putInstrRRR(InstructionSet.sto, 1, reg0, 0);
			putInstrRRV(InstructionSet.sbc, 1, 1, 2);
			break;
		
		// one register, expanded into adc and loa using register 1
		case InstructionSet.pop:
			if (argCount != 1) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0) throw incorrectArgs(opname, lineNumber);
			putInstrRRV(InstructionSet.adc, 1, 1, 2);
			putInstrRRR(InstructionSet.loa, reg0, 1, 0);
			break;
			
		// two registers, emitted as add or sub with the second register
		// in the third slot
		case InstructionSet.mov: case InstructionSet.neg:
			if (argCount != 2) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0 || reg1 < 0) throw incorrectArgs(opname, lineNumber);
			// The second register goes in the third slot, i.e. the top bits of the argument byte.
			if (opcode == InstructionSet.mov) putInstrRRR(InstructionSet.add, reg0, 0, reg1);
			else                             putInstrRRR(InstructionSet.sub, reg0, 0, reg1);
			break;
			
		// load a 16-bit value as low byte (lcl) and high byte (lch)
		case InstructionSet.lcw:
			if (argCount != 2) throw wrongArgs(opname, lineNumber);
			if (reg0 < 0 || reg1 >= 0) throw incorrectArgs(opname, lineNumber);
			// case: label reference 
			if (argVal == FirstPass.LITERAL_ARG) {
				// For a label, '%' fills the low byte via lcl and '/' the high byte via lch.
				putInstrRRL(InstructionSet.lcl, reg0, 0, "%" + argName);
				putInstrRRL(InstructionSet.lch, reg0, 0, "/" + argName);
			}
			
			// case: decimal constant literal
			else {
				// E.g. 1000 (0x3e8) gives 232 (0xe8) for lcl and 3 for lch. A negative value is
				// stored as its 16-bit two's complement: -2 gives 254 and 255.
				int adjVal = argVal;
				if (-0x8000 <= adjVal && adjVal < 0) adjVal += 0x10000;
				else if (adjVal < 0 || adjVal >= 0x10000)
					throw new AssemblerException("Word value out of range", lineNumber);
				putInstrRRV(InstructionSet.lcl, reg0, 0, adjVal % 256);
				putInstrRRV(InstructionSet.lch, reg0, 0, adjVal / 256);
			}
			
			break;
		
		// reserve a number of bytes
		case InstructionSet.dat:
			if (argCount != 1) throw wrongArgs(opname, lineNumber);
			// Reserving writes nothing to the intermediate file; position moves by argVal,
			// shifting every later label.
			if (reg0 > 0 || argVal == FirstPass.LITERAL_ARG) throw incorrectArgs(opname, lineNumber);
			
			// increment position by the number of bytes
			position += argVal;
			break;
			
		// end directive
		case InstructionSet.end:
			// Advance to the "done" state
			if (argCount != 0) throw wrongArgs(opname, lineNumber);
			// Once DONE, carryout stops reading, so lines after this are never checked.
			state = FirstPass.STATE_DONE;
			break;
		default:
			break;
		}
	}
	
	/**
	 * Carries out the first pass of the assembly process
	 * @return
	 *     The entrypoint of the program
	 * @throws AssemblerException
	 *     if the program contains any malformed assembly code.
	 */
	public Word carryout() throws AssemblerException {
		// lineNumber advances before a line is processed, so exceptions
		// report the line being read, counted from 1.
		while(state < FirstPass.STATE_DONE && sourceFile.hasNextLine()) {
			// get next line and split into tokens
			String line = sourceFile.nextLine();
			this.lineNumber++;
			ArrayList<String> tokens = tokenize(line);
			processLine(tokens);
		}
		
		if (state != FirstPass.STATE_DONE) {
			throw new AssemblerException("No end directive found.");
		}
		// Still 0 only if no executable instruction was seen, since position starts at 2.
		if (entrypoint == 0x0) {
			throw new AssemblerException("No executable code.");
		}
		
		return new Word(entrypoint);
	}
	
	// -------------------------------------------
	// Static Helper Methods
	// -------------------------------------------
	
	protected static AssemblerException wrongArgs(String opcode, int lineNumber) {
		return new AssemblerException("Wrong number of arguments to " + opcode, lineNumber);
	}
	
	protected static AssemblerException incorrectArgs(String opname, int lineNumber) {
		return new AssemblerException("Incorrect arguments to " + opname, lineNumber);
	}
	
	protected static AssemblerException badByteArg(int lineNumber) {
		return new AssemblerException("Byte value out of range", lineNumber);
	}
	
}
