/*
 * Holds one fillable cell: its digit (0 when empty), the user's memo marks and the candidate
 * digits still allowed. belong holds the grid positions of the two sum cells that cross this cell.
 * Index 0 is the sum whose down half covers the cell and index 1 the one whose right half does.
 * setInableNum reads both sums through belong, and setAnswer narrows the candidates from an
 * analysis result.
 */
import java.awt.Point;

//*********************************************************************//
//*	自由なマスのクラス
//*********************************************************************//
public class KPPart implements Cloneable {
	int data;
	Point[] belong = new Point[2];
	boolean[] memo = new boolean[9];
	boolean[] inableNum = new boolean[9];

	public KPPart(String text) {
		formatAnswer();
		try {
			// Text that is not a number leaves the cell empty at 0.
			data = Integer.parseInt(text);
		}
		catch (NumberFormatException e) {
			data = 0;
		}
	}
	
	public KPPart(int data) {
		formatAnswer();
		this.data = data;
	}
	
	/**
	 * new Point copies each position, so both belong entries must be set before clone is called.
	 */
	private KPPart(KPPart part) {
		data = part.data;
		for(int v=0; v<2; v++){
			belong[v] = new Point(part.belong[v]);
		}
		for(int c=0; c<9; c++){
			memo[c] = part.memo[c];
			inableNum[c] = part.inableNum[c];
		}
	}

	public KPPart clone() {
		return new KPPart(this);
	}
	
	//初期化
	public void formatAnswer() {
		data = 0;
		for(int c=0; c<9; c++){
			memo[c] = false;
			inableNum[c] = true;
		}
	}
	
	public boolean filled() {
		if (data>0)		return true;
		else			return false;
	}
	
	public void setData(int dat) {
		data = dat;
	}
	
	public int getData() {
		return data;
	}
	
	/**
	 * Steps the digit up with wraparound, so 9 gives 0, an empty cell; getMinusData steps down, so
	 * 0 gives 9.
	 */
	public int getPlusData() {
		if (data==9)	return 0;
		else			return data+1;
	}
	public int getMinusData() {
		if (data==0)	return 9;
		else			return data-1;
	}
	
	public void setNote(int n, boolean v) {
		memo[n] = v;
	}
	
	/**
	 * Returns the array itself, so a caller's changes reach this cell.
	 */
	public boolean[] getNote() {
		return memo;
	}
	
	public void setBelong(Point p, int v){
		belong[v] = p;
	}
	
	public Point[] getBelong() {
		return belong;
	}
	
	public void setInableNum(Object[][] contents) {
		boolean[][] belongInable = new boolean[2][9];
		for(int h=0; h<2; h++){
			belongInable[h] = ((KPSum)contents[belong[h].x][belong[h].y]).getInableNum(h);
		}
		// A digit stays possible only when both crossing sums allow it; for example, 7 allowed
		// down but not right is ruled out.
		for(int c=0; c<9; c++){
			if (belongInable[0][c] && belongInable[1][c])	inableNum[c] = true;
			else											inableNum[c] = false;
		}
	}
	
	/**
	 * ans flags digits 1 to 9. Unflagged digits are struck from the candidates. If exactly one
	 * digit is flagged, for example only ans[4], the cell is filled with 5 and true is returned.
	 * Otherwise the result says whether any candidate was removed. An already filled cell is
	 * untouched and returns false.
	 */
	public boolean setAnswer(boolean[] ans) {
		if (data>0)		return false;
		else{
			int ableN = 0;
			int lastD = 0;
			boolean changed = false;
			for(int c=0; c<9; c++){
				if (ans[c]){
					ableN++;
					lastD = c+1;
				}
				else if(inableNum[c]){
					inableNum[c] = false;
					changed = true;
				}
			}
			if (ableN==1){ 
				data = lastD;
				return true;
			}
			else{
				return changed;
			}
		}
	}
	
	/**
	 * Marks the crossing sum in the other direction as changed: direct 0 flags half 1 of
	 * belong[1], and any other value flags half 0 of belong[0].
	 */
	public void setSumChange(int direct, Object[][] contents) {
		if (direct==0)	((KPSum)contents[belong[1].x][belong[1].y]).setChange(true,1);
		else			((KPSum)contents[belong[0].x][belong[0].y]).setChange(true,0);
	}
	
	/**
	 * v is a digit from 1 to 9, not an array index.
	 */
	public boolean inable(int v) {
		return inableNum[v-1];
	}
}
