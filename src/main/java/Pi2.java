/*
 * Estimates π by integrating the quarter circle y = √(1−x²) over [0,1] with the midpoint,
 * trapezoid and Simpson rules, then multiplying each area by 4. The sums appear in text fields and
 * the strips in three drawing panels. The Start button launches a worker running run(). On each
 * pass the worker raises the subdivision count of every ticked method, recomputes its area, writes
 * the results and asks its panel to repaint. The worker and the button listener coordinate only
 * through the shared calcMode and th fields: th names the current worker, and calcMode tells it to
 * compute, pause or end.
 */
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Date;
import java.util.Random;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

//
// 円周率πの計算
//    数値積分法（中点法、台形法、シンプソン法）
//

public class Pi2 extends JApplet implements Runnable {
    String version = "[Ver 1.0]";

    static int appletMode = 1;

    /**
     * Kept so the anonymous listener in init can hand the applet itself to a new Thread as its
     * Runnable, since inside that listener this means the listener.
     */
    Pi2 pf = this;
    /**
     * The current worker. run() stops once this no longer refers to its own thread, so replacing
     * or nulling it retires the old worker.
     */
    Thread th;

    Random rand = new Random();

    Color colBtn;
    Color colTbl[] = {
            Color.GRAY, Color.GREEN, Color.RED};

    int calcMode = 0;			// 0-stop  1-running  2-suspend
    int clearP = 0;

    /**
     * Milliseconds the worker sleeps between passes, taken from stime by the speed box; the value
     * 9 also marks step mode.
     */
    int speed = 100;
    /**
     * Current subdivision counts for the midpoint, trapezoid and Simpson rules. Each panel reads
     * its count when it repaints, and 0 makes it draw a six-strip preview.
     */
    int n1, n2, n3;
    int m1, m2, m3;
    /**
     * Last area under the quarter circle for each method, and below it the matching π estimate,
     * which is that area times 4.
     */
    double s1, s2, s3;
    double v1, v2, v3;
    int w1, h1;
    int w2, h2;
    int w3, h3;
    /**
     * Pixel margin between a panel's edge and its border rectangle; the circle's center sits two
     * margins in from the left and bottom.
     */
    int dx = 10, dy = 10;

    JPanel pc = new JPanel();

    JPanel ps = new JPanel();

    JPanel pc1 = new JPanel();
    JPanel pc2 = new JPanel();
    JPanel1 pc21 = new JPanel1();
    JPanel2 pc22 = new JPanel2();
    JPanel3 pc23 = new JPanel3();

    JLabel lab10 = new JLabel();
    JLabel lab20 = new JLabel();
    JLabel lab30 = new JLabel();
    JCheckBox cb1 = new JCheckBox("中点法");
    JLabel lab11 = new JLabel("分割数 n：");
    JLabel lab12 = new JLabel("面積 S：");
    JLabel lab13 = new JLabel("円周率 π：");
    JTextField tf11 = new JTextField();
    JTextField tf12 = new JTextField();
    JTextField tf13 = new JTextField(10);
    JCheckBox cb2 = new JCheckBox("台形法");
    JLabel lab21 = new JLabel("分割数 n：");
    JLabel lab22 = new JLabel("面積 S：");
    JLabel lab23 = new JLabel("円周率 π：");
    JTextField tf21 = new JTextField();
    JTextField tf22 = new JTextField();
    JTextField tf23 = new JTextField(10);
    JCheckBox cb3 = new JCheckBox("シンプソン法");
    JLabel lab31 = new JLabel("分割数 n：");
    JLabel lab32 = new JLabel("面積 S：");
    JLabel lab33 = new JLabel("円周率 π：");
    JTextField tf31 = new JTextField();
    JTextField tf32 = new JTextField();
    JTextField tf33 = new JTextField(10);

    JButton btnS = new JButton("Start");
    JButton btnC = new JButton("Clear");
    JLabel labS = new JLabel("  Speed");
    String[] itemS = {
            "1回/s", "10回/s", "100回/s", "1000回/s", "step実行"};
    /**
     * Sleep time per pass for each entry of itemS, by index. The step entry maps to 9, which run()
     * checks to pause after each pass.
     */
    int[] stime = {
            1000, 100, 10, 1, 9};
    JComboBox cmbS = new JComboBox(itemS);

