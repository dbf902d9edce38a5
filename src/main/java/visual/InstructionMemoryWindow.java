/*
 * Instruction view that scrolls to and selects the row of the word addressed by register 0 each
 * time that register changes. The Registers object calls registerChanged, which hands a
 * CursorUpdater to the Swing event thread and waits for it to finish. The updater reads and writes
 * currentTopRow, which only it changes. Rows are two-byte words, so byte address a shows on row
 * a/2.
 */
package visual;

import common.Word;

import hardware.Memory;
import hardware.Registers;
import hardware.RegistersListener;

import java.awt.EventQueue;
import java.awt.Point;
import java.lang.reflect.InvocationTargetException;

/**
 * <p>Title: InstructionMemoryWindow </p>
 * Memory view that shows disassembled instructions and follows the IC register.
 *
 */
public class InstructionMemoryWindow extends MemoryWindow implements RegistersListener
{
   /**
    * Don't use (or care about) this, it's just to make Eclipse happy.
    */
    private static final long serialVersionUID = 3322173078262962402L;

    protected int rows;

  protected int currentTopRow;

  /**
   * Construct a new instruction view on mem.
   */
  public InstructionMemoryWindow (Memory mem, Registers regs) {
    super(new InstructionTableModel(mem, "Instruction View"));
    this.rows = mem.size()/2;
    currentTopRow = 0;
    regs.addRegistersListener(this);
  }

  public class CursorUpdater implements Runnable {
    protected Word address;
    public CursorUpdater (Word addr) {
      address = addr;
    }

    public void run () {
      int wa = address.getValue()/2;
      // Scroll only when the target row lies outside [currentTopRow, currentTopRow+VISIBLE_ROWS);
      // with top 0 and 21 visible rows, row 20 stays put and row 21 scrolls.
      if (wa < currentTopRow || currentTopRow + VISIBLE_ROWS <= wa) {
          int height = table.getRowHeight();
          // Put the target ROW_OFFSET rows below the top so earlier instructions stay visible,
          // clamped at both ends; with 100 rows and row 98, the top becomes 95 and is then clamped
          // to 79.
          int topRow = wa-ROW_OFFSET;
          if (topRow < 0) {
            topRow = 0;
          } else if (rows < topRow + VISIBLE_ROWS) {
            topRow = rows-VISIBLE_ROWS;
          }
          currentTopRow = topRow;
          getViewport().setViewPosition(new Point(0, height*topRow));
      }
      table.setRowSelectionInterval(wa, wa);
    }
  }

  public void registerChanged (int reg, Word newValue) {
    // Only register 0 moves the cursor, and invokeAndWait holds the caller until the view has
    // moved.
    if (reg == 0) {
      try {
        EventQueue.invokeAndWait(new CursorUpdater(newValue));
      } catch (InterruptedException e) {
        e.printStackTrace();
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      }
    }
  }
}
