package hardware;

import common.IO;
import common.Word;

import java.util.ArrayList;

/**
 * Memory for the CS41B and CS41 systems. It consists of RAM words plus I/O.
 * The I/O is modeled at address 0 and is interpreted using the specified IO
 * object passed at its creation.
 *
 */
public class Memory {
	
	// Memory and the accessories
	private int size;
	private int halfsize;
	private Word mem[];
	
	// Console I/O.
	private IO io;
	
	// Listeners
	private ArrayList<MemoryListener> listeners;
	
	/**
	 * Constructor that is passed the desired size and the
	 * object used to read and write console I/O.
	 * @param newsize of the system in bytes
	 * @param newio I/O conduit
	 */
	public Memory(int newsize, IO newio) {
		io = newio;
		
		// Make the memory and clear all of the contents.
		size = newsize;
		// Odd sizes round down, because each stored Word holds two bytes.
		if (size %2 == 1) {
			size--;
		}
		halfsize = size/2;
		mem = new Word[halfsize];
		for (int i = 0; i < halfsize; ++i) mem[i] = new Word();

		// We want no listeners at first
		listeners = new ArrayList<MemoryListener>();
	}
	
	/**
	 * Copy constructor. The words are copied and the IO is shared,
	 * so the contents of the two objects can diverge.
	 * @param other Memory to be copied from
	 */
	public Memory(Memory other) {
		io = other.io;
		size = other.size;
		halfsize = other.halfsize;
		mem = new Word[halfsize];

		for (int i = 0; i < halfsize; ++i) mem[i] = new Word(other.mem[i]);
		// Listeners are not copied, so the copy starts with none.
		listeners = new ArrayList<MemoryListener>();
	}
	
	/**
	 * Copy contents of another memory to this one.
	 * Word 0 is the I/O location and is skipped.
	 * @param other Memory to copy from
	 */
	public void copy(Memory other) {
		// other must have at least as many words as this memory.
		for (int index = 1; index < halfsize; ++index) {
			mem[index].setWord(other.mem[index]);
		}
		notifyListenersCleared();
	}
	
	/**
	 * Read a Word from memory at a specified address.
	 * @param addr byte address of the first byte in the Word
	 * @return Word containing the contents of the memory
	 * @throws MachineException if there is a runtime error
	 */
	public Word getWord(Word addr) throws MachineException {
		int pos = addr.getValue();
		
		// Both bytes of the word must lie inside memory. Example: with size 1024 the highest
		// readable address is 1022.
		if (pos < 0 || size <= pos + 1) { // Too low or too high: halt
			 throw new MachineException(8, "address out of bounds.");
		} else if (pos == 0) {	// Keyboard: send message to IDE
			// Address 0 reads console input on every access, and mem[0] is not consulted.
			return io.get();
		} else if (pos % 2 == 0) {	// Aligned: return word data as-is
			// This returns a copy, so callers cannot alter memory through it.
			return new Word(mem[pos/2]);
		} else {	// Misaligned: concatenate bytes and return
			// When pos is 1, the low byte comes from a keyboard read.
			int index = (pos - 1) / 2;
			// Bytes are little-endian within each stored Word, so an odd address starts at the
			// high byte of mem[index] and ends at the low byte of mem[index+1]. Example: address 5
			// uses mem[2] and mem[3].
			int lowByte  = (index == 0 ? io.get(): mem[index]).getHighByte();
			int highByte = mem[index+1].getLowByte();
			
			Word result = new Word(lowByte);
			result.setHighByte(highByte);
			
			return result;
		}
	}
	
	/**
	 * Write a Word to specified address
	 * @param addr address to receive w. All but the low order bit are used.
	 * @param w Word to write to address. All words are treated as unsigned values.
	 * @throws MachineException if there is a runtime error
	 */
	public void putWord(Word addr, Word w) throws MachineException {

		int pos = addr.getValue();

		if (pos < 0 || size <= pos + 1) {
			// Out of bounds: stop the program
			throw new MachineException(8, "address out of bounds.");
		} else if (pos == 0) {
			// Print to the console
			io.put(w);
		} else if (pos % 2 == 0) {
			// Aligned: write the word directly into memory.
			mem[pos / 2].setWord(w);
			notifyListeners(addr);
		} else {
			// Misaligned: split the bytes of the argument across two locations.
			int index = (pos - 1) / 2;
			// When pos is 1, the low byte is sent to the console.
			if (index == 0) {
				Word temp = new Word();
				temp.setHighByte(w.getLowByte());
				// The console gets only that byte, placed in the high byte of a fresh Word, and
				// mem[0] keeps its value.
				io.put(temp);
			} else {
				mem[index].setHighByte(w.getLowByte());
			}
			mem[index + 1].setLowByte(w.getHighByte());
			// Listeners get the odd address even though two stored words changed.
			notifyListeners(addr);
		}
	}

	/**
	 * Reset the contents of the memory to zero
	 */
	public void clear() {
		for (Word word: mem) {
			// This zeroes word 0 as well, unlike copy.
			word.setValue(0);
		}
		notifyListenersCleared();
	}
	
	/**
	 * Report a message to the IO object
	 * @param msg String containing the message
	 */
	public void message(String msg) {
		io.message(msg);
	}
	
	/**
	 * @return int, the size of the memory in bytes
	 */
	public int size() {
		return size;
	}

	/**
	 * Add a new listener that will receive notification of
	 * any changes to the Memory.
	 * @param listener to act on changes to the memory
	 */
	public void addMemoryListener(MemoryListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Notify all listeners of a change to the indicated address
	 * @param address of the change
	 */
	protected void notifyListeners(Word address) {
		for (MemoryListener listener: listeners) listener.memoryChanged(address);
	}
	
	/**
	 * Notify all listeners of a clear action.
	 * Includes copying from another matching memory.
	 */
	protected void notifyListenersCleared() {
		for (MemoryListener listener: listeners) listener.memoryCleared();
	}
}
