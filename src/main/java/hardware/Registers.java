package hardware;

import common.Word;

import java.util.ArrayList;

/**
 * The set of registers for the toy CPU.
 * Register 0 always reads as zero; the instruction counter (IC) is kept separately.
 * Other registers are 1-up.
 */
public class Registers {
	/**
	 * There are four registers, matching the two-bit register fields of an instruction.
	 */
	public static final int REGDEF = 4;
	
	// Instruction counter
	protected Word ic;
	
	// General purpose registers indexed from 0.
	protected Word[] regs;
	
	// Listeners
	protected ArrayList<RegistersListener> listeners;
	
	/**
	 * Constructor: make all the registers
	 */
	public Registers() {
		ic = new Word();
		
		regs = new Word[REGDEF];
		for (int index = 0; index < REGDEF; ++index) {
			regs[index] = new Word(0);
		}
		
		listeners = new ArrayList<RegistersListener>();
	}
	
	/**
	 * Get the instruction counter (IC).
	 * @return copy of IC as a Word
	 */
	public Word getIC() {
		// This returns a copy, so changing it does not change IC.
		return new Word(ic);
	}
	
	/**
	 * Set the instruction counter (IC).
	 * @param newIC New value of the IC
	 */
	public void setIC(Word newIC) {
		ic.setWord(newIC);
		// IC changes are reported as register index 0, which is never reported otherwise because
		// writes to it are ignored. Unlike setReg, this notifies even when the value is unchanged.
		notifyListeners(0, newIC);
	}
	
	/**
	 * Get the contents of the indexed register.
	 * 0 is the zero register and 1 to REGDEF-1 are the usual registers.
	 * @param index of the register to return
	 * @return Word containing the value
	 * @throws MachineException if index is out of range
	 */
	public Word getReg(int index) throws MachineException {
		if (index < 0 || REGDEF <= index) {
			throw new MachineException(8, "illegal register index.");
		} else {
			// This returns a copy, like getIC.
			return new Word(regs[index]);
		}
	}
	
	/**
	 * Set the value of the indexed register.
	 * Writes to register 0 are ignored and 1 to REGDEF-1 are the usual registers.
	 * @param index of the register to modify
	 * @param newReg value to set the register
	 * @throws MachineException if index is out of range
	 */
	public void setReg(int index, Word newReg) throws MachineException {
		if (1 <= index && index < REGDEF) {
			
			if (!regs[index].equals(newReg)) {
				// Only update and notify when the value changes
				regs[index].setWord(newReg);
				notifyListeners(index, newReg);
			}
			
		} else if (index != 0) {
			// Ignore changes to the zero register
			// but still check the index
			throw new MachineException(8, "illegal register index.");
		}
	}
	
	/**
	 * Reset all the registers to their initial values
	 */
	public void clear() {
		// The loop starts at 1 so register 0 stays zero. Every register is notified, even one
		// already zero.
		for (int index = 1; index < REGDEF; ++index) {
			regs[index].setValue(0);
			notifyListeners(index, new Word(0));
		}
	}

	
	
	/**
	 * Add a listener for the registers
	 * @param list RegistersListener that will receive updates
	 */
	public void addRegistersListener(RegistersListener list) {
		listeners.add(list);
	}
	
	/**
	 * Notify the listeners when a register changes its value
	 * @param reg index of the register
	 * @param newValue for the register
	 */
	protected void notifyListeners(int reg, Word newValue) {
		for (RegistersListener listener: listeners) listener.registerChanged(reg, newValue);
	}
}
