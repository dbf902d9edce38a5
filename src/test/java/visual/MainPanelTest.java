/*
 * Drives the real Swing window: each test builds and starts a MainPanel, then presses its buttons,
 * answers its file chooser and types into its console, always on the event dispatch thread through
 * onEdt. The machine's reaction does not finish within a button press, so every check of status,
 * register or console text polls with await until the text appears or about ten seconds pass. type
 * first waits for TextConsoleDocumentFilter's inputOn, so the typed Enter ends a pending read.
 */
package visual;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

import javax.swing.JButton;
import javax.swing.JFileChooser;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import runtime.MainTest;

/**
 * The window as Main.doVisual opens it, driven through its buttons, file chooser and console.
 */
public class MainPanelTest {
  @Rule
  public TemporaryFolder tmp = new TemporaryFolder();

  MainPanel panel;

  @Before
  public void open() {
    panel = new MainPanel("CS41B", 512, 60000);
    panel.init();
    panel.start();
  }

  @After
  public void close() throws Exception {
    // Disposing on the event dispatch thread keeps each Swing call on that thread, as everywhere
    // else in this class.
    onEdt(() -> { panel.dispose(); return null; });
  }

  /**
   * invokeAndWait runs the task and waits for it; task.get then returns c's value, or throws
   * ExecutionException if c failed, which fails the test.
   */
  static <T> T onEdt(Callable<T> c) throws Exception {
    FutureTask<T> task = new FutureTask<T>(c);
    EventQueue.invokeAndWait(task);
    return task.get();
  }

  /** Waits up to ten seconds for the view to show the expected text. */
  static void await(String expected, Callable<Object> view) throws Exception {
    Object seen = null;
    // 1000 tries with 10 ms sleeps give roughly ten seconds. If the text never matches, the final
    // assertEquals reports the last value seen.
    for (int i = 0; i < 1000; i++) {
      seen = onEdt(view);
      if (expected.equals(seen)) return;
      Thread.sleep(10);
    }
    assertEquals(expected, seen);
  }

  void awaitStatus(String expected) throws Exception {
    await(expected, () -> panel.console.statusPanel.status.getText());
  }

  void awaitIC(String ic) throws Exception {
    // Row 6 of the register table shows IC as " IC : " followed by four hex digits.
    await(" IC : " + ic, () -> panel.registerWindow.table.getValueAt(6, 0));
  }

  String consoleText() throws Exception {
    return onEdt(() -> panel.consoleWindow.console.getText());
  }

  String instruction(int row) throws Exception {
    return onEdt(() -> (String) panel.instructionWindow.table.getValueAt(row, 0));
  }

  void press(JButton b) throws Exception {
    onEdt(() -> { b.doClick(); return null; });
  }

  /** Waits for the console to ask for a value and returns its filter. */
  TextConsoleDocumentFilter awaitInput() throws Exception {
    TextConsoleDocumentFilter filter = panel.consoleWindow.filter;
    // inputOn is read under the filter's lock, the same lock its own methods take, so the value
    // seen is the one startInput and stopInput last set.
    await("true", () -> { synchronized (filter) { return String.valueOf(filter.inputOn); } });
    return filter;
  }

  /** Waits for the console to ask for a value, then types it and Enter. */
  void type(String value) throws Exception {
    awaitInput();
    onEdt(() -> {
      // Characters go through replaceSelection one at a time, so each passes the filter's replace.
      // The final "\n" makes the filter stop the input without entering the document.
      for (char c : value.toCharArray()) panel.consoleWindow.console.replaceSelection("" + c);
      panel.consoleWindow.console.replaceSelection("\n");
      return null;
    });
  }

  /** Presses the button, types each value when asked, and waits for the halt. */
  void runToHalt(JButton button, String... values) throws Exception {
    press(button);
    for (String v : values) type(v);
    awaitStatus("CS41B has halted normally.");
  }

  static JFileChooser findChooser(Component c) {
    // The component tree is searched depth first, and the first JFileChooser found is returned.
    if (c instanceof JFileChooser) return (JFileChooser) c;
    if (c instanceof Container) {
      for (Component child : ((Container) c).getComponents()) {
        JFileChooser found = findChooser(child);
        if (found != null) return found;
      }
    }
    return null;
  }

  /** Presses Load and answers the file dialog with the file, or cancels it for null. */
  void load(File file) throws Exception {
    // The chooser is looked for among the showing windows every 10 ms, up to 1000 times, because
    // it is not yet open when press returns.
    press(panel.console.loadButton);
    JFileChooser chooser = null;
    for (int i = 0; i < 1000 && chooser == null; i++) {
      Thread.sleep(10);
      chooser = onEdt(() -> {
        for (Window w : Window.getWindows()) {
          JFileChooser c = w.isShowing() ? findChooser(w) : null;
          if (c != null) return c;
        }
        return null;
      });
    }
    // chooser is reassigned in the loop, so it is copied to a variable the lambda can capture.
    JFileChooser open = chooser;
    onEdt(() -> {
      if (file == null) {
        open.cancelSelection();
      } else {
        open.setSelectedFile(file);
        open.approveSelection();
      }
      return null;
    });
  }

