/*
 * Text console that serves as the machine's IO. Output lines are appended to a read-only text
 * area. get() prints a prompt, opens the area for typing at its end, notifies the wait listeners,
 * and then waits in the document filter until input ends, after which it parses the typed text as
 * a signed word. Display changes go through invokeAndWait, so get, append and message must run off
 * the event thread. clear and unblock both end a pending input through the filter.
 */
package visual;

import common.IO;
import common.Word;

import hardware.MachineException;

import java.awt.EventQueue;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JViewport;
import javax.swing.ScrollPaneConstants;
import javax.swing.text.AbstractDocument;
import javax.swing.text.Document;

public class TextConsoleIO extends JScrollPane implements IO {
  /**
  * Don't use (or care about) this, it's just to make Eclipse happy.
  */
  private static final long serialVersionUID = -8777334419768758015L;
  
  protected ArrayList<IOWaitListener> waitListeners = new ArrayList<IOWaitListener>();
  
  protected JTextArea console;
  protected boolean blocking;

  /**
   * Limits where typing is accepted and holds get() until input ends. It is set only when the text
   * area's document is an AbstractDocument.
   */
  TextConsoleDocumentFilter filter;

  public TextConsoleIO (int rows, int cols) {
    console = new JTextArea(rows, cols);
    console.setLineWrap(false);
    console.setWrapStyleWord(false);
    console.getCaret().setVisible(false);
    console.setEditable(false);
    setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
    setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    JViewport vp = new JViewport();
    vp.setView (console);
    setViewport (vp);

    Document doc = console.getDocument();
    if (doc instanceof AbstractDocument) {
      filter = new TextConsoleDocumentFilter();
      ((AbstractDocument)doc).setDocumentFilter(filter);
    } else {
      System.out.println("Doc error.");
    }
    }
  
  public Word get() throws MachineException {
    Word result = null;
    
    append ("CS41B wants a value > ");

    try {
      // Place the cursor at the end
      final int startCaret = console.getText().length();
      // startCaret is the text length before typing begins, so it marks where the user's input
      // starts. The caret is placed there before the area becomes editable.
      EventQueue.invokeAndWait(new Runnable() {
        public void run() {
          console.setCaretPosition(startCaret);
          console.getCaret().setVisible(true);
          console.setEditable(true);
          console.requestFocus();
        }
      });
      
      // Listeners are told only after the area is ready for typing and before the wait for input
      // begins.
      for (IOWaitListener list : waitListeners) {
          list.ioWait();
      }
      
      filter.startInput(startCaret);
      
      // clear may have erased the text meanwhile; then nothing was typed.
      String text = console.getText();
      // Only text after startCaret is parsed. Math.min keeps substring in range when clear has
      // shortened the text in the meantime.
      String intString = text.substring(Math.min(startCaret, text.length()));
      result = Word.parseSignedString(intString);
    } catch (NumberFormatException e) {
      // A parse failure reaches the machine as a MachineException instead of a
      // NumberFormatException.
      throw new MachineException(8, "input is not a number or out of range.");
    } catch (InterruptedException e) {
          // If the event-thread task is interrupted or fails, result stays null and null is
          // returned.
          e.printStackTrace();
    } catch (InvocationTargetException e) {
          e.printStackTrace();
    } finally {
      // Make the cursor invisible
      console.getCaret().setVisible(false);
      // Whether parsing worked or not, the area returns to read-only and the filter leaves input
      // mode.
      console.setEditable(false);

      filter.stopInput();
    }

    // The newline ends the input line, so later output starts on a fresh line.
    append("\n");
    
    return result;
    }

  protected void append(final String msg) {
    try {
        EventQueue.invokeAndWait(new Runnable() {
            public void run() {
                console.append(msg);
            }
        });
    } catch (InterruptedException e) {
        e.printStackTrace();
    } catch (InvocationTargetException e) {
        e.printStackTrace();
    }
}

  /**
   * Send [msg] followed by a new line to the IOconsole.
   */
  public void message (String msg) {
    append(msg + "\n");
  }

  public void put (Word w) {
    // Output shows the word's signed value after the prompt.
    message ("CS41B says > " + w.getSignedValue());
  }

  public void clear() {
    // Input ends before the text is erased, which releases any waiting get(); that get() then
    // reads past the shortened text through the Math.min guard.
    filter.stopInput();
    console.setText("");
  }
  
  public  void addWaitingListener(IOWaitListener listener) {
      waitListeners.add(listener);
  }

  public void unblock () {
    // Releases a waiting get() without erasing anything, so whatever was typed so far is parsed.
    filter.stopInput();
  }
}
