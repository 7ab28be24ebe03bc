/*
 * Holds a kakuro grid as two parallel width-by-height arrays: a cell type and its contents, a
 * KPSum for a black clue cell or a KPPart for a white cell, plus the errors found on the grid. The
 * editing methods change the arrays and then call resetAllInableNums, which walks each clue's two
 * runs, links the white cells to their clue, records errors and recomputes candidates, so errors
 * and candidates follow the latest change. Text is parsed into a fresh object and taken over only
 * when all of it is valid. The search methods scan rows top to bottom, each row left to right, and
 * return the first problem they meet.
 */
import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;

//*********************************************************************//
//*	問題データのクラス
//*********************************************************************//
public class KPData implements Cloneable {
	/**
	 * Offsets to the four side neighbours, read only by the flood fill in checkFragment.
	 */
	static final int[][] SIDE = {{1,0}, {-1,0}, {0,1}, {0,-1}};

	int width, height;
	/**
	 * Indexed [x][y]. Type 0 holds a KPSum in contents and type 1 a KPPart.
	 */
	int[][] type;
	/**
	 * The class of each element follows type at the same position, and every cast in this class
	 * relies on that pairing.
	 */
	Object[][] contents;
	/**
	 * Rebuilt from empty on each resetAllInableNums, so it only ever describes the grid as it
	 * stands.
	 */
	ArrayList<KPError> errors = new ArrayList<KPError>();

	public KPData() {
	}

	/**
	 * Builds new arrays and clones every cell and error rather than sharing them, so a digit set
	 * in the copy leaves the source unchanged, as the clone test expects.
	 */
	private KPData(KPData data) {
		width = data.width;
		height = data.height;
		type = new int[width][height];
		contents = new Object[width][height];
		for(int x=0; x<width; x++){
			for(int y=0; y<height; y++){
				type[x][y] = data.type[x][y];
				// Type 0 is cast to KPSum and anything else to KPPart, the same pairing as the
				// field comment.
				if (type[x][y]==0)	contents[x][y] = ((KPSum)data.contents[x][y]).clone();
				else				contents[x][y] = ((KPPart)data.contents[x][y]).clone();
			}
		}
		for(int e=0; e<data.errors.size(); e++){
			errors.add(data.errors.get(e).clone());
		}
	}

	public KPData clone() {
		return new KPData(this);
	}

	//他のデータの内容を引き継ぐ
	public void takeOver(KPData data) {
		// Takes the other object's arrays and list as they are, without copying, so afterwards a
		// change through either object shows in the other.
		width = data.width;
		height = data.height;
		type = data.type;
		contents = data.contents;
		errors = data.errors;
	}

	//和のマスだけの問題を作る
	public void formatPuzzle(int w, int h) {
		width = w;
		height = h;
		// A new int array starts at 0, so every cell begins as a clue cell with no values.
		type = new int[w][h];
		contents = new Object[w][h];
		for(int x=0; x<w; x++){
			for(int y=0; y<h; y++){
				contents[x][y] = new KPSum();
			}
		}
		resetAllInableNums();
	}

	/**
	 * Assumes the cell is white; on a clue cell the cast throws ClassCastException.
	 */
	public void setPartData(int dat, int x, int y) {
		((KPPart)contents[x][y]).setData(dat);
		resetAllInableNums();
	}

	/**
	 * -1 makes an empty white cell, except in the first row and column. A digit makes the cell
	 * black and is typed into the clue of direction z.
	 */
	public void setSumData(int dat, int x, int y, int z) {
		// A -1 on the first row or column changes nothing, but the check below still runs.
		if (dat==-1){
			if (x>0 && y>0){
				type[x][y] = 1;
				contents[x][y] = new KPPart(0);
			}
		}
		else{
			// A white cell first becomes an empty clue cell, which drops its digit.
			if (type[x][y]==1){
				type[x][y] = 0;
				contents[x][y] = new KPSum();
			}
			KPSum sum = (KPSum)contents[x][y];
			// A direction with no clue yet is switched on with value 0 before the typed digit is
			// applied.
			if (!sum.isActive(z))	sum.addSumHalf(z, 0);
			sum.setData(dat, z);
		}
		resetAllInableNums();
	}

