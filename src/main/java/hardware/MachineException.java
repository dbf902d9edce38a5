package hardware;

/**
 * Exceptions thrown by the CS41B hardware
 */
public class MachineException extends Exception {
	private static final long serialVersionUID = 3781063213413761307L;
	
	/**
	 * This is the state code reported to the IDE. The machine uses 2 for pause, 3 for halt and 8
	 * for errors.
	 */
	protected int newstate;
	
	/**
	 * Make an exception that can represent an IDE state.
	 * @param ns new IDE state
	 */
	public MachineException(int ns) {
		this(ns, "");
	}
	
	/**
	 * Make an exception that can represent an IDE state.
	 * @param ns new IDE state
	 * @param reason String explaining what went wrong
	 */
	public MachineException(int ns, String reason) {
		super(reason);
		newstate = ns;
	}
	
	/**
	 * @return int representing the new IDE state for this error
	 */
	public int getNewState() {
		return newstate;
	}
}