  File source(String name, String text) throws Exception {
    return MainTest.source(tmp.getRoot(), name, text);
  }

  @Test
  public void loadRunStepAndReset() throws Exception {
    awaitStatus("CS41B is waiting for a program.");
    File sum = source("sum", MainTest.SUM);
    load(sum);
    awaitStatus("CS41B is ready to run.");
    // Loading a source file assembles it, leaving sum.m41 beside it.
    assertTrue(new File(tmp.getRoot(), "sum.m41").exists());
    // Row 1 shows address 0002, where the start address puts the first instruction, and row 3
    // shows 0006.
    assertEquals("0002 : 9400  loa r1 r0", instruction(1));
    assertEquals("0006 : ca40  add r2 r2 r1", instruction(3));
    awaitIC("0002");
    assertEquals("sum", panel.console.programPanel.program.getText());

    runToHalt(panel.console.runButton, "5", "7", "0");
    // 5 + 7 = 12. The halt leaves IC on the hlt at 000c.
    assertEquals("CS41B wants a value > 5\nCS41B wants a value > 7\nCS41B wants a value > 0\n"
        + "CS41B says > 12\n", consoleText());
    awaitIC("000c");

    press(panel.console.resetButton);
    awaitStatus("CS41B is ready to run.");
    awaitIC("0002");
    // Reset also empties the console.
    assertEquals("", consoleText());

    // One step on loa r1 r0 waits for a value. Once it is typed, the step ends paused with IC at
    // 0004 and the table selecting row 2, the next instruction.
    press(panel.console.stepButton);
    awaitStatus("CS41B is waiting for input.");
    type("3");
    awaitStatus("CS41B is paused.");
    awaitIC("0004");
    assertEquals(2, (int) onEdt(() -> panel.instructionWindow.table.getSelectedRow()));
  }

  @Test
  public void cancelledLoadIsNotFoundAndLoadStillWorks() throws Exception {
    File sum = source("sum", MainTest.SUM);
    load(sum);
    awaitStatus("CS41B is ready to run.");
    // A cancelled dialog reports an empty program name, hence the two spaces in the status.
    load(null);
    awaitStatus("Program  not found.");
    load(sum);
    awaitStatus("CS41B is ready to run.");
    assertEquals("0002 : 9400  loa r1 r0", instruction(1));
    runToHalt(panel.console.runButton, "4", "0");
    assertTrue(consoleText().endsWith("CS41B says > 4\n"));
  }

  @Test
  public void haltedRunAndTrotRestartAndStepResets() throws Exception {
    load(source("sum", MainTest.SUM));
    // Run after a halt starts over: the second run's lines are the only ones left in the console,
    // so the first run's output was cleared.
    runToHalt(panel.console.runButton, "0");
    runToHalt(panel.console.runButton, "2", "0");
    assertEquals("CS41B wants a value > 2\nCS41B wants a value > 0\nCS41B says > 2\n", consoleText());

    runToHalt(panel.console.trotButton, "6", "0");
    assertTrue(consoleText().endsWith("CS41B says > 6\n"));

    // Step after a halt resets instead of stepping: IC returns to 0002 and the console is emptied.
    press(panel.console.stepButton);
    awaitStatus("CS41B is ready to run.");
    awaitIC("0002");
    assertEquals("", consoleText());
  }

  @Test
  public void pauseStopsRunAndBadInputIsAnError() throws Exception {
    load(source("pause", MainTest.PAUSE));
    // In the window, pau does stop the run: IC 0006 is just past the pau, before sto prints.
    // Pressing Run again resumes to the halt.
    press(panel.console.runButton);
    awaitStatus("CS41B is paused.");
    awaitIC("0006");
    assertEquals("", consoleText());
    runToHalt(panel.console.runButton);
    assertEquals("CS41B says > 7\n", consoleText());

    load(source("sum", MainTest.SUM));
    press(panel.console.runButton);
    // "five" is not a number, so the read ends the run with an error status.
    type("five");
    awaitStatus("Error: input is not a number or out of range.");

    // A clear from another thread while the program waits reads as no value; holding the filter
    // lets the erase finish before the wait ends.
    press(panel.console.resetButton);
    awaitStatus("CS41B is ready to run.");
    press(panel.console.runButton);
    TextConsoleDocumentFilter filter = awaitInput();
    synchronized (filter) {
      panel.consoleWindow.clear();
    }
    awaitStatus("Error: input is not a number or out of range.");
  }

  @Test
  public void editedSourceIsAssembledAgainOnReset() throws Exception {
    File src = source("prog", MainTest.SUM);
    load(src);
    awaitStatus("CS41B is ready to run.");
    // The source is rewritten and dated ten seconds ahead so that it is newer than the object
    // file. Reset then assembles it again, and row 1 shows PAUSE's first instruction.
    Files.write(src.toPath(), MainTest.PAUSE.getBytes());
    src.setLastModified(System.currentTimeMillis() + 10000);
    press(panel.console.resetButton);
    await("0002 : a407  lcl r1 0x07", () -> panel.instructionWindow.table.getValueAt(1, 0));
    awaitStatus("CS41B is ready to run.");
  }
}
