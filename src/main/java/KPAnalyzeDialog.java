/*
 * Runs automatic solving on a grid of sum cells (type 0) and part cells (type 1) and shows a modal
 * progress dialog while the slower assumption search runs. analyzeSimple writes every part that
 * has exactly one candidate, and analyzeNormal propagates sum constraints to parts until nothing
 * changes; both return a RES_ANAL_* code. analyzeAssumption stores the work type and data in
 * fields, then shows the dialog while run() works on a separate thread. run() tries each candidate
 * of each blank part on a clone with analyzeNormal and commits the forced ones; outside single
 * mode it then searches recursively with partAssumption. The cancel button and window closing only
 * set analyzeStopFlag, which the thread polls; resAnalyzeError keeps the cell of the last
 * contradiction found.
 */
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

//自動解析ダイアログ
public class KPAnalyzeDialog extends JDialog implements ActionListener,WindowListener,Runnable {
	/**
	 * Result codes; run() also uses them as indexes into its three-element numD array, which holds
	 * because analyzeNormal only returns COMP (0), BLANK (1) or ERROR (2).
	 */
	static final int		RES_ANAL_COMP =0;				// 解析結果
	static final int		RES_ANAL_BLANK =1;
	static final int		RES_ANAL_ERROR =2;
	static final int		RES_ANAL_MULTI_ANS =3;
	static final int		RES_ANAL_STOP =4;
	static final int		ANALYZE_SIMPLE =0;				// 解析種類
	static final int		ANALYZE_NORMAL =1;
	static final int		ANALYZE_ASSUMP_SINGLE =2;
	static final int		ANALYZE_ASSUMP_MULTI =3;
	/**
	 * Only WORK_ANAL_ASSUMP_SINGLE makes run() stop before the recursive search; any other work
	 * type goes on to partAssumption.
	 */
	static final int		WORK_ANAL_ASSUMP_SINGLE =0;		// 作業種類
	static final int		WORK_ANAL_ASSUMP_MULTI =1;
	static final int		WORK_CHECK_QUEST =2;

	KPPanel					puzzle;							// 問題
	Thread					analyzeThread;					// 解析処理スレッド
	/**
	 * Volatile because the event thread writes it (cancel, window closing) while the analysis
	 * thread reads it.
	 */
	volatile boolean		analyzeStopFlag;				// 解析中断フラグ
	int						workType;						// 作業種類
	KPData					tmpPuzzleData;					// 仮問題
	JLabel					messageLabel;					// メッセージ
	JButton					cancelButton;					// 中止ボタン
	/**
	 * Overwritten by each failing call, so after a recursive search it holds the cell of the
	 * latest contradiction, not necessarily the first.
	 */
	KPError					resAnalyzeError;				// 解析エラー

	//コンストラクタ
	public KPAnalyzeDialog ( KPPanel panel ) {
		super();
		// Modal, so setVisible(true) in analyzeAssumption blocks until the analysis thread hides
		// the dialog.
		setModal ( true );
		puzzle =panel;

		messageLabel = new JLabel ( LST.V[11] +LST.V[10] +LST.V[14] +"..." );
		cancelButton = new JButton();

		JPanel labelPanel = new JPanel();
		labelPanel.add ( messageLabel );
		JPanel buttonPanel = new JPanel();
		buttonPanel.add ( cancelButton );

		Container cp = getContentPane();
		cp.add ( labelPanel, "Center" );
		cp.add ( buttonPanel, "South" );

		// Called before pack() so the button is sized for its text.
		setLanguageText();
		pack();
		setLocationRelativeTo(null);

		cancelButton.addActionListener ( this );
		addWindowListener ( this );
	}


	//テキスト設定
	public void setLanguageText() {
		cancelButton.setText ( LST.V[54] );
	}


