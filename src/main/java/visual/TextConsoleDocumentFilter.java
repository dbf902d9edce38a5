package visual;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DocumentFilter;

/**
 * Guards the console's document while the machine reads a value: text before the start of the
 * input is kept, and Enter ends the input without entering the document. Without input every edit
 * passes.
 */
public class TextConsoleDocumentFilter extends DocumentFilter {
  protected boolean inputOn = false;
  protected int startCaret;

  /**
   * Blocks the calling thread until the user ends the value with Enter or stopInput is called.
   */
  public synchronized void startInput(int start) {
    startCaret = start;
    inputOn = true;
    while (inputOn) {
      try {
        wait();
      } catch (InterruptedException e) {
        inputOn = false;
      }
    }
  }

  public synchronized void stopInput() {
    inputOn = false;
    notifyAll();
  }

  public synchronized void insertString(FilterBypass fb, int offset, String text, AttributeSet attr)
      throws BadLocationException {
    replace(fb, offset, 0, text, attr);
  }

  public synchronized void remove(FilterBypass fb, int offset, int length)
      throws BadLocationException {
    if (!inputOn || startCaret <= offset) {
      fb.remove(offset, length);
    }
  }

  public synchronized void replace(FilterBypass fb, int offset, int length, String text,
      AttributeSet attrs) throws BadLocationException {
    if (!inputOn) {
      fb.replace(offset, length, text, attrs);
    } else if (startCaret <= offset) {
      int end = text == null ? -1 : text.indexOf('\n');
      fb.replace(offset, length, end < 0 ? text : text.substring(0, end), attrs);
      if (end >= 0) {
        stopInput();
      }
    }
  }
}
