/*
 * Runs WizardHost.main with -silent on an altmemphy variation file in a temporary folder. It
 * captures standard output and checks both the printed messages and the file written back.
 */
package com.torrazo.megawizard2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WizardHostTest {

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static String runSilent(File variation) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // Replaces System.out for the call only; the finally restores it, so a failure cannot
        // leave later tests printing into this buffer.
        System.setOut(new PrintStream(out, true, "UTF-8"));
        try {
            WizardHost.main(new String[]{"-silent", "altmemphy", variation.getPath()});
        } finally {
            System.setOut(stdout);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    private File variation(String text) throws Exception {
        File file = folder.newFile("phy.properties");
        // Written as ISO 8859-1, the encoding that Properties.load of a stream reads.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    private static String read(File file) throws Exception {
        return new String(Files.readAllBytes(file.toPath()), StandardCharsets.ISO_8859_1);
    }

    @Test
    public void silentPrintsTheMessagesAndTheLastLine() throws Exception {
        String output = runSilent(variation("mem_if_coladdr_width=13\nmem_if_rowaddr_width=13\n"));

        // The error is the first printed line and the pass or fail verdict is the last.
        assertTrue(output, output.startsWith("Error: For DDR SDRAM and DDR2 SDRAM, column address width"));
        assertTrue(output, output.endsWith("Validation failed" + System.lineSeparator()));
    }

    @Test
    public void theVariationIsWrittenBackAndReadAgain() throws Exception {
        File file = variation("family=Stratix IV\nspeed_grade=2\nmem_if_memtype=DDR3 SDRAM\nmem_if_clk_mhz=400.0\n"
                + "chip_or_dimm=Registered DIMM\nmem_if_cs_width=4\nmem_if_cs_per_dimm=2\nmem_if_cs_per_rank=2\n"
                + "vendor=A \\u00e9=\\\\ #1\n");
        String first = runSilent(file);
        String written = read(file);

        // The slot count derived from 4 chip selects at 2 per DIMM is written into the file.
        assertTrue(written, written.contains("\nnum_slots_or_devices=2\n"));
        // Names are sorted with upper case first, and no header comment comes before them.
        assertTrue(written, written.startsWith("WIDTH_RATIO=4\nac_clk_select=dedicated\n"));
        // A second run on the rewritten file must print the same output and write the same bytes.
        assertEquals(first, runSilent(file));
        assertEquals(written, read(file));
    }
}
