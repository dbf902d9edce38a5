/*
 * Tests how AssemblyManager picks an action for a chosen file by comparing the modification times
 * of a program's .a41 source and .m41 object files, and how it keeps that pair between calls.
 */
package runtime;

import static org.junit.Assert.assertEquals;

import java.io.File;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class AssemblyManagerTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    /**
     * Setting the time in whole seconds lets the tests order source and object ages without
     * waiting.
     */
    private File file(String name, long seconds) throws Exception {
        File f = new File(tmp.getRoot(), name);
        f.createNewFile();
        f.setLastModified(seconds * 1000);
        return f;
    }

    @Test
    public void getActionAnswers() throws Exception {
        AssemblyManager am = new AssemblyManager();
        assertEquals(AssemblyManager.NO_FILES, am.getAction(null));
        assertEquals(AssemblyManager.NO_FILES, am.getAction(new File(tmp.getRoot(), "none.a41")));

        File src = file("p.a41", 1000);
        assertEquals(AssemblyManager.ASSEMBLE, am.getAction(src));
        File obj = file("p.m41", 2000);
        // Once updateFileTimes records both times, an unchanged pair asks only for RESET. A newer
        // object file then asks for RELOAD, and a newer source asks for ASSEMBLE.
        am.updateFileTimes();
        assertEquals(AssemblyManager.RESET, am.getAction(src));
        // A null choice keeps the pair.
        assertEquals(AssemblyManager.NO_FILES, am.getAction(null));
        // Choosing the pair's object file answers the same as choosing its source.
        assertEquals(AssemblyManager.RESET, am.getAction(obj));

        obj.setLastModified(3000 * 1000);
        assertEquals(AssemblyManager.RELOAD, am.getAction(src));
        src.setLastModified(4000 * 1000);
        assertEquals(AssemblyManager.ASSEMBLE, am.getAction(obj));

        // A new pair with an up-to-date object file, or with no source, is reloaded.
        file("q.a41", 1000);
        assertEquals(AssemblyManager.RELOAD, am.getAction(file("q.m41", 2000)));
        // r.m41 has no source beside it, yet the manager still derives the r.a41 and r.i41 names
        // from it.
        assertEquals(AssemblyManager.RELOAD, am.getAction(file("r.m41", 2000)));
        assertEquals("r.a41", am.getSourceFile().getName());
        assertEquals("r.i41", am.getIntermediateFile().getName());
    }
}
