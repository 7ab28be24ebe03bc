/*
 * Shared base for the Swing tests: it opens a real KPFrame before each test and disposes every
 * window afterwards. Helpers run work on the event dispatch thread and hand checked exceptions
 * back to the test thread. Actions that open a modal dialog are queued with later(), because a
 * modal dialog blocks its caller until it closes. The test thread then polls for the dialog with
 * waitFor() and closes it with answer() or choose().
 */
import static org.junit.Assert.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;

import javax.swing.AbstractButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;

//テスト共通: 本物のフレームを作り、モーダルダイアログには別スレッドから答える
public abstract class KPTestBase {
  //5x5の問題: 答えは 79 / 589 / 468 / 21
  static final String P5 = "\\,12\\,21\\,\\,\\\n\\16,,,17\\,\\\n\\22,,,,9\\\n\\,\\18,,,\n\\,\\,\\3,,\n";
  static final String P5_ANSWER = "\\,12\\,21\\,\\,\\\n\\16,7,9,17\\,\\\n\\22,5,8,9,9\\\n\\,\\18,4,6,8\n\\,\\,\\3,2,1\n";

  /**
   * Holds the files a test writes and deletes them after each test.
   */
  @Rule public TemporaryFolder tmp = new TemporaryFolder();
  KPFrame frame;
  KPPanel panel;

  @Before public void openFrame() throws Exception {
    edt(() -> {
      frame = new KPFrame();
      // A close request leaves the frame open, so closing only happens through closeWindows().
      frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
      frame.setVisible(true);
    });
    // Read after invokeAndWait returns, so frame has already been assigned on the event thread.
    panel = frame.puzzleField;
  }

  @After public void closeWindows() throws Exception {
    // Also disposes any dialog a failed test left open, so the next test's showing() cannot find
    // it.
    edt(() -> { for (Window w : Window.getWindows()) w.dispose(); });
  }

  interface Job { void run() throws Exception; }

  static void edt(Job job) throws Exception {
    Exception[] ex = new Exception[1];
    // Checked exceptions are kept in ex and rethrown on the test thread; an error such as a failed
    // assertion escapes and makes invokeAndWait throw instead.
    SwingUtilities.invokeAndWait(() -> { try { job.run(); } catch (Exception e) { ex[0] = e; } });
    if (ex[0] != null) throw ex[0];
  }

  //モーダルダイアログを開く操作は後で実行させる
  static void later(Runnable r) {
    SwingUtilities.invokeLater(r);
  }

  static void click(AbstractButton item) {
    // doClick is queued rather than run, so the test thread stays free to answer the dialog the
    // click opens.
    later(item::doClick);
  }

  //表示中のダイアログから型に合う部品を探す
  @SuppressWarnings("unchecked")
  static <T extends Component> T showing(Class<T> cls) {
    for (Window w : Window.getWindows()) {
      // Only visible dialogs are searched, and the first match in getWindows() order wins.
      if (w instanceof JDialog && w.isShowing()) {
        Component c = find(((JDialog) w).getContentPane(), cls);
        if (c != null) return (T) c;
      }
    }
    return null;
  }

  static <T extends Component> T waitFor(Class<T> cls) throws Exception {
    // Polls 300 times at 50 ms, so it gives up after about 15 seconds.
    for (int t = 0; t < 300; t++) {
      T c = showing(cls);
      if (c != null) return c;
      Thread.sleep(50);
    }
    fail("no dialog with " + cls.getSimpleName());
    return null;
  }

  static Component find(Container c, Class<?> cls) {
    // Depth-first search that checks the container itself before its children.
    if (cls.isInstance(c)) return c;
    for (Component k : c.getComponents()) {
      if (k instanceof Container) {
        Component f = find((Container) k, cls);
        if (f != null) return f;
      }
    }
    return null;
  }

  //メッセージに答えて閉じ、その文を返す
  static String answer(int option) throws Exception {
    JOptionPane pane = waitFor(JOptionPane.class);
    String message = String.valueOf(pane.getMessage());
    // Setting the pane's value closes its dialog, and the waiting show call returns that option.
    edt(() -> pane.setValue(option));
    return message;
  }

  static String message() throws Exception {
    return answer(JOptionPane.OK_OPTION);
  }

  static void choose(File file) throws Exception {
    JFileChooser chooser = waitFor(JFileChooser.class);
    // approveSelection closes the chooser as if the user had confirmed that file.
    edt(() -> { chooser.setSelectedFile(file); chooser.approveSelection(); });
  }

  static void waitShown(Window w, boolean shown) throws Exception {
    // Waits up to about 15 seconds, then the assertion reports the final state.
    for (int t = 0; t < 300 && w.isShowing() != shown; t++) Thread.sleep(50);
    assertEquals(shown, w.isShowing());
  }

  void csv(String text) throws Exception {
    edt(() -> assertTrue(panel.setCSVString(text.split("\n"))));
  }

  String grid() throws Exception {
    String[] s = new String[1];
    edt(() -> s[0] = panel.getCSVString(true));
    return s[0];
  }

  void key(int code) throws Exception {
    edt(() -> panel.dispatchEvent(new KeyEvent(panel, KeyEvent.KEY_PRESSED, 0, 0, code, KeyEvent.CHAR_UNDEFINED)));
  }

  //セル(x,y)の中の点(dx,dy)をクリックする
  void mouse(int x, int y, int dx, int dy, boolean right, int count) throws Exception {
    edt(() -> panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_CLICKED, 0,
        right ? InputEvent.BUTTON3_DOWN_MASK : InputEvent.BUTTON1_DOWN_MASK,
        panel.baseX + panel.cellSize * x + dx, panel.baseY + panel.cellSize * y + dy, count, false,
        right ? MouseEvent.BUTTON3 : MouseEvent.BUTTON1)));
  }

  void select(int x, int y) throws Exception {
    mouse(x, y, panel.cellSize / 2, panel.cellSize / 2, false, 1);
  }

  int digit(int x, int y) {
    // Throws ClassCastException when the cell does not hold a KPPart.
    return ((KPPart) panel.puzzleData.contents[x][y]).getData();
  }

  KPSum sum(int x, int y) {
    return (KPSum) panel.puzzleData.contents[x][y];
  }
}
