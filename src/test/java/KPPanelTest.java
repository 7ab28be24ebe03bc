/*
 * Drives the puzzle panel through the Edit, View, Analyze and input/output menus and through keys
 * and mouse clicks on cells. Results are read from the grid CSV, the cursor fields, dialog
 * contents, the messages shown and pixels of the drawn grid. TWO is a 2x2 puzzle with two answers
 * and ONE a 2x2 puzzle with a single answer. render draws the panel into an image of its preferred
 * size, and colored looks for a colour inside one cell of that image.
 */
import static org.junit.Assert.*;

import java.awt.Dimension;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JOptionPane;

import org.junit.Test;

//編集・表示・解析・入出力のメニューと、盤面のキーとマウス
public class KPPanelTest extends KPTestBase {
  //答えが二つある2x2
  static final String TWO = "\\,3\\,3\\\n\\3,,\n\\3,,\n";
  //答えが一つの2x2
  static final String ONE = "\\,4\\,3\\\n\\3,,\n\\4,,\n";

  /**
   * Clicks the item inside edt, for items whose effect is checked right after.
   */
  void run(javax.swing.AbstractButton item) throws Exception {
    edt(item::doClick);
  }

  //盤面を画像に描く
  BufferedImage render() throws Exception {
    // The preferred size covers the whole grid with its margin.
    Dimension d = panel.getPreferredSize();
    BufferedImage image = new BufferedImage(d.width, d.height, BufferedImage.TYPE_INT_RGB);
    edt(() -> panel.paintGraphic(image.getGraphics()));
    return image;
  }

  //セル(x,y)にその色があるか
  boolean colored(BufferedImage image, int x, int y, int rgb) {
    // Cell (x,y) starts at b plus c times its index; starting i and j at 1 leaves out the grid
    // line. With c=26 and b=13, cell (1,1) covers pixels 40 to 64 on each axis.
    int c = panel.cellSize, b = c / 2;
    for (int i = 1; i < c; i++)
      for (int j = 1; j < c; j++)
        if ((image.getRGB(b + c * x + i, b + c * y + j) & 0xffffff) == rgb) return true;
    return false;
  }

  @Test public void answerModeKeysAndMouseFillAndSelectCells() throws Exception {
    csv(P5);
    select(1, 1);
    key('5');
    assertEquals(5, digit(1, 1));
    select(1, 1);
    // Selecting the selected cell again moves its digit from 5 to 6, and the mouse call with true
    // brings it back to 5.
    assertEquals(6, digit(1, 1));
    mouse(1, 1, 5, 5, true, 1);
    assertEquals(5, digit(1, 1));
    // In answer mode minus changes nothing, while space and Delete empty the cell.
    key(KeyEvent.VK_MINUS);
    assertEquals(5, digit(1, 1));
    key(KeyEvent.VK_SPACE);
    assertEquals(0, digit(1, 1));
    key(KeyEvent.VK_RIGHT);
    // Numeric keypad digits fill cells as well.
    key(KeyEvent.VK_NUMPAD9);
    assertEquals(9, digit(2, 1));
    key(KeyEvent.VK_DELETE);
    assertEquals(0, digit(2, 1));
    // 和マスは対角線の上が右(1)、下が下(1)
    mouse(1, 0, panel.cellSize - 4, 4, false, 1);
    assertEquals(1, panel.selectZ);
    mouse(1, 0, 4, panel.cellSize - 4, false, 1);
    assertEquals(0, panel.selectZ);
    // Shift switches the clue direction from down to right, and the down arrow moves the cursor
    // one row.
    key(KeyEvent.VK_SHIFT);
    assertEquals(1, panel.selectZ);
    key(KeyEvent.VK_DOWN);
    assertEquals(1, panel.selectY);
  }