    public static void main(String args[]) {
        appletMode = 0;			// non-applet mode

        JFrame frame = new JFrame("円周率πの計算(数値積分)");
        frame.getContentPane().add(new Pi2("Win"));
        frame.setSize(800, 600);
        frame.setVisible(true);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    public Pi2() {
    }

    public Pi2(String s)			// called from main
    {
        // As a plain frame component it gets no applet container to call init, so this constructor
        // builds the interface itself.
        init();
    }

    public void init() {
        Container content = getContentPane();

        content.setLayout(new BorderLayout());

        pc.setLayout(new GridLayout(2, 1));


        // Four rows of six cells. The first row holds the method check boxes after blank labels,
        // and the next rows hold n, S and π as label-field pairs, so each pair of columns belongs
        // to one method.
        pc1.setLayout(new GridLayout(4, 6));
        lab11.setHorizontalAlignment(SwingConstants.RIGHT);
        lab12.setHorizontalAlignment(SwingConstants.RIGHT);
        lab13.setHorizontalAlignment(SwingConstants.RIGHT);
        lab21.setHorizontalAlignment(SwingConstants.RIGHT);
        lab22.setHorizontalAlignment(SwingConstants.RIGHT);
        lab23.setHorizontalAlignment(SwingConstants.RIGHT);
        lab31.setHorizontalAlignment(SwingConstants.RIGHT);
        lab32.setHorizontalAlignment(SwingConstants.RIGHT);
        lab33.setHorizontalAlignment(SwingConstants.RIGHT);
        cb1.setBackground(Color.GREEN);
        cb2.setBackground(Color.GREEN);
        cb3.setBackground(Color.GREEN);
        pc1.add(lab10);
        pc1.add(cb1);
        pc1.add(lab20);
        pc1.add(cb2);
        pc1.add(lab30);
        pc1.add(cb3);
        pc1.add(lab11);
        pc1.add(tf11);
        pc1.add(lab21);
        pc1.add(tf21);
        pc1.add(lab31);
        pc1.add(tf31);
        pc1.add(lab12);
        pc1.add(tf12);
        pc1.add(lab22);
        pc1.add(tf22);
        pc1.add(lab32);
        pc1.add(tf32);
        pc1.add(lab13);
        pc1.add(tf13);
        pc1.add(lab23);
        pc1.add(tf23);
        pc1.add(lab33);
        pc1.add(tf33);
        pc.add(pc1);

        pc2.setLayout(new GridLayout(1, 3));
        pc21.setBackground(Color.WHITE);
        pc22.setBackground(Color.WHITE);
        pc23.setBackground(Color.WHITE);
        pc2.add(pc21);
        pc2.add(pc22);
        pc2.add(pc23);
        pc.add(pc2);

        content.add(pc, BorderLayout.CENTER);


        ps.setLayout(new FlowLayout());
        ps.add(btnS);
        // The default button color is saved so Clear can restore it after Start and Stop recolor
        // the button.
        colBtn = btnS.getBackground();
        ps.add(btnC);
        ps.add(labS);
        ps.add(cmbS);
        content.add(ps, BorderLayout.SOUTH);


        ActionListener aLst = new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                Object src = e.getSource();

                if (src == btnS) {
                    // The button cycles: from stopped it starts a new worker, from running it
                    // pauses, and from paused it resumes the same worker without resetting its
                    // counts.
                    if (calcMode == 0) {
                        btnS.setBackground(Color.RED);
                        btnS.setText("Stop");
                        calcMode = 1;
                        th = new Thread(pf);
                        th.start();
                    } else if (calcMode == 1) {
                        btnS.setBackground(Color.YELLOW);
                        btnS.setText("Start");
                        calcMode = 2;
                    } else {
                        btnS.setBackground(Color.RED);
                        btnS.setText("Stop");
                        calcMode = 1;
                    }
                } else if (src == btnC) {
                    btnS.setBackground(colBtn);
                    btnS.setText("Start");
                    repaint();
                    // Each paintN call with mode 0 empties that method's text fields and resets
                    // its n to 0. A worker still inside a step may write its fields once more, so
                    // it empties them again when it ends, unless a new Start has replaced it.
                    paint1(0, 0.0, 0.0);
                    paint2(0, 0.0, 0.0);
                    paint3(0, 0.0, 0.0);
                    // Nulling th makes the worker leave its loop at its next check, and lets it
                    // see at its end that no new worker has replaced it.
                    th = null;
                    calcMode = 0;
                }
            }
        };

