/*
 * Lists the sets of partNum distinct digits from 1 to 9, in ascending order, that add up to the
 * clue data, and then narrows those sets against the current cells. setPartNum must come before
 * prepareCombi, which builds the sets. setInableNum(parts, error) keeps only the sets holding each
 * filled digit and merges them into inableNum. analyze tries to place each set's missing digits
 * into empty cells that accept them, records the candidates for each cell in answerAble and keeps
 * only the sets that can be placed. clone copies every array, so a trial copy can change without
 * touching this one.
 */
import java.util.ArrayList;

public class KPSumHalf implements Cloneable {

	int data=0;
	int partNum;
	int combiNum;
	int[][] combi = null;
	boolean[] combiUsable = null;
	boolean[] inableNum = new boolean[9];
	boolean[][] answerAble;
	boolean[] memo = new boolean[9];
	boolean change;

	public KPSumHalf(int d){
		data = d;
		formatAnswer();
	}

	/**
	 * Copies arrays element by element; combi and combiUsable are rebuilt only when the source has
	 * combi, and otherwise stay null.
	 */
	private KPSumHalf(KPSumHalf s){
		data = s.data;
		partNum = s.partNum;
		if (s.combi!=null){
			combiNum = s.combiNum;
			combiUsable = new boolean[s.combiNum];
			combi = new int[s.combiNum][];
			for (int c=0;c<s.combiNum;c++){
				combiUsable[c] = s.combiUsable[c];
				// A clue out of range keeps the rows of its last run length.
				combi[c] = s.combi[c].clone();
			}
		}
		answerAble = new boolean[s.partNum][9];
		for (int i=0;i<9;i++){
			inableNum[i] = s.inableNum[i];
			memo[i] = s.memo[i];
			for (int p=0;p<s.partNum;p++){
				answerAble[p][i] = s.answerAble[p][i];
			}
		}
		change = s.change;
	}
	@Override
	public KPSumHalf clone() {
		return new KPSumHalf(this);
	}

	public void formatAnswer(){
		for (int i=0;i<9;i++){
			memo[i]=false;
		}
	}

	/**
	 * This must run before prepareCombi because partNum sets the row length of combi; it also
	 * drops any earlier answerAble contents.
	 */
	public void setPartNum(int pNum){
		partNum = pNum;
		answerAble = new boolean[partNum][9];
	}

