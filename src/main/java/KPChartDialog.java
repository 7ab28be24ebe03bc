/*
 * A non-modal dialog owned by the main frame that shows a chart panel at a preferred size of 130
 * by 220. Its one active window handler keeps the frame's chart menu item in step: closing the
 * window from its title bar unchecks that item, and every other window event does nothing.
 */
import java.awt.Dimension;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JDialog;

//候補表ダイアログ
public class KPChartDialog extends JDialog implements WindowListener {

	JCheckBoxMenuItem menuItemDialogChart;

	// コンストラクタ
	public KPChartDialog ( KPFrame frm ) {
		// Non-modal, like the combination dialog.
		super ( frm, false );

		KPChartPanel chart = new KPChartPanel();
		chart.setPreferredSize ( new Dimension ( 130, 220 ) );
		getContentPane().add ( chart );

		pack();

		// The item is read from the frame while this constructor runs, so the frame has to have
		// created it before building this dialog; windowClosing uses it without a null check.
		menuItemDialogChart =frm.menuItemDialogChart;

		addWindowListener ( this );
	}

	//ウィンドウリスナ実装
	public void windowOpened ( WindowEvent e ) {}
	public void windowClosing ( WindowEvent e ) {
		// Unchecks the menu item so it matches the hidden dialog.
		menuItemDialogChart.setSelected ( false );
	}
	public void windowClosed ( WindowEvent e ) {}
	public void windowIconified ( WindowEvent e ) {}
	public void windowDeiconified ( WindowEvent e ) {}
	public void windowActivated ( WindowEvent e ) {}
	public void windowDeactivated ( WindowEvent e ) {}
}
