/*
 * Status strip holding one read-only, unfocusable text field. setStatus can be called from the
 * simulator side and sets the text through the Swing event queue.
 */
package visual;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class StatusWindow extends JPanel {
	
  /**
  * Don't use (or care about) this, it's just to make Eclipse happy.
  */
  private static final long serialVersionUID = 5773710261323177907L;

  protected final static String STAT_LABEL        = "Status:";
  protected final static String DEFAULT_CONTENTS  = "";
  protected final static int    COLUMNS = 30;
  
  protected JTextField status;
  
  public StatusWindow () {
    setLayout(new FlowLayout());
    add(new JLabel(STAT_LABEL));
    status = new JTextField(DEFAULT_CONTENTS, COLUMNS);
    status.setEditable(false);
    status.setFocusable(false);
    add(status);
  }
  
  public void setStatus(final String message) {
    try {
      // The caller blocks until the text is set. invokeAndWait throws an Error when called on the
      // event thread itself, so this must be called from another thread.
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          status.setText(message);
        }
      });
      } catch (InvocationTargetException e) {
        e.printStackTrace();
      } catch (InterruptedException e) {
        e.printStackTrace();
      }
    }
}
