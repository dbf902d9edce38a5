package visual;

import hardware.Memory;

import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Scrollable single-column view of memory.
 *
 */
public class MemoryWindow extends JScrollPane
{
  /**
  * Don't use (or care about) this, it's just to make Eclipse happy.
  */
  private static final long serialVersionUID = -2237801119445420029L;

  /**
   * Offset the current row so this many previous instructions are shown.
   */
  protected final static int ROW_OFFSET = 3;
  
  /**
   * Number of visible rows.
   */
  protected final static int VISIBLE_ROWS = 21;

  protected JTable table;

  protected MemoryTableModel model;

  public MemoryWindow (Memory mem) {
    this(new MemoryTableModel(mem, "Data View"));
  }

  /**
   * Subclasses pass their own model, which is how the instruction view adds disassembly.
   */
  protected MemoryWindow (MemoryTableModel mdl) {
    model = mdl;
    table = new JTable (model);
    table.setFont(Monofont.getMonofont());
    // Single selection keeps at most one highlighted row.
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The table is not focusable, so keystrokes stay with the console.
    table.setFocusable(false);
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    JViewport vp = new JViewport();
    vp.setView (table);
    setViewport (vp);
    // Remove the mouse listener or else selection information can be lost on mouse events received at the time of selections.
    /* TODO This is a big kludge to get rid of a bug. */
    MouseListener[] ml = table.getListeners(MouseListener.class);
    for (int i=0; i < ml.length; i++) {
      // Handlers are matched by the text of toString. If the look and feel names them differently,
      // nothing is removed and clicks can alter the selection again.
      if (ml[i].toString().contains("MouseInputHandler") || ml[i].toString().contains("TableDragGesture")) {
        table.removeMouseListener(ml[i]);
      }
    }
    MouseMotionListener[] mml = table.getListeners(MouseMotionListener.class);
    for (int i=0; i < mml.length; i++) {
      if (mml[i].toString().contains("MouseInputHandler") || mml[i].toString().contains("TableDragGesture")) {
        table.removeMouseMotionListener(mml[i]);
      }
    }
  }
 
  /**
   * The width is in pixels and the height is always VISIBLE_ROWS rows. For example, 16-pixel rows
   * give 336 pixels.
   */
  public void setWidth (int width) {
    int rowHeight = table.getRowHeight();
    table.setPreferredScrollableViewportSize(new Dimension(width, VISIBLE_ROWS*rowHeight));
  }
}