        // The check boxes share this listener, but neither branch matches them. run() reads their
        // isSelected state on each pass, so ticking one takes effect on the next pass.
        cb1.addActionListener(aLst);
        cb2.addActionListener(aLst);
        cb3.addActionListener(aLst);
        btnS.addActionListener(aLst);
        btnC.addActionListener(aLst);

        ItemListener iLst = new ItemListener() {
            public void itemStateChanged(ItemEvent e) {
                if (e.getSource() == cmbS) {
                    int ns = cmbS.getSelectedIndex();
                    speed = stime[ns];
                }
            }
        };
        cmbS.addItemListener(iLst);
        // Selecting index 1 fires the item listener and sets speed to 100 ms, the same as the
        // field's initial value.
        cmbS.setSelectedIndex(1);

        repaint();
    }

    public void paint(Graphics g) {
        super.paint(g);
    }

    public void run() {
        // Every Start begins from zero subdivisions, so the estimates restart rather than
        // continuing from an earlier run.
        n3 = n2 = n1 = 0;
        m3 = m2 = m1 = 0;
        s3 = s2 = s1 = 0.0;
        v3 = v2 = v1 = 0.0;
        // Upper limit of integration; with radius 1, the area under the curve over [0,1] is π/4.
        double eps = 1.0;

        // clearP is raised for about 100 ms around a repaint. Nothing reads it.
        clearP = 1;
        System.err.println("clearP=1");
        repaint();
        try {
            th.sleep(100);
        } catch (InterruptedException e) {
        }
        System.err.println("clearP=0");
        clearP = 0;

        rand.setSeed((new Date()).getTime());

        System.err.println("run calMode=" + calcMode);
        // Each pass adds one subdivision to every selected method and then sleeps for speed
        // milliseconds. The loop ends after Clear sets calcMode to 0, or once th is no longer this
        // thread, because Clear or a new Start replaced it while it slept. While calcMode is 2,
        // the loop keeps spinning at the current speed without calculating.
        for (int cnt = 0; ; cnt++) {
            if (th != Thread.currentThread())break;
            if (calcMode == 1) {
                if (cb1.isSelected()) {
                    // Midpoint rule: n1 strips of width dh, each as tall as the circle at its
                    // center. With n1 = 1, x = 0.5 and y = √0.75 ≈ 0.866, so s1 ≈ 0.866 and v1 ≈
                    // 3.464.
                    n1++;
                    double dh = eps/n1;
                    double ss = 0.0;
                    for (int k = 0; k < n1; k++) {
                        double x = dh*(k+0.5);
                        double y = Math.sqrt(1.0-x*x);
                        ss += (y*dh);
                    }
                    s1 = ss;
                    v1 = s1*4;
                    tf11.setText(""+n1);
                    tf12.setText(""+s1);
                    tf13.setText(""+v1);
                    paint1(1, s1, v1);
                }

                if (cb2.isSelected()) {
                    // Trapezoid rule: each strip averages the heights at its two ends, and y0
                    // carries the right end into the next strip, starting at height 1 where x = 0.
                    // With n2 = 1 the ends are 1 and 0, so s2 = 0.5 and v2 = 2.0.
                    n2++;
                    double dh = eps/n2;
                    double ss = 0.0;
                    double y0 = 1.0;
                    for (int k = 0; k < n2; k++) {
                        double x1 = dh*(k+1);
                        double y1 = Math.sqrt(1.0-x1*x1);
                        ss += ((y0+y1)/2.0)*dh;
                        y0 = y1;
                    }
                    s2 = ss;
                    v2 = s2*4;
                    tf21.setText(""+n2);
                    tf22.setText(""+s2);
                    tf23.setText(""+v2);
                    paint2(1, s2, v2);
                }

                if (cb3.isSelected()) {
                    n3++;
                    // Simpson's rule needs an even count. On odd passes the shown count advances
                    // while s3 and v3 keep the last even result, so they still read 0.0 when n3 =
                    // 1.
                    if ((n3%2)==0) {
                        double dh = eps/n3;
                        double ss = 0.0;
                        // Each pair of strips weighs its two ends by dh/3 and its middle by 4dh/3.
                        // With n3 = 2, dh = 0.5 and the heights are 1, 0.866 and 0, so s3 ≈ 0.744
                        // and v3 ≈ 2.976.
                        for (int k = 0; k < n3; k+=2) {
                            double x0 = dh*k;
                            double y0 = Math.sqrt(1.0-x0*x0);
                            ss += y0*dh/3.0;
                            double x1 = dh*(k+1);
                            double y1 = Math.sqrt(1.0-x1*x1);
                            ss += y1*dh*4.0/3.0;
                            double x2 = dh*(k+2);
                            double y2 = Math.sqrt(1.0-x2*x2);
                            ss += y2*dh/3.0;
                        }
                        s3 = ss;
                        v3 = s3*4;
                    }
                    tf31.setText(""+n3);
                    tf32.setText(""+s3);
                    tf33.setText(""+v3);
                    paint3(1, s3, v3);
                }
            }

            try {
                th.sleep(speed);
            } catch (InterruptedException e) {
            }
            // Step mode. After one step, the Start button shows paused, and the thread waits in 10
            // ms polls until Start or Clear changes calcMode. A worker that Clear or a new Start has
            // replaced in th skips this and ends.
            if (speed == 9 && th == Thread.currentThread()) {
                btnS.setBackground(Color.YELLOW);
                btnS.setText("Start");
                calcMode = 2;
                // Start's listener moves calcMode from 2 to 1 to run the next step, and Clear sets
                // it to 0, which the check after this block turns into an exit.
                while (calcMode == 2) {
                    try {
                        th.sleep(10);
                    } catch (InterruptedException e) {
                    }
                }
            }

            if (calcMode == 0)break;
        }
        if (th != null)return;		// a new worker owns the fields
        paint1(0, 0.0, 0.0);
        paint2(0, 0.0, 0.0);
        paint3(0, 0.0, 0.0);
    }

    /**
     * Mode 0 empties the midpoint fields and resets n1, so the panel shows its preview again. Any
     * other mode only repaints the panel, whose drawing reads n1 rather than s or v.
     */
    public void paint1(int mode, double s, double v) {
        if (mode == 0) {
            tf11.setText("");
            tf12.setText("");
            tf13.setText("");
            n1 = 0;
        }
        pc21.repaint();
    }

    /**
     * Same as paint1, for the trapezoid fields, n2 and its panel.
     */
    public void paint2(int mode, double s, double v) {
        if (mode == 0) {
            tf21.setText("");
            tf22.setText("");
            tf23.setText("");
            n2 = 0;
        }
        pc22.repaint();
    }

    /**
     * Same as paint1, for the Simpson fields, n3 and its panel.
     */
    public void paint3(int mode, double s, double v) {
        if (mode == 0) {
            tf31.setText("");
            tf32.setText("");
            tf33.setText("");
            n3 = 0;
        }
        pc23.repaint();
    }

    /**
     * Draws the midpoint strips. The quarter circle has radius ra, the panel height minus four
     * margins, and its center sits two margins in from the bottom-left corner. With ra = 200 and
     * the preview's n = 6, the first strip spans 0 to 33 pixels, with its top taken at x = 16.
     */
    class JPanel1 extends JPanel {
        public JPanel1() {
        }

        public void paint(Graphics g) {
            super.paint(g);

            w1 = getWidth();
            h1 = getHeight();
            int ra = h1-4*dy;

            g.setColor(Color.BLUE);
            g.drawRect(dx, dy, w1-2*dx, h1-2*dy);

            int x0 = 2*dx;
            int y0 = 2*dy;
            g.drawLine(x0, h1-2*dy, x0, y0);
            g.drawLine(x0, h1-2*dy, x0+ra, h1-2*dy);
            // The arc's bounding square is 2ra wide with its top two margins down, which puts the
            // circle's center where the two axes meet; angles 0 to 90 give the upper-right
            // quarter.
            g.drawArc(x0-ra, y0, 2*ra, 2*ra, 0, 90);

            g.setColor(Color.RED);
            int n = n1;
            if (n1 == 0)n = 6;
            for (int k = 1; k <= n; k++) {
                int xm = ra*(2*k-1)/(2*n);
                // The height is the circle's pixel height at the strip's midpoint, measured up
                // from the bottom axis; integer division rounds xm and the strip edges down.
                int ym = h1-2*dy-(int)Math.sqrt(ra*ra*1.0-xm*xm);
                int x1 = ra*k/n;
                int px = 2*dx+x1;
                // Each strip draws its top from the previous strip's right edge, x0, and its right
                // side down to the axis; the first strip's left side is the vertical axis already
                // drawn.
                g.drawLine(x0, ym, px, ym);
                g.drawLine(px, h1-2*dy, px, ym);
                x0 = px;
            }
        }
    }

    /**
     * Draws the trapezoid strips: a vertical at each division and a chord from the previous circle
     * point, starting at the top of the arc where x = 0.
     */
    class JPanel2 extends JPanel {
        public JPanel2() {
        }

        public void paint(Graphics g) {
            super.paint(g);

            w2 = getWidth();
            h2 = getHeight();
            int ra = h2-4*dy;

            g.setColor(Color.BLUE);
            g.drawRect(dx, dy, w2-2*dx, h2-2*dy);

            int x0 = 2*dx;
            int y0 = 2*dy;
            g.drawLine(x0, h2-2*dy, x0, y0);
            g.drawLine(x0, h2-2*dy, x0+ra, h2-2*dy);
            g.drawArc(x0-ra, y0, 2*ra, 2*ra, 0, 90);

            g.setColor(Color.RED);
            int n = n2;
            if (n2 == 0)n = 6;
            for (int k = 1; k <= n; k++) {
                int x1 = ra*k/n;
                int x = 2*dx+x1;
                int y1 = h2-2*dy-(int)Math.sqrt(ra*ra*1.0-x1*x1);
                g.drawLine(x, h2-2*dy, x, y1);
                g.drawLine(x0, y0, x, y1);
                x0 = x;
                y0 = y1;
            }
        }
    }

    /**
     * Draws Simpson's divisions for n3 rounded down to an even number, so odd counts keep the
     * previous picture. n3 = 1 rounds to 0 and draws no divisions.
     */
    class JPanel3 extends JPanel {
        public JPanel3() {
        }

        public void paint(Graphics g) {
            super.paint(g);

            w3 = getWidth();
            h3 = getHeight();
            int ra = h3-4*dy;

            g.setColor(Color.BLUE);
            g.drawRect(dx, dy, w3-2*dx, h3-2*dy);

            int x0 = 2*dx;
            int y0 = 2*dy;
            g.drawLine(x0, h3-2*dy, x0, y0);
            g.drawLine(x0, h3-2*dy, x0+ra, h3-2*dy);
            g.drawArc(x0-ra, y0, 2*ra, 2*ra, 0, 90);

            int n = n3/2*2;
            if (n3 == 0)n = 6;
            // Only interior division lines are drawn: odd ones, the midpoints weighted 4dh/3, in
            // gray, and even pair boundaries in red.
            for (int k = 1; k < n; k++) {
                int x1 = ra*k/n;
                int x = 2*dx+x1;
                int y1 = h3-2*dy-(int)Math.sqrt(ra*ra*1.0-x1*x1);

                if ((k%2) == 1) {
                    g.setColor(Color.GRAY);
                } else {
                    g.setColor(Color.RED);
                }
                g.drawLine(x, h3-2*dy, x, y1);
            }
            g.setColor(Color.RED);
            g.drawArc(x0-ra, y0, 2*ra, 2*ra, 0, 90);
        }
    }
}
