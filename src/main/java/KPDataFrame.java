/*
 * A secondary window that moves text between a scrollable text area, the puzzle panel and nine
 * in-memory string slots. The output menu's first item fills the area with text taken from the
 * panel, and its items 1 to 9 show the matching slot. The input menu's first item hands the area's
 * text to the panel and displays whatever the panel returns; its items 1 to 9 store the area's
 * text into a slot and clear the area. Every menu item reports to actionPerformed, which
 * dispatches on the event source. Closing the window only hides it, so the slots survive until the
 * frame object is dropped.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

public class KPDataFrame extends JFrame
		implements ActionListener, WindowListener {
	KPPanel field;
	/**
	 * The nine slots, saveA to saveI, pair with menu items 1 to 9 in both menus; they hold text
	 * only as long as this frame exists.
	 */
	String saveA, saveB, saveC, saveD, saveE, saveF, saveG, saveH, saveI;
	JTextArea dataArea;

	/**
	 * The two menus and their first items start without text; setLanguageText supplies it.
	 */
	JMenu        menuOut = new JMenu();
	JMenuItem    outP = new JMenuItem();
	/**
	 * The digit labels are fixed here and are never changed by setLanguageText.
	 */
	JMenuItem    outA = new JMenuItem("1");
	JMenuItem    outB = new JMenuItem("2");
	JMenuItem    outC = new JMenuItem("3");
	JMenuItem    outD = new JMenuItem("4");
	JMenuItem    outE = new JMenuItem("5");
	JMenuItem    outF = new JMenuItem("6");
	JMenuItem    outG = new JMenuItem("7");
	JMenuItem    outH = new JMenuItem("8");
	JMenuItem    outI = new JMenuItem("9");

	JMenu        menuIn  = new JMenu();
	JMenuItem    inP  = new JMenuItem();
	JMenuItem    inA  = new JMenuItem("1");
	JMenuItem    inB  = new JMenuItem("2");
	JMenuItem    inC  = new JMenuItem("3");
	JMenuItem    inD  = new JMenuItem("4");
	JMenuItem    inE  = new JMenuItem("5");
	JMenuItem    inF  = new JMenuItem("6");
	JMenuItem    inG  = new JMenuItem("7");
	JMenuItem    inH  = new JMenuItem("8");
	JMenuItem    inI  = new JMenuItem("9");

	public KPDataFrame(KPPanel fld) {
		field = fld;
		// Slots start as empty strings, so showing a slot before anything is stored clears the
		// area.
		saveA = saveB = saveC = saveD = saveE = saveF = saveG = saveH = saveI = "";

		dataArea = new JTextArea(20, 20);
		JScrollPane scPanel = new JScrollPane(dataArea);
		Container cp = getContentPane();
		cp.add(scPanel);
		setSize(600, 400);

		JMenuBar mb = new JMenuBar();
		menuOut.add(outP);
		menuOut.addSeparator();
		menuOut.add(outA);
		menuOut.add(outB);
		menuOut.add(outC);
		menuOut.add(outD);
		menuOut.add(outE);
		menuOut.add(outF);
		menuOut.add(outG);
		menuOut.add(outH);
		menuOut.add(outI);
		menuIn.add(inP);
		menuIn.addSeparator();
		menuIn.add(inA);
		menuIn.add(inB);
		menuIn.add(inC);
		menuIn.add(inD);
		menuIn.add(inE);
		menuIn.add(inF);
		menuIn.add(inG);
		menuIn.add(inH);
		menuIn.add(inI);
		mb.add(menuOut);
		mb.add(menuIn);
		setJMenuBar(mb);
		// This runs after every item is created, so the labels can be set; calling it again later
		// retitles the window after a table change.
		setLanguageText();

		// All twenty items share this single listener; actionPerformed tells them apart by object
		// identity.
		outP.addActionListener(this);
		outA.addActionListener(this);
		outB.addActionListener(this);
		outC.addActionListener(this);
		outD.addActionListener(this);
		outE.addActionListener(this);
		outF.addActionListener(this);
		outG.addActionListener(this);
		outH.addActionListener(this);
		outI.addActionListener(this);
		inP.addActionListener(this);
		inA.addActionListener(this);
		inB.addActionListener(this);
		inC.addActionListener(this);
		inD.addActionListener(this);
		inE.addActionListener(this);
		inF.addActionListener(this);
		inG.addActionListener(this);
		inH.addActionListener(this);
		inI.addActionListener(this);
		// The frame listens to its own window events so that closing it can hide it instead.
		this.addWindowListener(this);
	}
	public void setLanguageText() {
		setTitle(LST.V[52] + " " + LST.V[36] + "/" + LST.V[37]);
		menuOut.setText(LST.V[37]);
		outP.setText(LST.V[10]);
		menuIn.setText(LST.V[36]);
		inP.setText(LST.V[10]);
	}
	private String getText() {
		return dataArea.getText();
	}
	private void setText(String data) {
		dataArea.setText(data);
	}
	/**
	 * Each branch compares the source by reference, and a source matching no item is ignored.
	 */
	public void actionPerformed(ActionEvent e) {
		Object obj = e.getSource();
		if (obj == outP) {
			setText(field.getDataToIOFrame(true));
		} else if (obj == outA) {
			setText(saveA);
		} else if (obj == outB) {
			setText(saveB);
		} else if (obj == outC) {
			setText(saveC);
		} else if (obj == outD) {
			setText(saveD);
		} else if (obj == outE) {
			setText(saveE);
		} else if (obj == outF) {
			setText(saveF);
		} else if (obj == outG) {
			setText(saveG);
		} else if (obj == outH) {
			setText(saveH);
		} else if (obj == outI) {
			setText(saveI);
		} else if (obj == inP) {
			// The panel's return value replaces the typed text, so the area shows the panel's
			// reply rather than the input.
			setText(field.setDataFromIOFrame(getText()));
		} else if (obj == inA) {
			// Storing overwrites any earlier content of the slot, and the cleared area shows that
			// the store happened.
			saveA = getText();
			setText("");
		} else if (obj == inB) {
			saveB = getText();
			setText("");
		} else if (obj == inC) {
			saveC = getText();
			setText("");
		} else if (obj == inD) {
			saveD = getText();
			setText("");
		} else if (obj == inE) {
			saveE = getText();
			setText("");
		} else if (obj == inF) {
			saveF = getText();
			setText("");
		} else if (obj == inG) {
			saveG = getText();
			setText("");
		} else if (obj == inH) {
			saveH = getText();
			setText("");
		} else if (obj == inI) {
			saveI = getText();
			setText("");
		}
	}
	public void windowClosing(WindowEvent e) {
		setVisible(false);
	}
	public void windowClosed(WindowEvent e) {}
	public void windowActivated(WindowEvent e) {}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
