/*
 * Runs the NorleVan command-line tool in-process and checks its help text, its error codes and its
 * use of standard error. The static run helper is also used by the other test classes to call
 * commands and capture what they print.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import norlevan.NorleVan;
import org.junit.jupiter.api.Test;

class CommandLineTest
{
    /** Runs the tool and returns what it printed on standard output; the exit code goes in code[0]. */
    static String run(int[] code, String... args)
    {
        // Standard output is swapped for a buffer and restored in finally, even when run throws,
        // so output from later tests is not lost.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer, true));
        try {
            // The exit code goes in the array because the method's return value is the printed
            // text.
            code[0] = new NorleVan().run(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString();
    }

    @Test
    void generalHelpListsTheCommands()
    {
        int[] code = new int[1];
        // With no arguments, the tool prints general help and exits with 0.
        String help = run(code);
        assertEquals(0, code[0]);
        for (String command : new String[] {"wmf2xmto", "rap2xmto", "xmto2xmta", "avgen", "mp42xml", "xml2bifs"}) {
            assertTrue(help.contains(command), command);
        }
    }

    @Test
    void commandHelpPrintsTheBundleUsage()
    {
        int[] code = new int[1];
        String usage = run(code, "wmf2xmto", "-help");
        assertEquals(0, code[0]);
        assertTrue(usage.contains("-noCenter") && usage.contains("(default 100%)"), usage);
    }

    @Test
    void unknownCommandOrMissingInputIsAnError()
    {
        int[] code = new int[1];
        run(code, "nosuchcommand");
        assertEquals(NorleVan.ERROR, code[0]);
        // Options but no input file.
        run(code, "wmf2xmto", "-r", "50%");
        assertEquals(NorleVan.ERROR, code[0]);
    }

    @Test
    void rap2xmtoReportsItsMissingConverter()
    {
        int[] code = new int[1];
        run(code, "rap2xmto", "-i", "in", "-j", "out");
        assertEquals(NorleVan.ERROR, code[0]);
    }

    @Test
    void theMessageLevelHidesAnIgnoredOption()
    {
        PrintStream err = System.err;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setErr(new PrintStream(buffer, true));
        try {
            run(new int[1], "xml2bifs", "-l", "4", "none.xml", "none.bifs", "-zzz");
        } finally {
            System.setErr(err);
        }
        // At level 4, nothing at all reaches standard error: neither the unknown -zzz nor anything
        // about the missing none.xml.
        assertEquals("", buffer.toString());
    }
}