	/**
	 * Returns true and clears change when at least one set still fits; otherwise returns false and
	 * leaves change as it was.
	 */
	public boolean analyze(KPPart[] parts){
		for (int pN=0; pN<partNum; pN++){
			for (int i=0; i<9; i++){
				answerAble[pN][i] = false;
			}
		}

		for (int cN=0; cN<combiNum; cN++){
			if (combiUsable[cN]){
				// Marks each digit of the set that already sits in a filled cell, so the search
				// only places the rest.
				boolean[] usedCNN = new boolean[partNum];
				int[] workPN = new int[partNum];
				for (int n=0;n<partNum;n++){
					usedCNN[n] = false;
					workPN[n] = parts[n].getData();
				}
				for (int pN=0; pN<partNum; pN++){
					if (workPN[pN]!=0){
						for (int cNN=0; cNN<partNum; cNN++){
							if (combi[cN][cNN] == workPN[pN]) {
								usedCNN[cNN] = true;
								break;
							}
						}
					}
				}
				//combi使えないとしておいて、combiUsedがtrueになったら使えるとする
				combiUsable[cN] = false;
				pickupInableNums(cN, 0, usedCNN, workPN, parts);
			}
		}
		for (int c=0; c<combiNum; c++){
			if (combiUsable[c]){
				change = false;
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Works depth-first over the set positions cNN: an unused digit is tried in each empty cell
	 * whose part accepts it, the search recurses to the next position, and the placement is undone
	 * afterwards. At the last position a complete filling marks each cell's digit in answerAble
	 * and makes the set usable again.
	 */
	private void pickupInableNums(int cN, int cNN, boolean[] usedCNN, int[] workPN, KPPart[] parts){
		
		if (cNN<partNum-1){
			//単純なcombi要素
			if (usedCNN[cNN]){
				pickupInableNums(cN, cNN+1, usedCNN, workPN, parts);
				return;
			} else {
				for (int pN=0;pN<partNum;pN++){
					if (workPN[pN]==0 && parts[pN].inable(combi[cN][cNN])){
						workPN[pN] = combi[cN][cNN];
						pickupInableNums(cN, cNN+1, usedCNN, workPN, parts);
						workPN[pN] = 0;
					}
				}
				return;
			}
		} else if (cNN==partNum-1){
			//最後の要素
			if (usedCNN[cNN]){
				for (int i=0; i<partNum; i++){
					// The index is the digit minus one, so answerAble[p][k] means digit k+1 fits
					// cell p.
					answerAble[i][workPN[i]-1] = true;
				}
				combiUsable[cN] = true;
				return;
			} else {
				for (int pN=0;pN<partNum;pN++){
					if (workPN[pN]==0 && parts[pN].inable(combi[cN][partNum-1])){
						workPN[pN] = combi[cN][partNum-1];
						for (int p=0;p<partNum;p++){
							answerAble[p][workPN[p]-1] = true;
						}
						combiUsable[cN] = true;
						workPN[pN] = 0;
						return;
					}
				}
				return;
			}
		} else {
			//ありえない
			return;
		}
	}
	
	public boolean[] getAnswer(int n) {
		return answerAble[n];
	}

	public void setInableNum(KPPart[] parts, boolean error) {
		//エラー時
		if (error) {
			for (int i=0; i<9; i++){
				inableNum[i] = false;
			}
			return;
		}
		//とりあえず入れれる数は0&1～9の数
		if (data==0){
			for (int i=0; i<9; i++){
				inableNum[i] = true;
			}
		} else {
			//とりあえず入れれる数を設定(入れれるcombiだけ残す)
			for (int c=0; c<combiNum; c++){
				combiUsable[c] = true;
			}
			// A set survives only if it contains the digit of every filled cell; for example, a
			// sum of 10 over two cells with a 3 filled leaves only 3-7.
			for (int p=0; p<partNum; p++){
				if (parts[p].filled()){
					for (int c=0; c<combiNum; c++){
						boolean found = false;
						for(int n=0; n<partNum; n++){
							if (combi[c][n]==parts[p].getData()){
								found = true;
								break;
							}
						}
						if (!found){
							combiUsable[c] = false;
						}
					}
				}
			}
			setInableNum();
		}
		//使えないcombi全部考え終わったら埋まってる数は除く
		for (int p=0; p<partNum; p++){
			if(parts[p].filled()){
				inableNum[parts[p].getData()-1] = false;
			}
		}
	}
	
	/**
	 * Merges the digits of every usable set; when there are no sets, every entry stays false.
	 */
	private void setInableNum(){
		for (int i=0; i<9; i++){
			inableNum[i] = false;
		}
		for (int c=0; c<combiNum; c++){
			if (combiUsable[c]){
				for (int p=0; p<partNum; p++){
					inableNum[combi[c][p]-1] = true;
				}
			}
		}			
	}

	/**
	 * Writes one line per set, such as "1-9 O", where O marks a usable set and X an unusable one.
	 */
	public String getCombiString(){
		StringBuffer buf = new StringBuffer();
		for (int c=0;c<combiNum;c++){
			for (int n=0;n<partNum-1;n++){
				buf.append(combi[c][n]).append("-");
			}
			buf.append(combi[c][partNum-1]);
			if (combiUsable[c]){
				buf.append(" O\n");
			} else {
				buf.append(" X\n");
			}
		}
		return buf.toString();
	}
	
	public void prepareCombi(){
		if (data>0){
			int[] combiWork = new int[partNum];
			ArrayList<int[]> combiList = new ArrayList<int[]>();
			// e is the largest allowed first digit and s the smallest, found by subtracting the
			// largest digits the other cells could take; for example, two cells summing to 10 give
			// e=8 and s=10-9=1.
			int e = 9-partNum+1;
			int s = data-plus(9-(partNum-1)+1,9);
			if (s<=0) s=1;
			stepCombi(s,e,combiWork, combiList);
			combiNum = combiList.size();
			combi = new int[combiNum][partNum];
			combiUsable = new boolean[combiNum];
			for (int v=0;v<combiNum;v++){
				combi[v] = combiList.get(v);
				combiUsable[v] = true;
			}
		}
		setInableNum();
	}
	
	private void stepCombi(int s, int e, int[] combiWork, ArrayList<int[]> combiList){
		int i;
		int r;
		int p;
		int[] combiNew;
		
		for (i=s;i<e+1;i++){
			// The slot index is e minus its starting value, so each recursion level raises e by
			// one and fills the next slot; the level where e==8 fills slot partNum-2.
			combiWork[e-(9-partNum+1)] = i;
			if (e==8){
				r = 0;
				for (p=0;p<partNum-1;p++){
					r +=  combiWork[p];
				}
				// The last digit is whatever is left of the sum, and it is kept only if it is
				// below 10 and larger than the previous slot, so sets stay ascending and free of
				// duplicates; two cells summing to 10 yield 1-9, 2-8, 3-7 and 4-6.
				combiWork[partNum-1] = data-r;
				if (combiWork[partNum-1]<10 && combiWork[partNum-2] < combiWork[partNum-1]){
					combiNew = new int[partNum];
					for (p=0;p<partNum;p++) combiNew[p]=combiWork[p];
					combiList.add(combiNew);
				}
			} else if (e<8) {
				stepCombi(i+1,e+1,combiWork, combiList);
			}
		}
	}
	
	/**
	 * Adds the integers from s through e inclusive and gives 0 when s is greater than e, so
	 * plus(10,9) is 0.
	 */
	private static int plus(int s, int e){
		int r=0;
		for (int i=s;i<e+1;i++){
			r+=i;
		}
		return r;
	}
}
