/*
 * Modal dialog that previews and sets the cell size of the frame's grid. A slider and a spinner,
 * both ranging from 8 to 80, are kept equal by stateChanged. stateChanged also applies each new
 * value to the frame at once through changeSquareSize. setValue records the size in force before
 * editing. Cancel or closing the window restores that size, while OK keeps the previewed size and
 * calls fitFrameSize.
 */
import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

//*********************************************************************//
//*	マスサイズ調整のようなダイアログ
//*********************************************************************//
public class KPSizeDialog extends JDialog implements ActionListener, ChangeListener, WindowListener{
	private static final long serialVersionUID = 0L;
	
	KPFrame frame;
	JSlider sliderSize = new JSlider(8,80,40);
	SpinnerNumberModel spinnerSize = new SpinnerNumberModel(40,8,80,1);
	JButton buttonOk = new JButton();
	JButton buttonCancel = new JButton();
	int cellSize;
	
	public KPSizeDialog(KPFrame frame) {
		super(frame,true);
		this.frame = frame;
		
		// Major ticks every 12 from the minimum put labels at 8, 20, 32, 44, 56, 68 and 80.
		sliderSize.setMajorTickSpacing(12);
		sliderSize.setMinorTickSpacing(2);
		sliderSize.setPaintLabels(true);
		sliderSize.setPaintTicks(true);
		
		JPanel panelSize = new JPanel();
		panelSize.add(sliderSize);
		panelSize.add(new JSpinner(spinnerSize));
		JPanel panelBtn = new JPanel();
		panelBtn.add(buttonOk);
		panelBtn.add(buttonCancel);
		
		Container cp = getContentPane();
		cp.add(panelSize, BorderLayout.CENTER);
		cp.add(panelBtn, BorderLayout.SOUTH);
		
		sliderSize.addChangeListener(this);
		spinnerSize.addChangeListener(this);
		buttonOk.addActionListener(this);
		buttonCancel.addActionListener(this);
		addWindowListener(this);
		
		setLanguageText();
		setLocationRelativeTo(null);
	}
	
	public void setLanguageText() {
		setTitle(LST.V[22] + " " + LST.V[21]);
		buttonOk.setText(LST.V[53]);
		buttonCancel.setText(LST.V[54]);
		pack();
	}
	
	/**
	 * Call this before showing the dialog so cellSize holds the size to return to. Setting the
	 * spinner already fires stateChanged, which moves the slider and resizes the frame.
	 */
	public void setValue(int k){
		spinnerSize.setValue(k);
		sliderSize.setValue(k);
		cellSize = k;
	}
	
	public void actionPerformed(ActionEvent e) {
		Object object = e.getSource();
		if (object==buttonOk) {
			setVisible(false);
			frame.fitFrameSize(false, false);
		}
		else if (object==buttonCancel){
			setVisible(false);
			frame.changeSquareSize(cellSize);
		}
	}
	
	/**
	 * Each control copies its value into the other. Setting an equal value fires no further event,
	 * so the pair settles after one round. The frame is then resized from the spinner, which holds
	 * the shared value in both cases.
	 */
	public void stateChanged(ChangeEvent e){
		if (e.getSource()==sliderSize)
			spinnerSize.setValue(sliderSize.getValue());
		else if (e.getSource()==spinnerSize)
			sliderSize.setValue( Integer.parseInt(spinnerSize.getValue().toString()) );
		
		frame.changeSquareSize( Integer.parseInt(spinnerSize.getValue().toString()) );
	}
	
	public void windowActivated(WindowEvent e) {}
	public void windowClosed(WindowEvent e) {}
	/**
	 * Closing from the window frame undoes the preview just like Cancel.
	 */
	public void windowClosing(WindowEvent e) {
		frame.changeSquareSize(cellSize);
	}
	public void windowDeactivated(WindowEvent e) {}
	public void windowDeiconified(WindowEvent e) {}
	public void windowIconified(WindowEvent e) {}
	public void windowOpened(WindowEvent e) {}
}
