package assembler;

import common.Word;

import java.io.PrintStream;
import java.util.Scanner;

/**
 * Copies complete instruction lines and resolves label lines from the intermediate file, writing
 * the entry point first and then one instruction per line.
 */
public class SecondPass {
	
	private Scanner intermediateFile;
	private PrintStream objectFile;
	private SymbolTable table;
	private Word entrypoint;
	
	// -------------------------------------------
	// Constructors
	// -------------------------------------------
	
	public SecondPass(Scanner interFile, PrintStream objFile, SymbolTable tbl, Word entry) {
		intermediateFile = interFile;
		objectFile = objFile;
		table = tbl;
		entrypoint = entry;
	}
	
	// -------------------------------------------
	// Helper Methods
	// -------------------------------------------
	
	protected static boolean isHexDigit(char d) {
		if (Character.isDigit(d) || 'a' <= d && d <= 'f') return true;
		else return false;
	}

	protected static boolean isDirectiveChar(char d) {
		if (d != '%' && d != '/' && d != '^' && d != '-') return false;
		else return true;
	}

	protected static boolean fourHexDigits(String s) {
		// make sure there are exactly four digits
		if (4 != s.length() || !isHexDigit(s.charAt(0)) || !isHexDigit(s.charAt(1)) ||
				!isHexDigit(s.charAt(2)) || !isHexDigit(s.charAt(3)))
			return false;
		
		// The line contains four hex digits and is an instruction
		else return true;
	}

	/**
	 * Needs two hex digits, a directive character and at least one label character.
	 */
	protected static boolean fixupNeeded(String s) {
		// make sure there are at least two initial hex digits and that
		// the third character is a directive
		if (4 > s.length() || !isHexDigit(s.charAt(0)) || !isHexDigit(s.charAt(1)) ||
				!isDirectiveChar(s.charAt(2)))
			return false;
		
		// The line contains a label that needs to be fixed up.
		else return true;
	}

	// -------------------------------------------
	// Public Methods
	// -------------------------------------------
	
	/**
	 * Performs the second pass of the assembly process
	 * @throws AssemblerException 
	 */
	public void carryout() throws AssemblerException {
		String instruction = "";
		// Advanced by 2 before each line is resolved, so '^' offsets are measured from the address
		// after the current line.
		Word counter = new Word(entrypoint);
		
		// write out the initial start address to the object file
		objectFile.println(entrypoint);
		
		while (intermediateFile.hasNextLine()) {
			// increment the instruction counter
			String line = intermediateFile.nextLine();
			counter.addSignedByte(2);
			
			// the easy case, not a label reference; should be four
			// characters long
			if (fourHexDigits(line)) {
				instruction = line;
			}
			
			// handle the case of a label reference
			else if (fixupNeeded(line)) {
				// parse line looking for appropriate chunks
				String prefix = line.substring(0, 2);
				char directive = line.charAt(2);
				// The key is everything after the directive; find throws if the label was never
				// defined, ending the pass.
				String key = line.substring(3, line.length());
				
				// find the label in the table
				Word target = table.find(key);
				String suffix;
				
				// determine how to calculate the label instruction
				// based on decoder
				switch(directive) {
					
				case '%':
					suffix = target.lowByteToString();
					break;
					
				case '-':
					// the label value must fit in a signed byte (-128..127)
					int realArg = target.getSignedValue();
					// The label's own value, not an offset, must fit in a signed byte.
					if (realArg >= -0x80 && 0x80 > realArg) suffix = target.lowByteToString();
					else throw new AssemblerException("Byte value out of range for label " + key + ".");
					break;
					
				case '/':
					suffix = target.highByteToString();
					break;
					
				case '^':
					// the offset from the next instruction to the label must fit
					// in a signed byte (-128..127)
					int offset = target.getValue() - counter.getValue();
					// E.g. a label at 0x20 while counter reads 0x12 gives offset 0x0e; a label
					// behind the counter gives a negative offset.
					if (offset >= -0x80 && 0x80 > offset) suffix = (new Word(offset, true)).lowByteToString();
					else throw new AssemblerException("Byte offset out of range for label " + key + ".");
					break;
					
				// fixupNeeded already limits the character to these four.
				default:
					throw new AssemblerException("Garbled intermediate file; incorrect directive character: " + line);
				}
				
				// combine prefix and resolved byte into the instruction
				instruction = prefix + suffix;
			}
			
			// the case that someone messed with the intermediate file
			else {
				throw new AssemblerException("Garbled intermediate file; bad line: " + line);
			}
			
			// write out the current instruction
			objectFile.println(instruction);
		}
	}
}