	//自動解析（シンプルモード）
	//	問題を解析してパートに数字を埋めていく。
	//	現在可能な数字が１つしかないパートに対し、それを確定させる。
	public int analyzeSimple ( KPData puzzleData ) {
		// Whole-grid passes repeat until one pass fills nothing, so a value written late in a pass
		// is seen by parts scanned earlier in it.
		while ( true ) {
			boolean analyzeChangeFlag =false;				// 解析処理による変化フラグ
			for ( int h=0; h<puzzleData.height; h++ )
				for ( int w=0; w<puzzleData.width; w++ )
					if ( puzzleData.type[w][h] == 1 ) {
						KPPart part = (KPPart)puzzleData.contents[w][h];
						if ( part.filled() )
							continue;

						//可能な数字を調べる
						int innable =0;
						// innable ends as 0 for no candidate, the digit for exactly one, or -1 for
						// two or more; candidates 3 and 7 give 3, then -1.
						for ( int i=1; i<=9; i++ )
							if ( part.inable(i) ) {
								if ( innable !=0 )
									innable =-1;
								else innable =i;
							}
						if ( innable == -1 )
							continue;

						//可能な数字を決定する
						if ( innable == 0 ) {
							resAnalyzeError = new KPError ( KPError.ER_PART_NONE, w, h, 0 );
							return RES_ANAL_ERROR;
						}
						else {
							puzzleData.setPartData ( innable, w, h );
							analyzeChangeFlag =true;
						}
					}
			if ( analyzeChangeFlag == false )
				break;
		}

		puzzle.repaint();

		// BLANK leaves the data partly filled with whatever was deduced.
		if ( puzzleData.checkNoPartBlank() )
			return RES_ANAL_COMP;
		else return RES_ANAL_BLANK;
	}


	//自動解析（ノーマルモード）
	//	和の情報、パートの情報の両方から問題を解析する。
	public int analyzeNormal ( KPData puzzleData ) {
		puzzleData.formatChanges();

		while ( true ) {
			boolean analyzeChangeFlag =false;				// 解析処理による変化フラグ
			for ( int h=0; h<puzzleData.height; h++ )
				for ( int w=0; w<puzzleData.width; w++ )
					if ( puzzleData.type[w][h] == 0 ) {
						KPSum sum = (KPSum)puzzleData.contents[w][h];
						for ( int d=0; d<2; d++ )
							if ( sum.isActive(d) && sum.filled(d) && sum.getChange(d) == true ) {

								//関連するパートを読み込む
								int partNum =sum.getPartNum(d);
								KPPart[] parts = new KPPart[partNum];
								// The parts of a run lie next to the sum along DIR_VEC[d]; part pN
								// is pN+1 steps from the sum cell.
								for ( int pN=0; pN<partNum; pN++ )
									parts[pN] = (KPPart)puzzleData.contents[w +KPSum.DIR_VEC[d].width*(pN+1)][h +KPSum.DIR_VEC[d].height*(pN+1)];

								//和の情報から解を求める
								boolean ret =sum.analyze ( d, parts );

								//解が求まらなかったらエラー
								if ( ret == false ) {
									// Candidate state is reset on the error exit as well as on the
									// normal one.
									puzzleData.resetAllInableNums();
									resAnalyzeError = new KPError ( KPError.ER_PART_NONE, w, h, d );
									return RES_ANAL_ERROR;
								}

								//パートの情報に反映させる
								for ( int pN=0; pN<partNum; pN++ )
									if ( parts[pN].setAnswer (
											sum.getAnswer(pN,d) )==true ) {
										parts[pN].setSumChange ( d, puzzleData.contents );
										analyzeChangeFlag =true;
									}

							}
					}

			if ( analyzeChangeFlag == false )
				break;
		}

		puzzleData.resetAllInableNums();

		puzzle.repaint();

		if ( puzzleData.checkNoPartBlank() )
			return RES_ANAL_COMP;
		else return RES_ANAL_BLANK;
	}


