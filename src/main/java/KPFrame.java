/*
 * Builds the main window of a Kakuro player: a KPPanel in a scroll pane holds the puzzle, and a
 * menu bar sends every command to actionPerformed. actionPerformed tells items apart by the event
 * source and hands work to the panel, to KPFileIO for files and language files, or to the
 * new-puzzle and size dialogs. The panel's unsaved-change state is shared. setTitleString shows it
 * in the title, and checkChangedData asks about it before New, Open, CSV import, Exit and closing
 * the window. The constructor must create the panel and fileIO before any label or title text is
 * set, since setTitleString calls both.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.ButtonGroup;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;

/**
 * メイン処理
 */
public class KPFrame extends JFrame implements ActionListener, WindowListener {
  /**
   * Appended after the file name in setTitleString. A leading "*" is added there while the puzzle
   * has unsaved changes.
   */
  private static final String TITLE_STRING = " - KakuroPlayer";

  /**
   * Created first in the constructor, because the first setLanguageText call goes through
   * setTitleString, which calls puzzleField.checkChanged.
   */
  KPPanel puzzleField;
  /**
   * Must exist before setLanguageText runs, since setTitleString reads the file name from it.
   */
  KPFileIO fileIO;
  /**
   * Both dialogs are built after the labels are first set, and setAllLanguageText relabels them
   * later. They are not null by the time any menu listener is attached.
   */
  KPNewDialog newDialog;
  KPSizeDialog sizeDialog;

