/*
 * Checks the LST string tables: tables 1 and 2 each give text for every index in USED. A language
 * file's lines override entries by index, while selecting a table again brings back its built-in
 * text. KPFrame reads language.txt from the working directory when it is constructed.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Test;

//文字列テーブルの切り替えと言語ファイル
public class LSTTest {
  static final int[] USED = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 21, 22, 23, 24, 25, 26, 27, 28,
      32, 33, 34, 35, 36, 37, 38, 40, 41, 43, 44, 45, 46, 49, 50, 51, 52, 53, 54, 55, 56, 57, 58, 59, 60, 61, 62,
      63, 73, 74};

  /**
   * Resets to table 2 and deletes language.txt, so no test sees state from another.
   */
  @After public void restore() {
    LST.SelectStringTable(2);
    new File("language.txt").delete();
  }

  @Test public void bothTablesGiveEveryUsedIndexAText() {
    for (int table = 1; table <= 2; table++) {
      LST.SelectStringTable(table);
      for (int i : USED) assertFalse(table + ":" + i, LST.V[i].isEmpty());
    }
  }

  @Test public void languageFileReplacesOnlyItsEntriesAndTablesStayBuiltIn() {
    LST.SelectStringTable(1);
    // The array overrides indices 0 and 1 only, so index 2 keeps table 1's text.
    LST.setStringTable(new String[] {"Fichier", "Nouveau"});
    assertEquals("Nouveau", LST.V[1]);
    assertEquals("Open", LST.V[2]);
    LST.SelectStringTable(1);
    assertEquals("File", LST.V[0]);
    LST.SelectStringTable(2);
    assertEquals("ファイル", LST.V[0]);
  }

  @Test public void startReadsLanguageTxtFromTheWorkingDirectory() throws Exception {
    Files.write(new File("language.txt").toPath(), "Datei\n".getBytes(StandardCharsets.UTF_8));
    KPTestBase.edt(() -> {
      KPFrame frame = new KPFrame();
      // Index 0 comes from the file, and the frame appends the mnemonic suffix; index 1 still uses
      // the table-2 text.
      assertEquals("Datei(F)", frame.menuFile.getText());
      assertEquals("新規作成(N)...", frame.menuItemNew.getText());
      frame.dispose();
    });
  }
}