	//自動解析（゛１箇所仮定法゛）
	//	ダイアログを表示し、解析スレッドを呼び出す
	public void analyzeAssumption ( KPData pData, int wType ) {
		// Both fields must be set before the thread starts, since run() reads them.
		workType = wType;
		tmpPuzzleData =pData;
		analyzeThread =new Thread ( this );
		// The thread is started from the event queue, so it runs once the modal dialog below is
		// showing: setVisible(true) blocks this call until the thread hides the dialog at its end.
		SwingUtilities.invokeLater ( analyzeThread::start );
		if ( wType == WORK_ANAL_ASSUMP_SINGLE ) {
			setTitle ( LST.V[38] );
			messageLabel.setText ( LST.V[62] +" "+LST.V[43] +"..." );
		}
		else if ( wType == WORK_ANAL_ASSUMP_MULTI ) {
			setTitle ( LST.V[38] );
			messageLabel.setText ( LST.V[63] +" "+LST.V[43] +"..." );
		}
		else {
			setTitle ( LST.V[10] +" "+LST.V[14] );
			messageLabel.setText ( LST.V[10] +" "+LST.V[14] +"..." );
		}
		setVisible ( true );
	}


	//解析スレッド
	public void run() {
		// Cleared at the start so a cancel from an earlier run does not stop this one.
		analyzeStopFlag =false;
		// Stays BLANK until a decisive outcome; BLANK after the loop means only that nothing was
		// concluded.
		int result =RES_ANAL_BLANK;
		while ( true ) {
		boolean changeFlag =false;

		// Columns are scanned in the outer loop; the label lets a decisive outcome leave both
		// loops.
		scan:
		for ( int w=0; w<tmpPuzzleData.width; w++ )
			for ( int h=0; h<tmpPuzzleData.height; h++ )
				if ( tmpPuzzleData.type[w][h] == 1 ) {
					KPPart part = (KPPart)tmpPuzzleData.contents[w][h];
					if ( part.filled() )
						continue;

					//可能と考えられる全ての場合に調べる
					int[] numD = new int[3];
					int[] inD = {-1,-1,-1};
					for ( int n=1; n<=9; n++ )
						if ( part.inable ( n ) ) {
							// Each trial runs on a clone so a failing digit leaves tmpPuzzleData
							// untouched.
							KPData pData = tmpPuzzleData.clone();
							pData.setPartData ( n, w, h );

							int res = analyzeNormal ( pData );
							numD[res] += 1;
							inD[res] = n;
						}

					//分析結果から処理を決める
					if ( numD[RES_ANAL_BLANK] + numD[RES_ANAL_COMP] == 1 ) {
						if ( numD[RES_ANAL_COMP] == 1 ) {
							tmpPuzzleData.setPartData ( inD[RES_ANAL_COMP], w, h );
							analyzeNormal ( tmpPuzzleData );
							result =RES_ANAL_COMP;
							break scan;
						}
						else if ( numD[RES_ANAL_BLANK] == 1 ) {
							tmpPuzzleData.setPartData ( inD[RES_ANAL_BLANK], w, h );
							analyzeNormal ( tmpPuzzleData );
							changeFlag =true;
						}
					}
					else if ( numD[RES_ANAL_BLANK] + numD[RES_ANAL_COMP] == 0 ) {
						resAnalyzeError = new KPError ( KPError.ER_PART_NONE, w, h, 0 );
						result =RES_ANAL_ERROR;
						break scan;
					}
					else if ( numD[RES_ANAL_COMP] >= 2 ) {
						result =RES_ANAL_MULTI_ANS;
						break scan;
					}

					// Polled after each unfilled part; a cancel hides the dialog and shows no
					// comment.
					if ( analyzeStopFlag ) {
						setVisible ( false );
						puzzle.repaint();
						return;
					}
				}
			if ( changeFlag == false || result != RES_ANAL_BLANK )
				break;
		}

		if ( result != RES_ANAL_BLANK ) {
			setVisible ( false );
			puzzle.repaint();
			puzzle.showCommentAfterAnalyzeAssumption ( workType, result );
			return;
		}

		// Single mode ends without a comment when nothing decisive was found.
		if ( workType == WORK_ANAL_ASSUMP_SINGLE ) {
			setVisible ( false );
			puzzle.repaint();
			return;
		}

		Point partPos =findNextBlankPart ( tmpPuzzleData, 0, 0 );
		result =partAssumption ( tmpPuzzleData, partPos.x, partPos.y );
		setVisible ( false );
		puzzle.repaint();
		// STOP means the user cancelled, so no comment is shown.
		if ( result != RES_ANAL_STOP )
			puzzle.showCommentAfterAnalyzeAssumption ( workType, result );
	}


