package hardware;

import common.IO;
import common.Word;

import java.io.PrintStream;
import java.util.Scanner;

/**
 * TerminalIO implements I/O of Word data using the terminal that
 * initiated the CS41 program.
 */
public class TerminalIO implements IO {
	private PrintStream output;
	private Scanner input;
	
	/**
	 * TerminalIO constructor connecting to the standard input and output
	 * of the running program.
	 */
	public TerminalIO() {
		output = System.out;
		input = new Scanner(System.in);
	}
	
	/**
	 * Write the signed value of the Word to the output stream
	 */
	public void put(Word w) {
		// Prints the signed value, so 0xffff appears as -1.
		output.println("CS41B says > " + w.getSignedValue());
	}

	/**
	 * Get a signed Word from the input stream
	 * @throws MachineException if a number cannot be parsed
	 */
	public Word get() throws MachineException {
		output.print("CS41 wants a value > ");
		// Flush so the prompt shows before the blocking read.
		output.flush();
		String inString = input.nextLine();
		
		try {
			// The whole line must be a decimal from -32768 to 32767. Anything else, including
			// surrounding spaces, becomes state 8.
			return Word.parseSignedString(inString);
		} catch (NumberFormatException e) {
			throw new MachineException(8, "Input error: not a number.");
		}
	}

	/** 
	 * Write a message string to the output
	 */
	public void message(String msg) {
		output.println(msg);
	}
	
	/**
	 * Clear the output.
	 * Does nothing for the terminal.
	 */
	public void clear() {
	}
}
