package hardware;

import common.Word;

/**
 * Index 0 reports IC changes, since register 0 itself never changes.
 */
public interface RegistersListener {
	/**
	 * A register value has been changed.
	 * @param reg the index of the modified register
	 * @param newValue holds the new value for the register
	 */
	void registerChanged(int reg, Word newValue);
}
