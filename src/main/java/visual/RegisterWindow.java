package visual;

import hardware.Registers;

import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.ListSelectionModel;
import javax.swing.ScrollPaneConstants;

/**
 * Single-column view of the registers.
 *
 */
public class RegisterWindow extends JScrollPane
{
   /**
    * Don't use (or care about) this, it's just to make Eclipse happy.
    */
  private static final long serialVersionUID = -2237524257183778673L;

  protected final static String IC_PREFIX = " IC : ";
  protected final static String R0_PREFIX = " R0 : ";
  protected final static String R1_PREFIX = " R1 : ";
  protected final static String R2_PREFIX = " R2 : ";
  protected final static String R3_PREFIX = " R3 : ";

  protected final static int IC_INDEX = 6;
  protected final static int R0_INDEX = 8;
  protected final static int R1_INDEX = 10;
  protected final static int R2_INDEX = 12;
  protected final static int R3_INDEX = 14;

  protected JTable table;

  public RegisterWindow (Registers registerFile) {
    // The model has exactly VISIBLE_ROWS rows, matching the height setWidth gives the viewport, so
    // all rows fit.
    RegisterTableModel model =
      new RegisterTableModel(registerFile, MemoryWindow.VISIBLE_ROWS, "Registers");
    table = new JTable (model);
    table.setFont(Monofont.getMonofont());
    table.getSelectionModel().setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
    // The table is not focusable, so keyboard input stays with the console.
    table.setFocusable(false);
    // No vertical scroll bar is needed because every row fits the viewport height.
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    JViewport vp = new JViewport();
    vp.setView (table);
    setViewport (vp);
    // Remove the mouse listener or else selection information can be lost on mouse events received at the time of selections.
    /* TODO This is a big kludge to get rid of a bug. */
    MouseListener[] ml = table.getListeners(MouseListener.class);
    for (int i=0; i < ml.length; i++) {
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
   * The width is in pixels. The height uses the memory windows' row count, so this panel is the
   * same height as they are.
   */
  public void setWidth (int width) {
    int rowHeight = table.getRowHeight();
    table.setPreferredScrollableViewportSize(
        new Dimension(width, MemoryWindow.VISIBLE_ROWS*rowHeight));
  }
}
