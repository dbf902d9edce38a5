/*
 * Strip that shows the loaded program's name in a read-only, unfocusable field, next to the two
 * buttons the caller supplies. setProgram shows only the file's name, without its directory, and
 * drops the extension when it is one of the two known suffixes.
 */
package visual;

import java.awt.FlowLayout;
import java.io.File;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class ProgramWindow extends JPanel {
  /**
  * Don't use (or care about) this, it's just to make Eclipse happy.
  */
  private static final long serialVersionUID = -6810933545550240365L;

  protected final static String PROG_LABEL        = "Program:";
  protected final static String DEFAULT_CONTENTS  = "";
  protected final static int    COLUMNS = 14;

  protected JTextField program;

  public ProgramWindow (JButton lButton, JButton rButton) {
    setLayout(new FlowLayout());
    add(new JLabel(PROG_LABEL));
    program = new JTextField(DEFAULT_CONTENTS, COLUMNS);
    program.setEditable(false);
    program.setFocusable(false);
    add(program);
    add(lButton);
    add(rButton);
  }

  public void setProgram(File theFile) {
    String theName = theFile.getName();
    // Both suffixes are four characters long, so cutting four removes them: "sum.a41" shows as
    // "sum". Other names are shown whole.
    if (theName.endsWith(".a41") || theName.endsWith(".m41")) {
      theName = theName.substring(0, theName.length()-4);
    }
    program.setText(theName);
  }
}
