/*
 * Drives a ZunePlaylistShuffler and its GUI through JUnit. Each test sets user.home to a fresh
 * temporary folder, writes playlists there with write, runs a job under answering, and then checks
 * the window's list, its status label and the files on disk. answering runs a second thread that
 * closes every dialog the job opens and records the dialog titles. Cases that need a process exit
 * code or a file-size limit start this class's main in a child JVM through runMain, which reads
 * the exit code and the printed output. create must run before anything that reads
 * ZunePlaylistShuffler.window.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;
import java.util.stream.Stream;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.function.Executable;
import org.junit.jupiter.api.io.TempDir;

/**
 * Each job through a ZunePlaylistShuffler and a GUI built on it, joined as main() joins them, with
 * user.home in a temporary folder.
 */
@Timeout(value = 60, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class ZunePlaylistShufflerTest {

    // Titles of the dialogs answered by the last call of answering.
    static List<String> titles;

    /**
     * JUnit injects a new folder for each test and deletes it afterwards, so no playlist or backup
     * carries over between tests.
     */
    @TempDir
    Path home;
    // The two standard folders for any os.name but Windows Vista and 7.
    Path zune, music;
    ZunePlaylistShuffler shuffler;

    @BeforeEach
    void create() throws IOException {
        // This is set before the shuffler is built, because the tests expect it to find its
        // folders under home.
        System.setProperty("user.home", home.toString());
        zune = Files.createDirectories(home.resolve("My Documents/My Music/Zune/Playlists"));
        music = Files.createDirectories(home.resolve("My Documents/My Music/Playlists"));
        shuffler = new ZunePlaylistShuffler();
        // window is a static field that click, listed and the assertions all read, so each test
        // replaces it with a GUI built on this test's shuffler.
        ZunePlaylistShuffler.window = new GUI(shuffler);
    }

    @AfterEach
    void dispose() {
        // Disposing hides the window, so answering's isShowing check skips it in later tests.
        ZunePlaylistShuffler.window.dispose();
    }

    @Test
    void startListsBothStandardFoldersSortedWithAPairOnce() throws Throwable {
        write(zune.resolve("Road Trip.zpl"), 3);
        write(music.resolve("Road Trip.wpl"), 3);
        write(music.resolve("anthem.wpl"), 3);
        write(zune.resolve("Zebra.zpl"), 3);
        // No dialog is expected. The .zpl and .wpl pair called Road Trip appears once, and String
        // ordering puts uppercase before lowercase, so Zebra comes before anthem.
        assertEquals(List.of(), answering(null, shuffler::run));
        assertEquals(List.of("Road Trip", "Zebra", "anthem"), listed());
        assertEquals("Waiting...", ZunePlaylistShuffler.window.status.getText());
    }

    @Test
    void startAsksForAFolderWhenTheStandardOnesHoldNone() throws Throwable {
        Path other = Files.createDirectory(home.resolve("other"));
        write(other.resolve("mix.zpl"), 3);
        // The path is typed into the prompt titled Input and becomes the folder that is listed.
        assertEquals(List.of("Input"), answering(other.toString(), shuffler::run));
        assertEquals(List.of("mix"), listed());
    }

    @Test
    void startEndsWhenStillNoneIsFoundAndClosingTheWindowEndsIt() throws Exception {
        // An empty limit means no shuffle. The prompt is answered with the missing nowhere folder,
        // so main shows Folder Not Found and exits with code 1. Once mix.zpl exists, there is no
        // dialog, and closing the window gives exit code 0.
        assertEquals("1 [Input, Folder Not Found]", runMain(""));
        write(zune.resolve("mix.zpl"), 3);
        assertEquals("0 []", runMain(""));
    }

    @Test
    void zuneRunningIsWarnedOf() throws Throwable {
        // A copy of sleep named Zune.exe gives a running process under that name for 60 seconds.
        Path exe = Files.copy(Path.of("/bin/sleep"), home.resolve("Zune.exe"));
        exe.toFile().setExecutable(true);
        Process zuneRunning = new ProcessBuilder(exe.toString(), "60").start();
        try {
            assertEquals(List.of("Warning - Zune Running"), answering(null, shuffler::checkForZune));
        } finally {
            zuneRunning.destroy();
            // waitFor makes sure the process has ended before the second check, which expects no
            // warning.
            zuneRunning.waitFor();
        }
        assertEquals(List.of(), answering(null, shuffler::checkForZune));
    }

    @Test
    void addDirectoryListsTheTypedFolder() throws Throwable {
        Path other = Files.createDirectory(home.resolve("other"));
        for (String name : List.of("Road Trip.zpl", "Road Trip.wpl", "anthem.wpl"))
            write(other.resolve(name), 3);
        write(zune.resolve("mix.zpl"), 3);
        answering(null, shuffler::run);
        // The typed folder's entries are merged with the mix already listed. The pair is shown
        // once, and the list stays sorted.
        assertEquals(List.of("Input"), answering(other.toString(), () -> click("Add Directory...")));
        assertEquals(List.of("Road Trip", "anthem", "mix"), listed());
    }

    @Test
    void shuffleRewritesBothFilesOfAPairInANewOrder() throws Throwable {
        // With 20 songs the file has 27 lines: indices 0–3 are the header, 4–23 the media lines
        // and 24–26 the trailer. A shuffle of 20 lines comes out unchanged with odds of 1 in 20!,
        // so assertNotEquals is reliable.
        List<String> original = write(zune.resolve("Road Trip.zpl"), 20);
        write(music.resolve("Road Trip.wpl"), 20);
        answering(null, shuffler::run);
        // Index 0 is the only entry, Road Trip, and shuffling it must rewrite both files of the
        // pair.
        ZunePlaylistShuffler.window.fileList.setSelectedIndex(0);
        assertEquals(List.of(), answering(null, () -> click("Shuffle!!")));
        for (Path file : List.of(zune.resolve("Road Trip.zpl"), music.resolve("Road Trip.wpl"))) {
            List<String> lines = Files.readAllLines(file);
            assertEquals(original.subList(0, 4), lines.subList(0, 4));
            assertEquals(original.subList(24, 27), lines.subList(24, 27));
            assertNotEquals(original, lines);
            assertEquals(original.stream().sorted().toList(), lines.stream().sorted().toList());
        }
        assertNoBackup();
        assertEquals("Done!", ZunePlaylistShuffler.window.status.getText());
    }

    @Test
    void shuffleWithNothingSelectedAsksForASelection() throws Throwable {
        List<String> original = write(zune.resolve("mix.zpl"), 5);
        answering(null, shuffler::run);
        assertEquals(List.of(), answering(null, () -> click("Shuffle!!")));
        assertEquals("Please select a playlist.", ZunePlaylistShuffler.window.status.getText());
        assertEquals(original, Files.readAllLines(zune.resolve("mix.zpl")));
    }

    @Test
    void aFailedShuffleLeavesTheOriginal() throws Throwable {
        // With 0 songs the file has no media line. Sorting puts empty at index 0 and gone at index
        // 1.
        List<String> original = write(zune.resolve("empty.zpl"), 0);
        write(zune.resolve("gone.zpl"), 5);
        answering(null, shuffler::run);

        // No <media line: the backup is put back under its own name.
        ZunePlaylistShuffler.window.fileList.setSelectedIndex(0);
        assertEquals(List.of("Shuffle Error"), answering(null, () -> click("Shuffle!!")));
        assertEquals("Error in Shuffle", ZunePlaylistShuffler.window.status.getText());
        assertEquals(original, Files.readAllLines(zune.resolve("empty.zpl")));

        // A file deleted after listing cannot be opened, and nothing is written.
        Files.delete(zune.resolve("gone.zpl"));
        ZunePlaylistShuffler.window.fileList.setSelectedIndex(1);
        assertEquals(List.of(), answering(null, () -> click("Shuffle!!")));
        assertEquals("Error: Opening File", ZunePlaylistShuffler.window.status.getText());
        // The listing must hold only empty.zpl, with neither a backup nor a new file left behind.
        assertEquals(List.of(zune.resolve("empty.zpl")), Files.list(zune).toList());

        // A disk that fills while the shuffled file is written: the backup is put back.
        List<String> big = write(music.resolve("big.wpl"), 100);
        // The ulimit applies only to the child JVM. The list sorts big before empty, so index 0
        // shuffles big.wpl, and its 100 media lines run into the limit while the file is written.
        // The expected status line is followed by empty titles.
        assertEquals("0 Error writing file, old file recovered []", runMain("ulimit -f 4"));
        assertEquals(big, Files.readAllLines(music.resolve("big.wpl")));
        assertNoBackup();
    }

    @Test
    void aboutShowsTheAboutDialog() throws Throwable {
        assertEquals(List.of("About"), answering(null, () -> click("About")));
    }

    /** The start as a user runs it: main() in its own JVM, its dialogs answered, its window closed. */
    public static void main(String[] args) throws Throwable {
        // The hook prints the titles even when the JVM exits while the job is still running, as it
        // does in the exit code 1 case.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> System.out.print(titles)));
        // args[0] is typed into every prompt. args[1] is the limit, and a non-empty limit also
        // asks for a shuffle.
        answering(args[0], () -> {
            ZunePlaylistShuffler.main(args);
            if (!args[1].isEmpty()) {
                ZunePlaylistShuffler.window.fileList.setSelectedIndex(0);
                click("Shuffle!!");
                // The trailing space separates the status from the titles printed by the hook.
                System.out.print(ZunePlaylistShuffler.window.status.getText() + " ");
            }
            // Closing is sent as a WINDOW_CLOSING event, as when a user closes the window, and the
            // exit code comes from whatever the window does on that event.
            SwingUtilities.invokeAndWait(() -> ZunePlaylistShuffler.window.dispatchEvent(
                    new WindowEvent(ZunePlaylistShuffler.window, WindowEvent.WINDOW_CLOSING)));
        });
    }

    /**
     * Runs main with a folder that does not exist as the answer to any prompt, after the shell
     * command limit, and shuffles the first playlist if limit is not empty: "exit code [status] [titles]".
     */
    String runMain(String limit) throws Exception {
        // The script runs the limit line and then exec replaces the shell with java. The "sh"
        // argument fills $0, so "$@" holds the java command, and java inherits the limit.
        Process main = new ProcessBuilder("sh", "-c", limit + "\nexec \"$@\"", "sh",
                Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-Duser.home=" + home, "-cp", System.getProperty("java.class.path"),
                "ZunePlaylistShufflerTest", home.resolve("nowhere").toString(), limit)
                .redirectError(ProcessBuilder.Redirect.INHERIT).start();
        try {
            // The wait is bounded. destroyForcibly in finally kills a child that is still running,
            // so no JVM outlives the test.
            assertTrue(main.waitFor(30, TimeUnit.SECONDS), "main still running");
            // Standard output is read only after exit, so it holds everything the child printed,
            // the hook's output included.
            return main.exitValue() + " " + new String(main.getInputStream().readAllBytes());
        } finally {
            main.destroyForcibly();
        }
    }

    /**
     * Runs job while another thread answers every dialog it shows, typing input into a prompt;
     * returns the dialogs' titles.
     */
    static List<String> answering(String input, Executable job) throws Throwable {
        // titles is static so that main's shutdown hook can print the list of the latest call.
        List<String> seen = titles = new CopyOnWriteArrayList<>();
        // showing is only touched inside invokeAndWait on the event thread, so a plain HashSet is
        // enough.
        Set<Window> showing = new HashSet<>();
        Thread answerer = new Thread(() -> {
            try {
                while (!Thread.interrupted()) {
                    SwingUtilities.invokeAndWait(() -> {
                        for (Window window : Window.getWindows())
                            // Answered when seen showing a second time: a modal dialog hidden while
                            // show() is still starting to wait can leave its caller blocked.
                            if (window instanceof JDialog && window.isShowing() && !showing.add(window)) {
                                // This expects a dialog built by JOptionPane, whose content pane
                                // holds the option pane as its first component.
                                JOptionPane pane = (JOptionPane) ((JDialog) window).getContentPane().getComponent(0);
                                seen.add(((JDialog) window).getTitle());
                                // A null input types nothing. Setting the value to OK closes the
                                // dialog, and its caller gets OK.
                                pane.setInputValue(input);
                                pane.setValue(JOptionPane.OK_OPTION);
                            }
                    });
                    // Polling happens every 50 ms. An interrupt during the sleep throws, and the
                    // catch below ends the thread.
                    Thread.sleep(50);
                }
            } catch (Exception e) {
                // interrupted: the job has returned
            }
        });
        answerer.start();
        try {
            job.execute();
        } finally {
            // interrupt and join make the thread stop answering before seen is returned, so no
            // dialog from a later job is answered or recorded here.
            answerer.interrupt();
            answerer.join();
        }
        return seen;
    }

    /** Clicks the window's button or link with this text, on the event thread as a user's click. */
    static void click(String text) throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            // Only the top-level components of the content pane are searched. A JLabel gets a
            // single MOUSE_CLICKED event, as a link is clicked.
            for (Component c : ZunePlaylistShuffler.window.getContentPane().getComponents())
                if (c instanceof JButton && ((JButton) c).getText().equals(text))
                    ((JButton) c).doClick();
                else if (c instanceof JLabel && ((JLabel) c).getText().equals(text))
                    c.dispatchEvent(new MouseEvent(c, MouseEvent.MOUSE_CLICKED, 0, 0, 1, 1, 1, false));
        });
    }

    /** The names the window's list shows. */
    static List<Object> listed() {
        List<Object> names = new ArrayList<>();
        // The names are read straight from the list model, in display order, whatever is selected.
        for (int i = 0; i < ZunePlaylistShuffler.window.fileList.getModel().getSize(); i++)
            names.add(ZunePlaylistShuffler.window.fileList.getModel().getElementAt(i));
        return names;
    }

    /** Writes a playlist of four header lines, this many media lines and three trailer lines. */
    static List<String> write(Path file, int songs) throws IOException {
        // The same zpl header is written for .wpl files as well.
        List<String> lines = new ArrayList<>(List.of("<?zpl version=\"2.0\"?>", "<smil>", "  <body>", "    <seq>"));
        for (int i = 0; i < songs; i++)
            lines.add("      <media src=\"song" + i + ".mp3\" />");
        lines.addAll(List.of("    </seq>", "  </body>", "</smil>"));
        // Files.write replaces any existing file of that name.
        Files.write(file, lines);
        return lines;
    }

    /**
     * Any file under home ending in .bakupS would be a backup left behind by a shuffle.
     */
    void assertNoBackup() throws IOException {
        try (Stream<Path> files = Files.walk(home)) {
            // The whole of home is walked, so a backup in any folder fails the check.
            assertTrue(files.noneMatch(file -> file.toString().endsWith(".bakupS")));
        }
    }
}