	/**
	 * Leaves a black cell with no clue in either direction; a white cell loses its digit.
	 */
	public void deleteCellData(int x, int y) {
		type[x][y] = 0;
		contents[x][y] = new KPSum();
		resetAllInableNums();
	}

	//解答を消す
	public void formatAnswer() {
		for(int x=0; x<width; x++){
			for(int y=0; y<height; y++){
				if (type[x][y]==0)	((KPSum)contents[x][y]).formatAnswer();
				else				((KPPart)contents[x][y]).formatAnswer();
			}
		}
		resetAllInableNums();
	}

	//埋まった列の和を問題に反映する
	public void reflectAnswer() {
		// Gives each full run its total; for example a right run holding 7 and 9 gets the clue 16.
		for(int x=0; x<width; x++){
			for(int y=0; y<height; y++){
				if (type[x][y]!=0)	continue;
				KPSum sum = (KPSum)contents[x][y];
				for(int d=0; d<2; d++){
					// getPartNum holds the run length counted by the last check, so runs with no
					// cells are skipped.
					if (!sum.isActive(d) || sum.getPartNum(d)==0)	continue;
					int total = 0;
					boolean full = true;
					// The cells are fetched again by their step from the clue; they exist as long
					// as the grid has not changed since the last check, which every editing method
					// ends with.
					for(int p=1; p<=sum.getPartNum(d); p++){
						full &= getPart(x, y, d, p).filled();
						total += getPart(x, y, d, p).getData();
					}
					// A run with any empty cell keeps its current clue.
					if (full)	sum.addSumHalf(d, total);
				}
			}
		}
		resetAllInableNums();
	}

	//和と数字をすべて消す。白黒の配置は残す
	public void deleteQuestionData() {
		for(int x=0; x<width; x++){
			for(int y=0; y<height; y++){
				// A clue cell is replaced by an empty one, dropping both totals; white cells only
				// lose their digit, so the black and white layout stays.
				if (type[x][y]==0)	contents[x][y] = new KPSum();
				else				((KPPart)contents[x][y]).setData(0);
			}
		}
		resetAllInableNums();
	}

	//和のマスからp番目の白マス、なければnull
	private KPPart getPart(int x, int y, int d, int p) {
		// Step p counts from the clue cell, so the first cell of the run is p=1; a clue cell or
		// the grid edge gives null, which ends the run.
		int px = x+KPSum.DIR_VEC[d].width*p;
		int py = y+KPSum.DIR_VEC[d].height*p;
		if (px<width && py<height && type[px][py]==1)	return (KPPart)contents[px][py];
		return null;
	}

	/**
	 * The check: links every run to its sum, records the errors and sets the candidates. It runs
	 * after every change of the grid.
	 */
	public void resetAllInableNums() {
		// The list is emptied first, so containError below only sees errors found earlier in this
		// same pass.
		errors.clear();
		// Rows are the outer loop, so errors are recorded row by row, then by column, then down
		// before right.
		for(int y=0; y<height; y++){
			for(int x=0; x<width; x++){
				if (type[x][y]!=0)	continue;
				KPSum sum = (KPSum)contents[x][y];
				for(int d=0; d<2; d++){
					// Each white cell met is told its clue cell and direction, so every white cell
					// ends up linked to one down clue and one right clue.
					ArrayList<KPPart> run = new ArrayList<KPPart>();
					for(KPPart part; (part = getPart(x, y, d, run.size()+1))!=null; ){
						part.setBelong(new Point(x, y), d);
						run.add(part);
					}
					// A clue made without a value goes away with its run.
					if (run.size()==0 && sum.isActive(d) && !sum.filled(d))	sum.deleteSumHalf(d);
					// When the clue itself is rejected, the duplicate and fit checks are skipped,
					// so that run gets only the clue error.
					int res = sum.setPartNumAndPrepareCombi(run.size(), d);
					if (res!=KPError.ER_NONE)	errors.add(new KPError(res, x, y, d));
					else if (sum.isActive(d))	checkRun(sum, run, x, y, d);
					// The last argument tells the clue whether this half already has an error
					// recorded.
					sum.setInableNum(contents, x, y, d, containError(x, y, d));
				}
			}
		}
		// A white cell's candidates combine its two runs, so this pass waits until every clue in
		// the grid has been prepared.
		for(int x=0; x<width; x++){
			for(int y=0; y<height; y++){
				if (type[x][y]==1)	((KPPart)contents[x][y]).setInableNum(contents);
			}
		}
	}