	//ある場所の全ての数字に対し、同時に複数の場所へ仮定を設ける
	//	解が１つでなければ存在しないことになる
	private int partAssumption ( KPData puzzleData, int w, int h ) {
		// Checked on entry at every recursion level, so a cancel unwinds the whole search.
		if ( analyzeStopFlag )
			return RES_ANAL_STOP;

		KPPart part = (KPPart)puzzleData.contents[w][h];
		int numComp =0;
		KPData compData =null;
		// Each candidate is tried on a clone. A complete trial counts as one answer, a blank trial
		// recurses into the next blank part, an ERROR from recursion drops the digit, and
		// MULTI_ANS or STOP returns at once.
		for ( int n=1; n<=9; n++ )
			if ( part.inable ( n ) ) {
				KPData pData = puzzleData.clone();
				pData.setPartData ( n, w, h );

				switch ( analyzeNormal ( pData ) ) {
				case RES_ANAL_COMP:
					numComp += 1;
					compData =pData;
				break;
				case RES_ANAL_BLANK:
					Point nextPos =findNextBlankPart ( pData, w, h );
					// With no later blank part the trial is neither counted nor treated as an
					// error.
					if ( nextPos != null ) {
						int res = partAssumption ( pData, nextPos.x, nextPos.y );
						if ( res == RES_ANAL_COMP ) {
							numComp += 1;
							compData =pData;
						}
						else if ( res == RES_ANAL_ERROR ) ;
						else if ( res == RES_ANAL_MULTI_ANS )
							return RES_ANAL_MULTI_ANS;
						else if ( res == RES_ANAL_STOP )
							return RES_ANAL_STOP;
					}
				break;
				}
			}

		//If number of one of answer equal 1, ...
		if ( numComp == 1 ) {
			// takeOver copies the single solution into the caller's data, so it passes up level by
			// level to tmpPuzzleData.
			puzzleData.takeOver ( compData );
			puzzle.repaint ();
			return RES_ANAL_COMP;
		}
		else if ( numComp == 0 ) {
			resAnalyzeError = new KPError ( KPError.ER_PART_NONE, w, h, 0 );
			return RES_ANAL_ERROR;
		}
		else return RES_ANAL_MULTI_ANS;
	}


	//指定位置より後ろで未解決の次のパートの場所を返す
	private static Point findNextBlankPart ( KPData pData, int w, int h ) {
		// Walks in row order starting after (w,h), wrapping x to the next row; with width 3, (2,0)
		// is followed by (0,1). It returns null once the grid is exhausted.
		for ( int x=w, y=h; true; ) {
			if ( x+1 < pData.width )
				x++;
			else if ( y+1 < pData.height ) {
				x = 0;
				y++;
			}
			else break;

			if ( pData.type[x][y] == 1 &&
					((KPPart)pData.contents[x][y]).filled() == false )
				return new Point ( x, y );
		}
		return null;
	}


	//処理中止ボタン押下
	public void actionPerformed ( ActionEvent e ) {
		// Only raises the flag; the thread stops at its next check.
		if ( e.getSource() == cancelButton )
			analyzeStopFlag =true;
	}

	//ウィンドウリスナ実装
	public void windowOpened ( WindowEvent e ) {}
	/**
	 * Closing the window requests a stop just like the cancel button.
	 */
	public void windowClosing ( WindowEvent e ) {
		analyzeStopFlag =true;
	}
	public void windowClosed ( WindowEvent e ) {}
	public void windowIconified ( WindowEvent e ) {}
	public void windowDeiconified ( WindowEvent e ) {}
	public void windowActivated ( WindowEvent e ) {}
	public void windowDeactivated ( WindowEvent e ) {}
}
