/*
 * Drives the main window through its File menu, start-up, language switching, printing and exit,
 * on the frame and panel prepared by KPTestBase. Each test acts on the event thread through the
 * base class helpers and then checks the title, the grid text, files written to the temporary
 * folder or the message shown. Exit is checked in a child JVM started through this class's own
 * main, so that ending the program does not end the test run.
 */
import static org.junit.Assert.*;

import java.awt.Frame;
import java.awt.Graphics2D;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.awt.print.PageFormat;
import java.awt.print.Paper;
import java.awt.print.Printable;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

import javax.imageio.ImageIO;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import org.junit.Test;

//ファイルメニューと起動・終了
public class KPFrameTest extends KPTestBase {
  /**
   * A three-by-three grid of clue cells without values.
   */
  static final String EMPTY3 = "\\,\\,\\\n\\,\\,\\\n\\,\\,\\\n";

  @Test public void startShowsEmptyGridLabelsAndDockedDialogs() throws Exception {
    KPFrame.main(new String[0]);
    KPFrame started = null;
    // Polls up to 200 times at 50 ms for a showing KPFrame other than the shared test frame.
    for (int t = 0; t < 200 && started == null; t++) {
      for (Frame f : Frame.getFrames())
        if (f instanceof KPFrame && f != frame && f.isShowing()) started = (KPFrame) f;
      Thread.sleep(50);
    }
    KPPanel p = started.puzzleField;
    waitShown(p.chartDialog, true);
    // An empty task on the event thread lets the layout queued by start-up finish before the
    // checks.
    edt(() -> {});
    assertEquals("無題 - KakuroPlayer", started.getTitle());
    assertEquals("ファイル(F)", started.menuFile.getText());
    assertEquals(12, p.getPuzzleWidth());
    assertEquals(12, p.getPuzzleHeight());
    // A new grid is 12 by 12 clue cells, so its last row has twelve empty clue fields.
    assertEquals("\\,\\,\\,\\,\\,\\,\\,\\,\\,\\,\\,\\", p.getCSVString(true).split("\n")[11]);
    // 左に早見表、右に組み合わせ (ウィンドウ枠の分だけずれてもよい)
    assertEquals(started.getX(), p.chartDialog.getX() + p.chartDialog.getWidth(), 20);
    assertEquals(started.getX() + started.getWidth(), p.combiDialog.getX(), 20);
    assertTrue(p.combiDialog.isShowing());
  }

  @Test public void newAsksAboutChangesThenMakesGridOfChosenSize() throws Exception {
    csv(P5);
    select(1, 1);
    key('7');
    // A leading "*" in the title marks unsaved changes.
    assertEquals("*無題 - KakuroPlayer", frame.getTitle());
    click(frame.menuItemNew);
    // Answering No drops the changes and goes on to the size dialog.
    assertEquals("データ 保存？", answer(JOptionPane.NO_OPTION));
    waitShown(frame.newDialog, true);
    edt(() -> {
      frame.newDialog.spinnerHor.setValue(5);
      frame.newDialog.spinnerVer.setValue(3);
      frame.newDialog.buttonOk.doClick();
    });
    assertEquals("\\,\\,\\,\\,\\\n\\,\\,\\,\\,\\\n\\,\\,\\,\\,\\\n", grid());
    assertEquals("無題 - KakuroPlayer", frame.getTitle());
  }

  @Test public void cancelInPromptOrNewDialogKeepsThePuzzle() throws Exception {
    csv(P5);
    select(1, 1);
    key('7');
    String before = grid();
    click(frame.menuItemNew);
    // Cancel in the save prompt stops New before its dialog opens.
    answer(JOptionPane.CANCEL_OPTION);
    edt(() -> assertFalse(frame.newDialog.isShowing()));
    // 確認を閉じたとき、「はい」で保存されなかったときも中止
    click(frame.menuItemNew);
    answer(JOptionPane.CLOSED_OPTION);
    edt(() -> assertFalse(frame.newDialog.isShowing()));
    click(frame.menuItemNew);
    answer(JOptionPane.YES_OPTION);
    JFileChooser chooser = waitFor(JFileChooser.class);
    edt(chooser::cancelSelection);
    edt(() -> assertFalse(frame.newDialog.isShowing()));
    click(frame.menuItemNew);
    answer(JOptionPane.YES_OPTION);
    // A file in a folder that does not exist makes the save fail; New then stops and the title
    // keeps its "*".
    choose(new File(tmp.getRoot(), "gone/p"));
    assertEquals("失敗(ファイル 出力)", message());
    edt(() -> assertFalse(frame.newDialog.isShowing()));
    assertEquals("*無題 - KakuroPlayer", frame.getTitle());
    click(frame.menuItemNew);
    answer(JOptionPane.NO_OPTION);
    waitShown(frame.newDialog, true);
    edt(() -> frame.newDialog.buttonCancel.doClick());
    assertEquals(before, grid());
  }

