/*
 * Tests the assembler end to end: each case writes source lines to a temporary .a41 file, runs
 * Assembler.assemble through an AssemblyManager and reads back the .m41 object file as hex lines.
 * The object file's first line is the start address and the rest are code words, so assertWords
 * drops the first line and the final hlt word to leave one line's encoding. Error cases compare
 * the exact AssemblerException message.
 */
package assembler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import runtime.AssemblyManager;
import runtime.MainTest;

public class AssemblerTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** Assembles the lines and returns the object file's lines. */
	private List<String> assemble(String... lines) throws Exception {
		// The trailing newline ends the last source line, and the file lands in the temporary
		// folder as prog.a41, which is why prog.m41 and prog.i41 are looked up there.
		File src = MainTest.source(tmp.getRoot(), "prog", String.join("\n", lines) + "\n");
		Assembler.assemble(new AssemblyManager(src));
		return Files.readAllLines(new File(tmp.getRoot(), "prog.m41").toPath());
	}

	/** Assembles each executable line on its own, before a hlt, and returns its words. */
	private void assertWords(String line, String... words) throws Exception {
		List<String> out = assemble(line, "\thlt", "\tend");
		// The line itself is the assertion message, so a failure names the source line whose words
		// differ.
		assertEquals(line, Arrays.asList(words), out.subList(1, out.size() - 1));
	}

	/** Assembles the lines, expects the message, and checks that no .i41 is left behind. */
	private void assertError(String message, String... lines) throws Exception {
		try {
			assemble(lines);
			fail(message);
		} catch (AssemblerException e) {
			assertEquals(message, e.getMessage());
		}
		assertFalse(new File(tmp.getRoot(), "prog.i41").exists());
	}

	@Test
	public void operandForms() throws Exception {
		assertWords("\tadd r1 r2 r3", "c6c0");
		assertWords("\tsub r3 r0 r1", "dc40");
		assertWords("\tlcl r1 255", "a4ff");
		assertWords("\tlch r2 0", "b800");
		assertWords("\tadc r1 r2 -1", "e6ff");
		assertWords("\tsbc r1 r1 127", "f57f");
		assertWords("\tloa r1 r2 -128", "9680");
		assertWords("\tsto r1 r2", "8600");
		assertWords("\tcal r1 r2", "3600");
		assertWords("\tnop", "0000");
		assertWords("\tpau", "2000");
		// Branch literals are relative to the branch itself.
		assertWords("\tbeq r1 r2 0", "46fe");
		assertWords("\tbne r1 r2 129", "567f");
		assertWords("\tblt r1 r2 -126", "6680");
	}

	@Test
	public void branchLabels() throws Exception {
		// back is at 2 and fwd at 6; beq stores 6 - (2 + 2) = 2, giving 4602, and bge at 4 stores
		// 2 - 6 = -4, giving 76fc.
		List<String> out = assemble("back\tbeq r1 r2 fwd", "\tbge r1 r2 back", "fwd\thlt", "\tend");
		assertEquals(Arrays.asList("0002", "4602", "76fc", "1000"), out);
		assertError("Byte offset out of range for label far.",
				"\tbeq r1 r2 far", "\thlt", "\tdat 200", "far\tdat 2", "\tend");
		// 130 - 2 = 128 and, below, -127 - 2 = -129 each fall just outside the signed byte range.
		assertError("Byte value out of range at line 1.", "\tbeq r1 r2 130", "\tend");
		assertError("Byte value out of range at line 2.", "\thlt", "\tbrs -127", "\tend");
	}

	@Test
	public void syntheticInstructions() throws Exception {
		// The expansions traced from the words: jmp is cal r0 r2; brs is beq r0 r0 (4 stored as
		// 2); ble and bgt are bge and blt with the two registers swapped.
		assertWords("\tjmp r2", "3200");
		assertWords("\tbrs 4", "4002");
		assertWords("\tble r1 r2 0", "79fe");
		assertWords("\tbgt r1 r2 0", "69fe");
		// psh stores r2 at the address in r1 and then subtracts 2 from r1 with sbc; pop adds 2
		// with adc and then loads, so r1 serves as the stack pointer.
		assertWords("\tpsh r2", "8600", "f502");
		assertWords("\tpop r2", "e502", "9900");
		// mov is add r1 r0 r2 and neg is sub r1 r0 r2.
		assertWords("\tmov r1 r2", "c480");
		assertWords("\tneg r1 r2", "d480");
		// lcw splits the word into lcl of its low byte and lch of its high byte: 1000 is 0x03e8,
		// -2 is 0xfffe and -32768 is 0x8000.
		assertWords("\tlcw r1 1000", "a4e8", "b403");
		assertWords("\tlcw r1 -2", "a4fe", "b4ff");
		assertWords("\tlcw r2 -32768", "a800", "b880");
	}

	@Test
	public void dataBeforeCodeMovesTheLabels() throws Exception {
		// buf takes bytes 2 to 5 and x takes 256 bytes from 6, so start lands at 0x106, which is
		// also the first object line. The line after end would be an illegal character error if it
		// were read.
		List<String> out = assemble("buf\tdat 4", "x\tdat 256", "start\tlcw r1 x", "\tlcw r2 start",
				"\tloa r3 r0 buf", "\thlt", "\tend", "this line is never read: @");
		assertEquals(Arrays.asList("0106", "a406", "b400", "a806", "b801", "9c02", "1000"), out);
	}

	@Test
	public void errorPaths() throws Exception {
		assertError("Illegal character: $ at line 2.", "\thlt", "\tadd r1 r2 $", "\tend");
		assertError("Illegal label: 9x at line 1.", "9x\thlt", "\tend");
		assertError("Illegal opcode in file: foo at line 1.", "\tfoo", "\tend");
		assertError("Wrong number of arguments to hlt at line 1.", "\thlt r1", "\tend");
		assertError("Wrong number of arguments to sto at line 1.", "\tsto r1", "\tend");
		assertError("Incorrect arguments to add at line 1.", "\tadd r1 r2 5", "\tend");
		assertError("Incorrect arguments to lcl at line 1.", "\tlcl r1 r2", "\tend");
		// With no end line, the range error is still the one reported.
		assertError("Byte value out of range at line 1.", "start lcl r1 300");
		assertError("Byte value out of range at line 1.", "\tadc r1 r2 128", "\tend");
		assertError("Word value out of range at line 1.", "\tlcw r1 70000", "\tend");
		assertError("Word value out of range at line 1.", "\tlcw r1 -32769", "\tend");
		assertError("Byte value out of range for label big.", "\tloa r1 r0 big", "\thlt",
				"\tdat 200", "big\tdat 2", "\tend");
		// The duplicate message has no line number.
		assertError("Duplicate label: a.", "a\thlt", "a\thlt", "\tend");
		assertError("Label not found: nowhere.", "\tbrs nowhere", "\tend");
		assertError("No end directive found.", "\thlt");
		assertError("No executable code.", "x\tdat 2", "\tend");
		assertError("Data in executable block at line 3.", "\thlt", "\tdat 2", "\thlt", "\tend");
	}
}
