package assembler;

import common.Word;

import java.util.Hashtable;

/**
 * Maps labels to their positions. As a Hashtable, a direct put skips the duplicate check, and null
 * keys are rejected.
 */
public class SymbolTable extends Hashtable<String, Word> {
	
	private static final long serialVersionUID = 5016978274359806830L;

	/**
	 * Insert a new key/value pair in the symbol table.  Only the first key/value
	 * pair for a given key is allowed; the first one is saved, an exception is
	 * thrown if a duplicate key is encountered.
	 * @param key
	 *     the label for which we are to insert a value
	 * @param value
	 *     the value for the label
	 * @throws AssemblerException
	 *     if the symbol is already in the table
	 */
	public void insert(String key, Word value) throws AssemblerException {
		// The first definition is kept; a second one throws, without a line number.
		Word currentValue = this.get(key);
		
		if (currentValue != null) {
			throw new AssemblerException("Duplicate label: " + key + ".");
		}
		else {
			this.put(key, value);
		}
	}
	
	/**
	 * Returns a copy of the value associated to the given key
	 * @param key
	 *     the label for which we are to find a value
	 * @return
	 *     the value associated with the key
	 * @throws AssemblerException
	 *     if the label is not in the table
	 */
	public Word find(String key) throws AssemblerException {
		Word currentValue = this.get(key);
		
		if (currentValue == null) {
			throw new AssemblerException("Label not found: " + key + ".");
		}
		else {
			// Returns a new Word built from the stored one, not the stored instance.
			return new Word(currentValue);
		}
	}

}