  @Test public void saveThenOpenGivesBackTheSameGrid() throws Exception {
    csv(P5);
    select(1, 1);
    key('7');
    String before = grid();
    click(frame.menuItemSave);
    // A name without an extension is saved with ".txt" added.
    choose(new File(tmp.getRoot(), "p"));
    File saved = new File(tmp.getRoot(), "p.txt");
    edt(() -> assertEquals("p.txt - KakuroPlayer", frame.getTitle()));
    // The first saved line is the "width,height" header.
    assertEquals("5,5", Files.readAllLines(saved.toPath()).get(0));

    click(frame.menuItemNew);
    waitShown(frame.newDialog, true);
    edt(() -> frame.newDialog.buttonOk.doClick());
    click(frame.menuItemOpen);
    choose(saved);
    assertEquals(before, grid());
    assertEquals("p.txt - KakuroPlayer", frame.getTitle());

    // 上書きは確認してから
    select(2, 1);
    key('9');
    click(frame.menuItemSaveAs);
    choose(saved);
    answer(JOptionPane.CLOSED_OPTION);
    edt(() -> {});
    // Line index 2 is grid row 1, after the header; closing the overwrite prompt left the digit 9
    // out of the file.
    assertEquals("\\16,7,,17\\,\\", Files.readAllLines(saved.toPath()).get(2));
    click(frame.menuItemSaveAs);
    choose(saved);
    assertEquals("p.txt 重複\n保存 ？", answer(JOptionPane.YES_OPTION));
    edt(() -> {});
    assertEquals("\\16,7,9,17\\,\\", Files.readAllLines(saved.toPath()).get(2));
  }

  @Test public void openRefusesAFileThatIsNotAPuzzle() throws Exception {
    csv(P5);
    File bad = tmp.newFile("bad.txt");
    // The header "hello" does not match the grid, so nothing is loaded and the title stays
    // untitled.
    Files.write(bad.toPath(), "hello\nworld\n".getBytes());
    click(frame.menuItemOpen);
    choose(bad);
    assertEquals("失敗(データ 入力)", message());
    assertEquals(P5, grid());
    assertEquals("無題 - KakuroPlayer", frame.getTitle());
  }

  @Test public void imageOutputWritesThePng() throws Exception {
    csv(P5);
    click(frame.menuItemGraphicOut);
    // ".png" is added to the chosen name.
    choose(new File(tmp.getRoot(), "grid"));
    edt(() -> {});
    BufferedImage image = ImageIO.read(new File(tmp.getRoot(), "grid.png"));
    assertEquals(panel.getPreferredSize().width, image.getWidth());
    // (1,0)の和マスは灰色、(1,1)の白マスは白
    int c = panel.cellSize, b = c / 2;
    // The margin b is half a cell; this pixel lies inside the clue cell (1,0) near its top right
    // corner.
    assertEquals(0xc0c0c0, image.getRGB(b + 2 * c - 5, b + 3) & 0xffffff);
    // This pixel lies at the middle of the white cell (1,1), just below its top edge.
    assertEquals(0xffffff, image.getRGB(b + c + c / 2, b + c + 3) & 0xffffff);
  }