  @Test public void editModeMakesWhiteAndBlackCellsAndTypesClues() throws Exception {
    csv("\\,\\,\\\n\\,\\,\\\n\\,\\,\\\n");
    run(frame.menuItemEdit);
    select(1, 1);
    // In edit mode minus and keypad subtract turn cells white.
    key(KeyEvent.VK_MINUS);
    key(KeyEvent.VK_RIGHT);
    key(KeyEvent.VK_SUBTRACT);
    mouse(1, 0, 4, panel.cellSize - 4, false, 1);
    // Typing 1 then 2 gives the down clue 12.
    key('1');
    key('2');
    mouse(0, 1, panel.cellSize - 4, 4, false, 1);
    key('7');
    assertEquals("\\,12\\,\\\n\\7,,\n\\,\\,\\\n", grid());
    // 最初の行と列は黒のまま、数字は白を黒にし、削除は和のない黒にする
    select(0, 0);
    key(KeyEvent.VK_MINUS);
    select(2, 1);
    key('4');
    assertEquals("\\,12\\,\\\n\\7,,4\\\n\\,\\,\\\n", grid());
    key(KeyEvent.VK_DELETE);
    assertEquals("\\,12\\,\\\n\\7,,\\\n\\,\\,\\\n", grid());
    // Edits also mark the puzzle as changed.
    assertTrue(frame.getTitle().startsWith("*"));
  }

  @Test public void answerClearRemovesEveryDigit() throws Exception {
    csv(P5_ANSWER);
    run(frame.menuItemClear);
    assertEquals(P5, grid());
  }

  @Test public void reflectGivesFilledRunsTheirTotals() throws Exception {
    // Totals come from full runs only: 7+9=16, 7+5=12, 9+8+4=21, 5+8+9=22, 9+6+2=17 and 4+6+8=18.
    // The last row holds 2 and an empty cell, so its clue and the clue above the right column stay
    // empty.
    csv("\\,\\,\\,\\,\\\n\\,7,9,\\,\\\n\\,5,8,9,\\\n\\,\\,4,6,8\n\\,\\,\\,2,\n");
    run(frame.menuItemReflect);
    assertEquals("\\,12\\,21\\,\\,\\\n\\16,7,9,17\\,\\\n\\22,5,8,9,\\\n\\,\\18,4,6,8\n\\,\\,\\,2,\n", grid());
  }

  @Test public void numberClearKeepsOnlyTheLayout() throws Exception {
    csv(P5_ANSWER);
    run(frame.menuItemDeleteSum);
    // Totals and digits go; the black and white layout stays.
    assertEquals("\\,\\,\\,\\,\\\n\\,,,\\,\\\n\\,,,,\\\n\\,\\,,,\n\\,\\,\\,,\n", grid());
  }

  //答え合わせのメッセージとカーソル位置
  String check(String text) throws Exception {
    // Returns the message together with the cursor, which moves to the problem reported.
    csv(text);
    click(frame.menuItemAnswerCheckSimple);
    return message() + " @" + panel.selectX + "," + panel.selectY;
  }

  @Test public void answerCheckReportsTheFirstMistakeOrBlank() throws Exception {
    // Positions in messages count from 1 while the cursor counts from 0, so "(3, 2)" goes with
    // cursor 2,1.
    assertEquals("解答は完成しています。 @0,0", check(P5_ANSWER));
    assertEquals("(3, 2) 縦 : 未入力 @2,1", check(P5.replace("\\16,,", "\\16,7,")));
    assertEquals("(1, 2) 横 : 重複 @0,1", check(P5.replace("\\16,,", "\\16,8,8")));
    assertEquals("(2, 1) 縦 : 和を作れない数字 @1,0", check(P5.replace("\\16,,", "\\16,2,")));
    assertEquals("(2, 1) 縦 : 和が範囲外 @1,0", check(P5.replace("12\\", "2\\")));
    // Two separate white areas are reported without moving the cursor.
    assertEquals("白マスが分断されています @0,0", check("\\,\\,\\,\\,\\\n\\,,,\\,\\\n\\,,,\\,\\\n\\,\\,\\,,\n\\,\\,\\,,\n"));
    // A clue cell left without its total is reported as not filled at that clue.
    assertEquals("(2, 1) 縦 : 未入力 @1,0", check(P5.replace("12\\", "\\")));
  }

