/*
 * A Swing panel that shows a grid puzzle held in a KPData, edits it from mouse clicks and key
 * presses, and repaints after each event. Cells of type 0 hold a KPSum with two value slots, and
 * cells of type 1 hold a KPPart with a single value. The cursor (selectX, selectY, selectZ) is
 * changed only through setSelect, which also refreshes the combination and note dialogs for the
 * chosen cell. Layout runs from cellSize and aroundFlag through setPreferredPanelSize into
 * setPaintBasePoint, whose baseX/baseY serve both drawing and click hit-testing, while print and
 * paintGraphic reuse paintField with their own origin. Loading, analysis and answer checks are
 * handed to KPData and KPAnalyzeDialog, failures are reported in message dialogs, and the changed
 * flag tracks unsaved edits and updates the frame title.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

//KPPanel.java : パズル表示パネルクラス.

public class KPPanel extends JPanel implements MouseListener, KeyListener,
                                               ComponentListener, Printable{
  /**
   * Only MODE_ANSWER is ever tested against puzzleMode, so any other value behaves as edit mode,
   * where keys change sums and cells through KPData instead of writing answers.
   */
  final static int MODE_ANSWER = 0; //回答入力モード
  final static int MODE_EDIT   = 1; //問題作成モード
  
  /**
   * The one live puzzle read by every paint, click and key handler; the load methods fill this
   * same object rather than replacing the reference.
   */
  KPData puzzleData;       //問題データ
  /**
   * Runs the analyses for checkQuestion and analyzePuzzle; after a contradiction its
   * resAnalyzeError field gives the cell for the cursor.
   */
  KPAnalyzeDialog analyzeDialog; //パズルを解く,生成するクラス
  int puzzleMode;          //現在のモード
  int selectX, selectY;    //クリックで選択された座標
  /**
   * Picks one of the two slots of a type-0 cell and also indexes crdS and KPSum.DIR_VEC, so it
   * must be 0 or 1; selectX and selectY must stay inside the grid because painting indexes the
   * type array with them.
   */
  int selectZ;             //選択された方向(0 または 1)
  /**
   * Side of one cell in pixels, 26 by default; the sum fonts are half of it and the answer font is
   * all of it.
   */
  int cellSize;            //パズル1ブロックあたりの大きさ
  /**
   * Screen position of the grid's top-left corner; mouseClicked converts click positions with the
   * same values paintComponent draws with, so the two always agree.
   */
  int baseX, baseY;        //画面描画開始座標
  /**
   * Set back to null whenever a puzzle is formatted or loaded.
   */
  KPData tmpPuzzleData = null; //自動記憶用データ
  
  KPDataFrame dataFrame; //データ入出力フレーム
  KPNoteDialog noteDialog; //メモ設定ダイアログ
  KPCombiDialog combiDialog; //組み合わせ表示・編集ダイアログ
  KPChartDialog chartDialog; //候補表ダイアログ
  
  //表示設定
  boolean numInableFlag; //一時不許可数の表示
  boolean aroundFlag;    //座標表示
  boolean errorViewFlag; //エラーの表示
  boolean cursorViewFlag;//カーソルの表示
  
  JScrollPane scrollEdge;  //自分が置かれているスクロールパネル
  /**
   * Difference between the scroll pane and this panel, subtracted in adjustPanelSize and
   * getSizeDifference; both dereference scrollEdge, so setScrollEdge must be called first.
   */
  Dimension edgeMargin;    //スクロールパネルとの大きさの差
  
  //コンポーネント通信に使う互いの参照
  boolean changed; //最後に保存してから変更が加えられたかどうか
  /**
   * Still null while the constructor runs formatPuzzle, which is why setChanged checks it before
   * updating the title.
   */
  KPFrame frame;  //パズルフレームへの参照

  /**
   * True until the first paintField call, which asks the frame to fit its size once.
   */
  boolean firstF; //初回判定用
  
  //コンストラクタ
  public KPPanel(KPFrame frm){
    //初期化
    puzzleData = new KPData();
    analyzeDialog = new KPAnalyzeDialog(this);
    puzzleMode = MODE_ANSWER;
    cellSize = 26;
    
    //ダイアログを生成し、初期設定を行う
    dataFrame = new KPDataFrame(this);
    dataFrame.setVisible(false);
    noteDialog = new KPNoteDialog(frm,this);
    noteDialog.setVisible(false);  //非表示
    // combiDialog and noteDialog have to exist before formatPuzzle below, because it reaches
    // setSelect, which writes to both.
    combiDialog = new KPCombiDialog(frm,this);
    chartDialog = new KPChartDialog(frm);
  
    //パズルの初期設定
    formatPuzzle(12, 12);
    
    //各種フラグに初期値を設定
    numInableFlag = false;
    aroundFlag = false;
    errorViewFlag = false;
    cursorViewFlag = true;
    changed = false;
    
    //フレームへの参照を格納
    frame = frm;
    
    //マウスリスナーとキーリスナーの登録
    this.addMouseListener(this);
    // Key events arrive only while the panel has focus, which is why many methods here end with
    // requestFocus.
    this.addKeyListener(this);
    this.addComponentListener(this);
    
    //初回判定用
    firstF = true;
  }
  
  //パズルを初期化する
  public void formatPuzzle(int w, int h){
    //パズルを初期化
    puzzleData.formatPuzzle(w, h);
    // Cursor, preferred size and base point all depend on the new dimensions, so they are redone
    // after the data is reformatted.
    tmpPuzzleData = null;  //バックアップを削除
    
    //カーソルや表示座標系などを再設定
    formatSelectedPos();
    setPreferredPanelSize();
    // A fresh puzzle counts as unmodified.
    setChanged(false);
    this.requestFocus();
  }

  //カーソル位置を初期化する
  private void formatSelectedPos(){
    // Moves the cursor to the top-left cell with slot 0 and refreshes the dialogs for that cell.
    setSelect(0, 0, 0);
  }

  //自分が置かれているスクロールパネルのサイズを設定する
  public void setScrollEdge(JScrollPane scroll){
    scrollEdge = scroll;
    
    //実質的なサイズを設定、幅・高さの一方が0のときはデフォルトに置き換え
    edgeMargin = new Dimension(scrollEdge.getWidth()-getWidth(), scrollEdge.getHeight()-getHeight());
    // Falls back to a 3×3 margin when either difference is 0, as it is when both components still
    // report equal sizes; for example a 400×300 scroll pane around a 394×294 panel gives 6×6.
    if(edgeMargin.width == 0 || edgeMargin.height == 0)
        edgeMargin = new Dimension(3, 3);
  }
  
  //言語文字列をサブコンポーネントに設定
  public void setLanguageText(){
    analyzeDialog.setLanguageText();
    
    dataFrame.setLanguageText();
    
    noteDialog.setTitle(LST.V[35]);
    combiDialog.setTitle(LST.V[34]);
    chartDialog.setTitle(LST.V[33]);
  }

  //モードの変更  
  public void changePuzzleMode(int mode){
    // Any int is accepted here; see MODE_EDIT for how non-answer values behave.
    puzzleMode = mode;
    
    //フォーカスを当てる
    this.requestFocus();	
    
    this.repaint();
  }
  
  //座標表示フラグを設定し、サイズを更新
  public void setAroundFlag(boolean f){
    // The labels add half a cell to the preferred width and height, so the size is recomputed, and
    // that path also repaints.
    aroundFlag = f;
    setPreferredPanelSize();
  }
  
  //エラー表示フラグの変更
  public void setErrorViewFlag(boolean f){
    // These flags only change what paintField draws, so a repaint is enough.
    errorViewFlag = f;
    repaint();
  }
  
  //カーソルの表示フラグを変更
  public void setCursorViewFlag(boolean f){
    cursorViewFlag = f;
    repaint();
  }
  
  //不許可数表示フラグの変更
  public void setInableFlag(boolean f){
    numInableFlag = f;
    repaint();
  }
  
  // 変更の有無をチェック
  public boolean checkChanged(){
    return changed;
  }
  
  //変更の有無を設定
  public void setChanged(boolean f){
    changed = f;
    // The frame reference is null during construction, so the title update is skipped then.
    if(frame != null)
      frame.setTitleString();
  }
  
  //パズルの幅・高さ・セルサイズを返す
  public int getPuzzleWidth(){
    return puzzleData.width;
  }
  public int getPuzzleHeight(){
    return puzzleData.height;
  }
  public int getCellSize(){
    return cellSize;
  }
  
  //セルサイズを設定
  public void setCellSize(int size){
    cellSize = size;
    setPreferredPanelSize();
  }
  
  //サイズをリファレンスサイズとスクロールパネルのサイズから再設定
  public void adjustPanelSize(){
    // The panel is made at least as large as the viewport interior and at least its preferred
    // size, so a small puzzle fills the view and is centred by setPaintBasePoint, while a large
    // one scrolls.
    int w = Math.max(scrollEdge.getWidth()-edgeMargin.width, getPreferredSize().width);
    int h = Math.max(scrollEdge.getHeight()-edgeMargin.height, getPreferredSize().height);
    this.setSize(w, h);
  }
  
  //リファレンスサイズを設定
  private void setPreferredPanelSize(){
    // One extra cell leaves a half-cell margin on each side, and labels add another half cell on
    // the left and top only. For example, cellSize 26 and width 12 give 26*13=338 pixels, or
    // 26*13.5=351 with labels.
    int preferredWidth = (int) (cellSize * (puzzleData.width + (aroundFlag ? 1.5 : 1.0) ));
    int preferredHeight = (int) (cellSize * (puzzleData.height + (aroundFlag ? 1.5 : 1.0) ));
    setPreferredSize(new Dimension(preferredWidth, preferredHeight));
    // The base point depends on both the preferred size and the current size, so it is recomputed
    // after every size change.
    setPaintBasePoint();
  }
  
  //実際に描画に使う基準座標を設定
  private void setPaintBasePoint(){
    //フィールドが小さいときはフィールドを中央に表示
    Dimension d = getPreferredSize();
    
    //基準座標をオプションごとに決定
    if(getWidth() <= d.width)
    	baseX = (aroundFlag ? cellSize >> 1 : 0) + (cellSize >> 1);
    else
    	baseX = (aroundFlag ? cellSize >> 1 : 0) + (cellSize >> 1) + ((getWidth()-d.width)>>1);
    // Vertically the rule matches the horizontal one: a half-cell margin, another half cell with
    // labels, plus half of any spare space. For example, cell 26 without labels, panel height 400
    // and preferred height 338 give baseY = 13 + 31 = 44.
    if(getHeight() <= d.height)
    	baseY = (aroundFlag ? cellSize >> 1 : 0) + (cellSize >> 1);
    else
    	baseY = (aroundFlag ? cellSize >> 1 : 0) + (cellSize >> 1) + ((getHeight()-d.height)>>1);
    
    // The base point has moved, so the whole field must be redrawn.
    this.repaint();
  }
  
  //親パネルのリファレンスサイズとの差を返す
  public Dimension getSizeDifference(){
    // Negative results mean the visible area is smaller than the preferred size, and positive ones
    // mean spare room; for example a 400-wide panel, a 380 viewport interior and 338 preferred
    // give 380-338=42.
    int w = Math.min(getWidth(), scrollEdge.getWidth()-edgeMargin.width) - getPreferredSize().width;
    int h = Math.min(getHeight(), scrollEdge.getHeight()-edgeMargin.height) - getPreferredSize().height;
    return new Dimension(w, h);
  }
  
  //描画基準座標を返す
  private Point getOutputBasePoint(int cell){
    //オプションに応じて決定
    return new Point(
    	(aroundFlag ? cell >> 1 : 0) + (cell >> 1),
    	(aroundFlag ? cell >> 1 : 0) + (cell >> 1)
    );
  }
  
  //編集画面とダイアログの位置を設定
  public void setDialogPos(boolean viewFlag){
    //フレームの位置を取得
    Point frmPos = frame.getLocation();
    
    //各ダイアログの表示に応じて位置を再設定
    combiDialog.setLocation(frmPos.x+frame.getWidth(), frmPos.y);
    // chartDialog is placed to the left of the frame and combiDialog to its right, both level with
    // its top; when viewFlag is false their visibility is left as it was.
    chartDialog.setLocation(frmPos.x-chartDialog.getWidth(), frmPos.y);
    if(viewFlag){
      showCombiDialog(true);
      showChartDialog(true);
    }
  }
  
  /*
   *  出力系
   */
   
  //JComponentの構成コンポーネントを描画
  public void paintComponent(Graphics g){
    // Clears the background through Swing before drawing the grid at the centred screen origin.
    super.paintComponent(g);
    paintField(g, baseX, baseY, cellSize);
  }
  
  //フィールドを描画
  public void paintGraphic(Graphics g){
    // Uses the fixed margin origin without the centring offset, so the field starts at the same
    // place on any Graphics whatever the panel's size.
    Point base = getOutputBasePoint(cellSize);
    paintField(g, base.x, base.y, cellSize);
  }
  
  //問題を印刷する
  public int print(Graphics g, PageFormat fmt, int index)
    throws PrinterException {
    // The field always fits on one page, so page 0 is drawn and any later index ends the job.
    if(index > 0)
      return NO_SUCH_PAGE;
    
    int x, y;
    
    x = (int) fmt.getImageableX();
    y = (int) fmt.getImageableY();

    // Moves the origin to the corner of the printable area so the field coordinates start there.
    g.translate(x, y);
    
    //拡大・縮小率を決定
    double pageW = fmt.getImageableWidth();
    double pageH = fmt.getImageableHeight();
    int fieldW = getPreferredSize().width;
    int fieldH = getPreferredSize().height;
    
    double ratioW = (pageW/fieldW);
    double ratioH = (pageH/fieldH);
    
    double ratio = 1.0;
    int cell;
    // Scaling only shrinks: if the field fits on both axes the screen cellSize is kept, otherwise
    // the smaller ratio is used. For example, page height 300 against field height 338 gives 0.887
    // and a cell of (int)(26*0.887)=23.
    if(ratioW < 1 || ratioH < 1){
      ratio = (ratioW<ratioH ? ratioW : ratioH);
      cell = (int) (cellSize * ratio);
    }else
      cell = cellSize;
  
    //基準座標を決定
    Point base = getOutputBasePoint(cell);
    
    //フィールドを描画
    paintField(g, base.x, base.y, cell);
    
    return PAGE_EXISTS;
  }
  
  //実際にフィールドを描画する
  private void paintField(Graphics g, int bx, int by, int cell){
    //初回のみサイズを調整
    if(firstF){
      // Runs on whichever paint comes first, screen or print, and needs frame to be set already.
      frame.fitFrameSize(true, true);
      firstF = false;
    }
  
    //フォント生成
    Font smallFont = new Font(null, Font.PLAIN, cell >> 1);
    // Fonts are rebuilt on every call because cell can differ between screen and print.
    Font largeFont = new Font(null, Font.PLAIN, cell);
    
    //白背景で初期化
    g.setColor(Color.white);
    // Only the grid area is whitened; type-0 cells are painted gray over it later.
    g.fillRect(bx, by, cell*puzzleData.width, cell*puzzleData.height);
    
    //まず枠を描画
    g.setColor(Color.black);
    // The border sits one pixel outside the grid on every side.
    g.drawRect(bx-1, by-1, cell*puzzleData.width+2, cell*puzzleData.height+2);

    /*** エリアを描画 ***/
    //座標イメージ
    if(aroundFlag){
      //フォントを設定
      g.setFont(new Font(null, Font.ITALIC, cell >> 1));
      
      //縦
      for(int h=0; h < puzzleData.height; h++)
        g.drawString(String.valueOf(h+1), bx-(cell >> 2)-(h >= 9 ? cell >> 1 : cell >> 2), by+(3*cell/4)+cell*h);
      //横
      for(int w=0; w < puzzleData.width; w++)
        g.drawString(String.valueOf(w+1), bx+(cell >> 1)-(w >= 9 ? cell >> 2 : cell >> 3)+cell*w, by-(cell >> 2));
    }
    
    /*** 不許可数のパインティング ***/
    if(numInableFlag){
      // Flags are laid out as a 3×3 grid of dots, with index d in column d%3 and row d/3, each dot
      // at half a dot plus two dots per step. For example, cell 26 gives dot 4, and d=5 lands at
      // offset (18,10).
      int dot = cell / 6;
      for(int w=0; w<puzzleData.width; w++){
        for(int h=0; h<puzzleData.height; h++){
          //問題エリアだけを処理の対象とする
          if(puzzleData.type[w][h] != 1) 
            continue;
          // The cast relies on type and contents agreeing for every cell.
          KPPart part = (KPPart)puzzleData.contents[w][h];
          
          //すでに数字が入っているときは処理しない
          if(part.filled())
            continue;
          
          boolean in = false; //先約数が一つでもあるかどうか
          g.setColor(Color.MAGENTA);
          for(int d=0; d < 9; d++){
            if(part.inableNum[d]){
              int dx = (dot >> 1) + (dot * 2 * (d % 3));
              int dy = (dot >> 1) + (dot * 2 * (d / 3));
              g.fillRect(bx+cell*w+dx, by+cell*h+dy, dot, dot);
              in = true;
            }
          }
          if(!in){
            //先約数が一つもないときは赤いバツ
            g.setColor(Color.red);
            // The cross is centred in the cell with a radius of a quarter cell.
            paintCross(bx+cell*w+(cell >> 1), by+cell*h+(cell >> 1), g, (cell >> 2));
          }
        }
      }
    }
    
    //和の字をパインティングするときの基準座標
    Dimension crdP = new Dimension(3 , cell-3);
    // Slot 0 text sits in the lower-left triangle and slot 1 text in the upper-right triangle of
    // the diagonal drawn below; crdP places answer digits 3 pixels in from the left and bottom
    // edges.
    Dimension[] crdS = new Dimension[2];
    crdS[0] = new Dimension(2, cell-2);
    crdS[1] = new Dimension(cell >> 1, cell >> 1);
    
    // Cells with a type other than 0 or 1 keep only the white background.
    for(int w=0; w<puzzleData.width; w++){
      for(int h=0; h<puzzleData.height; h++){
        switch(puzzleData.type[w][h]){
          //和のエリア
          case 0:
            g.setColor(Color.lightGray);
            //背景を塗りつぶす
            g.fillRect(bx+cell*w, by+cell*h, cell, cell);
            g.setColor(Color.black);
            //境界
            g.drawLine(bx+cell*w, by+cell*h, bx+cell*(w+1), by+cell*(h+1));
            KPSum sum = (KPSum) puzzleData.contents[w][h];
            //和の字を描画
            for(int d=0; d<2; d++){
              // Only active slots are drawn; a slot without a value shows "#" as a placeholder.
              if(sum.isActive(d)){
                g.setFont(smallFont); //小さいフォント
                if(sum.filled(d))
                  g.drawString(String.valueOf(sum.getData(d)), bx+cell*w+crdS[d].width, by+cell*h+crdS[d].height);
                else
                  g.drawString("#", bx+cell*w+crdS[d].width, by+cell*h+crdS[d].height);
              }
            }
            break;
          //問題エリア
          case 1:
            KPPart part = (KPPart)puzzleData.contents[w][h];
            // Empty parts draw nothing here; their dots or cross were drawn above.
            if(part.filled()){
              g.setColor(Color.blue);
              g.setFont(largeFont); //大きいフォントに切り替える
              g.drawString(String.valueOf(part.getData()), bx+cell*w+crdP.width, by+cell*h+crdP.height);
            }
            break;
        }
      }
    }
    
    //格子を描画
    g.setColor(Color.black);
    // Grid lines come after the fills so the gray backgrounds cannot cover them.
    for(int i=0; i<puzzleData.width+1; i++)
      g.drawLine(bx+cell*i, by, bx+cell*i, by+cell*puzzleData.height);
    for(int i=0; i<puzzleData.height+1; i++)
      g.drawLine(bx, by+cell*i, bx+cell*puzzleData.width, by+cell*i);
    
    /*** エラーを描画 ***/
    if(errorViewFlag){
      //赤で描画
      g.setColor(Color.red);
      
      KPError er; //エラーデータ
      // Each error redraws its text in red on top of the normal rendering, so it hides the black
      // text in the same spot.
      for(int e=0; e<puzzleData.errors.size(); e++){
        er = puzzleData.errors.get(e);
        
        // For an overlap the repeated digits are redrawn; each position is the sum's cell plus the
        // offset p times the slot's direction vector.
        if(er.type == KPError.ER_PART_OVERLAP){  //重複エラーのときだけ処理が違う
          g.setFont(largeFont);
          
          int p, px, py;  //重複座標の座標
          for(int o=0; o < er.overlap.size(); o++){
            p = er.overlap.get(o);  //0~sum.size-1までの数字
            //座標に変換
            px = er.sumX+p*KPSum.DIR_VEC[er.sumZ].width;
            py = er.sumY+p*KPSum.DIR_VEC[er.sumZ].height;
            g.drawString(String.valueOf(((KPPart)puzzleData.contents[px][py]).getData()), bx+cell*px+crdP.width, by+cell*py+crdP.height);
          }
        }else{
          // Every other error type redraws the sum's own label, either its value or "#", at that
          // slot's text position.
          g.setFont(smallFont);
          
          //和エリアの値を描画
          KPSum sum = (KPSum) puzzleData.contents[er.sumX][er.sumY];
          if(sum.filled(er.sumZ))
            g.drawString(String.valueOf(sum.getData(er.sumZ)), bx+cell*er.sumX+crdS[er.sumZ].width, by+cell*er.sumY+crdS[er.sumZ].height);
          else
            g.drawString("#", bx+cell*er.sumX+crdS[er.sumZ].width, by+cell*er.sumY+crdS[er.sumZ].height);
        }
      }
    }
    
    //座標カーソル
    if(cursorViewFlag){
      // In answer mode a type-1 cell gets a double blue frame, and any other cell gets a triangle
      // for the selected slot; edit mode uses a red frame plus a small square for the slot.
      if(puzzleMode == MODE_ANSWER){
        g.setColor(Color.blue);
        if(puzzleData.type[selectX][selectY] == 1){
          g.drawRoundRect(bx+cell*selectX+2, by+cell*selectY+2, cell-4, cell-4, 4, 4);
          g.drawRect(bx+cell*selectX+3, by+cell*selectY+3, cell-6, cell-6);
        }else{
          switch(selectZ){
            case 0:
              // The slot 0 triangle fills the lower-left half, matching crdS[0] and the click
              // rule; the slot 1 triangle fills the upper-right half.
              Polygon plg = new Polygon( //座標登録
                new int[] {
                  bx+cell*selectX+2, bx+cell*selectX+2, bx+cell*(selectX+1)-4
                },
                new int[] {
                  by+cell*selectY+4, by+cell*(selectY+1)-2, by+cell*(selectY+1)-2
                },3
              );
              
              // paintTriangle changes plg, which is safe here because a new polygon is built on
              // every paint.
              paintTriangle(g, plg, 0);
              break;
            case 1:
              plg = new Polygon( //座標登録
                new int[] {
                  bx+cell*selectX+4, bx+cell*(selectX+1)-2, bx+cell*(selectX+1)-2
                },
                new int[] {
                  by+cell*selectY+2, by+cell*selectY+2, by+cell*(selectY+1)-4
                },3
              );
              
              paintTriangle(g, plg, 1);
              break;
          }
        }
      }else{
        //編集時にはそれようのカーソルを表示
        g.setColor(Color.red);
        g.drawRoundRect(bx+cell*selectX+2, by+cell*selectY+2, cell-4, cell-4, 4, 4);
        g.drawRect(bx+cell*selectX+3, by+cell*selectY+3, cell-6, cell-6);
        
        //選択されたエリアを囲む
        if(selectZ == 0)
          g.drawRect(bx+cell*selectX+2, by+cell*selectY+(cell >> 1), (cell >> 1)-2, (cell >> 1)-2);
        else
          g.drawRect(bx+cell*selectX+(cell >> 1), by+cell*selectY+2, (cell >> 1)-2, (cell >> 1)-2);
      }
    }
    
  }
  
  //☓を描画
  private void paintCross(int x, int y, Graphics g, int radius){
    // Each diagonal is drawn twice, the second time one pixel to the left, which makes the strokes
    // two pixels wide.
    g.drawLine(x-radius, y-radius, x+radius, y+radius);
    g.drawLine(x-radius-1, y-radius, x+radius-1, y+radius);
    
    g.drawLine(x+radius, y-radius, x-radius, y+radius);
    g.drawLine(x+radius-1, y-radius, x-radius-1, y+radius);
  }
  
  //三角を描画
  private void paintTriangle(Graphics g, Polygon plg, int dist){
    //三角のカーソルを三つ描画
    g.drawPolygon(plg);
    // Polygon.translate is cumulative, so the third copy is offset from the second copy, not from
    // the original.
    plg.translate(-KPSum.DIR_VEC[dist].width, -KPSum.DIR_VEC[dist].height);
    g.drawPolygon(plg);
    plg.translate(KPSum.DIR_VEC[dist].height, KPSum.DIR_VEC[dist].width);
    g.drawPolygon(plg);
  }
  
  /*
   *  入出力系
   */
   
  //問題データを読み込む
  public boolean setLoadString(String[] lines){
    //問題をロード
    boolean ret = puzzleData.setLoadString(lines);
    
    // On failure none of the reset below happens and changed keeps its value.
    if(ret){  //ロードに成功した場合
      tmpPuzzleData = null;  //バックアップを削除
      
      //カーソルや表示座標系などを再設定
      formatSelectedPos();
      setPreferredPanelSize();
      setChanged(false);
    }
    
    // Focus goes back to the panel whether or not the load worked, so keys keep reaching it.
    this.requestFocus();
    return ret;
  }
  
  //.KPファイルのデータ文字列生成
  public String getSaveString(boolean answerOutput){
    //フォーカスを当てる
    this.requestFocus();
    
    return puzzleData.getSaveString(answerOutput);
  }
   
  /**
   * Same steps as setLoadString, but for the CSV format.
   */
  public boolean setCSVString(String[] lines){
    boolean ret = puzzleData.setCSVString(lines);
    
    if(ret){  //ロードに成功した場合
      tmpPuzzleData = null;  //バックアップを削除
      
      //カーソルや表示座標系などを再設定
      formatSelectedPos();
      setPreferredPanelSize();
      setChanged(false);
    }
    
    this.requestFocus();
    return ret;
  }

  public String getCSVString(boolean answerOutput){
    //フォーカスを当てる
    this.requestFocus();
    
    return puzzleData.getCSVString(answerOutput);
  }
  
  //データ入出力フレーム用に、入力されたフィールドデータを出力する
  public String getDataToIOFrame(boolean answerOutput){
    // Gives the same CSV text as getCSVString but does not take focus.
    return puzzleData.getCSVString(answerOutput); 
  }
  
  //データ入出力フレーム用に、入力されたフィールドデータを設定する
  public String setDataFromIOFrame(String csvData){
    // A null message from KPData means success; a non-null message is returned unchanged, and on
    // success the change is applied and an empty string returned.
    String message = puzzleData.setDataFromIOFrame(csvData);
    
    //設定に失敗したとき
    if(message != null)
      return message;
    
    //新規データを適用した後の処理
    workAfterChange();
    return "";
  }
  
  //問題の回答部分を初期化する
  public void formatAnswer(){
    puzzleData.formatAnswer();
    
    workAfterChange();
  }
  
  //入力された回答の値を問題に反映させる
  public void reflectAnswer(){
    puzzleData.reflectAnswer();
    
    workAfterChange();
  }

  //問題・答えの数字をすべて取り外す
  public void deleteQuestionData(){
    puzzleData.deleteQuestionData();
    
    workAfterChange();
  }
  
  //パズルデータを変更したあとに共通する処理
  private void workAfterChange(){
    // Calling setSelect with the unchanged cursor re-reads the cell, so the combination and note
    // dialogs show its new content.
    setChanged(true);
    setSelect(selectX, selectY, selectZ);
    repaint();
  }
  
  //入力途中でも答え合わせをする
  public void checkAnswerSimple(){
    // containMistake shows its own message; with the flag false, unfilled sums also stop the
    // check.
    if(containMistake(puzzleData, false))
      return;
    
    //未回答箇所を調べる
    KPError er = puzzleData.searchBlankPart();
    
    //回答済みのときは、その旨を知らせる
    if(er == null){
      // No blank part was found, so the grid is complete and free of the errors checked above.
      showInfoMessage(LST.V[73], LST.V[11]+" "+LST.V[14]);
    }else{
      // The message shows the blank part's coordinates counted from 1.
      setSelect(er.sumX, er.sumY, er.sumZ);
      
      //再描画
      repaint();
      
      //メッセージ表示
      showErrorMessage(LST.makeErrorMessage(57, selectX+1, selectY+1, KPSum.DIR_ER[selectZ]), LST.V[11]+" "+LST.V[14]);
    }
  }
  
  //問題の解答チェックをする
  public void checkQuestion(){
    //解析自体は解答を与えたあとにする
    KPData pData = puzzleData.clone();
    // The analysis works on a clone with its answers cleared, so it starts from the clues alone
    // and leaves the live grid untouched.
    pData.formatAnswer();
    
    if(containMistake(pData, false)) //既にエラーがある場合は表示のみ行う
      return;
  
    //解析を行う
    int resAnalyze = analyzeDialog.analyzeNormal(pData);
    
    // Any result other than solved or contradiction continues with assumption analysis in work
    // type WORK_CHECK_QUEST, and its messages come back through
    // showCommentAfterAnalyzeAssumption.
    if(resAnalyze == KPAnalyzeDialog.RES_ANAL_COMP)     //正解
      showInfoMessage(LST.V[62]+" "+LST.V[11], LST.V[10]+" "+LST.V[14]);
    else if(resAnalyze == KPAnalyzeDialog.RES_ANAL_ERROR)   //矛盾あり
      showErrorMessage(LST.makeErrorMessage(58), LST.V[10]+" "+LST.V[14]);
    else                     //単純に進められなくなった場合(仮定による解析に移行)
      analyzeDialog.analyzeAssumption(pData, KPAnalyzeDialog.WORK_CHECK_QUEST);
  }
  
  //パズルの解析を行う
  public void analyzePuzzle(int analyzeType, boolean ignoreFlag){
    //明らかなミスがある場合はエラーを報告して終了
    if(containMistake(puzzleData, ignoreFlag))
      return;
    
    // The analyzer works on the live grid and may fill it in, so the puzzle is marked modified
    // first.
    setChanged(true);
    int resAnalyze;
    if(analyzeType == KPAnalyzeDialog.ANALYZE_SIMPLE)
      //単純な解析を行う
      resAnalyze = analyzeDialog.analyzeSimple(puzzleData);
    else
      //ちょっとした解析を行う
      resAnalyze = analyzeDialog.analyzeNormal(puzzleData);
  
    //終了処理
    if(resAnalyze == KPAnalyzeDialog.RES_ANAL_COMP)     //正解
      showInfoMessage(LST.V[74], LST.V[38]);
    else if(resAnalyze == KPAnalyzeDialog.RES_ANAL_ERROR){   //矛盾あり
      //エラーのある座標にカーソルを合わせる
      setSelect(analyzeDialog.resAnalyzeError.sumX, analyzeDialog.resAnalyzeError.sumY, analyzeDialog.resAnalyzeError.sumZ);
      // Repaints before the modal error dialog so the moved cursor is visible while the dialog is
      // open.
      repaint();
      showErrorMessage(LST.makeErrorMessage(58, selectX+1, selectY+1, KPSum.DIR_ER[selectZ]), LST.V[38]);
      return;
    }else{                     //単純に進められなくなった場合(仮定による解析に移行)
      // ANALYZE_SIMPLE runs the simple analysis and any other type the normal one. When that
      // stalls, the two assumption types go on to their assumption work, while the others stop
      // and only refresh the cursor.
      if(analyzeType == KPAnalyzeDialog.ANALYZE_ASSUMP_SINGLE){
        analyzeDialog.analyzeAssumption(puzzleData, KPAnalyzeDialog.WORK_ANAL_ASSUMP_SINGLE);
        return;
      }else if(analyzeType == KPAnalyzeDialog.ANALYZE_ASSUMP_MULTI){
        analyzeDialog.analyzeAssumption(puzzleData, KPAnalyzeDialog.WORK_ANAL_ASSUMP_MULTI);
        return;
      }
    }
    
    // Reached after a solved result and after a stall with a non-assumption type; the cell may
    // have changed, so the dialogs are refreshed.
    setSelect(selectX, selectY, selectZ);
    repaint();
  }
  
  //仮定数値の解析後に、メッセージを出す
  public void showCommentAfterAnalyzeAssumption(int workType, int res){
    // WORK_CHECK_QUEST comes from checkQuestion, and any other value takes the analyzePuzzle
    // messages. Result codes other than COMP, ERROR and MULTI_ANS show nothing.
    if(workType == KPAnalyzeDialog.WORK_CHECK_QUEST){
      // Here the contradiction message uses LST.V[58] directly, without cell coordinates.
      switch(res){
        case KPAnalyzeDialog.RES_ANAL_COMP:     //正解
          showInfoMessage(LST.V[62]+" "+LST.V[11], LST.V[10]+" "+LST.V[14]);
          break;
        case KPAnalyzeDialog.RES_ANAL_ERROR:   //矛盾あり
          showErrorMessage(LST.V[58], LST.V[10]+" "+LST.V[14]);
          break;
        case KPAnalyzeDialog.RES_ANAL_MULTI_ANS:     //解が複数ある場合
          showErrorMessage(LST.V[63]+" "+LST.V[11], LST.V[10]+" "+LST.V[14]);
      }
    }else{
      switch(res){
        case KPAnalyzeDialog.RES_ANAL_COMP:     //正解
          showInfoMessage(LST.V[74], LST.V[38]);
          break;
        case KPAnalyzeDialog.RES_ANAL_ERROR:   //矛盾あり
          //エラーのある座標にカーソルを合わせる
          setSelect(analyzeDialog.resAnalyzeError.sumX, analyzeDialog.resAnalyzeError.sumY, analyzeDialog.resAnalyzeError.sumZ);
          repaint();
          showErrorMessage(LST.makeErrorMessage(58, selectX+1, selectY+1, KPSum.DIR_ER[selectZ]), LST.V[38]);
          break;
        case KPAnalyzeDialog.RES_ANAL_MULTI_ANS:     //解が複数ある場合
          showErrorMessage(LST.V[63]+" "+LST.V[11], LST.V[38]);
      }
    }
  }
  
  //問題に解析に使用できないミスが含まれているかチェック
  private boolean containMistake(KPData pData, boolean sumUnfillIgnore){
    // Only the first recorded error is reported; an error type not listed below still returns true
    // with the cursor moved, but shows no message.
    if(pData.errors.size() > 0){ //回答エラーが存在してるとき
      KPError er = pData.errors.get(0);
      setSelect(er.sumX, er.sumY, er.sumZ);
      repaint();
      switch(er.type){
        case KPError.ER_SUM_USELESS:
        case KPError.ER_SUM_DATA_OVERLIMIT:
        case KPError.ER_SUM_PARTNUM_OVERLIMIT:
          showErrorMessage(LST.makeErrorMessage(60, selectX+1, selectY+1, KPSum.DIR_ER[selectZ]), LST.V[28]);
          break;
        case KPError.ER_PART_OVERLAP:
          showErrorMessage(LST.makeErrorMessage(56, selectX+1, selectY+1, KPSum.DIR_ER[selectZ]), LST.V[28]);
          break;
        case KPError.ER_PART_UNFIT:
          showErrorMessage(LST.makeErrorMessage(59, selectX+1, selectY+1, KPSum.DIR_ER[selectZ]), LST.V[28]);
          break;
      }
      return true;
    }
    
    //盤面の断片が存在する場合は、メッセージを表示して終了
    if(pData.checkFragment()){
      showErrorMessage(LST.makeErrorMessage(61), LST.V[28]);
      return true;
    }
    
    // analyzePuzzle can pass true to skip this check; checkQuestion and checkAnswerSimple always
    // pass false.
    if(!sumUnfillIgnore){
      //和が空白のまま存在する場合は、その座標を表示して終了
      KPError er = pData.checkSumsFilled();
      if(er != null){
        setSelect(er.sumX, er.sumY, er.sumZ);
        repaint();
        showErrorMessage(LST.makeErrorMessage(57, selectX+1, selectY+1, KPSum.DIR_ER[selectZ]), LST.V[28]);
        return true;
      }
    }
    
    return false;
  }
  
  //情報をダイアログで表示する
  private void showInfoMessage(String message, String title){
    // Both message methods open modal dialogs that block until they are closed.
    JOptionPane.showMessageDialog(this, message, title, JOptionPane.INFORMATION_MESSAGE);
  }
  
  //エラーをダイアログで表示する
  public void showErrorMessage(String message, String title){
    JOptionPane.showMessageDialog(this, message, title, JOptionPane.ERROR_MESSAGE);
  }
  
  //メモ設定ダイアログを表示する
  public void showNoteDialog(boolean st){
    // Focus comes back to the panel so key input goes on working after the dialog is shown.
    noteDialog.setVisible(st);
    this.requestFocus();
  }
  //組み合わせ表示ダイアログを表示する
  public void showCombiDialog(boolean st){
    combiDialog.setVisible(st);
    this.requestFocus();
  }
  
  //候補表ダイアログを表示する
  public void showChartDialog(boolean st){
    chartDialog.setVisible(st);
    this.requestFocus();
  }
  
  
  //メモ用数字をチェックする
  public void setMemo(int n,boolean v){
    // A type-0 cell writes the note into the selected slot; other cell types are ignored.
    switch(puzzleData.type[selectX][selectY]){
      case 0:
        ((KPSum)puzzleData.contents[selectX][selectY]).setNote(n,v,selectZ);
        break;
      case 1:
        ((KPPart)puzzleData.contents[selectX][selectY]).setNote(n,v);
        break;
    }
  }

  /*
   *  リスナーイベント
   */

  //ダミーの実装:特に実装せず
  public void mouseReleased(MouseEvent e){}
  public void mouseEntered(MouseEvent e){}
  public void mouseExited(MouseEvent e){}
  public void mousePressed(MouseEvent e){}
  
  //マウスボタンクリック
  public void mouseClicked(MouseEvent e){
    int x = e.getX();
    int y = e.getY();
    
    //パズルに相当するエリアのみ受け付ける
    if(x > baseX && x < baseX+cellSize*puzzleData.width && y > baseY && y < baseY+cellSize*puzzleData.height){
      int px = (x-baseX)/cellSize;
      int py = (y-baseY)/cellSize;
    	
      switch(puzzleData.type[px][py]){
        case 0:
          // The click's x offset inside the cell is compared with its y offset; for example
          // offsets (20,5) lie above the diagonal and pick slot 1.
          if(x-(baseX+cellSize*px) > y-(baseY+cellSize*py))
            setSelect(px, py, 1);
          else
            setSelect(px, py, 0);
          break;
        case 1:
          // The first click on a part only selects it and keeps selectZ; a second click on the
          // same part changes its value, the right button by getMinusData and any other button by
          // getPlusData.
          if(px == selectX && py == selectY){
            //修飾キーを調べる      
            if((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)
              setPartData(((KPPart)puzzleData.contents[px][py]).getMinusData());  //1引かれる
            else
              setPartData(((KPPart)puzzleData.contents[px][py]).getPlusData());   //1足される
          }else
            setSelect(px, py, selectZ);
          break;
      }
    }else if(e.getClickCount() == 2){
      //2回クリックした場合、パズル・データ入出力フレームの表示を逆にする
      dataFrame.setVisible(!dataFrame.isVisible());
      // Only the data frame's visibility changes, so the repaint is skipped.
      return;
    }
    
    this.repaint();
  }
  
  //ダミーの実装:特に実装せず
  public void keyReleased(KeyEvent e){}
  public void keyTyped(KeyEvent e){}

  //キーが押された
  public void keyPressed(KeyEvent e){

    //キーによって行う動作を設定
    switch(e.getKeyCode()){
      // Top-row digits and numpad digits give the same value; keys not handled here still reach
      // the repaint at the end.
      case KeyEvent.VK_RIGHT:
        selectMove(1, 0);  //右へ移動
        break;

      case KeyEvent.VK_LEFT:
        selectMove(-1, 0);  //左へ移動
        break;

      case KeyEvent.VK_DOWN:
        selectMove(0, 1);  //下へ移動
        break;

      case KeyEvent.VK_UP:
        selectMove(0, -1);  //上へ移動
        break;

      case KeyEvent.VK_SHIFT:
        selectReverse();  //選択方向を反転
        break;

      case KeyEvent.VK_SPACE:
      case KeyEvent.VK_DELETE:
        deleteCellData();  //データを削除
        break;
        
      // -1 is ignored in answer mode and only reaches setSumData in edit mode.
      case KeyEvent.VK_MINUS:
      case KeyEvent.VK_SUBTRACT:
        setCellData(-1); //-1を代入:答え入力モードでは無効
        break;
        
      case KeyEvent.VK_NUMPAD0:
      case KeyEvent.VK_0:
        setCellData(0);  //0を代入
        break;

      case KeyEvent.VK_NUMPAD1:
      case KeyEvent.VK_1:
        setCellData(1);  //1を代入
        break;

      case KeyEvent.VK_NUMPAD2:
      case KeyEvent.VK_2:
        setCellData(2);  //2を代入
        break;

      case KeyEvent.VK_NUMPAD3:
      case KeyEvent.VK_3:
        setCellData(3);  //3を代入
        break;

      case KeyEvent.VK_NUMPAD4:
      case KeyEvent.VK_4:
        setCellData(4);  //4を代入
        break;

      case KeyEvent.VK_NUMPAD5:
      case KeyEvent.VK_5:
        setCellData(5);  //5を代入
        break;

      case KeyEvent.VK_NUMPAD6:
      case KeyEvent.VK_6:
        setCellData(6);  //6を代入
        break;

      case KeyEvent.VK_NUMPAD7:
      case KeyEvent.VK_7:
        setCellData(7);  //7を代入
        break;

      case KeyEvent.VK_NUMPAD8:
      case KeyEvent.VK_8:
        setCellData(8);  //8を代入
        break;

      case KeyEvent.VK_NUMPAD9:
      case KeyEvent.VK_9:
        setCellData(9);  //9を代入
        break;
    }
    this.repaint();
  }
  
  //選択座標を移動させる
  private void selectMove(int dx, int dy){
    //x・y合わせて移動先の座標を求める
    int px = selectX + dx;
    int py = selectY + dy;
    
    //座標がエリアから外れてないかチェック
    if(px >= 0 && px < puzzleData.width && py >= 0 && py < puzzleData.height){
      //方向を求める (右・上の時:0, 左・下の時:1)
      int pz =  0;
      // Moving left or down gives slot 1 and moving right or up gives slot 0; for example dx=-1,
      // dy=0 gives dy-dx=1 and slot 1. A move off the grid is ignored and the slot is kept.
      if(dy - dx > 0)
        pz = 1;
      
      setSelect(px, py, pz);
    }
  }
  
  //選択座標の方向を反転させる
  private void selectReverse(){
    // Slot 0 becomes 1 and any other value becomes 0.
    int pz = 0;
    if(selectZ == 0)
      pz = 1;
    
    setSelect(selectX, selectY, pz);
  }
  
  //選択セルのデータを削除する
  private void deleteCellData(){
    // In answer mode only type-1 cells are cleared, by writing 0; edit mode hands any cell to
    // KPData.
    if(puzzleMode == MODE_ANSWER){  //回答モードのとき
      if(puzzleData.type[selectX][selectY] == 1)
        setPartData(0);
    }else{
      puzzleData.deleteCellData(selectX, selectY);
      setChanged(true);  //変更フラグをオン
    }
  }
  
  //選択セルにデータを記録する  
  private void setCellData(int dat){
    // In answer mode values go only to type-1 cells; in edit mode every value goes to setSumData
    // with the current slot.
    if(puzzleMode == MODE_ANSWER){    //回答モードのとき
      //問題エリアで-1以外のときだけ記録する
      if(puzzleData.type[selectX][selectY] == 1 && dat != -1)
        setPartData(dat);
    }else{
      puzzleData.setSumData(dat, selectX, selectY, selectZ);
      //変更フラグをオン
      setChanged(true);
    }
  }
  
  //選択要素にデータを反映させる
  private void setPartData(int dat){
    // Every answer write marks the puzzle as modified.
    puzzleData.setPartData(dat, selectX, selectY);
    setChanged(true);
  }
  
  //セルデータへの参照を変更する(同時に関連ダイアログを再設定)
  private void setSelect(int sx, int sy, int sz){
    //クリック座標格納
    selectX = sx;
    // No bounds check is done here: selectMove and mouseClicked check first, and the other callers
    // pass coordinates from KPData or reuse the current cursor.
    selectY = sy;
    selectZ = sz;
    
    //数字をチェックし直す
    switch(puzzleData.type[selectX][selectY]){
      case 0:
        KPSum sum = (KPSum) puzzleData.contents[selectX][selectY];
        // For an active slot the combination text is chosen in this order: a sum error shows
        // LST.V[28], a filled slot shows its combination string, otherwise it is cleared; notes
        // are enabled with that slot's values. An inactive slot clears the text and disables
        // notes.
        if(sum.isActive(selectZ)){ //選択された和領域が既に存在する場合
          if(puzzleData.containSumError(selectX, selectY, selectZ))
            combiDialog.setTextCombi(LST.V[28]);  //和領域部分で矛盾
          else if(sum.filled(selectZ))
            combiDialog.setTextCombi(sum.getCombiString(selectZ));
          else
            combiDialog.formatTextCombi();
          noteDialog.enableCheckNums(true);
          noteDialog.changeCheckNums(sum.getNote(selectZ));
        }else{
          //組み合わせダイアログを初期化
          combiDialog.formatTextCombi();
          noteDialog.enableCheckNums(false);
        }
        break;
      // Parts have no combination text, so it is cleared and the note boxes show the part's notes.
      case 1:
        //組み合わせダイアログを初期化
        combiDialog.formatTextCombi();
        noteDialog.enableCheckNums(true);
        noteDialog.changeCheckNums(((KPPart) puzzleData.contents[selectX][selectY]).getNote());
        break;
    }
  }
  
  //ダミーの実装:特に実装せず
  public void componentHidden(ComponentEvent e){}
  public void componentMoved(ComponentEvent e){}
  
  //パネルサイズが変更された
  public void componentResized(ComponentEvent e){
    // The base point is recomputed so a field smaller than the panel stays centred after a resize.
    setPaintBasePoint();
  }

  //ダミーの実装:特に実装せず  
  public void componentShown(ComponentEvent e){}
}
