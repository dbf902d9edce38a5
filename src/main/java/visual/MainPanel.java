package visual;

import hardware.Machine;
import hardware.Memory;
import hardware.Registers;

import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.lang.reflect.InvocationTargetException;

import javax.swing.JFrame;
import javax.swing.WindowConstants;

import runtime.MachineControl;

/**
 * <p>Title: Panel for the software CS41 machine.</p>
 * Shows the data memory, the machine console, the registers and the instruction memory side by side.
 */
public class MainPanel extends JFrame {
   /**
    * Don't use (or care about) this, it's just to make Eclipse happy.
    */
    private static final long serialVersionUID = -9189554432096674239L;

    protected MemoryWindow dataWindow;

   protected MachineConsole console;
   protected TextConsoleIO  consoleWindow;

   protected RegisterWindow registerWindow;
   protected InstructionMemoryWindow  instructionWindow;

   protected Machine machine;

   protected MachineControl control;

   public MainPanel (String name, int memSize, int trotSpeed) {
       super(name);

       setLayout(new FlowLayout());

       // The console is built first because the Memory constructor takes it.
       consoleWindow = new TextConsoleIO(12,30);
       Memory mem = new Memory (memSize, consoleWindow);
       Registers regs = new Registers();
       machine = new Machine(mem, regs);

       // FlowLayout places the panels left to right in add order: data, console, registers,
       // instructions.
       dataWindow = new MemoryWindow(mem);
       add(dataWindow);

       console = new MachineConsole(consoleWindow);
       add(console);

       registerWindow = new RegisterWindow(regs);
       add(registerWindow);

       instructionWindow = new InstructionMemoryWindow(mem, regs);
       add(instructionWindow);

       // The control handles every console button press through the action commands.
       control = new MachineControl(machine, console, trotSpeed);
       console.addActionListener(control);
   }

   /**
    * Get the width of a string of k M's.
    *
    * @param fm The font metrics used to measure the string.
    * @param k  The number of M's in the string.
    *
    * @return The string width of k M's in the given font. */
   protected static int kWidth (FontMetrics fm, int k)
   {
     // k must not be negative, or the StringBuffer capacity throws. For k = 3 this measures "MMM".
     StringBuffer buf = new StringBuffer(k);
     for (int j = 0; j < k; j++)
       buf.append('M');
     return fm.stringWidth(buf.toString());
   }

   /**
    * Widths are measured after setVisible, because getGraphics returns null until the frame is
    * displayable. The sizes are 13, 12 and 29 monospaced characters. pack runs last so the frame
    * adopts the new preferred sizes.
    */
   public void init() {

     try {
       EventQueue.invokeAndWait(new Runnable() {
         public void run() {
           setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
           setVisible(true);
           Graphics2D g = (Graphics2D)getGraphics();

           dataWindow.setWidth(Monofont.getWidth(g, 13));
           registerWindow.setWidth(Monofont.getWidth(g, 12));
           instructionWindow.setWidth(Monofont.getWidth(g, 29));

           pack();
         }
       });
     } catch (InterruptedException e) {
       e.printStackTrace();
     } catch (InvocationTargetException e) {
       e.printStackTrace();
     }
   }

   /**
    * The machine runs off the event thread because the views update through invokeAndWait, which
    * throws if called on the event thread.
    */
   public void start() {
     new Thread(control).start();
   }
}