  @Test public void puzzleCheckTellsSingleSeveralOrContradiction() throws Exception {
    csv(P5);
    click(frame.menuItemQuestionCheck);
    assertEquals("単一 解答", message());
    csv(TWO);
    click(frame.menuItemQuestionCheck);
    assertEquals("複数 解答", message());
    csv(TWO.replace("3\\", "4\\"));
    click(frame.menuItemQuestionCheck);
    assertEquals("矛盾", message());
    // Changing "3\" swaps both column totals to 4: columns then need 8 in all but rows give 6, so
    // the result is a contradiction, and the grid is left unchanged.
    assertEquals("\\,4\\,4\\\n\\3,,\n\\3,,\n", grid());
  }

  @Test public void cellSizePreviewsAndCancelOrCloseRestores() throws Exception {
    click(frame.menuItemSize);
    waitShown(frame.sizeDialog, true);
    // The slider previews the size at once, and Cancel returns to the size 26 the panel had.
    edt(() -> frame.sizeDialog.sliderSize.setValue(40));
    assertEquals(40, panel.getCellSize());
    edt(() -> frame.sizeDialog.buttonCancel.doClick());
    assertEquals(26, panel.getCellSize());
    click(frame.menuItemSize);
    waitShown(frame.sizeDialog, true);
    edt(() -> {
      frame.sizeDialog.spinnerSize.setValue(30);
      frame.sizeDialog.buttonOk.doClick();
    });
    assertEquals(30, panel.getCellSize());
    click(frame.menuItemSize);
    waitShown(frame.sizeDialog, true);
    edt(() -> {
      frame.sizeDialog.sliderSize.setValue(50);
      // Closing the window undoes the preview just as Cancel does.
      frame.sizeDialog.dispatchEvent(new WindowEvent(frame.sizeDialog, WindowEvent.WINDOW_CLOSING));
    });
    assertEquals(30, panel.getCellSize());
  }

  @Test public void fitWindowSizeShrinksTheFrameToTheGrid() throws Exception {
    csv(P5);
    edt(() -> frame.setSize(700, 700));
    edt(() -> frame.validate());
    run(frame.menuItemSizeFit);
    assertTrue(frame.getWidth() < 700);
    // ウィンドウマネージャがあれば大きさは後から届く
    Dimension[] differ = new Dimension[1];
    for (int t = 0; t < 100 && !new Dimension(0, 0).equals(differ[0]); t++) {
      Thread.sleep(20);
      edt(() -> {
        frame.validate();
        differ[0] = panel.getSizeDifference();
      });
    }
    assertEquals(new Dimension(0, 0), differ[0]);
  }

  @Test public void viewTogglesRedrawTheGrid() throws Exception {
    csv(P5.replace("\\16,,", "\\16,8,8"));
    run(frame.menuItemErrorView);
    // With errors shown the duplicated cell is drawn in red; toggling again removes the red.
    assertTrue(colored(render(), 1, 1, 0xff0000));
    run(frame.menuItemErrorView);
    assertFalse(colored(render(), 1, 1, 0xff0000));
    csv(P5.replace("\\16,,", "\\16,,8"));
    run(frame.menuItemInableDot);
    BufferedImage image = render();
    // Candidate dots are drawn in magenta.
    assertTrue(colored(image, 1, 2, 0xff00ff));
    // (1,1)は候補なし: 赤いバツ
    assertFalse(colored(image, 1, 1, 0xff00ff));
    assertTrue(colored(image, 1, 1, 0xff0000));
    run(frame.menuItemAroundNumber);
    assertEquals(26 * 6 + 13, panel.getPreferredSize().width);
    run(frame.menuItemCursor);
    assertFalse(panel.cursorViewFlag);
  }

