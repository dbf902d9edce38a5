package runtime;

import assembler.Assembler;
import assembler.AssemblerException;

import common.IO;

import hardware.Machine;
import hardware.MachineException;
import hardware.Memory;
import hardware.Registers;
import hardware.TerminalIO;

import java.io.File;
import java.io.FileNotFoundException;

import javax.swing.UIManager;

import visual.MainPanel;

/**
 * This class allows command-line and visual access to an assembler, a
 * simulation machine, and a visual simulation machine.
 */
public class Main {
    /**
     * Call the assembler as a console program with the given source file.
     * 
     * @param program File containing source assembly language program
     */
    protected static void doAssembly(File program) {
        // A bare name gets the source suffix. A ".m41" name is taken as the object file, and its
        // source name is derived from it.
        AssemblyManager am = new AssemblyManager(program);
        try {
            Assembler.assemble(am);
        }
        catch (FileNotFoundException e) {
            System.out.println("Error: file not found.");
            System.out.println(e.getMessage());
        }
        catch (AssemblerException e) {
            System.out.println("Error: " + e.getMessage());
        }
    } // doAssembly(File)

    /**
     * Call the simulator as a console program with the given machine file and
     * memory size.
     * 
     * @param program The machine program
     * @param memSize The memory size
     */
    protected static void doSimulator(File program, int memSize) {
        IO io = new TerminalIO();

        Memory mem = new Memory(memSize, io);
        Registers reg = new Registers();
        Machine mach = new Machine(mem, reg, /* respectPause */false);

        try {
            mach.load(program);
            // Only a MachineException leaves this loop, and that includes a normal halt.
            while (true) {
                mach.step();
            }
        }
        catch (MachineException me) {
            // Only STATE_ERROR prints a message; any other state, such as a halt, ends quietly.
            int state = me.getNewState();
            if (state == MachineControl.STATE_ERROR) {
                mem.message("Error: " + me.getMessage());
            }
        }
        catch (FileNotFoundException fe) {
            mem.message("Error: File " + program.getName() + " not found.");
        }
    } //doSimulator(File, int)

    /**
     * Call the visual version of the simulator with the given memory size and
     * trot speed.
     * 
     * @param memSize The memory size
     * @param trotSpeed The trot speed
     */
    protected static void doVisual(int memSize, int trotSpeed) {
        // Use the macintosh menu bar
        System.setProperty("apple.laf.useScreenMenuBar", "true");
        System.setProperty("com.apple.mrj.application.apple.menu.about.name",
                "CS41B Machine");
        UIManager.put("swing.boldMetal", Boolean.FALSE);

        // The properties above must be set before this first Swing component is created to take
        // effect.
        MainPanel ap = new MainPanel("CS41B", memSize, trotSpeed);
        ap.init();
        ap.start();
    } // doVisual(int, int)

    /**
     * @param args Invocation options.
     */
    public static void main(String[] args) {
        //Get the command line options
        OptionsParser options = new OptionsParser(args);

        //Respond to the invocation
        switch (options.getMode()) {
        case OptionsParser.MODE_INVALID:
            OptionsParser.usageMessage();
            break;
        case OptionsParser.MODE_ASSEMBLER:
            // The parser guarantees programName is set in this mode, because it requires -a.
            doAssembly(new File(options.getProgramName()));
            break;
        case OptionsParser.MODE_SIMULATOR:
            doSimulator(new File(options.getProgramName()), options
                    .getMemorySize());
            break;
        case OptionsParser.MODE_VISUAL:
            doVisual(options.getMemorySize(), options.getTrotSpeed());
            break;
        } //End switch
    } //main(String[])
} // class Main
