/*
 * JUnit tests that open the Pi2 panel in a frame on the Swing event thread, then click its combo
 * box, check boxes and buttons and read back its text fields. Each test reads and acts on Swing
 * state through onEdt, so the test thread never touches components directly. Results from the
 * counting worker thread are awaited with waitFor, which polls instead of sleeping a fixed time.
 * The worker is held in pi.th; closeWindow takes that reference before clicking btnC and then
 * joins it, so no test leaves a thread running.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

// Builds the window as Pi2.main does and drives it through its own controls.
public class Pi2Test {
    /**
     * Upper bound for every poll and join, so a hung worker fails the test instead of blocking the
     * run.
     */
    static final long TIMEOUT_MS = 30000;

    JFrame frame;
    Pi2 pi;

    @Before
    public void openWindow() throws Exception {
        onEdt(() -> {
            frame = new JFrame("円周率πの計算(数値積分)");
            pi = new Pi2("Win");
            frame.getContentPane().add(pi);
            frame.setSize(800, 600);
            frame.setVisible(true);
            return null;
        });
    }

    @After
    public void closeWindow() throws Exception {
        // The thread must be read before btnC is clicked, because the thread that is running now
        // is the one joined below.
        Thread worker = onEdt(() -> pi.th);
        onEdt(() -> { pi.btnC.doClick(); frame.dispose(); return null; });
        if (worker != null) worker.join(TIMEOUT_MS);
    }

    @Test
    public void stepModeComputesOneSubdivisionPerStart() throws Exception {
        onEdt(() -> {
            pi.cmbS.setSelectedIndex(4);
            pi.cb1.doClick();
            pi.cb2.doClick();
            pi.cb3.doClick();
            pi.btnS.doClick();
            return null;
        });
        // Both conditions are needed: the count can reach 1 before btnS shows Start again, and the
        // areas are read only after both hold.
        waitFor(() -> text(pi.tf31).equals("1") && pi.btnS.getText().equals("Start"));
        for (JTextField tf : new JTextField[] {pi.tf11, pi.tf21, pi.tf31}) assertEquals("1", text(tf));
        // With one step, the first row's expected area is the quarter circle sqrt(1-x^2) sampled
        // at x=0.5, and 4 times it is the pi estimate. The second row expects (f(0)+f(1))/2 =
        // (1+0)/2 = 0.5.
        assertArea(Math.sqrt(0.75), pi.tf12, pi.tf13);
        assertArea(0.5, pi.tf22, pi.tf23);
        assertArea(0.0, pi.tf32, pi.tf33);

        onEdt(() -> { pi.btnS.doClick(); return null; });
        waitFor(() -> text(pi.tf31).equals("2") && pi.btnS.getText().equals("Start"));
        for (JTextField tf : new JTextField[] {pi.tf11, pi.tf21, pi.tf31}) assertEquals("2", text(tf));
        // With two steps, the first row samples x=0.25 and x=0.75: sqrt(1-0.0625) and
        // sqrt(1-0.5625), averaged. The second row weights f(0), f(0.5) and f(1) as 1, 2 and 1
        // over 4, and the third as 1, 4 and 1 over 6.
        assertArea((Math.sqrt(0.9375) + Math.sqrt(0.4375)) / 2, pi.tf12, pi.tf13);
        assertArea((1 + 2 * Math.sqrt(0.75)) / 4, pi.tf22, pi.tf23);
        assertArea((1 + 4 * Math.sqrt(0.75)) / 6, pi.tf32, pi.tf33);
    }

    @Test
    public void startStopStartClear() throws Exception {
        onEdt(() -> {
            pi.cmbS.setSelectedIndex(3);
            pi.cb1.doClick();
            pi.btnS.doClick();
            return null;
        });
        waitFor(() -> n1() > 5);
        // Only cb1 was clicked, so the second and third rows are expected to stay blank while the
        // first counts.
        for (JTextField tf : new JTextField[] {pi.tf21, pi.tf22, pi.tf23, pi.tf31, pi.tf32, pi.tf33}) {
            assertEquals("", text(tf));
        }

        onEdt(() -> { pi.btnS.doClick(); return null; });
        assertEquals("Start", onEdt(() -> pi.btnS.getText()));
        // If the count is unchanged across a 300 ms gap after Stop, the worker is no longer
        // advancing.
        Thread.sleep(300);
        int frozen = n1();
        Thread.sleep(300);
        assertEquals(frozen, n1());

        onEdt(() -> { pi.btnS.doClick(); return null; });
        waitFor(() -> n1() > frozen + 5);

        Thread worker = onEdt(() -> pi.th);
        onEdt(() -> { pi.btnC.doClick(); return null; });
        worker.join(TIMEOUT_MS);
        assertFalse(worker.isAlive());
        for (JTextField tf : new JTextField[] {pi.tf11, pi.tf12, pi.tf13, pi.tf21, pi.tf22, pi.tf23,
                pi.tf31, pi.tf32, pi.tf33}) {
            assertEquals("", text(tf));
        }
        assertEquals(0, pi.n1);
        assertEquals("Start", onEdt(() -> pi.btnS.getText()));

        // Start again at once after Clear: the old worker, still asleep, ends and the new one counts.
        onEdt(() -> { pi.cmbS.setSelectedIndex(0); pi.btnS.doClick(); return null; });
        waitFor(() -> n1() > 0);
        Thread old = onEdt(() -> pi.th);
        // doClick(0) skips the default press delay, so Start follows Clear right away, before the
        // old worker wakes.
        onEdt(() -> { pi.btnC.doClick(0); pi.btnS.doClick(0); return null; });
        old.join(TIMEOUT_MS);
        assertFalse(old.isAlive());
        waitFor(() -> n1() > 0);
    }

    @Test
    public void panelsDrawStripsOnTheirOwnBaseline() throws Exception {
        onEdt(() -> {
            assertStripsInFrame(paint(pi.pc21, 300));
            assertStripsInFrame(paint(pi.pc22, 200));
            assertStripsInFrame(paint(pi.pc23, 200));
            return null;
        });
    }

    // The red strips reach the row just above the baseline, 2*dy from the bottom, and nothing red
    // lies below the blue frame, dy from the bottom.
    void assertStripsInFrame(BufferedImage img) {
        int h = img.getHeight();
        // The check covers only the single row 2*dy+1 pixels above the bottom edge.
        assertTrue(redIn(img, h - 2 * pi.dy - 1, h - 2 * pi.dy - 1));
        assertFalse(redIn(img, h - pi.dy + 1, h - 1));
    }

    BufferedImage paint(JPanel p, int height) {
        // The panel is sized to the image so that its painting uses this height.
        p.setSize(250, height);
        BufferedImage img = new BufferedImage(250, height, BufferedImage.TYPE_INT_RGB);
        p.paint(img.getGraphics());
        return img;
    }

    static boolean redIn(BufferedImage img, int fromRow, int toRow) {
        for (int y = fromRow; y <= toRow; y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                // The alpha byte is masked off, so only the RGB value is compared with pure red;
                // both row bounds are inclusive.
                if ((img.getRGB(x, y) & 0xFFFFFF) == (Color.RED.getRGB() & 0xFFFFFF)) return true;
            }
        }
        return false;
    }

    void assertArea(double s, JTextField area, JTextField pi) throws Exception {
        // 1e-12 allows only rounding differences, and the pi field must equal four times the area.
        assertEquals(s, Double.parseDouble(text(area)), 1e-12);
        assertEquals(4 * s, Double.parseDouble(text(pi)), 1e-12);
    }

    int n1() throws Exception {
        String s = text(pi.tf11);
        // A blank field, as after Clear or before the first count, is read as 0.
        return s.isEmpty() ? 0 : Integer.parseInt(s);
    }

    static String text(JTextField tf) throws Exception {
        return onEdt(tf::getText);
    }

    static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + TIMEOUT_MS;
        while (!condition.call()) {
            // The deadline is checked only after a failed poll, so a condition already true
            // returns at once.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
    }

    static <T> T onEdt(Callable<T> task) throws Exception {
        FutureTask<T> future = new FutureTask<>(task);
        // The FutureTask holds any exception, and invokeAndWait blocks until the task has run on
        // the event thread.
        SwingUtilities.invokeAndWait(future);
        try {
            return future.get();
        } catch (ExecutionException e) {
            // AssertionError is an Error, so a failed assertion inside a task is rethrown as is
            // and reports as a normal test failure.
            if (e.getCause() instanceof Error) throw (Error) e.getCause();
            throw e;
        }
    }
}
