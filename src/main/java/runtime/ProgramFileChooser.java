package runtime;

import java.io.File;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.filechooser.FileFilter;

/**
 * This class provides a JFileChooser dialog the return of the file name is
 * delayed until the user has chosen a file.
 */
public class ProgramFileChooser extends JFileChooser implements Runnable {
    /**
     * JFileChooser is Serializable, and this pins the serialized form's version.
     */
    private static final long serialVersionUID = -2993255688747057966L;

    /**
     * This class filters for the file choices to filter just the machine
     * source/object file extensions.
     */
    public class ProgramFileFilter extends FileFilter {
        public boolean accept(File f) {
            // Directories are accepted so the user can navigate into them.
            return f.getName().endsWith(AssemblyManager.ASSEMBLER_SUFFIX)
                    || f.getName().endsWith(AssemblyManager.MACHINE_SUFFIX)
                    || f.isDirectory();
        } // accept(File)

        public String getDescription() {
            return "Only " + AssemblyManager.ASSEMBLER_SUFFIX + " and "
                    + AssemblyManager.MACHINE_SUFFIX + " extensions.";
        } // getDescription()
    } // class ProgramFileFilter 

    /** The parent component of the dialog. */
    private JPanel theParent;

    /** The selected file. */
    File currentFile;

    /**
     * Public Constructor
     */
    public ProgramFileChooser(File currentDirectory, JPanel parent) {
        super(currentDirectory);
        theParent = parent;
        setFileFilter(new ProgramFileFilter());
        setMultiSelectionEnabled(false);
    } // ProgramFileChooser()

    /**
     * Returns the chosen file.
     * 
     * @return The working file.
     */
    public File getCurrentFile() {
        return currentFile;
    } //getCurrentFile()

    /**
     * Opens the open dialog and records the selected file.
     */
    public void run() {
        // This is meant to run on the event dispatch thread through EventQueue.invokeAndWait. The
        // modal dialog returns only when it is closed.
        int returnVal = showOpenDialog(theParent);
        //Retrieve the new file.
        if (returnVal == JFileChooser.APPROVE_OPTION) {
            // On cancel or error, currentFile keeps its previous value, which is null for a new
            // chooser.
            currentFile = getSelectedFile();
        }
    } //run()
} // class ProgramFileChooser
