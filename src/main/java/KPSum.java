/*
 * Holds a clue cell that can carry one sum for the run of cells below it (DIR_DOWN) and one for
 * the run to its right (DIR_RIGHT). Each sum is a KPSumHalf, or null when that direction has no
 * clue. Text input such as 16\7 is parsed into the two sums, and setData builds a sum one typed
 * digit at a time. For solving, setPartNumAndPrepareCombi gives a half the length of its run.
 * setInableNum, setPartInableNums and analyze then walk those cells through the DIR_VEC offsets.
 * Most per-half accessors expect that half to be active.
 */
import java.awt.Dimension;

//*********************************************************************//
//*	枠に入っている和のクラス
//*********************************************************************//
public class KPSum implements Cloneable {
	static final int DIR_DOWN = 0;
	static final int DIR_RIGHT = 1;
	static final int DIR_ALL = 2;
	
	/**
	 * n distinct digits from 1 to 9 sum to a value between these bounds; for example, three cells
	 * give 1+2+3=6 up to 9+8+7=24.
	 */
	static final int[] DATA_MIN = //それぞれのピース数に対応する最小値
		new int[]{0, 1, 3, 6, 10, 15, 21, 28, 36, 45};
	static final int[] DATA_MAX = //それぞれのピース数に対応する最大値
		new int[]{0, 9, 17, 24, 30, 35, 39, 42, 44, 45};
	/**
	 * Down adds one to y and right adds one to x; cell p of a run sits p+1 steps from the clue.
	 */
	static final Dimension[] DIR_VEC = //方向と対応する単位マス距離のベクトル
		new Dimension[]{new Dimension(0,1), new Dimension(1,0)};
	static final int[] DIR_ER= new int[]{50,49};
	
	KPSumHalf[] halfTriangle = new KPSumHalf[2];
	
	public KPSum() {
		for(int h=0; h<2; h++)	halfTriangle[h] = null;
	}
	
	public KPSum(String text){
		int[] dat = translateSumsData(text);
		for(int h=0; h<2; h++){
			if (dat[h]>0){
				halfTriangle[h] = new KPSumHalf(dat[h]);
			}
			else	halfTriangle[h] = null;
		}
	}
	
	/**
	 * Each active half is copied through its own clone, and inactive halves stay null.
	 */
	private KPSum(KPSum sum) {
		for(int h=0; h<2; h++){
			if (sum.isActive(h)){
				halfTriangle[h] = sum.halfTriangle[h].clone();
			}
			else	halfTriangle[h] = null;
		}
	}

	public KPSum clone() {
		return new KPSum(this);
	}
	
	public void formatAnswer() {
		for(int h=0; h<2; h++){
			if (isActive(h))	halfTriangle[h].formatAnswer();
		}
	}
	
	public void addSumHalf(int v, int data){
		halfTriangle[v] = new KPSumHalf(data);
	}
	
	public void deleteSumHalf(int v){
		halfTriangle[v] = null;
	}
	
	public boolean isActive(int v) {
		if (halfTriangle[v]!=null)	return true;
		else						return false;
	}
	
	/**
	 * The half in direction v must be active, since a null half is dereferenced here.
	 */
	public boolean filled(int v) {
		if (halfTriangle[v].data>0)		return true;
		else							return false;
	}
	
	/**
	 * Appends a typed digit to the sum. For example, 3 then 2 gives 32, while 4 then 7 would give
	 * 47, above 45, so the sum restarts at 7. A resulting 0 removes the half.
	 */
	public void setData(int newNum, int v) {
		int newData = halfTriangle[v].data*10 + newNum;
		if (newData>DATA_MAX[9])	halfTriangle[v].data = newNum;
		else						halfTriangle[v].data = newData;
		
		if (halfTriangle[v].data==0){
			deleteSumHalf(v);
		}
		return;
	}
	
	public int getData(int v) {
		return halfTriangle[v].data;
	}
	
	public void setNote(int n, boolean v, int v2) {
		halfTriangle[v2].memo[n] = v;
	}
	
	public boolean[] getNote(int v) {
		return halfTriangle[v].memo;
	}
	
	public void setChanges(boolean b) {
		for (int d=0; d<2; d++){
			if (isActive(d))
				setChange(b,d);
		}
		return;
	}
	
	public void setChange(boolean b, int v) {
		halfTriangle[v].change = b;
	}
	
	public boolean getChange(int v) {
		return halfTriangle[v].change;
	}
	
	public String getCombiString(int v) {
		return halfTriangle[v].getCombiString();
	}
	
