package runtime;

/**
 * This class parses the options the user selects when using the main method.
 */
public class OptionsParser {
    public static final int MODE_INVALID = -1;

    public static final int MODE_ASSEMBLER = 0;

    public static final int MODE_SIMULATOR = 1;

    public static final int MODE_VISUAL = 2;

    //Defaults and low and high bounds on options
    protected static final int MEM_DEFAULT = 512;

    protected static final int MEM_LOW = 64;

    /**
     * 0x10000 is 65536.
     */
    protected static final int MEM_HIGH = 0x10000;

    protected static final int TROT_DEFAULT = 120;

    protected static final int TROT_LOW = 6;

    protected static final int TROT_HIGH = 60000;

    //Instance Variables
    //The machine program file;
    protected String programName;

    //The machine memory size.
    protected int memorySize;

    //The trot speed
    protected int trotSpeed;

    //The invoked mode
    protected int mode;

    // Constructors
    /**
     * Sets the main method options.
     * 
     * @param options The options from the command lines.
     */
    public OptionsParser(String[] options) {
        //Has the option been seen?
        boolean hasA = false; //-a
        boolean hasM = false; //-m
        boolean hasR = false; //-r
        boolean hasT = false; //-t

        //Defaults
        memorySize = MEM_DEFAULT;
        trotSpeed = TROT_DEFAULT;
        mode = MODE_VISUAL; //DEFAULT: if no options

        //Parse the options
        int j = 0; //Index
        // Parsing stops at the first invalid option.
        while (j < options.length && mode != MODE_INVALID) {
            String option = options[j++];
            // Size check
            if (option.length() < 2 || option.charAt(0) != '-') {
                mode = MODE_INVALID;
                continue;
            }
            // Process the directive
            {
                char directive = option.charAt(1);
                // The value may be attached, as in "-m1024", or given as the next token, as in "-m
                // 1024".
                String argument = option.substring(2); //May be an empty string
                // Assure that there is an argument value. If it is not
                // attached to the directive, the next argument is taken.
                if (argument.length() == 0 && j < options.length) {
                    // The next token is taken as the value even if it starts with '-', so "-a -m"
                    // names the program "-m".
                    argument = options[j++];
                }
                // An option with no value, whether attached or following, is invalid.
                if (argument.length() == 0) {
                    mode = MODE_INVALID;
                    continue;
                }

                // Process the arguments.
                switch (directive) {
                //Assemble a program
                case 'a':
                    // Repeating any option makes the whole invocation invalid.
                    if (hasA) {
                        mode = MODE_INVALID;
                        continue;
                    }
                    hasA = true;
                    programName = argument;
                    break;
                //Memory size
                case 'm':
                    if (hasM) {
                        mode = MODE_INVALID;
                        continue;
                    }
                    hasM = true;
                    // convertToInt returns -1 for non-numbers, which then fails the check below.
                    memorySize = convertToInt(argument);
                    if (memorySize < 0 || !inBounds(memorySize, MEM_LOW, MEM_HIGH)) {
                        mode = MODE_INVALID;
                        continue;
                    }
                    break;
                //Simulate a program
                case 'r':
                    if (hasR) {
                        mode = MODE_INVALID;
                        continue;
                    }
                    hasR = true;
                    programName = argument;
                    break;
                //Trot speed
                case 't':
                    if (hasT) {
                        mode = MODE_INVALID;
                        continue;
                    }
                    hasT = true;
                    // The range 6..60000 keeps the 60000 / trotSpeed nap between 10000 ms and 1
                    // ms, and never divides by 0.
                    trotSpeed = convertToInt(argument);
                    if (trotSpeed < 0 || !inBounds(trotSpeed, TROT_LOW, TROT_HIGH)) {
                        mode = MODE_INVALID;
                        continue;
                    }
                    break;
                //Bad directive
                default:
                    mode = MODE_INVALID;
                    continue;
                }
            }
        }

        //Check for good option sets.
        if (mode != MODE_INVALID) {
            // The allowed sets are: -a alone; -r with an optional -m; or neither -a nor -r, with
            // optional -m and -t. No options at all gives visual mode.
            if (hasA && !hasM && !hasR && !hasT)
                mode = MODE_ASSEMBLER;
            else if (hasR && !hasA && !hasT)
                mode = MODE_SIMULATOR;
            else if (!hasA && !hasR)
                mode = MODE_VISUAL;
            else
                mode = MODE_INVALID;
        }
    }

    // Accessors
    /**
     * Gets the file name of the program to run
     * 
     * @return The program file.
     */
    public String getProgramName() {
        return programName;
    }

    /**
     * Gives the size of memory desired.
     * 
     * @return The memory size.
     */
    public int getMemorySize() {
        return memorySize;
    }

    /**
     * Gives the trot speed of the machine.
     * 
     * @return The trot speed.
     */
    public int getTrotSpeed() {
        return trotSpeed;
    }

    /**
     * Gives the mode of the program, assembler, simulator, or GUI simulator.
     * 
     * @return The mode.
     */
    public int getMode() {
        return mode;
    }

    // Print messages
    /**
     * Prints the usage message.
     */
    public static void usageMessage() {
        informationMessage();
        System.out.println("Usage: java -classpath CP -jar JR");
        System.out.println("    -a programName)                |");
        System.out.println("    [-m memorySize] -r programName |");
        System.out.println("    [-m memorySize] [-t trotSpeed]");
    } //usageMessage

    /**
     * Prints the information message.
     */
    public static void informationMessage() {
        System.out.println("CS41B, Version 41B.1");
        System.out
                .println("Copyright 2009, Jordan Q. Sample. All rights reserved.");
    } //informationMessage()

    // Helper methods
    /**
     * Checks whether a number is within bounds.
     * 
     * @param v Value to check.
     * @param low Low value bound.
     * @param high High value bound.
     * @return True if inclusively between.
     */
    protected static boolean inBounds(int v, int low, int high) {
        return low <= v && v <= high;
    } //inBounds(int, int, int)

    /**
     * Converts a string to an integer.
     * 
     * @param s The string.
     * 
     * @return The integer value, or -1 if the string is not a number.
     */
    protected static int convertToInt(String s) {
        try {
            return Integer.parseInt(s);
        }
        catch (NumberFormatException e) {
            return -1;
        }
    } //convertToInt(String)
} //class OptionsParser
