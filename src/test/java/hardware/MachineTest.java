package hardware;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import common.IO;
import common.Word;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MachineTest {
	/** A terminal that hands out queued values and records what is written. */
	static class QueueIO implements IO {
		LinkedList<Word> in = new LinkedList<Word>();
		List<Integer> out = new ArrayList<Integer>();
		public void message(String msg) { }
		public void put(Word w) { out.add(w.getValue()); }
		public Word get() { return in.removeFirst(); }
		public void clear() { }
	}

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	QueueIO io = new QueueIO();
	Memory mem = new Memory(64, io);
	Registers regs = new Registers();

	/** Places the words from address 2 on and points IC at the first. */
	private Machine machine(boolean respectPause, int... words) throws MachineException {
		for (int i = 0; i < words.length; i++) {
			mem.putWord(new Word(2 + 2 * i), new Word(words[i]));
		}
		regs.setIC(new Word(2));
		return new Machine(mem, regs, respectPause);
	}

	private void steps(Machine m, int n) throws MachineException {
		for (int i = 0; i < n; i++) m.step();
	}

	/** Steps once and returns the exception that stopped the step. */
	private MachineException stop(Machine m) {
		try {
			m.step();
		} catch (MachineException e) {
			return e;
		}
		fail("the step did not stop");
		return null;
	}

	private int reg(int r) throws MachineException {
		return regs.getReg(r).getValue();
	}

	private int ic() {
		return regs.getIC().getValue();
	}

	@Test
	public void loadsAndArithmetic() throws MachineException {
		// lcl r1 0x34; lch r1 0x12; adc r2 r1 -1; sub r3 r2 r1; sbc r3 r3 -1; add r2 r3 r1;
		// lcl r0 5
		Machine m = machine(true, 0xa434, 0xb412, 0xe9ff, 0xde40, 0xffff, 0xcb40, 0xa005);
		steps(m, 2);
		assertEquals(0x1234, reg(1));
		m.step();
		assertEquals(0x1233, reg(2));
		m.step();
		assertEquals(0xffff, reg(3));
		m.step();
		assertEquals(0, reg(3));
		m.step();
		assertEquals(0x1234, reg(2));
		m.step();
		assertEquals(0, reg(0));
		assertEquals(16, ic());
	}

	@Test
	public void branchesCompareSignedValues() throws MachineException {
		// lcl r1 0xff; lch r1 0xff (r1 = -1); lcl r2 1; blt r1 r2 +2; hlt; bge r1 r2 +2;
		// bne r1 r2 0
		Machine m = machine(true, 0xa4ff, 0xb4ff, 0xa801, 0x6602, 0x1000, 0x7602, 0x5600);
		steps(m, 4);
		assertEquals(12, ic()); // blt taken, skipping the hlt
		m.step();
		assertEquals(14, ic()); // bge not taken
		m.step();
		assertEquals(16, ic()); // bne taken with offset 0
		// beq r1 r1 -8 goes back 8 bytes from the next instruction.
		mem.putWord(new Word(16), new Word(0x45f8));
		m.step();
		assertEquals(10, ic());
		// beq r1 r2 is not taken.
		mem.putWord(new Word(10), new Word(0x4640));
		m.step();
		assertEquals(12, ic());
	}

	@Test
	public void callStoreAndLoad() throws MachineException {
		// lcl r2 20; cal r1 r2
		Machine m = machine(true, 0xa814, 0x3600);
		steps(m, 2);
		assertEquals(20, ic());
		assertEquals(6, reg(1));

		// at 20: sto r2 r1 40 (Memory[60] <- r1); loa r3 r2 40; sto r0 r3 (terminal);
		// loa r3 r0 (terminal); sto r2 r3 -1 (odd address 19)
		int[] code = { 0x8928, 0x9e28, 0x8300, 0x9c00, 0x8bff };
		for (int i = 0; i < code.length; i++) mem.putWord(new Word(20 + 2 * i), new Word(code[i]));
		steps(m, 2);
		assertEquals(6, mem.getWord(new Word(60)).getValue());
		assertEquals(6, reg(3));
		io.in.add(new Word(0xabcd));
		steps(m, 3);
		assertEquals(6, (int) io.out.get(0));
		assertEquals(0xabcd, reg(3));
		assertEquals(0xabcd, mem.getWord(new Word(19)).getValue());
		assertEquals(0xcd00, mem.getWord(new Word(18)).getValue() & 0xff00);
		assertEquals(0x00ab, mem.getWord(new Word(20)).getValue() & 0x00ff);
		// The registers given to sto are left as they were.
		assertEquals(20, reg(2));
	}

	@Test
	public void pauseHaltAndRange() throws MachineException {
		Machine m = machine(true, 0x2000, 0x1000);
		assertEquals(2, stop(m).getNewState());
		assertEquals(4, ic());
		assertEquals(3, stop(m).getNewState());
		assertEquals(4, ic());
		// Without pause support, pau is passed over.
		Machine quiet = machine(false, 0x2000, 0x0000);
		steps(quiet, 2);
		assertEquals(6, ic());

		// The last word of memory cannot advance IC past the end.
		mem.putWord(new Word(62), new Word(0));
		regs.setIC(new Word(62));
		MachineException e = stop(quiet);
		assertEquals(8, e.getNewState());
		assertEquals("IC out of range.", e.getMessage());
		assertEquals(62, ic());
	}

	@Test
	public void memoryBoundsAndTerminalAddresses() throws MachineException {
		for (int bad : new int[] { 63, 64, 0xffff }) {
			try {
				mem.getWord(new Word(bad));
				fail("read " + bad);
			} catch (MachineException e) {
				assertEquals(8, e.getNewState());
			}
			try {
				mem.putWord(new Word(bad), new Word(1));
				fail("write " + bad);
			} catch (MachineException e) {
				assertEquals(8, e.getNewState());
			}
		}
		mem.putWord(new Word(62), new Word(0x1111));
		assertEquals(0x1111, mem.getWord(new Word(62)).getValue());

		// Address 1 sends its low byte to the terminal as a high byte, and reads the terminal's
		// high byte.
		mem.putWord(new Word(1), new Word(0x1234));
		assertEquals(0x3400, (int) io.out.get(0));
		assertEquals(0x12, mem.getWord(new Word(2)).getValue());
		io.in.add(new Word(0x5600));
		assertEquals(0x1256, mem.getWord(new Word(1)).getValue());
		// Word 0 is not memory.
		io.in.add(new Word(9));
		assertEquals(9, mem.getWord(new Word(0)).getValue());
	}

	@Test
	public void resetRestoresTheLoadedProgram() throws Exception {
		File obj = tmp.newFile("p.m41");
		// lcl r1 20; sto r1 r1; hlt, from address 4
		Files.write(obj.toPath(), "0004\na414\n8500\n1000\n".getBytes());
		Machine m = new Machine(mem, regs);
		m.load(obj);
		assertEquals(4, ic());
		steps(m, 2);
		assertEquals(20, mem.getWord(new Word(20)).getValue());
		m.reset();
		assertEquals(4, ic());
		assertEquals(0, reg(1));
		assertEquals(0, mem.getWord(new Word(20)).getValue());
		assertEquals(0xa414, mem.getWord(new Word(4)).getValue());
		m.clear();
		m.reset();
		assertEquals(0, ic());
		assertEquals(0, mem.getWord(new Word(4)).getValue());
	}
}