	public int getPartNum(int v) {
		return halfTriangle[v].partNum;
	}
	
	/**
	 * Returns ER_SUM_PARTNUM_OVERLIMIT for an impossible count (1 or above 9), and
	 * ER_SUM_DATA_OVERLIMIT for a sum outside DATA_MIN..DATA_MAX of n. Returns ER_SUM_USELESS when
	 * n is 0 and the half exists, otherwise ER_NONE. A missing half is created with sum 0 when n is
	 * above 0.
	 */
	public int setPartNumAndPrepareCombi(int n, int v) {
		// With n 0 and no half, nothing is created and ER_NONE is returned.
		if (n==0) {
			if (isActive(v)) {
				halfTriangle[v].setPartNum(n);
				return KPError.ER_SUM_USELESS;
			}
		}
		else{
			if (!isActive(v))	halfTriangle[v] = new KPSumHalf(0);
			halfTriangle[v].setPartNum(n);
			//その組み合わせがありえない場合。
			if (n==1 || n>9) {
				return KPError.ER_SUM_PARTNUM_OVERLIMIT;
			}
			// The count is stored even when an error is returned, and a sum of 0 skips the range
			// check. For example, n 2 with sum 18 fails because DATA_MAX[2] is 17. Combinations
			// are prepared only when every check passes.
			if (halfTriangle[v].data!=0 && (halfTriangle[v].data<DATA_MIN[n] || halfTriangle[v].data>DATA_MAX[n]) ){
				return KPError.ER_SUM_DATA_OVERLIMIT;
			}
			halfTriangle[v].prepareCombi();
		}
		return KPError.ER_NONE;
	}
	
	//data入力に入力された文字が同じかチェック。parseしつつ確認
	public boolean checkInputData(String text) {
		int[] dat = translateSumsData(text);
		for(int h=0; h<2; h++){
			if (isActive(h)) {
				if (dat[h]!=halfTriangle[h].data)	return false;
			}
			else{
				if (dat[h]!=0)	return false;
			}
		}
		return true;
	}
	
	//data入力に入力された文字から値を割り出す
	private static int[] translateSumsData(String text) {
		int[] ret = new int[2];
		int len = text.length();
		int pos = text.indexOf("\\");
		if (pos!=-1){
			if(pos==0)		ret[0] = 0;
			else {
				try{
					ret[0] = Integer.parseInt(text.substring(0,pos));
					if (ret[0]<0)		ret[0] = 0;
				}
				catch (NumberFormatException e){
					ret[0] = 0;
				}
			}
			if(pos==len-1)	ret[1] = 0;
			else {
				try{
					ret[1] = Integer.parseInt(text.substring(pos+1,len));
					if (ret[1]<0)		ret[1] = 0;
				}
				catch (NumberFormatException e){
					ret[1] = 0;
				}
			}
		}
		else{
			ret[1] = 0;
			ret[0] = 0;
		}
		return ret;
	}

	public void prepareCombi(int direct) {
		if (isActive(direct))	halfTriangle[direct].prepareCombi();
	}
	
	public boolean[] getInableNum(int v){
		if (isActive(v))	return halfTriangle[v].inableNum;
		else				return null;
	}
	
	/**
	 * Collects the partNum cells after the clue in that direction and hands them, with the error
	 * flag, to the half.
	 */
	public void setInableNum(Object[][] contents, int x, int y, int direct, boolean error) {
		if (!isActive(direct))	return;
		KPPart[] parts = new KPPart[halfTriangle[direct].partNum];
		for(int p=0; p<parts.length; p++){
			parts[p] = (KPPart)contents[x+DIR_VEC[direct].width*(p+1)][y+DIR_VEC[direct].height*(p+1)];
		}
		halfTriangle[direct].setInableNum(parts, error);
	}
	
	/**
	 * Makes each cell of the run recompute its candidates from both of its crossing sums.
	 */
	public void setPartInableNums(Object[][] contents, int x, int y, int direct) {
		if (!isActive(direct))	return;
		for(int p=0; p<halfTriangle[direct].partNum; p++){
			((KPPart)contents[x+DIR_VEC[direct].width*(p+1)][y+DIR_VEC[direct].height*(p+1)]).setInableNum(contents);
		}
	}
	
	public boolean analyze(int direct, KPPart[] parts) {
		// A missing half has nothing to check and reports true.
		if (!isActive(direct))	return true;
		return halfTriangle[direct].analyze(parts);
	}

	public boolean[] getAnswer(int part, int direct) {
		return halfTriangle[direct].answerAble[part];
	}
}