  @Test public void chartCombinationAndNoteDialogsFollowTheirMenuItems() throws Exception {
    waitShown(panel.chartDialog, true);
    // The menu item hides and shows the chart, and closing the chart window unchecks the item.
    run(frame.menuItemDialogChart);
    assertFalse(panel.chartDialog.isVisible());
    run(frame.menuItemDialogChart);
    assertTrue(panel.chartDialog.isVisible());
    edt(() -> panel.chartDialog.dispatchEvent(new WindowEvent(panel.chartDialog, WindowEvent.WINDOW_CLOSING)));
    assertFalse(frame.menuItemDialogChart.isSelected());
    assertFalse(panel.chartDialog.isVisible());
    run(frame.menuItemDialogCombi);
    assertFalse(panel.combiDialog.isVisible());
    run(frame.menuItemDialogNote);
    assertTrue(panel.noteDialog.isVisible());
  }

  @Test public void combinationsMarkWhatTheRunStillAllows() throws Exception {
    csv(P5);
    mouse(1, 0, 4, panel.cellSize - 4, false, 1);
    // The down clue 12 over two cells lists all three pairs as open; after a 7 in the run only 5-7
    // stays open.
    assertEquals("3-9 O\n4-8 O\n5-7 O\n", panel.combiDialog.textCombi.getText());
    select(1, 1);
    key('7');
    mouse(1, 0, 4, panel.cellSize - 4, false, 1);
    assertEquals("3-9 X\n4-8 X\n5-7 O\n", panel.combiDialog.textCombi.getText());
  }

  @Test public void notesAreKeptPerCell() throws Exception {
    csv(P5);
    run(frame.menuItemDialogNote);
    select(1, 1);
    // A note set on (1,1) is not seen on (2,1), comes back when (1,1) is selected again, and a
    // clue cell disables the boxes.
    edt(() -> panel.noteDialog.checkNums[2].doClick());
    select(2, 1);
    assertFalse(panel.noteDialog.checkNums[2].isSelected());
    select(1, 1);
    assertTrue(panel.noteDialog.checkNums[2].isSelected());
    select(0, 0);
    assertFalse(panel.noteDialog.checkNums[2].isEnabled());
  }

  @Test public void simpleAnalysisFillsOrReportsTheContradiction() throws Exception {
    csv(ONE);
    click(frame.menuItemAnalyzeOnce);
    assertEquals("解析が完了しました。", message());
    // Row totals 3 and 4 and column totals 4 and 3 leave only 1,2 over 3,1.
    assertEquals("\\,4\\,3\\\n\\3,1,2\n\\4,3,1\n", grid());
    // 候補が一つのマスがなければ黙って止まる
    csv(P5);
    click(frame.menuItemAnalyzeOnce);
    // No message dialog is showing after P5.
    edt(() -> assertNull(showing(JOptionPane.class)));
    assertEquals(P5, grid());
    csv(TWO.replace("3\\", "4\\"));
    click(frame.menuItemAnalyzeOnce);
    // The contradiction is reported at a clue, with positions counted from 1.
    assertEquals("(3, 2) 縦 : 矛盾", message());
  }

  @Test public void normalAnalysisSolvesThePuzzle() throws Exception {
    csv(P5);
    click(frame.menuItemAnalyzeAll);
    assertEquals("解析が完了しました。", message());
    assertEquals(P5_ANSWER, grid());
  }

  @Test public void singleAssumptionFindsSeveralAnswers() throws Exception {
    csv(TWO);
    click(frame.menuItemAnalyzeAssumptionSingle);
    assertEquals("複数 解答", message());
    waitShown(panel.analyzeDialog, false);
  }