	//列の重複と、和に合わない数字を調べる
	private void checkRun(KPSum sum, ArrayList<KPPart> run, int x, int y, int d) {
		// Digits are counted by value; empty cells land in slot 0 but only filled cells are
		// flagged. Example: a run 5, 8, 5 counts 5 twice and flags steps 1 and 3.
		int[] count = new int[10];
		for(int p=0; p<run.size(); p++){
			count[run.get(p).getData()]++;
		}
		KPError overlap = new KPError(KPError.ER_PART_OVERLAP, x, y, d);
		for(int p=0; p<run.size(); p++){
			if (run.get(p).filled() && count[run.get(p).getData()]>1)	overlap.addOverlapPoint(p+1);
		}
		// A run with a duplicate gets no fit check, so one run records at most one of the two
		// errors.
		if (overlap.overlap.size()>0){
			errors.add(overlap);
			return;
		}
		// A run under a clue with no value cannot be checked for fit.
		if (!sum.filled(d))	return;
		// This leaves usable only the combinations that hold every filled digit.
		sum.setInableNum(contents, x, y, d, false);
		boolean[] usable = sum.halfTriangle[d].combiUsable;
		// If no combination is left the filled digits cannot share one, e.g. 7 and 9 under a
		// two-cell 12, whose combinations are 3-9, 4-8 and 5-7.
		for(int c=0; c<usable.length; c++){
			if (usable[c])	return;
		}
		errors.add(new KPError(KPError.ER_PART_UNFIT, x, y, d));
	}

	/**
	 * True when an error recorded so far answers agreeErrorPos for this clue half; during
	 * resetAllInableNums only errors added earlier in that pass are seen.
	 */
	private boolean containError(int x, int y, int z) {
		for(int e=0; e<errors.size(); e++){
			if (errors.get(e).agreeErrorPos(x, y, z))	return true;
		}
		return false;
	}

	/**
	 * The same search over the full error list, through agreeSumErrorPos.
	 */
	public boolean containSumError(int x, int y, int z) {
		for(int e=0; e<errors.size(); e++){
			if (errors.get(e).agreeSumErrorPos(x, y, z))	return true;
		}
		return false;
	}

	//白マスが辺でつながっていないときtrue
	public boolean checkFragment() {
		// Counts the white cells, starts a depth-first fill from the last one found and subtracts
		// each cell as it is popped; any count left means some white cells were never reached. A
		// grid with no white cells returns false.
		int rest = 0;
		Point start = null;
		for(int x=0; x<width; x++){
			for(int y=0; y<height; y++){
				if (type[x][y]==1){
					rest++;
					start = new Point(x, y);
				}
			}
		}
		if (start==null)	return false;
		ArrayList<Point> stack = new ArrayList<Point>();
		boolean[][] reached = new boolean[width][height];
		stack.add(start);
		reached[start.x][start.y] = true;
		while (!stack.isEmpty()){
			Point p = stack.remove(stack.size()-1);
			rest--;
			for(int s=0; s<4; s++){
				int px = p.x+SIDE[s][0];
				int py = p.y+SIDE[s][1];
				// Cells are marked when pushed, so each one is pushed and counted once.
				if (px>=0 && py>=0 && px<width && py<height && type[px][py]==1 && !reached[px][py]){
					reached[px][py] = true;
					stack.add(new Point(px, py));
				}
			}
		}
		return rest>0;
	}

	//値のない最初の和
	public KPError checkSumsFilled() {
		// Only the first clue half switched on without a value is reported, with its direction.
		for(int y=0; y<height; y++){
			for(int x=0; x<width; x++){
				if (type[x][y]!=0)	continue;
				KPSum sum = (KPSum)contents[x][y];
				for(int d=0; d<2; d++){
					if (sum.isActive(d) && !sum.filled(d))	return new KPError(KPError.ER_SUM_NONE, x, y, d);
				}
			}
		}
		return null;
	}

	//最初の空白の白マス
	public KPError searchBlankPart() {
		for(int y=0; y<height; y++){
			for(int x=0; x<width; x++){
				// Blank cells are reported with direction 0.
				if (type[x][y]==1 && !((KPPart)contents[x][y]).filled())	return new KPError(KPError.ER_PART_NONE, x, y, 0);
			}
		}
		return null;
	}

