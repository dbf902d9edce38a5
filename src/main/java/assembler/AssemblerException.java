/*
 * Checked exception for assembly errors, optionally tagging the message with the source line
 * number.
 */
package assembler;

public class AssemblerException extends Exception {

	private static final long serialVersionUID = -3075606168909249060L;

	public AssemblerException(String message) {
		super(message);
	}

	public AssemblerException(String message, int lineNumber) {
		super(message + " at line " + lineNumber + ".");
	}
}
