package visual;

import common.Instruction;
import common.Word;

import hardware.MachineException;
import hardware.Memory;

/**
 * Table model showing each memory word together with its disassembly.
 *
 */
public class InstructionTableModel extends MemoryTableModel
{
  /**
  * Don't use (or care about) this, it's just to make Eclipse happy.
  */
  private static final long serialVersionUID = 1516830045775443473L;

  InstructionTableModel (Memory mem, String memTitle) {
    super(mem, memTitle);
  }

  /**
   * Address 0 shows the I/O label and is never fetched. Other words also show their disassembly,
   * which depends on the word's own address.
   */
  protected String valueString(Word address) {
    if (address.getValue() == 0) {
      return "0000 : I/O ";
    } else {
      try {
          Word value = memory.getWord(address);
        return address.toString() + " : " + value.toString() + "  " + new Instruction(value).disassembledString(address);
      } catch (MachineException me) {
        return "Memory fetch error";
      }
    }
  }
}
