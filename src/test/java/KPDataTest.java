/*
 * Checks KPData without any window: grids are built from CSV text, the error list is written out
 * as "type@x,y,direction" plus any repeated steps, and a white cell's candidates as a string of
 * digits. The cases cover each clue and run error, candidate narrowing, split white areas, a clue
 * dropping with its run, copies that stay apart and the refusal of malformed text.
 */
import static org.junit.Assert.*;

import java.util.ArrayList;

import org.junit.Test;

//盤面のチェックの規則と、テキスト形式の読み込み
public class KPDataTest {
  /**
   * Fails the test at once if the text is refused.
   */
  static KPData data(String text) {
    KPData d = new KPData();
    assertTrue(d.setCSVString(text.split("\n")));
    return d;
  }

  static String errors(KPData d) {
    ArrayList<String> l = new ArrayList<String>();
    // For example "3@0,2,1[1, 3]" is error type 3 on the right clue at (0,2), with repeats at
    // steps 1 and 3.
    for (KPError e : d.errors) l.add(e.type + "@" + e.sumX + "," + e.sumY + "," + e.sumZ + (e.overlap != null ? e.overlap : ""));
    return String.join(" ", l);
  }

  static String candidates(KPData d, int x, int y) {
    String s = "";
    for (int n = 1; n <= 9; n++)
      if (((KPPart) d.contents[x][y]).inable(n)) s += n;
    return s;
  }

  @Test public void clueErrorsNameTheirClue() {
    // 列のない和、範囲外の和、1マスの列
    assertEquals("0@1,0,0", errors(data("\\,5\\,\\\n\\,\\,\\\n")));
    assertEquals("1@1,0,0", errors(data(KPTestBase.P5.replace("12\\", "2\\"))));
    // The one white cell at (1,1) makes a one-cell run for both its down clue at (1,0) and its
    // right clue at (0,1).
    assertEquals("2@1,0,0 2@0,1,1", errors(data("\\,\\,\\\n\\,,\\\n\\,\\,\\\n")));
  }

  @Test public void repeatedDigitsGiveTheirStepsFromTheClue() {
    assertEquals("3@0,2,1[1, 3]", errors(data(KPTestBase.P5.replace("\\22,,,", "\\22,5,8,5"))));
  }

  @Test public void digitsThatNoCombinationHoldsDoNotFit() {
    // 7も9も12の組み合わせにあるが、7と9を両方持つ組み合わせはない
    assertEquals("4@1,0,0", errors(data(KPTestBase.P5.replace("\\16,,", "\\16,7,").replace("\\22,,", "\\22,9,"))));
    assertEquals("", errors(data(KPTestBase.P5_ANSWER)));
  }

  @Test public void candidatesComeFromBothRunsAndErrorsLeaveNone() {
    KPData d = data(KPTestBase.P5);
    assertEquals("79", candidates(d, 1, 1));
    assertEquals("12", candidates(d, 3, 4));
    d.setPartData(9, 1, 1);
    assertEquals("7", candidates(d, 2, 1));
    d.setPartData(9, 2, 1);
    assertEquals("", candidates(d, 1, 2));
  }

  @Test public void fragmentsAreWhiteCellsThatDoNotJoinBySides() {
    assertFalse(data(KPTestBase.P5).checkFragment());
    assertTrue(data("\\,\\,\\,\\\n\\,,\\,\\\n\\,\\,,\n").checkFragment());
  }

  @Test public void aClueWithoutValueGoesAwayWithItsRun() {
    KPData d = data("\\,\\,\\\n\\,,\\\n\\,,\\\n");
    assertTrue(((KPSum) d.contents[1][0]).isActive(0));
    d.deleteCellData(1, 1);
    assertFalse(((KPSum) d.contents[1][0]).isActive(0));
    // The cell under the deleted one is still white, but the empty clue cell left above it has no
    // total, so the third row is unchanged.
    assertEquals("\\,\\,\\\n\\,\\,\\\n\\,,\\\n", d.getCSVString(true));
  }

  @Test public void cloneIsDeepAndKeepsAClueThatWentOutOfRange() {
    // The down clue 4 starts over two cells; whitening (1,3) lengthens its run to three, and three
    // different digits make at least 6, so the error kept by the copy is an out-of-range total.
    KPData d = data("\\,4\\,\\\n\\3,,\\\n\\,,\\\n\\,\\,\\\n");
    d.setSumData(-1, 1, 3, 0);
    KPData c = d.clone();
    assertEquals(errors(d), errors(c));
    c.setPartData(1, 1, 1);
    assertEquals(0, ((KPPart) d.contents[1][1]).getData());
  }

  @Test public void textsThatAreNotAGridAreRefused() {
    KPData d = data(KPTestBase.P5);
    // Refused in turn: rows of different lengths, a white cell in the first column, a white cell
    // in the first row, a digit 12, and a header "4,5" over five columns; the grid stays P5 after
    // all of them.
    assertFalse(d.setCSVString(new String[] {"\\,\\", "\\,,"}));
    assertFalse(d.setCSVString(new String[] {"\\,\\", ",\\"}));
    assertFalse(d.setCSVString(new String[] {"\\,,"}));
    assertFalse(d.setCSVString(new String[] {"\\,\\", "\\,12"}));
    assertFalse(d.setLoadString(("4,5\n" + KPTestBase.P5).split("\n")));
    assertEquals(KPTestBase.P5, d.getCSVString(true));
    assertTrue(d.setLoadString(d.getSaveString(true).split("\n")));
    assertEquals(KPTestBase.P5, d.getCSVString(false));
  }
}