  @Test public void printDrawsOnePageScaledDownToFit() throws Exception {
    csv(P5);
    PageFormat format = new PageFormat();
    Paper paper = new Paper();
    // A 60 by 60 printable area at (20,20) is smaller than the grid, so the panel has to scale it
    // down to fit.
    paper.setImageableArea(20, 20, 60, 60);
    format.setPaper(paper);
    BufferedImage page = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
    Graphics2D g = page.createGraphics();
    g.fillRect(0, 0, 200, 200);
    // Page index 1 does not exist, so the grid prints on a single page.
    assertEquals(Printable.NO_SUCH_PAGE, panel.print(g, format, 1));
    assertEquals(Printable.PAGE_EXISTS, panel.print(g.create(), format, 0));
    int inside = 0;
    for (int x = 0; x < 200; x++)
      for (int y = 0; y < 200; y++)
        if ((page.getRGB(x, y) & 0xffffff) != 0xffffff) {
          // Every pixel drawn has to fall inside the printable area.
          assertTrue(x + "," + y, x >= 20 && x < 80 && y >= 20 && y < 80);
          inside++;
        }
    assertTrue(inside > 0);
  }

  @Test public void languageItemsAndFileRelabelEveryWindow() throws Exception {
    edt(() -> frame.menuItemLanguageENG.doClick());
    assertEquals("File(F)", frame.menuFile.getText());
    assertEquals("New", frame.newDialog.getTitle());
    assertEquals("Chart", panel.chartDialog.getTitle());
    assertEquals("Untitled - KakuroPlayer", frame.getTitle());

    File file = tmp.newFile("lang.txt");
    // The file gives only the first two entries; the items after them keep the English text, as
    // the Open check shows.
    Files.write(file.toPath(), "Fichier\nNouveau".getBytes(StandardCharsets.UTF_8));
    click(frame.menuItemLanguage);
    choose(file);
    edt(() -> {});
    assertEquals("Fichier(F)", frame.menuFile.getText());
    assertEquals("Nouveau", frame.newDialog.getTitle());
    assertEquals("Open(O)", frame.menuItemOpen.getText());

    edt(() -> frame.menuItemLanguageENG.doClick());
    assertEquals("File(F)", frame.menuFile.getText());
    // Choosing Japanese again replaces the loaded entries and relabels the dialogs too.
    edt(() -> frame.menuItemLanguageJPN.doClick());
    assertEquals("ファイル(F)", frame.menuFile.getText());
    assertEquals("早見表", panel.chartDialog.getTitle());
  }

  @Test public void exitAndCloseButtonStayOpenOnCancel() throws Exception {
    csv(P5);
    select(1, 1);
    key('7');
    click(frame.menuItemExit);
    answer(JOptionPane.CANCEL_OPTION);
    // The title bar close button goes through WINDOW_CLOSING; Cancel in its prompt keeps the frame
    // showing.
    later(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
    answer(JOptionPane.CANCEL_OPTION);
    edt(() -> assertTrue(frame.isShowing()));
  }

  //別のJVMで起動し、メニューまたは閉じるボタンで終わることを見る
  public static void main(String[] args) throws Exception {
    // Starts the program, waits a second, then ends it through Exit or the close button; if it is
    // still running 20 seconds later, exit code 3 makes the test fail.
    KPFrame.main(args);
    Thread.sleep(1000);
    for (Frame f : Frame.getFrames()) {
      if (!(f instanceof KPFrame)) continue;
      KPFrame k = (KPFrame) f;
      // args[0] picks the way out: "menu" clicks Exit and anything else sends WINDOW_CLOSING.
      if (args[0].equals("menu")) later(k.menuItemExit::doClick);
      else later(() -> k.dispatchEvent(new WindowEvent(k, WindowEvent.WINDOW_CLOSING)));
    }
    Thread.sleep(20000);
    System.exit(3);
  }

  /**
   * Runs this class's main in a new JVM with the same classpath and output; each way out has to
   * end within 30 seconds with code 0.
   */
  @Test public void exitAndCloseButtonEndTheProgram() throws Exception {
    for (String way : new String[] {"menu", "close"}) {
      Process p = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/java").getPath(),
          "-cp", System.getProperty("java.class.path"), "KPFrameTest", way).inheritIO().start();
      assertTrue(p.waitFor(30, TimeUnit.SECONDS));
      assertEquals(way, 0, p.exitValue());
    }
  }

  @Test public void aboutShowsTheVersion() throws Exception {
    click(frame.menuItemAbout);
    // Only the start of the About message is checked.
    assertTrue(message().startsWith("KakuroPlayer version 1.5"));
  }
}
