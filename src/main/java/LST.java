//*********************************************************************//
//*	表示文字列のテーブル
//*********************************************************************//
public class LST {
	/**
	 * Built-in tables, indexed as the callers use them. Unused indices stay empty.
	 */
	private static final String[] ENGLISH = {
		"File", "New", "Open", "Save", "Save As", "Image", "Print", "Exit", "Edit", "Mode",
		"Puzzle", "Answer", "Clear", "Reflect", "Check", "View", "", "", "", "",
		"", "Size", "Cell", "Window", "Fit", "Coordinate", "Number", "Cursor", "Error", "",
		"", "", "Candidate", "Chart", "Combinations", "Notes", "Input", "Output", "Analyze", "",
		"Simple Analysis", "Normal Analysis", "", "Assumption", "Ignore", "Help", "About", "", "", "Horizontal",
		"Vertical", "Untitled", "Data", "OK", "Cancel", "Failed", "Duplicate", "Not filled", "Contradiction", "Digits that cannot make the clue",
		"Clue out of range", "White cells are split into separate parts", "Single", "Multiple", "", "", "", "", "", "",
		"", "", "", "The answer is complete.", "The analysis is complete."
	};
	/**
	 * Index n names the same item in both tables, so callers use one set of indices whatever the
	 * language.
	 */
	private static final String[] JAPANESE = {
		"ファイル", "新規作成", "開く", "保存", "名前を付けて保存", "画像", "印刷", "終了", "編集", "モード",
		"問題", "解答", "クリア", "反映", "チェック", "表示", "", "", "", "",
		"", "サイズ", "マス", "ウィンドウ", "調整", "座標", "数字", "カーソル", "エラー", "",
		"", "", "候補", "早見表", "組み合わせ", "メモ", "入力", "出力", "解析", "",
		"単純解析", "通常解析", "", "仮定", "無視", "ヘルプ", "バージョン情報", "", "", "横",
		"縦", "無題", "データ", "OK", "キャンセル", "失敗", "重複", "未入力", "矛盾", "和を作れない数字",
		"和が範囲外", "白マスが分断されています", "単一", "複数", "", "", "", "", "", "",
		"", "", "", "解答は完成しています。", "解析が完了しました。"
	};

	/**
	 * The table in force. It holds the Japanese table from class load, because the dialogs read it
	 * before the language file is read.
	 */
	static String[] V = JAPANESE.clone();

	//組み込みテーブルを選ぶ (1:英語, 2:日本語)
	public static void SelectStringTable(int n) {
		// A copy is taken so that setStringTable writes into it and never into a built-in table;
		// any n other than 1 selects Japanese.
		V = (n == 1 ? ENGLISH : JAPANESE).clone();
	}

	//言語ファイルの行を順に設定する。足りない項目は元のまま
	public static void setStringTable(String[] lines) {
		// Lines past the end of the table are dropped.
		for(int i = 0; i < lines.length && i < V.length; i++)
			V[i] = lines[i];
	}

	public static String makeErrorMessage(int n) {
		// An index outside the table throws ArrayIndexOutOfBoundsException.
		return V[n];
	}

	//x, yは1から数えた座標、dirは方向を表す項目
	public static String makeErrorMessage(int n, int x, int y, int dir) {
		// Example: n=57, x=3, y=2, dir=50 gives "(3, 2) 縦 : 未入力" with the Japanese table.
		return "(" + x + ", " + y + ") " + V[dir] + " : " + V[n];
	}
}