  public static void main(String[] args){
    KPFrame frame = new KPFrame();

    frame.setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    // The frame is centred on screen before it is shown, so the first paint docks the dialogs
    // beside it there.
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  //メニュー
  JMenuBar mainMenu = new JMenuBar();

  /**
   * Items are created without text and setLanguageText fills in their labels, so they can be
   * relabelled when the language changes. The three language items below keep the fixed labels
   * given here, because setLanguageText never touches them.
   */
  JMenu menuFile = new JMenu();
  JMenuItem menuItemNew = new JMenuItem();
  JMenuItem menuItemOpen = new JMenuItem();
  JMenuItem menuItemSave = new JMenuItem();
  JMenuItem menuItemSaveAs = new JMenuItem();
  JMenuItem menuItemGraphicOut = new JMenuItem();
  JMenuItem menuItemPrint = new JMenuItem();
  JMenuItem menuItemLanguageJPN = new JMenuItem("日本語");
  JMenuItem menuItemLanguageENG = new JMenuItem("English");
  JMenuItem menuItemLanguage = new JMenuItem("language file...");
  JMenuItem menuItemExit = new JMenuItem();

  JMenu menuEdit = new JMenu();
  /**
   * The two radio items are joined into one ButtonGroup in the constructor.
   */
  JRadioButtonMenuItem menuItemAnswer = new JRadioButtonMenuItem();
  JRadioButtonMenuItem menuItemEdit = new JRadioButtonMenuItem();
  JMenuItem menuItemClear = new JMenuItem();
  JMenuItem menuItemReflect = new JMenuItem();
  JMenuItem menuItemDeleteSum = new JMenuItem();
  JMenuItem menuItemAnswerCheckSimple = new JMenuItem();
  JMenuItem menuItemQuestionCheck = new JMenuItem();

  JMenu menuView = new JMenu();
  JMenuItem menuItemSize = new JMenuItem();
  JMenuItem menuItemSizeFit = new JMenuItem();
  JCheckBoxMenuItem menuItemAroundNumber = new JCheckBoxMenuItem();
  JCheckBoxMenuItem menuItemCursor = new JCheckBoxMenuItem();
  JCheckBoxMenuItem menuItemErrorView = new JCheckBoxMenuItem();
  JCheckBoxMenuItem menuItemInableDot = new JCheckBoxMenuItem();
  JCheckBoxMenuItem menuItemDialogChart = new JCheckBoxMenuItem();
  JCheckBoxMenuItem menuItemDialogCombi = new JCheckBoxMenuItem();
  JCheckBoxMenuItem menuItemDialogNote = new JCheckBoxMenuItem();

  JMenu menuAnalyze = new JMenu();
  JMenuItem menuItemAnalyzeOnce = new JMenuItem();
  JMenuItem menuItemAnalyzeAll = new JMenuItem();
  JMenuItem menuItemAnalyzeAssumptionSingle = new JMenuItem();
  JMenuItem menuItemAnalyzeAssumptionMulti = new JMenuItem();
  /**
   * Its checked state is read only when an analysis item runs and is passed as the second argument
   * to analyzePuzzle. Toggling it on its own starts nothing.
   */
  JCheckBoxMenuItem menuItemAnalyzeIgnore = new JCheckBoxMenuItem();

  JMenu menuIO = new JMenu();
  JMenuItem menuItemCSVIn = new JMenuItem();
  JMenuItem menuItemCSVOut = new JMenuItem();

  JMenu menuHelp = new JMenu();
  JMenuItem menuItemAbout = new JMenuItem();

  public KPFrame(){
    Container contentPane = getContentPane();

    //パズルのパネルをスクロール可能な枠に追加
    puzzleField = new KPPanel(this);
    // The same scroll pane is later handed to puzzleField.setScrollEdge, after the rest of the
    // constructor has run.
    JScrollPane scPanel = new JScrollPane(puzzleField);
    contentPane.add(scPanel, BorderLayout.CENTER);

    //フレームのサイズを、パネルのサイズが分かる前に適当に大きくしておく
    setSize(400,400);
    fileIO = new KPFileIO(this);

    //言語ファイルの初期化
    fileIO.setLanguageFile(true);
    // Sets only the frame's labels and title. The panel gets its own setLanguageText call further
    // down, and the dialogs are created after that.
    setLanguageText();

    //設定をはじめに復帰
    ButtonGroup bg = new ButtonGroup();
    // The group makes answer mode and edit mode mutually exclusive. MODE_ANSWER below matches
    // the preselected answer item, and F2/F3 switch between them.
    bg.add(menuItemAnswer);
    bg.add(menuItemEdit);
    menuItemAnswer.setSelected(true);
    puzzleField.changePuzzleMode(KPPanel.MODE_ANSWER);
    // These boxes are ticked before any listener is attached, and no matching puzzleField setter
    // is called for them. The panel's own starting flags must therefore agree with these marks, or
    // the menu and the display will disagree until the user toggles an item. The analyze-ignore
    // box needs no such match, because it is read on demand.
    menuItemCursor.setSelected(true);
    menuItemDialogChart.setSelected(true);
    menuItemDialogCombi.setSelected(true);
    menuItemAnalyzeIgnore.setSelected(true);

    // Called directly instead of through setAllLanguageText, because newDialog and sizeDialog do
    // not exist yet at this point.
    puzzleField.setLanguageText();
    newDialog = new KPNewDialog(this);
    sizeDialog = new KPSizeDialog(this);

    //メニュー構造の設定
    menuFile.add(menuItemNew); menuFile.add(menuItemOpen); menuFile.addSeparator();
    menuFile.add(menuItemSave); menuFile.add(menuItemSaveAs); menuFile.addSeparator();
    menuFile.add(menuItemGraphicOut); menuFile.add(menuItemPrint); menuFile.addSeparator();
    menuFile.add(menuItemLanguageJPN); menuFile.add(menuItemLanguageENG); menuFile.add(menuItemLanguage); menuFile.addSeparator();
    menuFile.add(menuItemExit);

    menuEdit.add(menuItemAnswer); menuEdit.add(menuItemEdit); menuEdit.addSeparator();
    menuEdit.add(menuItemClear); menuEdit.addSeparator();
    menuEdit.add(menuItemReflect); menuEdit.add(menuItemDeleteSum); menuEdit.addSeparator();
    menuEdit.add(menuItemAnswerCheckSimple); menuEdit.add(menuItemQuestionCheck);

    menuView.add(menuItemSize); menuView.add(menuItemSizeFit);
    menuView.add(menuItemAroundNumber); menuView.add(menuItemCursor); menuView.addSeparator();
    menuView.add(menuItemErrorView); menuView.add(menuItemInableDot); menuView.addSeparator();
    menuView.add(menuItemDialogChart); menuView.add(menuItemDialogCombi); menuView.add(menuItemDialogNote);

    menuAnalyze.add(menuItemAnalyzeOnce); menuAnalyze.add(menuItemAnalyzeAll);
    menuAnalyze.add(menuItemAnalyzeAssumptionSingle); menuAnalyze.add(menuItemAnalyzeAssumptionMulti); menuAnalyze.addSeparator();
    menuAnalyze.add(menuItemAnalyzeIgnore);

    menuIO.add(menuItemCSVIn); menuIO.add(menuItemCSVOut);

    menuHelp.add(menuItemAbout);

    // The order here sets the order of the menus on the bar, left to right.
    mainMenu.add(menuFile); mainMenu.add(menuEdit); mainMenu.add(menuView); mainMenu.add(menuAnalyze); mainMenu.add(menuIO); mainMenu.add(menuHelp);

    setJMenuBar(mainMenu);

    //ニーモニック割当
    menuFile.setMnemonic(KeyEvent.VK_F);
    // Each mnemonic letter matches the letter in parentheses that setLanguageText appends to the
    // same item's label. Changing one without the other leaves a label naming the wrong key.
    menuItemNew.setMnemonic(KeyEvent.VK_N);
    menuItemOpen.setMnemonic(KeyEvent.VK_O);
    menuItemSave.setMnemonic(KeyEvent.VK_S);
    menuItemSaveAs.setMnemonic(KeyEvent.VK_R);
    menuItemGraphicOut.setMnemonic(KeyEvent.VK_G);
    menuItemPrint.setMnemonic(KeyEvent.VK_P);
    menuItemExit.setMnemonic(KeyEvent.VK_X);
    menuEdit.setMnemonic(KeyEvent.VK_E);
    menuItemAnswer.setMnemonic(KeyEvent.VK_A);
    menuItemEdit.setMnemonic(KeyEvent.VK_E);
    menuItemClear.setMnemonic(KeyEvent.VK_C);
    menuItemReflect.setMnemonic(KeyEvent.VK_R);
    menuItemDeleteSum.setMnemonic(KeyEvent.VK_D);
    menuItemAnswerCheckSimple.setMnemonic(KeyEvent.VK_H);
    menuItemQuestionCheck.setMnemonic(KeyEvent.VK_Q);
    menuView.setMnemonic(KeyEvent.VK_V);
    menuItemSize.setMnemonic(KeyEvent.VK_S);
    menuItemSizeFit.setMnemonic(KeyEvent.VK_F);
    menuItemAroundNumber.setMnemonic(KeyEvent.VK_I);
    menuItemCursor.setMnemonic(KeyEvent.VK_C);
    menuItemErrorView.setMnemonic(KeyEvent.VK_E);
    menuItemInableDot.setMnemonic(KeyEvent.VK_D);
    menuItemDialogChart.setMnemonic(KeyEvent.VK_X);
    menuItemDialogCombi.setMnemonic(KeyEvent.VK_Y);
    menuItemDialogNote.setMnemonic(KeyEvent.VK_Z);
    menuAnalyze.setMnemonic(KeyEvent.VK_A);
    // Digits 1 to 4 match the "(1)" to "(4)" suffixes of the analysis labels.
    menuItemAnalyzeOnce.setMnemonic(KeyEvent.VK_1);
    menuItemAnalyzeAll.setMnemonic(KeyEvent.VK_2);
    menuItemAnalyzeAssumptionSingle.setMnemonic(KeyEvent.VK_3);
    menuItemAnalyzeAssumptionMulti.setMnemonic(KeyEvent.VK_4);
    menuItemAnalyzeIgnore.setMnemonic(KeyEvent.VK_I);
    menuIO.setMnemonic(KeyEvent.VK_P);
    menuItemCSVIn.setMnemonic(KeyEvent.VK_I);
    menuItemCSVOut.setMnemonic(KeyEvent.VK_O);
    menuHelp.setMnemonic(KeyEvent.VK_H);
    menuItemAbout.setMnemonic(KeyEvent.VK_A);

    //ホットキー割当
    menuItemNew.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK));
    // Ctrl accelerators fire the same action event as clicking the item, so they pass through the
    // same checkChangedData guards in actionPerformed.
    menuItemOpen.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_O, InputEvent.CTRL_MASK));
    menuItemSave.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK));
    menuItemSaveAs.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, InputEvent.CTRL_MASK));
    menuItemExit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_X, InputEvent.CTRL_MASK));

    menuItemAnswer.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F2, 0));
    menuItemEdit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F3, 0));

    // F5 to F7 toggle the check boxes before the action fires. actionPerformed then shows or hides
    // each dialog to match the new checked state.
    menuItemDialogChart.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F5, 0));
    menuItemDialogCombi.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F6, 0));
    menuItemDialogNote.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F7, 0));

    //動作リスナーの追加
    menuItemNew.addActionListener(this);
    // Every item shares this frame as its listener, so each new item needs both a line here and
    // its own branch in actionPerformed.
    menuItemOpen.addActionListener(this);
    menuItemSave.addActionListener(this);
    menuItemSaveAs.addActionListener(this);
    menuItemGraphicOut.addActionListener(this);
    menuItemPrint.addActionListener(this);
    menuItemLanguageJPN.addActionListener(this);
    menuItemLanguageENG.addActionListener(this);
    menuItemLanguage.addActionListener(this);
    menuItemExit.addActionListener(this);
    menuItemAnswer.addActionListener(this);
    menuItemEdit.addActionListener(this);
    menuItemClear.addActionListener(this);
    menuItemReflect.addActionListener(this);
    menuItemDeleteSum.addActionListener(this);
    menuItemAnswerCheckSimple.addActionListener(this);
    menuItemQuestionCheck.addActionListener(this);
    menuItemSize.addActionListener(this);
    menuItemSizeFit.addActionListener(this);
    menuItemAroundNumber.addActionListener(this);
    menuItemCursor.addActionListener(this);
    menuItemErrorView.addActionListener(this);
    menuItemInableDot.addActionListener(this);
    menuItemDialogChart.addActionListener(this);
    menuItemDialogCombi.addActionListener(this);
    menuItemDialogNote.addActionListener(this);
    menuItemAnalyzeOnce.addActionListener(this);
    menuItemAnalyzeAll.addActionListener(this);
    menuItemAnalyzeAssumptionSingle.addActionListener(this);
    menuItemAnalyzeAssumptionMulti.addActionListener(this);
    menuItemAnalyzeIgnore.addActionListener(this);
    menuItemCSVIn.addActionListener(this);
    menuItemCSVOut.addActionListener(this);
    menuItemAbout.addActionListener(this);
    // Required because the close operation is DO_NOTHING_ON_CLOSE. Without this listener the close
    // button would do nothing at all.
    addWindowListener(this);
    puzzleField.setScrollEdge(scPanel);
  }

  /**
   * 表示文字列設定
   */
  private void setAllLanguageText(){
    // Refreshes every label in the frame, the panel and both dialogs after a language switch.
    // Labels are set once with setText and do not update themselves.
    setLanguageText();
    puzzleField.setLanguageText();
    newDialog.setLanguageText();
    sizeDialog.setLanguageText();
  }
  private void setLanguageText(){
    // The title is rebuilt here as well, so a language switch also runs setTitleString.
    setTitleString();

    // Each label is built from one or more LST.V entries, taken by index and joined with spaces,
    // plus a fixed mnemonic suffix. A trailing "..." marks items that open a dialog. Several
    // entries are reused: index 26 appears in three labels, so editing that entry changes all
    // three.
    menuFile.setText(LST.V[0] + "(F)");
    menuItemNew.setText(LST.V[1] + "(N)...");
    menuItemOpen.setText(LST.V[2] + "(O)");
    menuItemSave.setText(LST.V[3] + "(S)");
    menuItemSaveAs.setText(LST.V[4] + "(R)...");
    menuItemGraphicOut.setText(LST.V[5] + " " + LST.V[37] + "(G)...");
    menuItemPrint.setText(LST.V[6] + "(P)...");
    menuItemExit.setText(LST.V[7] + "(X)");
    menuEdit.setText(LST.V[8] + "(E)");
    menuItemAnswer.setText(LST.V[11] + " " + LST.V[9] + "(A)");
    menuItemEdit.setText(LST.V[10] + " " + LST.V[36] + " " + LST.V[9] + "(E)");
    menuItemClear.setText(LST.V[11] + " " + LST.V[12] + "(C)");
    menuItemReflect.setText(LST.V[11] + " " + LST.V[13] + "(R)");
    menuItemDeleteSum.setText(LST.V[10] + " " + LST.V[26] + " " + LST.V[12] + "(D)");
    menuItemAnswerCheckSimple.setText(LST.V[11] + " " + LST.V[14] + "(H)");
    menuItemQuestionCheck.setText(LST.V[10] + " " + LST.V[14] + "(Q)");
    menuView.setText(LST.V[15] + "(V)");
    menuItemSize.setText(LST.V[22] + " " + LST.V[21] + "(S)...");
    menuItemSizeFit.setText(LST.V[23] + " " + LST.V[21] + " " + LST.V[24] + "(F)");
    menuItemAroundNumber.setText(LST.V[25] + " " + LST.V[26] + "(I)");
    menuItemCursor.setText(LST.V[27] + "(C)");
    menuItemErrorView.setText(LST.V[28] + "(E)");
    menuItemInableDot.setText(LST.V[32] + " " + LST.V[26] + "(D)");
    menuItemDialogChart.setText(LST.V[33] + "(X)");
    menuItemDialogCombi.setText(LST.V[34] + "(Y)");
    menuItemDialogNote.setText(LST.V[35] + "(Z)");
    menuAnalyze.setText(LST.V[38] + "(A)");
    menuItemAnalyzeOnce.setText(LST.V[40] + "(1)");
    menuItemAnalyzeAll.setText(LST.V[41] + "(2)");
    menuItemAnalyzeAssumptionSingle.setText(LST.V[62] + " " + LST.V[43] + "(3)");
    menuItemAnalyzeAssumptionMulti.setText(LST.V[63] + " " + LST.V[43] + "(4)");
    // The "# " prefix is a literal and is not taken from LST.V.
    menuItemAnalyzeIgnore.setText("# " + LST.V[44] + "(I)");
    menuIO.setText(LST.V[36] + "/" + LST.V[37] + "(P)");
    menuItemCSVIn.setText("CSV " + LST.V[36] + "(I)...");
    menuItemCSVOut.setText("CSV " + LST.V[37] + "(O)...");
    menuHelp.setText(LST.V[45] + "(H)");
    menuItemAbout.setText(LST.V[46] + "(A)");
  }

  /* (非 Javadoc)
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent e){
    // Items are matched by identity against the event source. An event from a component with no
    // branch falls through every test and does nothing.
    Object source = e.getSource();
    if(source == menuItemNew){
      // The new-puzzle dialog opens only if checkChangedData lets the current puzzle go.
      if(checkChangedData()){
        newDialog.setVisible(true);
      }
    } else if(source == menuItemOpen){
      if(checkChangedData()){
        fileIO.load(puzzleField);
        // Called with shortenFlag false, so a loaded puzzle can make the frame bigger but never
        // smaller.
        fitFrameSize(false, false);
      }
    } else if(source == menuItemSave){
      // Save and Save As run without the unsaved-changes prompt, since they do not discard
      // anything.
      fileIO.save(puzzleField);
    } else if(source == menuItemSaveAs){
      fileIO.saveAs(puzzleField);
    } else if(source == menuItemGraphicOut){
      fileIO.outputGraphic(puzzleField);
    } else if(source == menuItemPrint){
      fileIO.printField(puzzleField);
    } else if(source == menuItemLanguageJPN){
      // The selection must be followed by setAllLanguageText so that labels already built pick up
      // the new entries. The English item does the same with argument 1.
      LST.SelectStringTable(2);
      setAllLanguageText();
    } else if(source == menuItemLanguageENG){
      LST.SelectStringTable(1);
      setAllLanguageText();
    } else if(source == menuItemLanguage){
      fileIO.setLanguageFile(false);
      // The labels are refreshed whatever the language-file choice came to.
      setAllLanguageText();

    } else if(source == menuItemExit){
      if(checkChangedData()){
        // The program exits only when checkChangedData returns true. Cancelling the prompt leaves
        // the window open.
        System.exit(0);
      }
    } else if(source == menuItemAnswer){
      puzzleField.changePuzzleMode(KPPanel.MODE_ANSWER);
    } else if(source == menuItemEdit){
      puzzleField.changePuzzleMode(KPPanel.MODE_EDIT);
    } else if(source == menuItemClear){
      puzzleField.formatAnswer();
    } else if(source == menuItemReflect){
      puzzleField.reflectAnswer();
    } else if(source == menuItemDeleteSum){
      puzzleField.deleteQuestionData();
    } else if(source == menuItemAnswerCheckSimple){
      puzzleField.checkAnswerSimple();
    } else if(source == menuItemQuestionCheck){
      puzzleField.checkQuestion();
    } else if(source == menuItemSize){
      //マス目のサイズ変更
      sizeDialog.setValue(puzzleField.getCellSize());
      // The dialog is preloaded with the panel's current cell size before it is shown.
      sizeDialog.setVisible(true);
    } else if(source == menuItemSizeFit){
      // The only caller that passes shortenFlag true, so Fit can also shrink the frame to the
      // panel.
      fitFrameSize(true, false);
    } else if(source == menuItemAroundNumber){
      puzzleField.setAroundFlag(menuItemAroundNumber.isSelected());
      // The surrounding-number display can change the panel's size, so the frame is refitted (grow
      // only).
      fitFrameSize(false, false);
    } else if(source == menuItemCursor){
      // Swing has already toggled the check box when the action fires, so isSelected gives the new
      // state.
      puzzleField.setCursorViewFlag(menuItemCursor.isSelected());
    } else if(source == menuItemErrorView){
      puzzleField.setErrorViewFlag(menuItemErrorView.isSelected());
    } else if(source == menuItemInableDot){
      puzzleField.setInableFlag(menuItemInableDot.isSelected());
    } else if(source == menuItemDialogChart){
      // Each dialog's visibility follows its check box exactly, whether it is toggled by a click
      // or by F5 to F7.
      puzzleField.showChartDialog(menuItemDialogChart.isSelected());
    } else if(source == menuItemDialogCombi){
      puzzleField.showCombiDialog(menuItemDialogCombi.isSelected());
    } else if(source == menuItemDialogNote){
      puzzleField.showNoteDialog(menuItemDialogNote.isSelected());
    } else if(source == menuItemAnalyzeOnce){
      // The analysis types follow the order the items appear in the menu.
      puzzleField.analyzePuzzle(KPAnalyzeDialog.ANALYZE_SIMPLE, menuItemAnalyzeIgnore.isSelected());
    } else if(source == menuItemAnalyzeAll){
      puzzleField.analyzePuzzle(KPAnalyzeDialog.ANALYZE_NORMAL, menuItemAnalyzeIgnore.isSelected());
    } else if(source == menuItemAnalyzeAssumptionSingle){
      puzzleField.analyzePuzzle(KPAnalyzeDialog.ANALYZE_ASSUMP_SINGLE, menuItemAnalyzeIgnore.isSelected());
    } else if(source == menuItemAnalyzeAssumptionMulti){
      puzzleField.analyzePuzzle(KPAnalyzeDialog.ANALYZE_ASSUMP_MULTI, menuItemAnalyzeIgnore.isSelected());
    } else if(source == menuItemAnalyzeIgnore){
      // Deliberately empty. The box's state is read when an analysis item runs, not when it is
      // toggled.
      ;
    } else if(source == menuItemCSVIn){
      // Importing CSV replaces the puzzle, so it uses the same guard and grow-only refit as Open.
      if(checkChangedData()){
        fileIO.inputCSV(puzzleField);
        fitFrameSize(false, false);
      }
    } else if(source == menuItemCSVOut){
      fileIO.outputCSV(puzzleField);
    } else if(source == menuItemAbout){
      String dialogText = "KakuroPlayer version 1.5\n\nExampleWorks\nhttp://www.maker.example/";
      // The dialog title uses LST.V[46], the same entry used for the Help item's label and as the
      // title of the unsaved-changes prompt.
      JOptionPane.showMessageDialog(this, dialogText, LST.V[46], JOptionPane.INFORMATION_MESSAGE);
    }
  }

  /**
   * 新規パズルの作成
   * @param w 幅
   * @param h 高さ
   */
  public void newPuzzle(int w, int h){
    // Formats the panel to w by h, then resets the file name so the title and a later Save do not
    // point at the previously opened file. The frame is refitted, growing only.
    puzzleField.formatPuzzle(w, h);
    fileIO.formatFileName();
    fitFrameSize(false, false);
  }

  /**
   * フレームのサイズ調整
   * @param shortenFlag trueの場合、縮小も行う
   * @param viewF ダイアログ位置調整に渡すフラグ
   */
  public void fitFrameSize(boolean shortenFlag, boolean viewF){
    //現在のパネルと、フレームのサイズとの差（=すべて表示するのに必要な追加サイズ）を得て、調整する
    Dimension differ = puzzleField.getSizeDifference();

    // differ is the amount the frame exceeds what the panel needs, and it is subtracted from the
    // frame size. With shortenFlag false, positive parts are zeroed so the frame only grows. For
    // example, differ (30, -50) becomes (0, -50): width stays the same and height grows by 50.
    // With true, the width would also shrink by 30.
    if(shortenFlag == false){
      if(differ.width > 0){
        differ.width = 0;
      }
      if(differ.height > 0){
        differ.height = 0;
      }
    }

    setSize(getWidth() - differ.width, getHeight() - differ.height);

    // Shows the frame if it is not yet visible. setDialogPos comes after it, so the docked dialogs
    // are placed against the frame's final size and position.
    setVisible(true);

    //パーツをドッキングする
    puzzleField.setDialogPos(viewF);
  }

  /**
   * マスのサイズを変更
   * @param size
   */
  public void changeSquareSize(int size){
    // Only the panel is resized here. The frame keeps its size until a fitFrameSize call.
    puzzleField.setCellSize(size);
    puzzleField.adjustPanelSize();
  }

  /**
   * タイトルバーの文字列を更新
   */
  public void setTitleString(){
    // Because the title depends on the change state, this must be called again whenever that state
    // changes for the "*" to appear or clear.
    if(puzzleField.checkChanged()){
      setTitle("*" + fileIO.getFileName() + TITLE_STRING);
    } else {
      setTitle(fileIO.getFileName() + TITLE_STRING);
    }
  }

  /* (非 Javadoc)
   * @see java.awt.event.WindowListener#windowActivated(java.awt.event.WindowEvent)
   */
  public void windowActivated(WindowEvent arg0){}

  /* (非 Javadoc)
   * @see java.awt.event.WindowListener#windowClosed(java.awt.event.WindowEvent)
   */
  public void windowClosed(WindowEvent arg0){}

  /* (非 Javadoc)
   * @see java.awt.event.WindowListener#windowClosing(java.awt.event.WindowEvent)
   */
  public void windowClosing(WindowEvent arg0){
    // The same guard as the Exit item. If it returns false, the window stays open because the
    // close operation does nothing by itself.
    if(checkChangedData()){
      System.exit(0);
    }
  }

  /* (非 Javadoc)
   * @see java.awt.event.WindowListener#windowDeactivated(java.awt.event.WindowEvent)
   */
  public void windowDeactivated(WindowEvent arg0){}

  /* (非 Javadoc)
   * @see java.awt.event.WindowListener#windowDeiconified(java.awt.event.WindowEvent)
   */
  public void windowDeiconified(WindowEvent arg0){}

  /* (非 Javadoc)
   * @see java.awt.event.WindowListener#windowIconified(java.awt.event.WindowEvent)
   */
  public void windowIconified(WindowEvent arg0){}

  /* (非 Javadoc)
   * @see java.awt.event.WindowListener#windowOpened(java.awt.event.WindowEvent)
   */
  public void windowOpened(WindowEvent arg0){}

  /**
   * データ変更に関してチェック
   * @return すべての処理を続行する場合、true
   */
  private boolean checkChangedData(){
    // Returns true when there are no changes, when the user chose Yes and the puzzle was saved, or
    // No (discard). Cancel, closing the prompt, or a save that did not happen returns false and
    // stops the caller.
    if(puzzleField.checkChanged()){
      // The prompt text joins two LST.V entries, and its title reuses LST.V[46].
      int ret = JOptionPane.showConfirmDialog(this, LST.V[52] + " " + LST.V[3] + "？", LST.V[46], JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);

      if(ret == JOptionPane.YES_OPTION){
        //変更を保存
        fileIO.save(puzzleField);
        // save returns nothing, so the result is judged by asking the panel again whether changes
        // remain.
        return !puzzleField.checkChanged();
      } else if(ret == JOptionPane.CANCEL_OPTION || ret == JOptionPane.CLOSED_OPTION){
        return false;
      }
    }
    return true;
  }
}
