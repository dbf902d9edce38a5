package hardware;

import common.Instruction;
import common.InstructionSet;
import common.Word;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

public class Machine {
	private static final int HEX = 16;
	
	// Memory and registers
	protected Registers registers;
	protected Memory memory;
	
	// For resetting soft, go back to the state
	// from the last load or step 0
	protected Memory backupMemory;
	private Word backupIC;
	
	private boolean respectPause;	// set when pause/continue should be honored
	
	/**
	 * Make a machine that respects the pause instruction.
	 * @param m attached memory
	 * @param r set of registers.
	 */
	public Machine(Memory m, Registers r) {
		this(m, r, true);
	}
	
	/**
	 * Make a machine that may or may not respect the pause instruction.
	 * @param m attached memory
	 * @param r set of registers
	 * @param rp true if pause support should be enabled
	 */
	public Machine(Memory m, Registers r, boolean rp) {
		memory = m;
		registers = r;
		respectPause = rp;
	}

	/**
	 * Advance the machine one step in its computations.
	 * @throws MachineException if the instruction results in execution stopping
	 */
	public void step() throws MachineException {
		// Preload the program counter and get the instruction.
		Word newIC = registers.getIC();
		// getIC returns a copy, so the register keeps the old IC until the end of the step. The
		// fetch uses the unadvanced address.
		Instruction instr = new Instruction(memory.getWord(newIC));
		// Branch offsets and the cal return address are relative to the next instruction.
		newIC.addSignedByte(2);
		
		// Break out the operands and arguments.
		int opcode = instr.getOpcode();
		int destination = instr.getDestination();
		int source0 = instr.getSource0();
		int source1 = instr.getSource1();
		int arg = instr.getArgument();
		
		// Execute the instruction.
		switch (opcode) {
		case InstructionSet.nop:
			break;
			
		case InstructionSet.cal: {

			// destination <- IC + 2
			// IC <- source0
			Word returnaddress = new Word(newIC);
			// The return address is saved and source0 is read before the destination is written,
			// so destination and source0 may name the same register.
			newIC.setWord(registers.getReg(source0));
			registers.setReg(destination, returnaddress);
			}
			break;
			
		case InstructionSet.beq:
			// Comparisons use the signed values, so 0xffff is less than 0x0001 for blt and bge.
			if (registers.getReg(destination).getSignedValue() == registers.getReg(source0).getSignedValue()) {
				newIC.addSignedByte(arg);
			}
			break;
		
		case InstructionSet.bne:
			if (registers.getReg(destination).getSignedValue() != registers.getReg(source0).getSignedValue()) {
				newIC.addSignedByte(arg);
			}
			break;

		case InstructionSet.blt:
			if (registers.getReg(destination).getSignedValue() < registers.getReg(source0).getSignedValue()) {
				newIC.addSignedByte(arg);
			}
			break;

		case InstructionSet.bge:
			if (registers.getReg(destination).getSignedValue() >= registers.getReg(source0).getSignedValue()) {
				newIC.addSignedByte(arg);
			}
			break;

		case InstructionSet.sto:
			{
				// address (register) <- source0 + arg
				// IO if destination = 0
				Word value = registers.getReg(source0);
				// The address is the destination register plus the sign-extended offset, and the
				// value comes from source0. getReg returns a copy, so the register itself is
				// unchanged.
				Word location = registers.getReg(destination);
				location.addSignedByte(arg);
				memory.putWord(location, value);
			}
			break;
		
		case InstructionSet.loa:
			{
				// destination <- Memory[source0 + argument]
				Word location = registers.getReg(source0);
				location.addSignedByte(arg);
				registers.setReg(destination, memory.getWord(location));
			}
			break;

		case InstructionSet.lcl: 
			{
				// low byte of destination is set to argument
				Word reg = registers.getReg(destination);
				reg.setLowByte(arg);
				registers.setReg(destination, reg);
			}
			break;

		case InstructionSet.lch:
			{
				// high byte of destination is set to argument
				Word reg = registers.getReg(destination);
				reg.setHighByte(arg);
				registers.setReg(destination, reg);
			}
			break;

		case InstructionSet.add:
			{
				// destination <- source0 + source1
				Word sum = registers.getReg(source0);
				sum.add(registers.getReg(source1));
				registers.setReg(destination, sum);
			}
			break;

		case InstructionSet.sub: 
			{
				// destination <- source0 - source1
				Word diff = registers.getReg(source0);
				diff.subtract(registers.getReg(source1));
				registers.setReg(destination, diff);
			}
			break;

		case InstructionSet.adc: 
			{
				// destination <- source0 + arg
				Word sum = registers.getReg(source0);
				// The argument is sign-extended, so 0xff adds -1.
				sum.addSignedByte(arg);
				registers.setReg(destination, sum);
			}
			break;

		case InstructionSet.sbc:
			{
				// destination <- source0 - arg
				Word diff = registers.getReg(source0);
				diff.subtractSignedByte(arg);
				registers.setReg(destination, diff);
			}
			break;
			
		case InstructionSet.pau:
			// If choosing to be responsive to the pause instruction, 
			// store the current program counter and stop execution, 
			// but otherwise ignore it.
			// Note that the program counter is advanced first.
			if (respectPause) {
				// The advanced IC is stored before throwing, so resuming continues after the
				// pause.
				registers.setIC(newIC);
				throw new MachineException(2);
			}
			break;

		case InstructionSet.hlt:	
			// IC is not updated, so it still points at the hlt.
			throw new MachineException(3);
		
		default:
			break;
		}
		
		// Store the program counter only when it doesn't reference illegal memory.
		if (memory.size() <= newIC.getValue()) throw new MachineException(8, "IC out of range.");
		
		// Update the registers once all of the work is done successfully.
		registers.setIC(newIC);
	}
	
