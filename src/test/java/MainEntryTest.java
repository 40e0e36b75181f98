/*
 * Tests the command-line tool end to end by calling MainEntry.main with each operation and
 * comparing what it prints, and also calls its two static helpers directly. Before every test, the
 * ADB_DEVICE folder is rebuilt from scratch with one installed package whose activity is recorded
 * in front. run swaps System.out for a buffer and always restores it, even when main throws.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;

import org.junit.Before;
import org.junit.Test;

// Runs each job through MainEntry.main against the adb stand-in in stubs/, which the test run puts
// first on the PATH, and the device folder that ADB_DEVICE names.
public class MainEntryTest {
    private static final String TIP = "请指定操作：1. kill[k]  2. clear[c]  3. uninstall[u]  4. name[n]\n";
    private static final String PACKAGE = "com.example.app";

    /**
     * ADB_DEVICE must be set before the class is built, because front and data are derived from
     * this field in declaration order.
     */
    private final Path device = Paths.get(System.getenv("ADB_DEVICE"));
    private final Path front = device.resolve("front");
    private final Path data = device.resolve("packages").resolve(PACKAGE);

    // Lays out a device with one installed app, holding a data file, in front.
    @Before
    public void layOutDevice() throws IOException {
        // Clearing first keeps each test independent of files an earlier test deleted or left
        // behind.
        removeDevice();
        Files.createDirectories(data);
        Files.writeString(data.resolve("prefs.xml"), "data");
        Files.writeString(front, PACKAGE + "/.MainActivity\n");
    }

    private void removeDevice() throws IOException {
        if (Files.exists(device)) {
            // Reverse order puts children before their parent folders, so each folder is already
            // empty when File.delete reaches it; failed deletes are ignored.
            Files.walk(device).sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }

    // Runs main and returns what it printed.
    private static String run(String... args) {
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        // Autoflush and UTF-8 on both the writer and toString keep the Chinese messages intact for
        // exact comparison.
        System.setOut(new PrintStream(buffer, true, StandardCharsets.UTF_8));
        try {
            MainEntry.main(args);
        } finally {
            System.setOut(out);
        }
        return buffer.toString(StandardCharsets.UTF_8);
    }

    @Test
    public void noArgumentPrintsTip() {
        assertEquals(TIP, run());
    }

    @Test
    public void namePrintsPackageInFront() {
        assertEquals("topapp包名为 " + PACKAGE + "\n", run("name"));
    }

    @Test
    public void killStopsAppInFront() throws IOException {
        assertTrue(run("k").endsWith("k 运行结果为 完成\n"));
        assertFalse(Files.exists(front));
        removeDevice();
        // With the device folder gone, main is expected to print adb's error line followed by one
        // extra line break.
        assertEquals("error: no devices/emulators found\n\n", run("k"));
    }

    @Test
    public void clearDeletesData() {
        assertTrue(run("clear").endsWith("clear " + PACKAGE + " 成功\n"));
        // clear keeps the package folder but empties it, whereas uninstall removes the folder
        // itself.
        assertEquals(0, data.toFile().list().length);
    }

    @Test
    public void uninstallRemovesApp() {
        assertTrue(run("uninstall").endsWith("uninstall " + PACKAGE + " 成功\n"));
        assertFalse(Files.exists(data));
        assertFalse(Files.exists(front));
    }

    @Test
    public void unknownOperationPrintsNotSupportedAndTip() {
        assertTrue(run("x").endsWith("该操作（x）不支持！\n" + TIP));
    }

    @Test
    public void adbBesideJarIsPreferred() throws IOException {
        // target/classes is what getJarDir returns when the classes are not packed in a jar, so
        // this script sits beside them and must be chosen over the adb on the PATH.
        File adb = new File("target/classes/adb");
        Files.writeString(adb.toPath(), "#!/bin/sh\necho '  mResumedActivity: ActivityRecord{1 u0 beside.jar/.A t1}'\n");
        adb.setExecutable(true);
        try {
            assertEquals("topapp包名为 beside.jar\n", run("n"));
        } finally {
            // Deleted in finally so later tests fall back to the PATH adb.
            adb.delete();
        }
    }

    @Test
    public void focusedPackageName() {
        // The focused line wins even though the resumed line comes first; the next assertion shows
        // a resumed line alone is also accepted.
        assertEquals("a.focused", MainEntry.getFocusedPackageName("  mResumedActivity: ActivityRecord{2 u0 a.resumed/.A t2}\n"
                + "  mFocusedActivity: ActivityRecord{1 u0 a.focused/.A t1}\n"));
        assertEquals("a.resumed", MainEntry.getFocusedPackageName("  ResumedActivity: ActivityRecord{2 u0 a.resumed/.A t2}\n"));
        // No match and null input both yield an empty string, not null.
        assertEquals("", MainEntry.getFocusedPackageName("Display #0\n"));
        assertEquals("", MainEntry.getFocusedPackageName(null));
    }

    @Test
    public void shellExecuteResult() {
        // A command that prints nothing gives null, while an unknown command gives an empty
        // string.
        assertNull(MainEntry.getShellExecuteResult("true"));
        assertEquals("", MainEntry.getShellExecuteResult("no-such-command-here"));
        // printf emits no final newline, yet the result ends with one, so every line read gets a
        // line break appended.
        assertEquals("a\nb\n", MainEntry.getShellExecuteResult("printf a\\nb"));
    }
}
