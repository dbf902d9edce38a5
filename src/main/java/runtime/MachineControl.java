package runtime;

import assembler.Assembler;
import assembler.AssemblerException;

import hardware.Machine;
import hardware.MachineException;

import java.awt.EventQueue;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;

import visual.IOWaitListener;
import visual.MachineConsole;
import visual.TextConsoleIO;

/**
 * This class acts as the main control level for the visual version of the
 * machine.
 */
public class MachineControl extends SimpleIntegerQueue implements ActionListener,
        IOWaitListener, Runnable {
    // Public Constants for the actions.
    /** The command to not do anything */
    public static final int ACTION_NONE = 0;

    /** The loader button hit */
    public static final int ACTION_LOAD = 1;

    /** The reset button hit */
    public static final int ACTION_RESET = 2;

    /** The run button hit */
    public static final int ACTION_RUN = 3;

    /** The step button hit */
    public static final int ACTION_STEP = 4;

    /** The stop button hit */
    public static final int ACTION_STOP = 5;

    /** The trot button hit */
    public static final int ACTION_TROT = 6;

    // Public constants for the machine state.
    /** Use this to force getting a state. */
    public static final int STATE_UNKNOWN = -1;

    /** No program to process. */
    public static final int STATE_NO_PROGRAM = 0;

    /** Program loaded but not running. */
    public static final int STATE_READY = 1;

    /** Program loaded but not running, after a stop command. */
    public static final int STATE_PAUSED = 2;

    /** Program has hit a halt instruction. */
    public static final int STATE_HALTED = 3;

    /** Running. */
    public static final int STATE_RUNNING = 4;

    /** Trotting. */
    public static final int STATE_TROTTING = 5;

    /** Waiting for IO input */
    public static final int STATE_IO_WAIT = 6;

    /** Assembling a program */
    public static final int STATE_ASSEMBLING = 7;

    /** There was an error somewhere */
    public static final int STATE_ERROR = 8;

    // Status Messages.
    public static final String MESSAGE_UNKNOWN = "Undiagnosed error. Time to panic!";

    /**
     * This array is indexed by state, so its order must match STATE_NO_PROGRAM (0) through
     * STATE_ASSEMBLING (7). STATE_ERROR has no entry.
     */
    public static final String[] MESSAGES_NORMAL = {
            "CS41B is waiting for a program.", "CS41B is ready to run.",
            "CS41B is paused.", "CS41B has halted normally.",
            "CS41B is running.", "CS41B is trotting.",
            "CS41B is waiting for input.", "CS41B is assembling.", };

    // Instance Variables
    private Machine machine;

    private MachineConsole console;

    private TextConsoleIO ioSystem;

    //The "cursor" in the file system.
    private File theProgram;

    //We want to start/usually revert to the parent directory of the
    //program.
    private File currentDirectory;

    //State information about the machine.
    private Sleeper sleeper;

    private volatile int state;

    private int previousState; //The state on IOWait.

    private int messageState; //The state the message reflects.

    //The source/object code file information.
    private AssemblyManager assemblyManager;

    // Constructors
    /**
     * Create a MachineControl.
     * 
     * @param mach The machine to control.
     * @param cons The console of the machine.
     * @param trotSpeed The trot speed.
     */
    public MachineControl(Machine mach, MachineConsole cons, int trotSpeed) {
        machine = mach;
        console = cons;
        ioSystem = cons.ioSystem();

        //Wake me up on IO wait
        ioSystem.addWaitingListener(this);

        //Initialize the "program cursor" and the hard disk cursor.
        theProgram = null; //No current file system cursor
        currentDirectory = new File(System.getProperty("user.dir"));

        //Initialize the idle state.
        sleeper = new Sleeper(60000 / trotSpeed);
        // Trot speed is steps per minute, so the sleeper built above naps 60000 / trotSpeed ms;
        // 120 gives 500 ms. trotSpeed must not be 0.
        state = STATE_NO_PROGRAM;
        previousState = STATE_UNKNOWN;
        // Unknown differs from every state, so the first pass of run shows the status message.
        messageState = STATE_UNKNOWN;
        assemblyManager = new AssemblyManager();
    } // MachineControl(Machine, MachineConsole, int)

    // Helper methods
    /**
     * Put up the given error message as the status message.
     */
    protected void errorStatusMessage(String msg) {
        console.setStatusMessage(msg);
        // Recording STATE_ERROR keeps the error text visible. While state is also STATE_ERROR,
        // normalStatusMessage sees no change and leaves the text alone.
        messageState = STATE_ERROR;
    } // errorStatusMessage(String)

    /**
     * Put up a normal status message of the current real state unless the
     * message already reflects it.
     */
    protected void normalStatusMessage() {
        // run calls this on every pass, so the console is only updated when the state actually
        // differs from the one shown.
        if (state != messageState) {
            if (state >= STATE_NO_PROGRAM && state < MESSAGES_NORMAL.length) {
                console.setStatusMessage(MESSAGES_NORMAL[state]);
                messageState = state;
            }
            else {
                console
                        .setStatusMessage(MESSAGE_UNKNOWN + "state = " + state);
                messageState = STATE_UNKNOWN;
            }
        }
    } // normalStatusMessage()

    /**
     * The machine thread
     */
    public void run() {
        // This loop runs on its own thread for the program's whole life. When the machine is
        // neither running nor trotting, it blocks in dequeue until a button queues a command.
        while (true) {
            //Move from WaitingForInput on start of execution.
            if (state == STATE_IO_WAIT)
                state = previousState;

            // Fix any error status.
            normalStatusMessage();

            try {
                //On RUNNING and TROTTING, step while no command is queued;
                //trotting sleeps before each step.
                if (isEmpty() && state == STATE_RUNNING)
                    machine.step();
                else if (isEmpty() && state == STATE_TROTTING) {
                    // actionPerformed can cut this nap short, so a button takes effect without
                    // waiting out the full interval.
                    sleeper.sleep();
                    machine.step();
                }
                else
                    //handle button press
                    switch (dequeue()) {
                    // queryForProgram blocks until the dialog closes. Cancelling leaves theProgram
                    // null, so doReset throws FileNotFoundException.
                    case ACTION_LOAD:
                        //Clear input
                        ioSystem.clear();
                        //Look for a program file name.
                        queryForProgram();
                        //If found, reset the machine
                        state = doReset();
                        break;
                    case ACTION_RESET:
                        //Can't reset if there is no program
                        if (state == STATE_NO_PROGRAM)
                            break;
                        //Clear input
                        ioSystem.clear();
                        //Reset the machine
                        state = doReset();
                        break;
                    case ACTION_RUN:
                        switch (state) {
                        case STATE_NO_PROGRAM:
                            break;
                        case STATE_TROTTING:
                        case STATE_RUNNING:
                            state = STATE_RUNNING;
                            machine.step();
                            break;
                        case STATE_HALTED:
                            //Clear input
                            ioSystem.clear();
                            //Reset the machine
                            machine.reset();
                        // STATE_HALTED falls through to here after its reset, so a halted program
                        // restarts from the beginning and runs.
                        case STATE_READY:
                        case STATE_PAUSED:
                        case STATE_IO_WAIT:
                            state = STATE_RUNNING;
                            machine.step();
                            break;
                        default:
                            break;
                        }
                        break;
                    case ACTION_STEP:
                        switch (state) {
                        case STATE_NO_PROGRAM:
                            break;
                        case STATE_READY:
                        case STATE_PAUSED:
                        case STATE_IO_WAIT:
                        case STATE_RUNNING:
                        case STATE_TROTTING:
                            // Step always ends in PAUSED, even from running or trotting, so
                            // exactly one step is taken.
                            state = STATE_PAUSED;
                            machine.step();
                            break;
                        case STATE_HALTED:
                            //Clear input
                            ioSystem.clear();
                            //Reset the machine
                            machine.reset();
                            // From halted, Step only resets; the first instruction runs on the
                            // next Step.
                            state = STATE_READY;
                            break;
                        default:
                            break;
                        }
                        break;
                    case ACTION_STOP:
                        if (state == STATE_RUNNING || state == STATE_TROTTING)
                            state = STATE_PAUSED; //Interrupted
                        break;
                    case ACTION_TROT:
                        switch (state) {
                        case STATE_NO_PROGRAM:
                            break;
                        case STATE_HALTED:
                            //Clear input
                            ioSystem.clear();
                            //Reset the machine
                            machine.reset();
                        // STATE_HALTED falls through to here after its reset.
                        case STATE_PAUSED:
                        case STATE_READY:
                        case STATE_RUNNING:
                        case STATE_TROTTING:
                        case STATE_IO_WAIT:
                            state = STATE_TROTTING;
                            sleeper.sleep();
                            machine.step();
                            break;
                        default:
                            break;
                        }
                        break;
                    default:
                        break;
                    }
            } //try
            // Report exceptions during execution
            catch (MachineException me) {
                // The exception carries the next state. Only STATE_ERROR shows the exception text;
                // other states get their normal message on the next pass.
                state = me.getNewState();
                if (state == STATE_ERROR) {
                    errorStatusMessage("Error: " + me.getMessage());
                }
            }
            catch (AssemblerException ae) {
                state = STATE_ERROR;
                errorStatusMessage("Assembly error: " + ae.getMessage());
            }
            catch (FileNotFoundException fe) {
                state = STATE_ERROR;
                // theProgram is null when the load dialog was cancelled.
                errorStatusMessage("Program "
                        + (theProgram == null ? "" : theProgram.getName())
                        + " not found.");
            }
        } //while(true)
    } //run()

    // EventListener Methods
    /**
     * Respond to button events.
     * 
     * @param e The action to perform.
     */
    public void actionPerformed(ActionEvent e) {
        //Terminate an internal thread's sleep
        if (state == STATE_TROTTING) {
            // This interrupts the trot nap so the queued command is handled promptly.
            sleeper.awake();
        }
        else if (state == STATE_IO_WAIT) {
            // This releases the input wait so the machine thread can get back to the queue.
            ioSystem.unblock();
        }

        //Now handle the action button
        String actionString = e.getActionCommand();

        // Unrecognised commands are ignored. enqueue silently drops a command when the queue is
        // full.
        if (actionString.equals("Load")) {
            enqueue(ACTION_LOAD);
        }
        else if (actionString.equals("Reset")) {
            enqueue(ACTION_RESET);
        }
        else if (actionString.equals("Run")) {
            enqueue(ACTION_RUN);
        }
        else if (actionString.equals("Step")) {
            enqueue(ACTION_STEP);
        }
        else if (actionString.equals("Stop")) {
            enqueue(ACTION_STOP);
        }
        else if (actionString.equals("Trot")) {
            enqueue(ACTION_TROT);
        }
    } //actionPerformed(ActionEvent)

    /**
     * Called by the console IO, with this as a listener, when the machine
     * waits for input. Records the current state and enters the IO wait state.
     */
    public void ioWait() {
        // run restores previousState at the top of its loop once the machine thread resumes.
        previousState = state;
        state = MachineControl.STATE_IO_WAIT;
        normalStatusMessage();
    } // ioWait()

    /**
     * This method presents a file dialog to the user and stores the returned
     * file name.
     */
    private void queryForProgram() {
        // Query the file system cursor for a program file.
        ProgramFileChooser chooser = new ProgramFileChooser(currentDirectory,
                console);

        // Swing dialogs must be shown on the event dispatch thread. invokeAndWait blocks this
        // thread until the dialog closes.
        try {
            //This creates the modal dialog in the event dispatch thread
            EventQueue.invokeAndWait(chooser);
        }
        catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        catch (InterruptedException e) {
            e.printStackTrace();
        }

        // This is null when the dialog was cancelled.
        theProgram = chooser.getCurrentFile();

        //Update the console with the file information and remember the program's directory
        if (theProgram != null) {
            console.setProgram(theProgram);
            currentDirectory = theProgram.getParentFile();
        }
    } //queryForProgram()

    /**
     * State-dependent reset of machine and memory.
     */
    private int doReset() throws FileNotFoundException, MachineException,
            AssemblerException {
        // A null program yields NO_FILES.
        switch (assemblyManager.getAction(theProgram)) {
        case AssemblyManager.NO_FILES:
            machine.clear();
            // The cleared machine holds no program, so the next choice is taken as a new one.
            assemblyManager = new AssemblyManager();
            // run's handler turns this into the "not found" status message.
            throw new FileNotFoundException();
        case AssemblyManager.ASSEMBLE:
            // State and message are set before assembling so the console shows "assembling" while
            // it runs.
            state = STATE_ASSEMBLING;
            normalStatusMessage();
            Assembler.assemble(assemblyManager);
            machine.load(assemblyManager.getObjectFile());
            break;
        case AssemblyManager.RELOAD:
            machine.load(assemblyManager.getObjectFile());
            break;
        case AssemblyManager.RESET:
            machine.reset();
            break;
        } //End switch
        // The caller assigns this value. Exceptions skip it and leave the state to run's handlers.
        return STATE_READY;
    } // doReset()
} // class MachineControl
