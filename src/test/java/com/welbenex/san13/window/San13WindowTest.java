/*
 * Drives the modifier window end to end: main starts it, its widgets are found by walking the
 * content pane, and steps run in name order against a game process started from the test. The test
 * talks to the game by writing lines ("add", "play", "menu") to its input and reads the slot lines
 * it prints. Static fields carry widgets, process and output from step to step, so a step run
 * alone fails. Swing is touched only through onEdt, and changes the window makes on its own
 * polling are awaited with waitFor.
 */
package com.welbenex.san13.window;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Frame;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UncheckedIOException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The window as San13Window.main starts it, once for all the steps, which run in name order:
 * with LD_PRELOAD set to the kernel32 stand-in, and the stand-in game started by the steps.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class San13WindowTest {

    private static JTable table;
    private static JTextField textField;
    private static JButton query;
    private static JButton swap;
    private static JLabel status;
    private static Process game;
    private static Writer gameInput;
    /**
     * Filled by the reader thread with each line the game prints; steps poll it with timeouts, so
     * a line one step leaves unread is seen by the next.
     */
    private static final BlockingQueue<String> gameOutput = new LinkedBlockingQueue<>();

    @BeforeClass
    public static void startWindow() throws Exception {
        San13Window.main(new String[0]);
        // The frame is found by title and showing state, polled because it may appear after main
        // returns.
        JFrame frame = waitFor(() -> {
            for (Frame f : Frame.getFrames()) {
                if (f.isShowing() && "三国志13繁中换人修改器α版".equals(f.getTitle())) {
                    return (JFrame) f;
                }
            }
            return null;
        });
        List<Component> all = new ArrayList<>();
        onEdt(() -> collect(frame.getContentPane(), all));
        for (Component c : all) {
            if (c instanceof JTable) {
                table = (JTable) c;
            } else if (c instanceof JTextField) {
                textField = (JTextField) c;
            } else if (c instanceof JButton && "查询".equals(((JButton) c).getText())) {
                query = (JButton) c;
            } else if (c instanceof JButton && "换人".equals(((JButton) c).getText())) {
                swap = (JButton) c;
            } else if (c instanceof JLabel && status == null) {
                status = (JLabel) c;
            }
        }
    }

    @AfterClass
    public static void stopGame() {
        if (game != null) {
            game.destroy();
        }
    }

    @Test
    public void step1_opensWithTheCharactersAndNoGame() throws Exception {
        assertEquals(700, (int) onEdt(table::getRowCount));
        assertEquals("游戏未运行！", status.getText());
    }

    @Test
    public void step2_queryFindsOnlyAListedName() throws Exception {
        String name = onEdt(() -> (String) table.getValueAt(123, 1));
        // A name matching nothing and an empty text both leave the earlier selection, so all three
        // queries expect row 123.
        assertArrayEquals(new int[] {123}, query(name));
        assertArrayEquals(new int[] {123}, query("不在名单里"));
        assertArrayEquals(new int[] {123}, query(""));
    }

    @Test
    public void step3_statusFollowsTheGame() throws Exception {
        startGameAndPlay();
    }

    @Test
    public void step4_createdCharactersAreListedOnceInSimplified() throws Exception {
        tellGame("add 張 三");
        tellGame("add 關 羽");
        tellGame("add 李 四");
        // Three adds are expected to give only two rows, 张三 at 700 and 李四 at 701, shown in
        // Simplified, for 702 in all.
        waitFor(() -> onEdt(() -> table.getRowCount() > 701 && "李四".equals(table.getValueAt(701, 1))) ? true : null);
        assertEquals(702, (int) onEdt(table::getRowCount));
        assertEquals("张三", onEdt(() -> table.getValueAt(700, 1)));
        assertArrayEquals(new int[] {701}, query("李四"));
    }

    @Test
    public void step5_swapWritesTheSelectedRowIntoThePlayerSlot() throws Exception {
        onEdt(() -> {
            table.clearSelection();
            swap.doClick();
            return null;
        });
        // With no row selected the swap writes nothing, so no line arrives within a second.
        assertNull(gameOutput.poll(1, TimeUnit.SECONDS));
        swap(42);
        assertEquals("slot 42", gameOutput.poll(5, TimeUnit.SECONDS));
        // Built-in row 42 maps to slot 42, while created row 701 is expected in slot 702.
        swap(701);
        assertEquals("slot 702", gameOutput.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void step6_menuRemovesTheCreatedCharacters() throws Exception {
        tellGame("menu");
        // After "menu" the created rows go, so the count returns to 700 at the window's next poll.
        waitFor(() -> onEdt(table::getRowCount) == 700 ? true : null);
    }

    @Test
    public void step7_aRestartedGameIsFollowed() throws Exception {
        game.destroy();
        // Waiting for exit lets the window see the game gone and show it not running before a new
        // one starts.
        game.waitFor();
        waitFor(() -> "游戏未运行！".equals(status.getText()) ? true : null);
        startGameAndPlay();
        swap(7);
        assertEquals("slot 7", gameOutput.poll(5, TimeUnit.SECONDS));
    }

    private static void startGameAndPlay() throws Exception {
        // Merging stderr into stdout sends everything the game prints into gameOutput.
        game = new ProcessBuilder("stubs/game/San13_tc.exe").redirectErrorStream(true).start();
        gameInput = new OutputStreamWriter(game.getOutputStream(), StandardCharsets.UTF_8);
        BufferedReader output = new BufferedReader(new InputStreamReader(game.getInputStream()));
        Thread reader = new Thread(() -> {
            try {
                output.lines().forEach(gameOutput::add);
            } catch (UncheckedIOException stopped) {
                // step7 stops the game, which closes its output.
            }
        });
        // Daemon, so a reader still blocked on output does not keep the JVM alive.
        reader.setDaemon(true);
        reader.start();
        // The game prints "slot 0" at start; taking it here keeps later polls lined up with swaps.
        assertEquals("slot 0", gameOutput.poll(5, TimeUnit.SECONDS));
        waitFor(() -> "游戏已运行！玩家未开始游戏".equals(status.getText()) ? true : null);
        tellGame("play");
        waitFor(() -> "游戏已运行！玩家已开始游戏".equals(status.getText()) ? true : null);
    }

    private static int[] query(String text) throws Exception {
        return onEdt(() -> {
            textField.setText(text);
            query.doClick();
            // doClick runs the listeners synchronously, so the selection read in the same task
            // already reflects the query.
            return table.getSelectedRows();
        });
    }

    private static void swap(int row) throws Exception {
        onEdt(() -> {
            table.setRowSelectionInterval(row, row);
            swap.doClick();
            return null;
        });
    }

    private static void tellGame(String line) throws Exception {
        // The game reads whole lines, so the newline is needed, and flush pushes the buffered text
        // out.
        gameInput.write(line + "\n");
        gameInput.flush();
    }

    private static Void collect(Container container, List<Component> into) {
        for (Component c : container.getComponents()) {
            into.add(c);
            if (c instanceof Container) {
                collect((Container) c, into);
            }
        }
        return null;
    }

    /**
     * FutureTask returns the result or exception to the test thread; ten seconds caps a stalled
     * event queue.
     */
    private static <T> T onEdt(Callable<T> call) throws Exception {
        FutureTask<T> task = new FutureTask<>(call);
        EventQueue.invokeLater(task);
        return task.get(10, TimeUnit.SECONDS);
    }

    /** Polls until the condition gives a value, for at most ten seconds (the window polls the game every 1.5). */
    private static <T> T waitFor(Callable<T> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        T value;
        // Only null means not yet; a Boolean false would end the loop, which is why the conditions
        // use "? true : null".
        while ((value = condition.call()) == null) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(100);
        }
        return value;
    }
}
