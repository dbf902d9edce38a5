/*
 * Checks how Instruction splits a hex word into opcode, registers and argument, how it
 * disassembles and re-encodes, and how InstructionSet maps names, codes and categories.
 */
package common;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class InstructionTest {
	@Test
	public void decodesFieldsAndDropsUnusedBits() {
		Instruction add = new Instruction("c6c0");
		assertEquals(InstructionSet.add, add.getOpcode());
		assertEquals(1, add.getDestination());
		assertEquals(2, add.getSource0());
		assertEquals(3, add.getSource1());
		assertEquals(0, add.getArgument());
		// The Word given to disassembledString is the instruction's own address; the branch tests
		// below compute their targets from it.
		assertEquals("add r1 r2 r3", add.disassembledString(new Word(2)));

		// nop, hlt and pau ignore every other bit.
		assertEquals("0000", new Instruction("0fff").toString());
		assertEquals("1000", new Instruction("1fff").toString());
		// cal keeps its two registers only.
		assertEquals("3600", new Instruction("36ff").toString());

		// adc keeps the whole low byte as its argument and reports no third register. It prints
		// the argument in decimal, while lcl prints it in hex.
		Instruction adc = new Instruction("e6ff");
		assertEquals(0, adc.getSource1());
		assertEquals(0xff, adc.getArgument());
		assertEquals("adc r1 r2 255", adc.disassembledString(new Word(2)));
		assertEquals("lcl r1 0x7f", new Instruction("a47f").disassembledString(new Word(2)));
		assertEquals("loa r1 r2", new Instruction("9600").disassembledString(new Word(2)));
		// loa with a zero argument (9600) prints no argument, while sto with 04 prints it.
		assertEquals("sto r1 r2 4", new Instruction("8604").disassembledString(new Word(2)));
	}

	@Test
	public void branchTargetsAreRelativeToTheNextInstruction() {
		// fe is -2, so beq at 0x10 targets 0x12 - 2 = 0x10; bge at 0x13 targets 0x15 + 0x7f =
		// 0x94.
		assertEquals("beq r1 r0 0010", new Instruction("44fe").disassembledString(new Word(0x10)));
		assertEquals("bge r2 r3 0094", new Instruction("7b7f").disassembledString(new Word(0x13)));
	}

	@Test
	public void encodesFromFields() {
		// 3 and 2 become the bit pairs 11 and 10 of the digit e, 1 becomes the top pair of the
		// digit 4, and add drops 0x3f. lch drops its source register, leaving 8 (10 00), and keeps
		// 0xab.
		assertEquals("ce40", new Instruction(InstructionSet.add, 3, 2, 1, 0x3f).getWord().toString());
		assertEquals("b8ab", new Instruction(InstructionSet.lch, 2, 1, 1, 0xab).getWord().toString());
	}

	@Test
	public void namesAndCodes() {
		assertEquals(InstructionSet.lcw, InstructionSet.getCode("lcw"));
		// Name lookup is case-sensitive: "LCW" gives ill, and the unknown code 99 is named ill.
		assertEquals(InstructionSet.ill, InstructionSet.getCode("LCW"));
		assertEquals("ill", InstructionSet.getName(99));
		assertEquals(true, InstructionSet.isSynthetic(InstructionSet.lcw));
		assertEquals(false, InstructionSet.isExecutable(InstructionSet.dat));
		assertEquals(true, InstructionSet.isDirective(InstructionSet.end));
		assertEquals(false, InstructionSet.isBranch(InstructionSet.sto));
	}
}
