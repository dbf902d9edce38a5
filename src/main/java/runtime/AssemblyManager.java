package runtime;

import java.io.File;

/**
 * This class manages the assembly and loading of modules.
 *  
 */
public class AssemblyManager {
    // Values returned by getAction().
    /** No files are loaded. */
    public static final int NO_FILES = 0;

    /** The object file is loaded and current. */
    public static final int RESET = 1;

    /** The object file needs to be (re)loaded. */
    public static final int RELOAD = 2;

    /** The source needs to be (re)assembled. */
    public static final int ASSEMBLE = 3;

    /** The source code file has this suffix. */
    protected static final String ASSEMBLER_SUFFIX = ".a41";

    /** The object file has this suffix. */
    protected static final String MACHINE_SUFFIX = ".m41";

    /** The intermediate file has this suffix. */
    protected static final String INTERMEDIATE_SUFFIX = ".i41";

    /** The current source module file. */
    protected File currentSourceFile;

    /** The current object module file. */
    protected File currentObjectFile;

    /** The last modification time of the source file. */
    protected long sourcetime;

    /** The last modification time of the object file. */
    protected long objecttime;

    /**
     * Initializes an AssemblyManager for no files.
     */
    public AssemblyManager() {
        // Starting with an empty pair means the first getAction call never matches an old file, so
        // it always takes the new-file branch.
        currentSourceFile = null;
        currentObjectFile = null;
        sourcetime = 0;
        objecttime = 0;
    } // AssemblyManager()

    /**
     * Initializes an AssemblyManager for the source/object file pair specified
     * by the given file. The source file is assumed to have the ASM41B file
     * suffix; the object file, the M41B suffix. The program assumes that the
     * file name (but neither the file extension nor the file pair) has existing
     * source and object files until it actually looks for them.
     * 
     * @param file The file to manage.
     */
    public AssemblyManager(File file) {
        // Based on extension, created source/object files.
        if (isSource(file)) {
            currentSourceFile = file;
            currentObjectFile = otherFile(file, MACHINE_SUFFIX);
        }
        else if (isObject(file)) {
            currentSourceFile = otherFile(file, ASSEMBLER_SUFFIX);
            currentObjectFile = file;
        }
        else {
            // A name with neither suffix gets the source suffix appended: "prog" becomes
            // "prog.a41", and its object file becomes "prog.m41".
            currentSourceFile = new File(file.getPath() + ASSEMBLER_SUFFIX);
            currentObjectFile = otherFile(currentSourceFile, MACHINE_SUFFIX);
        }
        // A missing file records time 0.
        updateFileTimes();
    } // AssemblyManager(File)

    /**
     * Returns the last-modified time of the file.
     * 
     * @param file The file to examine.
     * 
     * @return The system time long, or 0 if the file does not exist.
     */
    protected static long fileTime(File file) {
        // Here 0 means the file is absent; getAction reports NO_FILES when both times are 0.
        return file != null && file.exists() ? file.lastModified() : 0;
    } //fileTime(File)

    /**
     * Checks whether the file has the assembler source suffix.
     * 
     * @param file The file to test.
     * 
     * @return True if the file name has the suffix; false, if not.
     */
    protected static boolean isSource(File file) {
        return file != null && file.getName().endsWith(ASSEMBLER_SUFFIX);
    } // isSource(File) 

    /**
     * Checks whether the file has the object suffix.
     * 
     * @param file The file to test.
     * 
     * @return True if the file name has the suffix; false, if not.
     */
    protected static boolean isObject(File file) {
        return file != null && file.getName().endsWith(MACHINE_SUFFIX);
    } // isObject(File) 

    /**
     * Returns the file name in the given path with the given suffix substituted
     * for the old.
     * 
     * @param file The original file.
     * @param newSuff The new suffix.
     * 
     * @return The new file name.
     */
    protected static File otherFile(File file, String newSuff) {
        String name = file.getPath();
        // This cuts as many trailing characters as the new suffix has, so it swaps suffixes
        // correctly only when the old and new suffixes are the same length. All three suffixes
        // here are four characters, so "prog.a41" with ".m41" gives "prog.m41".
        name = name.substring(0, name.length() - newSuff.length())
                + newSuff;
        return new File(name);
    } // otherFile(File, String)

    /**
     * Given a source or object file name, what action should the console take?
     * 
     * @param file The source or object file name.
     * 
     * @return One of NO_FILES, ASSEMBLE, RELOAD, or RESET, indicating the
     *         action to take.
     */
    public int getAction(File file) {
        // The previous pair and times are captured before they are overwritten, because the
        // comparisons below need them.
        long oldsourcetime = sourcetime;
        long oldobjecttime = objecttime;
        File oldSourceFile = currentSourceFile;
        File oldObjectFile = currentObjectFile;

        // This returns before touching the fields, so a null choice keeps the previous pair and
        // times.
        if (file == null)
            return NO_FILES;

        // Create new source and object files.
        if (isSource(file)) {
            currentSourceFile = file;
            currentObjectFile = otherFile(file, MACHINE_SUFFIX);
        }
        else {
            // Any file without the source suffix is treated as the object file, and its source
            // name is derived from it.
            currentSourceFile = otherFile(file, ASSEMBLER_SUFFIX);
            currentObjectFile = file;
        }
        updateFileTimes();

        // Determine the needed action from the file status.
        // No new files. Reset if nothing changed, reload if only the object
        // file changed.
        if (currentSourceFile.equals(oldSourceFile)
                || currentObjectFile.equals(oldObjectFile)) {
            // Both times are 0 when neither file exists on disk.
            if (sourcetime == 0 && objecttime == 0) {
                return NO_FILES;
            }
            else if (oldsourcetime >= sourcetime && objecttime >= sourcetime) {
                if (oldobjecttime < objecttime) {
                    return RELOAD;
                }
                return RESET;
            }
            else {
                return ASSEMBLE;
            }
        }
        // New files. Assemble if the object file is out of date, else reload.
        else {
            if (sourcetime == 0 && objecttime == 0) {
                return NO_FILES;
            }
            else if (sourcetime != 0 && objecttime < sourcetime) {
                return ASSEMBLE;
            }
            else {
                return RELOAD;
            }
        }
    } //getAction(File)

    /**
     * Updates the times of the source and object files with those of the
     * current system files.
     */
    public void updateFileTimes() {
        // This runs after each change of the pair, so the next getAction compares against these
        // disk times.
        sourcetime = fileTime(currentSourceFile);
        objecttime = fileTime(currentObjectFile);
    } // updateFileTimes()

    /**
     * Returns the name of the source file.
     * 
     * @return The source file.
     */
    public File getSourceFile() {
        return currentSourceFile;
    } //getSourceFile()

    /**
     * Returns the name of the object file.
     * 
     * @return The object file
     */
    public File getObjectFile() {
        return currentObjectFile;
    } //getObjectFile()

    /**
     * Returns the name of the intermediate file.
     * 
     * @return The Intermediate file.
     */
    public File getIntermediateFile() {
        // The intermediate name is derived on each call from the source name, so "prog.a41" gives
        // "prog.i41".
        return otherFile(currentSourceFile, INTERMEDIATE_SUFFIX);
    } //getIntermediateFile()
} // class AssemblyManager
