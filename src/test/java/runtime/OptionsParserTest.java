/*
 * Tests which argument sets OptionsParser accepts, and the mode, memory size, trot speed and
 * program name it reports; every refused set gives MODE_INVALID.
 */
package runtime;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class OptionsParserTest {
    private static OptionsParser parse(String... args) {
        return new OptionsParser(args);
    }

    @Test
    public void acceptedSets() {
        // With no arguments the window mode starts with memory 512 and trot speed 120.
        OptionsParser none = parse();
        assertEquals(OptionsParser.MODE_VISUAL, none.getMode());
        assertEquals(512, none.getMemorySize());
        assertEquals(120, none.getTrotSpeed());

        OptionsParser a = parse("-a", "prog");
        assertEquals(OptionsParser.MODE_ASSEMBLER, a.getMode());
        assertEquals("prog", a.getProgramName());

        OptionsParser r = parse("-m", "1024", "-r", "p.m41");
        assertEquals(OptionsParser.MODE_SIMULATOR, r.getMode());
        assertEquals(1024, r.getMemorySize());
        assertEquals("p.m41", r.getProgramName());

        // Values may be attached, and the bounds are inclusive.
        OptionsParser v = parse("-m64", "-t60000");
        assertEquals(OptionsParser.MODE_VISUAL, v.getMode());
        assertEquals(64, v.getMemorySize());
        assertEquals(60000, v.getTrotSpeed());
        // 6 and 65536 are accepted while 5, 63, 65537 and 60001 are refused below, so memory runs
        // from 64 to 65536 and trot speed from 6 to 60000.
        assertEquals(OptionsParser.MODE_VISUAL, parse("-t", "6", "-m", "65536").getMode());
    }

    @Test
    public void refusedSets() {
        // -m is refused with -a, -t with -r, and -a with a second -a or with -r. A bare name, a
        // flag without its value, an unknown flag, a non-numeric value and a lone dash are refused
        // too.
        String[][] refused = {
            { "-a", "p", "-m", "100" }, { "-r", "p", "-t", "10" }, { "-a", "p", "-r", "q" },
            { "-a", "p", "-a", "q" }, { "-m", "63" }, { "-m", "65537" }, { "-t", "5" },
            { "-t", "60001" }, { "-m", "lots" }, { "-q", "1" }, { "prog" }, { "-a" }, { "-" },
        };
        for (String[] args : refused) {
            assertEquals(String.join(" ", args), OptionsParser.MODE_INVALID, parse(args).getMode());
        }
    }
}