	/**
	 * Load a machine image into memory and
	 * reset all of the registers, including
	 * pc.
	 * @param program File containing the binary image
	 * @throws MachineException if there is a runtime error while loading
	 * @throws FileNotFoundException if the file cannot be reached
	 */
	public void load(File program) throws MachineException, FileNotFoundException {
		// The first entry of the file has the start address.
		Scanner scanner = new Scanner(program);
		// The image is whitespace-separated hex tokens, and a non-hex token throws
		// InputMismatchException from Scanner.
		int start = scanner.nextInt(HEX);
		
		memory.clear();
		
		// Import the rest of the words into memory.
		Word address = new Word(start);
		while (scanner.hasNext()) {
			int entry = scanner.nextInt(HEX);
			// Words go to consecutive two-byte addresses from the start. An image too large for
			// memory throws after the earlier words are stored.
			memory.putWord(address, new Word(entry));
			address.addSignedByte(2);
		}
			
		// Set the program counter to the start address and
		// initialize all of the registers.
		registers.setIC(new Word(start));
		registers.clear();
		
		// Save the current state for later resets.
		backupIC = registers.getIC();
		// The backup is a separate copy of the words, so later execution does not change it.
		backupMemory = new Memory(memory);
		
		scanner.close();
	}
	
	/**
	 * Reset the machine's state to the time just before
	 * 0th step of the last program load.
	 * @throws MachineException if something goes wrong
	 */
	public void reset() throws MachineException {
		// A null backup means nothing has been loaded since creation or the last clear.
		if (backupMemory == null) {
			clear();
		} else {
			memory.copy(backupMemory);
			registers.setIC(backupIC);
			registers.clear();
		}
	}
	
	/**
	 * Reset the machine's state to a newly created machine.
	 * @throws MachineException if something goes wrong
	 */
	public void clear() throws MachineException {
		registers.setIC(new Word(0));
		registers.clear();
		memory.clear();		
		backupMemory = null;
		backupIC = null;
	}
}
