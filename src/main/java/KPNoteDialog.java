/*
 * Non-modal window of numbered checkboxes that shows and edits the memo marks of one cell of the
 * puzzle panel. Clicking box c sends setMemo(c, state) to the panel. Other code uses
 * changeCheckNums to load a cell's marks into the boxes and enableCheckNums to unlock or lock
 * them. The constructor makes nine boxes and starts them disabled. It also keeps the frame's note
 * menu item, which is unticked when the window is closed so the menu matches the dialog.
 */
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JPanel;

//*********************************************************************//
//*	メモチェックのウィンドウのクラス
//*********************************************************************//
public class KPNoteDialog extends JDialog implements ActionListener, WindowListener{

		KPPanel field;
		JPanel memoPanel;
		JCheckBox[] checkNums = null;	//メモの状態を表すチェックボックス
		JCheckBoxMenuItem menuItemDialogNote;
		
		public KPNoteDialog(KPFrame frame, KPPanel field) {
			super(frame, false);
			this.field = field;
			memoPanel = new JPanel();
			memoPanel.setLayout(new GridLayout(0,1));
			Container cp = getContentPane();
			cp.add(memoPanel);
			
			replaceCheckNums(9);
			enableCheckNums(false);
			
			setLocationRelativeTo(null);
			// The frame must already hold this menu item when the dialog is built, since it is
			// read here only once.
			menuItemDialogNote = frame.menuItemDialogNote;
			addWindowListener(this);
		}
		
		/**
		 * Removes the old boxes and their listeners before creating n new ones labelled 1 to n, so
		 * no stale box still sends memos. pack then resizes the one-column grid.
		 */
		private void replaceCheckNums(int n) {
			if (checkNums!=null){
				for(int c=0; c<checkNums.length; c++){
					memoPanel.remove(checkNums[c]);
					checkNums[c].removeActionListener(this);
				}
			}
			checkNums = new JCheckBox[n];
			for(int c=0; c<checkNums.length; c++){
				memoPanel.add(checkNums[c] = new JCheckBox(String.valueOf(c+1)));
				checkNums[c].addActionListener(this);
			}
			pack();
		}
		
		/**
		 * v needs at least as many entries as there are boxes; entry c sets the box labelled c+1.
		 */
		public void changeCheckNums(boolean[] v) {
			for(int c=0; c<checkNums.length; c++){
				checkNums[c].setSelected(v[c]);
			}
		}
		
		public void enableCheckNums(boolean b) {
			for(int c=0; c<checkNums.length; c++){
				// Clearing the selection too means that both enabling and disabling start every
				// box unticked.
				checkNums[c].setSelected(false);
				checkNums[c].setEnabled(b);
			}
		}
		
		public void actionPerformed(ActionEvent e) {
			Object object = e.getSource();
			for(int c=0; c<checkNums.length; c++){
				if (object==checkNums[c]) {
					// c is zero-based while the box shows c+1.
					field.setMemo(c, checkNums[c].isSelected());
					break;
				}
			}
		}

		public void windowOpened(WindowEvent e) {}
		public void windowClosing(WindowEvent e) {
			menuItemDialogNote.setSelected(false);
		}
		public void windowClosed(WindowEvent e) {}
		public void windowIconified(WindowEvent e) {}
		public void windowDeiconified(WindowEvent e) {}
		public void windowActivated(WindowEvent e) {}
		public void windowDeactivated(WindowEvent e) {}
	}
