package visual;

import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JPanel;

/**
 * <p>Title: Console for simulating a CS41 Machine.</p>
 * Provides a control panel and an IO console: a program strip with Load and Reset buttons, a status strip, the IO console, and a row of Run, Stop, Trot and Step buttons.
 */
public class MachineConsole extends JPanel {
   /**
    * Don't use (or care about) this, it's just to make Eclipse happy.
    */
    private static final long serialVersionUID = 5017675603416679719L;

    protected JButton loadButton,
                       resetButton,
                       runButton,
                       stepButton,
                       stopButton,
                       trotButton;

   ProgramWindow programPanel;
   StatusWindow  statusPanel;

   protected TextConsoleIO ioSystem;

   /**
    * BoxLayout stacks the children top to bottom in the order they are added below.
    */
   public MachineConsole (TextConsoleIO io) {
       // Build the console
       setLayout(new BoxLayout(this,BoxLayout.PAGE_AXIS));
       ioSystem = io;


       loadButton   = makeButton("Load");
       resetButton = makeButton("Reset");
       runButton   = makeButton("Run");
       stepButton  = makeButton("Step");
       stopButton  = makeButton("Stop");
       trotButton = makeButton("Trot");

       // This horizontal strip is used at the top to show data about the program
       programPanel = new ProgramWindow(loadButton, resetButton);
       add(programPanel);

       // This is another strip for status information
       statusPanel = new StatusWindow();
       add(statusPanel);

       // The main area is used for the IO system
       add(ioSystem);

       JPanel buttonRow = new JPanel();
       buttonRow.add(runButton);
       buttonRow.add(stopButton);
       buttonRow.add(trotButton);
       buttonRow.add(stepButton);
       add(buttonRow);

       // Keep focus traversal within this panel
       setFocusCycleRoot(true);
   }

   /**
    * The action command equals the label, so a listener tells the buttons apart by "Load", "Run",
    * and so on.
    */
   protected static JButton makeButton(String action) {
       JButton result = new JButton(action);
       result.setActionCommand(action);
       return result;
   }

   /**
    * One listener serves all six buttons. Adding the same listener twice makes it receive every
    * press twice.
    */
   public void addActionListener(ActionListener list) {
       loadButton.addActionListener(list);
       resetButton.addActionListener(list);
       runButton.addActionListener(list);
       stopButton.addActionListener(list);
       trotButton.addActionListener(list);
       stepButton.addActionListener(list);
   }
   /**
    * Get the IO system in case other functions require access to the streams.
    *
    * @return The IO System
    */
   public TextConsoleIO ioSystem() { return ioSystem; }

   public void setProgram(File theFile) {    programPanel.setProgram(theFile);  }
   public void setStatusMessage(String message) { statusPanel.setStatus(message); }
}
