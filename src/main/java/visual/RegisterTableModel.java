package visual;

import common.Word;

import hardware.Registers;
import hardware.RegistersListener;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.table.AbstractTableModel;

/**
 * <p>Title:  Table model for the registers</p>
 * Table models tracks the changes in the registers, turning them into event
 * passed on to the view.
 *
 */
public class RegisterTableModel extends AbstractTableModel
  implements RegistersListener
{
  /**
  * Don't use (or care about) this, it's just to make Eclipse happy.
  */
  private static final long serialVersionUID = 5590765260177808834L;
  /**
   * PREFIXES[j] is shown on row INDICES[j], so both arrays must keep the same length and order.
   */
  protected final static String[] PREFIXES =
    { " IC : " , " R0 : " , " R1 : " , " R2 : " , " R3 : " };

  protected final static int[] INDICES = { 6, 8, 10, 12, 14 };

  Registers registersFile;

  int rowCount;

  String[] regs;

  String registersTitle;

  /**
   * Construct a new RegisterTableModel.
   *
   * @param rows The number of rows in the table.
   */
  public RegisterTableModel (Registers regFile, int rows, String regTitle)
  {
    this.registersFile = regFile;
    // The row count must exceed the largest index; with 21 rows, row 14 is the last one used.
    this.rowCount = rows;
    regs = new String[PREFIXES.length];
   for (int j = 0; j < regs.length; j++)
      regs[j] = PREFIXES[j] + "0000";

    registersFile.addRegistersListener(this);
    registersTitle = regTitle;
  }

  public String getColumnName (int col) {
    return registersTitle;
  }

  public int getRowCount ()
  {
    return rowCount;
  }

  public int getColumnCount ()
  {
    return 1;
  }

  public Object getValueAt (int row, int column)
  {
    for (int j = 0; j < regs.length; j++) {
      if (INDICES[j] == row) {
        return regs[j];
      }
    }

    // Rows not listed in INDICES are shown blank.
    return null;
  }

  public boolean isCellEditable (int row, int col)
  {
       return false;
       }

  public void setValueAt (Object value, int row, int col)
  {
    // Don't do anything.
  }

  public void registerChanged (final int reg, final Word newValue)
  {
    // This can be called from the simulator thread, so we have to
    // triger the event from the Swing thread.
    try {
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          // Register 0 fills slot 0 and register n fills slot n+1. Register 2, for example, goes
          // to slot 3, row 12, " R2 : ". A register above 3 overruns the arrays, and that error is
          // only printed.
          int rindex = reg == 0 ? 0 : reg+1; // We skip PC register.
          // regs is written only here on the event thread, where getValueAt also reads it.
          regs[rindex] = PREFIXES[rindex] + newValue.toString();
          fireTableCellUpdated(INDICES[rindex], 0);
        }
      });
    } catch (InterruptedException e) {
      e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
    }
  }
}
