package hardware;

import common.Word;

/**
 * Called during each write or clear. memoryChanged may receive an odd address.
 */
public interface MemoryListener {
	/**
	 * A memory location has changed its contents
	 * @param address of the memory location that changed
	 */
	void memoryChanged(Word address);
	
	/**
	 * The contents memory have been cleared (all elements reset to zero)
	 */
	void memoryCleared();
}
