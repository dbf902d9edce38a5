package common;

import hardware.MachineException;

/**
 * Abstract input and output of Word data
 */
public interface IO {
	/**
	 * Send a message to the IO console
	 * @param msg the message
	 */
	void message(String msg);
	
	/**
	 * Write a Word to the output
	 * @param w Word to be written
	 */
	void put(Word w);

	/**
	 * Read a value from input and return as a Word.
	 * @return Word read from input
	 * @throws MachineException if something goes wrong that produces a Machine state
     */
	Word get() throws MachineException;
	
	/**
	 * Clear the contents of the terminal,
	 * for an interactive IO implementation.
	 * Do nothing for non-interactive implementations.
	 */
	void clear();
}
