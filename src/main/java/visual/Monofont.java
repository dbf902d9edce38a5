package visual;

import java.awt.Font;
import java.awt.Graphics2D;

/**
 * The monospaced font of the memory, register and instruction tables, and the widths measured in it.
 */
public class Monofont {
  protected static final Font MONOFONT = new Font(Font.MONOSPACED, Font.PLAIN, 12);

  public static Font getMonofont() {
    return MONOFONT;
  }

  /**
   * The width in pixels of k characters of the monospaced font, as drawn by g.
   */
  public static int getWidth(Graphics2D g, int k) {
    return MainPanel.kWidth(g.getFontMetrics(MONOFONT), k);
  }
}