	public boolean checkNoPartBlank() {
		return searchBlankPart()==null;
	}

	/**
	 * Sets the changes flag on every clue cell and leaves white cells alone.
	 */
	public void formatChanges() {
		for(int x=0; x<width; x++){
			for(int y=0; y<height; y++){
				if (type[x][y]==0)	((KPSum)contents[x][y]).setChanges(true);
			}
		}
	}

	//CSV: 一行が一列、和のマスは 下\右
	public String getCSVString(boolean answerOutput) {
		// One line per row, cells joined by commas. A clue cell always writes the backslash
		// between its down and right totals, each left empty when unset, so "\16" has only a right
		// total 16. A white cell writes nothing or, when answerOutput is true, its filled digit.
		StringBuffer buf = new StringBuffer();
		for(int y=0; y<height; y++){
			for(int x=0; x<width; x++){
				if (x>0)	buf.append(",");
				if (type[x][y]==0){
					KPSum sum = (KPSum)contents[x][y];
					for(int d=0; d<2; d++){
						if (d==1)	buf.append("\\");
						if (sum.isActive(d) && sum.filled(d))	buf.append(sum.getData(d));
					}
				}
				else if (answerOutput && ((KPPart)contents[x][y]).filled()){
					buf.append(((KPPart)contents[x][y]).getData());
				}
			}
			buf.append("\n");
		}
		return buf.toString();
	}

	/**
	 * Rows of different lengths, a white cell in the first row or column, or a digit outside 0..9
	 * refuse the text and leave the puzzle as it was.
	 */
	public boolean setCSVString(String[] lines) {
		// Parsing fills a separate object, so a refusal partway through leaves this grid as it
		// was.
		KPData data = new KPData();
		data.height = lines.length;
		// The width comes from the first line; a limit of -1 keeps empty trailing fields, so
		// "\3,," counts three cells.
		data.width = lines.length>0 ? lines[0].split(",", -1).length : 0;
		data.type = new int[data.width][data.height];
		data.contents = new Object[data.width][data.height];
		for(int y=0; y<data.height; y++){
			String[] cells = lines[y].split(",", -1);
			if (cells.length!=data.width)	return false;
			for(int x=0; x<data.width; x++){
				// Any field holding a backslash is a clue cell and keeps type 0.
				if (cells[x].indexOf("\\")!=-1){
					data.contents[x][y] = new KPSum(cells[x]);
					continue;
				}
				KPPart part = new KPPart(cells[x]);
				if (x==0 || y==0 || part.getData()<0 || part.getData()>9)	return false;
				data.type[x][y] = 1;
				data.contents[x][y] = part;
			}
		}
		// An empty array skips the loop and is refused here.
		if (data.height==0)	return false;
		data.resetAllInableNums();
		// The new arrays are taken over only after the check has run on them, so errors and
		// candidates are ready.
		takeOver(data);
		return true;
	}

	//問題ファイル: 一行目が 幅,高さ 、続いてCSVと同じ行
	public String getSaveString(boolean answerOutput) {
		// The header is "width,height", e.g. "5,5" for a five-by-five grid.
		return width + "," + height + "\n" + getCSVString(answerOutput);
	}

	public boolean setLoadString(String[] lines) {
		// The header has to equal exactly the column count of the first grid line and the number
		// of grid lines, so "4,5" over a five-column grid is refused.
		if (lines.length<2 || !lines[0].equals(lines[1].split(",", -1).length + "," + (lines.length-1)))
			return false;
		return setCSVString(Arrays.copyOfRange(lines, 1, lines.length));
	}

	//データ入出力フレームのCSV。今と同じ大きさのときだけ読む。成功したときはnull
	public String setDataFromIOFrame(String text) {
		String[] lines = text.split("\n");
		// The size is compared first, so setCSVString only runs, and can only replace the grid,
		// when the text has the current width and height.
		if (lines.length==height && lines[0].split(",", -1).length==width && setCSVString(lines))
			return null;
		// Built from the current table; with the Japanese table it reads "失敗(データ 入力)".
		return LST.V[55] + "(" + LST.V[52] + " " + LST.V[36] + ")";
	}
}
