/*
 * Swing table model that shows memory one two-byte word per row, with row r holding byte address
 * 2r as text built by valueString, which subclasses override. The constructor registers the model
 * as a memory listener. memoryChanged passes each change to the event thread and waits while the
 * affected rows repaint. Address 0 shows a fixed I/O label and memory is never read for it.
 */
package visual;

import common.Word;

import hardware.MachineException;
import hardware.Memory;
import hardware.MemoryListener;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;

import javax.swing.table.AbstractTableModel;

/**
 * Table model showing memory one word per row.
 *
 */
public class MemoryTableModel extends AbstractTableModel implements MemoryListener
{
  /**
  * Don't use (or care about) this, it's just to make Eclipse happy.
  */
  private static final long serialVersionUID = -3228093528889019859L;
  protected Memory memory;
  protected String memoryTitle;
  
  public MemoryTableModel (Memory mem, String memTitle) {
    memory = mem;
    memoryTitle = memTitle;
    mem.addMemoryListener(this);
  }
  
  public String getColumnName (int col) {
    return memoryTitle;
  }
  
  public int getRowCount() {
    return memory.size() / 2;
  }

  public int getColumnCount () {
    return 1;
  }

  public Object getValueAt (int row, int column) {
    // A row index becomes a byte address by doubling: row 5 is address 10.
    Word addr = new Word (2*row);
    return valueString (addr);
  }

  public boolean isCellEditable (int row, int col) {
    return false;
    }

  public void setValueAt (Object value, int row, int col) {
    // Don't do anything.
  }

  protected String valueString (Word address) {
    // A failed read shows an error string in the cell rather than throwing into the table.
    if (address.getValue() == 0) {
      return "0000 : I/O ";
    } else {
      try {
        return address.toString() + " : " + memory.getWord(address).toString();
      } catch (MachineException me) {
        return "Memory fetch error";
      }
    }
  }
  
  public void memoryChanged (final Word address) {
    try {
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          int addr = address.getValue();
          // A write to address 0 fires nothing, since row 0 always shows the fixed label.
          if (addr != 0)
            if (addr % 2 == 0) {
              // An even address lies inside one word: address 10 repaints row 5.
              fireTableCellUpdated (addr/2, 0);
            } else {
              // TODO Should only call both of them if [addr] is really changed.
              int halfaddr = addr/2;
              // An odd address touches the word below and the word above, so both rows repaint:
              // address 7 repaints rows 3 and 4. Address 1 skips row 0, and an odd last address
              // skips the row past the end.
              if (1 < addr) {
                fireTableCellUpdated (halfaddr, 0);
              }
              if (addr+1 < memory.size()) {
                fireTableCellUpdated (halfaddr+1, 0);
              }
            }
        }
      });
        } catch (InterruptedException e) {
            e.printStackTrace();
    } catch (InvocationTargetException e) {
      e.printStackTrace();
        }
    }
    
  public void memoryCleared () {
    // Row 0 is the fixed I/O label, so the refresh covers rows 1 through memory.size()/2 - 1.
    fireTableRowsUpdated (1, memory.size()/2 - 1);
  }
}
