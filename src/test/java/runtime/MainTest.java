/*
 * Runs Main.main as a terminal user would, with System.in fed from a string and System.out
 * captured, to test assembling (-a), running (-m, -r) and the usage message. SUM and PAUSE are
 * source texts, and source writes them to .a41 files; the assembler and window tests use them too.
 */
package runtime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The terminal jobs, through Main as a user starts them.
 */
public class MainTest {
    /** The README's example: reads values until 0, then prints their sum. */
    public static final String SUM = "; Read values until 0, then print their sum.\n"
            + "loop\tloa r1 r0\t; read a value from the terminal (address 0)\n"
            + "\tbeq r1 r0 done\t; 0 ends the input\n"
            + "\tadd r2 r2 r1\t; r2 holds the sum\n"
            + "\tbrs loop\n"
            + "done\tsto r0 r2\t; print the sum\n"
            + "\thlt\n"
            + "\tend\n";

    /** Prints 7 after a pause. */
    public static final String PAUSE = "\tlcl r1 7\n\tpau\n\tsto r0 r1\n\thlt\n\tend\n";

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /** Runs Main with the given standard input and returns what it printed. */
    static String main(String input, String... args) {
        // The global streams are saved so that the finally block restores them even when Main
        // throws; otherwise later output would keep going into this buffer.
        InputStream oldIn = System.in;
        PrintStream oldOut = System.out;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            System.setIn(new ByteArrayInputStream(input.getBytes()));
            // Autoflush makes sure everything printed is in the buffer before it is turned into a
            // string.
            System.setOut(new PrintStream(out, true));
            Main.main(args);
        }
        finally {
            System.setIn(oldIn);
            System.setOut(oldOut);
        }
        return out.toString();
    }

    /** Writes the source text to name.a41 in the folder. */
    public static File source(File dir, String name, String text) throws Exception {
        File f = new File(dir, name + ".a41");
        Files.write(f.toPath(), text.getBytes());
        return f;
    }

    private File source(String name, String text) throws Exception {
        return source(tmp.getRoot(), name, text);
    }

    @Test
    public void assembleWritesTheObjectFile() throws Exception {
        File src = source("sum", SUM);
        // base drops the four-character ".a41"; -a takes the name without extension and prints
        // nothing on success.
        String base = src.getPath().substring(0, src.getPath().length() - 4);
        assertEquals("", main("", "-a", base));
        // loop is at 2, so the start address is 0002. beq at 4 targets done at 0x0a, storing 0x0a
        // - 6 = 4 (4404); brs at 8 goes back to 2, storing 2 - 10 = -8 (40f8).
        assertEquals(Arrays.asList("0002", "9400", "4404", "ca40", "40f8", "8200", "1000"),
                Files.readAllLines(new File(base + ".m41").toPath()));
        assertFalse(new File(base + ".i41").exists());
    }

    @Test
    public void assembleReportsTheFaultyLine() throws Exception {
        File src = source("bad", "\tnop\n\tbogus r1\n\tend\n");
        assertEquals("Error: Illegal opcode in file: bogus at line 2.\n", main("", "-a", src.getPath()));
    }

    @Test
    public void runReadsValuesAndPrintsTheSum() throws Exception {
        File src = source("sum", SUM);
        main("", "-a", src.getPath());
        // Each read prints a prompt without a newline and takes one input line. The four values 5,
        // 7, -2 and 0 give four prompts, and the sum 5 + 7 - 2 = 10 follows the "says" prompt.
        String out = main("5\n7\n-2\n0\n", "-m", "128", "-r", src.getPath().replace(".a41", ".m41"));
        assertEquals("CS41 wants a value > CS41 wants a value > CS41 wants a value > "
                + "CS41 wants a value > CS41B says > 10\n", out);
    }

    @Test
    public void runGoesPastPauseAndReportsErrors() throws Exception {
        File src = source("pause", PAUSE);
        main("", "-a", src.getPath());
        // In the terminal, pau does not stop the run, so only the 7 is printed.
        assertEquals("CS41B says > 7\n", main("", "-r", src.getPath().replace(".a41", ".m41")));

        File sum = source("sum", SUM);
        main("", "-a", sum.getPath());
        // x is not a number, so the run ends with an input error after the first prompt.
        assertTrue(main("x\n", "-r", sum.getPath().replace(".a41", ".m41"))
                .endsWith("Error: Input error: not a number.\n"));
        assertEquals("Error: File missing.m41 not found.\n", main("", "-r", "missing.m41"));
    }

    @Test
    public void badCommandLinePrintsUsage() {
        // -t is refused together with -a (see OptionsParserTest), so Main prints the version line
        // and the usage.
        String out = main("", "-a", "prog", "-t", "100");
        assertTrue(out.startsWith("CS41B, Version 41B.1\n"));
        assertTrue(out.contains("Usage: "));
        assertTrue(out.contains("[-m memorySize] -r programName |"));
    }
}