  //数字の行(空白は.)から、和の値のない10x10のCSVを作る
  static String latin(String... rows) {
    String s = "\\,\\,\\,\\,\\,\\,\\,\\,\\,\\\n";
    // split("") cuts a row into single characters, and each "." becomes an empty cell. With no
    // totals, only the rule against repeated digits constrains the nine-by-nine block.
    for (String r : rows) s += "\\," + String.join(",", r.split("")).replace(".", "") + "\n";
    return s;
  }

  @Test public void multipleAssumptionSolvesWhatOnlyTheSearchCan() throws Exception {
    csv(latin("..2.4..18", "5.1768...", "9...5....", ".6953.871", ".37..1.59", ".1.89.73.", ".9.2.45.6",
        "3..6.9...", "82.3...65"));
    // Called through later so that the test can answer the message the analysis shows.
    later(() -> panel.analyzePuzzle(3, true));
    assertEquals("解析が完了しました。", message());
    waitShown(panel.analyzeDialog, false);
    assertEquals(latin("752943618", "541768392", "978156423", "469532871", "637481259", "216895734",
        "193274586", "385629147", "824317965"), grid());
    // 探索の中で答えが二つ見つかる
    csv("\\,10\\,10\\,10\\,10\\\n\\10,,,,\n\\10,,,,\n\\10,,,,\n\\10,,,,\n");
    click(frame.menuItemQuestionCheck);
    assertEquals("複数 解答", message());
  }

  @Test public void ignoreToggleDecidesWhetherEmptyCluesStopAnalysis() throws Exception {
    // The right total 16 is removed; by default analysis still completes, but once the ignore item
    // is toggled the empty clue stops it with a not-filled message.
    csv(P5.replace("\\16", "\\"));
    click(frame.menuItemAnalyzeAll);
    assertEquals("解析が完了しました。", message());
    run(frame.menuItemAnalyzeIgnore);
    csv(P5.replace("\\16", "\\"));
    click(frame.menuItemAnalyzeAll);
    assertEquals("(1, 2) 横 : 未入力", message());
  }

  @Test public void csvOutputAndInput() throws Exception {
    csv(P5_ANSWER);
    click(frame.menuItemCSVOut);
    choose(new File(tmp.getRoot(), "grid"));
    edt(() -> {});
    assertEquals(P5_ANSWER, new String(Files.readAllBytes(new File(tmp.getRoot(), "grid.csv").toPath())));
    File typed = tmp.newFile("typed.csv");
    // A file without a final line break still reads as ONE.
    Files.write(typed.toPath(), "\\,4\\,3\\\n\\3,,\n\\4,,".getBytes());
    click(frame.menuItemCSVIn);
    choose(typed);
    edt(() -> {});
    assertEquals(ONE, grid());
  }

  @Test public void dataWindowOutputsAndInputsTheGrid() throws Exception {
    csv(P5);
    // A double click on cell (6,6), outside the 5x5 grid, opens the data window.
    mouse(6, 6, 0, 0, false, 2);
    assertTrue(panel.dataFrame.isVisible());
    KPDataFrame data = panel.dataFrame;
    run(data.outP);
    assertEquals(P5, data.dataArea.getText());
    // The totals are not checked against the digits: a 15 over 7 and 9 is loaded as it is, and the
    // text area is emptied on success.
    edt(() -> data.dataArea.setText(P5_ANSWER.replace("\\16", "\\15")));
    run(data.inP);
    assertEquals("", data.dataArea.getText());
    assertEquals(P5_ANSWER.replace("\\16", "\\15"), grid());
    // TWO is 3 by 3 while the grid is 5 by 5, so the text is refused and the failure message
    // replaces it.
    edt(() -> data.dataArea.setText(TWO));
    run(data.inP);
    assertEquals("失敗(データ 入力)", data.dataArea.getText());
    run(data.inE);
    run(data.outP);
    run(data.outE);
    assertEquals("失敗(データ 入力)", data.dataArea.getText());
  }
}
