/*
 * Paints a fixed reference chart scaled to the panel. It has a middle pair of columns where each
 * row pairs a count n with 10−n, a left column of the sums of the n largest digits and a right
 * column of the sums of the n smallest, e.g. 17 and 3 beside 2.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;

import javax.swing.JPanel;

//数字表パネル
//	パート数と和の早見表を表示する。
public class KPChartPanel extends JPanel {
	//画面表示
	public void paintComponent ( Graphics g ) {
		super.paintComponent ( g );

		// The chart is 13 units wide and 22 tall; u is the pixel size of one unit.
		final int	w =13;
		final int	h =22;

		//サイズを調べる
		int bx, by, u;
		Dimension size =getSize();
		// A 130×400 panel gives 130*22/13 = 220 < 400, so u = 10 and by = 90 centres it
		// vertically.
		if ( size.width*h/w < size.height ) {
			u =size.width/w;
			bx =0;
			by =(size.height -u*h) /2;
		}
		else {
			u =size.height/h;
			bx =(size.width -u*w) /2;
			by =0;
		}

		//背景を表示する
		g.setColor ( Color.white );
		g.fillRect ( 0, 0, size.width, size.height );

		// Font height is two units, matching the two-unit row spacing.
		g.setFont ( new Font(null,Font.PLAIN,u*2) );
		g.setColor ( Color.black );

		//線を引く
		g.drawLine ( bx, by+u*3, bx+u*13, by+u*3 );
		g.drawLine ( bx+u*4, by, bx+u*4, by+u*22 );
		g.drawLine ( bx+u*9, by, bx+u*9, by+u*22 );

		//文字を表示する
		g.drawString ( "-1", bx+u*1, by+u*3 );
		g.drawString ( "+1", bx+u*10, by+u*3 );
		for ( int n=1; n<=9; n++ ) {
			g.drawString ( String.valueOf(n), bx+u*7, by+u*(3+2*n) );
			g.drawString ( String.valueOf(n), bx+u*5, by+u*(23-2*n) );
		}
		g.drawString ( "17", bx+u*1, by+u*7 );
		g.drawString ( "24", bx+u*1, by+u*9 );
		g.drawString ( "30", bx+u*1, by+u*11 );
		g.drawString ( "35", bx+u*1, by+u*13 );
		g.drawString ( "39", bx+u*1, by+u*15 );
		g.drawString ( "42", bx+u*1, by+u*17 );
		g.drawString ( "44", bx+u*1, by+u*19 );
		g.drawString ( "45", bx+u*1, by+u*21 );
		g.drawString ( "3", bx+u*11, by+u*7 );
		g.drawString ( "6", bx+u*11, by+u*9 );
		g.drawString ( "10", bx+u*10, by+u*11 );
		g.drawString ( "15", bx+u*10, by+u*13 );
		g.drawString ( "21", bx+u*10, by+u*15 );
		g.drawString ( "28", bx+u*10, by+u*17 );
		g.drawString ( "36", bx+u*10, by+u*19 );
		g.drawString ( "45", bx+u*10, by+u*21 );
	}
}
