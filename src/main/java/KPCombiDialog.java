/*
 * Non-modal dialog showing read-only text in a scroll pane. setTextCombi enables and fills it,
 * formatTextCombi clears and disables it, and closing the window unchecks the frame's menu item so
 * it stays in step.
 */
import java.awt.Container;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

//パート数字組み合わせダイアログ
public class KPCombiDialog extends JDialog implements WindowListener {

	KPPanel		field;
	JTextArea		textCombi;
	JCheckBoxMenuItem menuItemDialogCombi;

	// コンストラクタ
	public KPCombiDialog ( KPFrame frm, KPPanel fld ) {
		// Owned by the frame but non-modal, so the main window stays usable.
		super ( frm, false );

		field =fld;

		textCombi = new JTextArea ( 10, 10 );
		textCombi.setEditable ( false );
		JScrollPane scPanel = new JScrollPane ( textCombi );

		Container cp =getContentPane();
		cp.add ( scPanel );

		formatTextCombi();

		pack();

		// The frame's menu item must already exist here, since windowClosing uses it.
		menuItemDialogCombi =frm.menuItemDialogCombi;

		addWindowListener ( this );
	}

	// 文字列等設定
		public void setTextCombi ( String d ) {
			textCombi.setEnabled ( true );
			textCombi.setText ( d );
		}

		public void formatTextCombi() {
			textCombi.setEnabled ( false );
			textCombi.setText ( "" );
		}

	//ウィンドウリスナ実装
	public void windowOpened ( WindowEvent e ) {}
	public void windowClosing ( WindowEvent e ) {
		menuItemDialogCombi.setSelected ( false );
	}
	public void windowClosed ( WindowEvent e ) {}
	public void windowIconified ( WindowEvent e ) {}
	public void windowDeiconified ( WindowEvent e ) {}
	public void windowActivated ( WindowEvent e ) {}
	public void windowDeactivated ( WindowEvent e ) {}
}
