/*
 * Modal dialog that asks for the width and height of a new puzzle and passes them to the owning
 * frame. The constructor builds two labelled spinners and an OK/Cancel row. setLanguageText then
 * fills every visible text and packs the window, so the final size follows the texts. OK hides the
 * dialog and calls frame.newPuzzle with both spinner values. Cancel only hides it, so the spinners
 * keep their values for the next showing.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

//*********************************************************************//
//*	新しい問題を作るダイアログ
//*********************************************************************//
public class KPNewDialog extends JDialog implements ActionListener{
	private static final long serialVersionUID = 0L;
		
	KPFrame frame;
	/**
	 * Both sizes start at 12 and the model holds them between 3 and 100 in steps of 1, so OK
	 * always reads a value in that range.
	 */
	SpinnerNumberModel spinnerHor = new SpinnerNumberModel(12,3,100,1);
	SpinnerNumberModel spinnerVer = new SpinnerNumberModel(12,3,100,1);
	JLabel labelHor = new JLabel();
	JLabel labelVer = new JLabel();
	JButton buttonOk = new JButton();
	JButton buttonCancel = new JButton();
	
	public KPNewDialog(KPFrame frame) {
		super(frame,true);
		this.frame = frame;
		
		
		JPanel panelHor = new JPanel();
		panelHor.add(labelHor);
		panelHor.add(new JLabel(":"));
		panelHor.add(new JSpinner(spinnerHor));
		JPanel panelVer = new JPanel();
		panelVer.add(labelVer);
		panelVer.add(new JLabel(":"));
		panelVer.add(new JSpinner(spinnerVer));
		
		JPanel panelBtn = new JPanel();
		panelBtn.add(buttonOk);
		panelBtn.add(buttonCancel);
		
		Container cp = getContentPane();
		cp.add(panelHor, BorderLayout.NORTH);
		cp.add(panelVer, BorderLayout.CENTER);
		cp.add(panelBtn, BorderLayout.SOUTH);
		
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		
		setLanguageText();
		// Passing null centres the dialog on the screen rather than over the frame.
		setLocationRelativeTo(null);
	}
	
	/**
	 * Public so the texts can be set again later; pack resizes the dialog to fit the new label and
	 * button widths.
	 */
	public void setLanguageText() {
		setTitle(LST.V[1]);
		labelHor.setText(LST.V[49]);
		labelVer.setText(LST.V[50]);
		buttonOk.setText(LST.V[53]);
		buttonCancel.setText(LST.V[54]);
		pack();
	}
	
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();

		if (object==buttonOk) {
			setVisible(false);
			// The spinner value is an Integer object, so it is read through its text and parsed
			// back to an int.
			int w = Integer.parseInt(spinnerHor.getValue().toString());
			int h = Integer.parseInt(spinnerVer.getValue().toString());
			frame.newPuzzle(w, h);
		}
		else if (object==buttonCancel) {
			setVisible(false);
		}
	
	}
}
