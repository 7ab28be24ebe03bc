/*
 * File choosing, reading and writing for the main frame: puzzle text files, CSV import and export,
 * PNG snapshots, printing and language tables. Every dialog goes through getTargetFile, which
 * leaves the choice in preFile. Each operation reads preFile straight afterwards and, only when
 * its work succeeds, copies it into its own remembered file, which preselects the chooser the next
 * time. saveFile also feeds the frame title and decides whether save writes directly or asks for a
 * name. Failures are reported through the frame's puzzleField.
 */
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;

import javax.imageio.ImageIO;
import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.ServiceUI;
import javax.print.SimpleDoc;
import javax.print.attribute.DocAttributeSet;
import javax.print.attribute.HashDocAttributeSet;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.PrintRequestAttributeSet;
import javax.print.event.PrintJobEvent;
import javax.print.event.PrintJobListener;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

public class KPFileIO implements PrintJobListener {
	/**
	 * A relative name, resolved against the working directory.
	 */
	private static final String LANGUAGE_FILE = "language.txt";
	KPFrame frame;
	JFileChooser chooser;
	File saveFile, csvFile, graphicFile, languageFile;
	/**
	 * A scratch value shared with getTargetFile; it must be read before another dialog can replace
	 * it.
	 */
	File preFile;
	
	public KPFileIO(KPFrame fr) {
		frame = fr;
		chooser = new JFileChooser(".");
		preFile = languageFile = graphicFile = csvFile = saveFile = null;
	}
	/**
	 * With no save file, the next save goes through saveAs.
	 */
	public void formatFileName() {
		saveFile = null;
		frame.setTitleString();
	}
	public String getFileName() {
		if (saveFile != null)
			return saveFile.getName();
		else
			return LST.V[51];
	}
	public void load(KPPanel puzzleField) {
		// Passing false skips the overwrite prompt, since loading never replaces a file.
		if (!getTargetFile(LST.V[2] + " " +LST.V[0] + "(*.txt)", LST.V[2], saveFile, false))
			return;

		String[] fileString = readTextFile(preFile);
		if (fileString == null) {
			frame.puzzleField.showErrorMessage(LST.V[55] + "(" + LST.V[0] + " " + LST.V[36] + ")", LST.V[28]);
			return;
		}
		// saveFile changes only after both the read and the parse succeed, so a failed load keeps
		// the old name and title.
		if(!puzzleField.setLoadString(fileString)) {
			frame.puzzleField.showErrorMessage(LST.V[55] + "(" + LST.V[52] + " " + LST.V[36] + ")", LST.V[28]);
			return;
		}

		saveFile = preFile;
		frame.setTitleString();
	}
	public void save(KPPanel puzzleField) {
		if (saveFile != null)
			savePuzzleData(saveFile, puzzleField);
		else
			saveAs(puzzleField);
	}
	public void saveAs(KPPanel puzzleField) {
		if (getTargetFile(LST.V[4] + " " +LST.V[0] + "(*.txt)", LST.V[4], saveFile, true)) {
			// A name without the extension gets it appended, so choosing "puzzle" writes
			// "puzzle.txt".
			preFile = addExtension(preFile, "txt");
			savePuzzleData(preFile, puzzleField);
		}
	}
	private void savePuzzleData(File file, KPPanel puzzleField) {
		if (!writeTextFile(file, puzzleField.getSaveString(true))) {
			frame.puzzleField.showErrorMessage(LST.V[55] + "(" + LST.V[0] + " " + LST.V[37] + ")", LST.V[28]);
			return;
		}
		// The changed flag is cleared only after a successful write, so a failed save still counts
		// as unsaved.
		puzzleField.setChanged(false);
		saveFile = file;
		frame.setTitleString();
	}
	public void inputCSV(KPPanel puzzleField) {
		if (!getTargetFile("CSV " +LST.V[0] + "(*.csv)", LST.V[36], csvFile, false))
			return;

		String[] fileString = readTextFile(preFile);
		if (fileString == null) {
			frame.puzzleField.showErrorMessage(LST.V[55] + "(" + LST.V[0] + " " + LST.V[36] + ")", LST.V[28]);
			return;
		}
		if(!puzzleField.setCSVString(fileString)) {
			frame.puzzleField.showErrorMessage(LST.V[55] + "(" + LST.V[52] + " " + LST.V[36] + ")", LST.V[28]);
			return;
		}

		// After a CSV import the puzzle has no save file, so a later save asks for a name; csvFile
		// remembers the imported file.
		saveFile = null;
		csvFile = preFile;
		frame.setTitleString();
	}
	public void outputCSV(KPPanel puzzleField) {
		if (getTargetFile("CSV " +LST.V[0] + "(*.csv)", LST.V[37], csvFile, true)) {
			preFile = addExtension(preFile, "csv");
			if (!writeTextFile(preFile, puzzleField.getCSVString(true))) {
				frame.puzzleField.showErrorMessage(LST.V[55] + "(" + LST.V[0] + " " + LST.V[37] + ")", LST.V[28]);
				return;
			}
			csvFile = preFile;
		}
	}
	public void outputGraphic(KPPanel field) {
		// The image is rendered at the panel's preferred size before the dialog opens, and it is
		// painted white first so that areas the panel leaves unpainted are not the image's initial
		// black.
		Dimension   dim   = field.getPreferredSize();
		BufferedImage  image   = new BufferedImage(
						dim.width, dim.height, BufferedImage.TYPE_INT_RGB);
		Graphics      g       = image.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		field.paintGraphic(image.getGraphics());

		if (getTargetFile("PNG " + LST.V[5] + "(*.png)", LST.V[37], graphicFile, true)) {
			preFile = addExtension(preFile, "png");
			try {
				ImageIO.write(image, "png", preFile);
			}
			catch(IOException ioe) {
				frame.puzzleField.showErrorMessage(LST.V[55] + "(" + LST.V[5] + " " + LST.V[37] + ")", LST.V[28]);
				return;
			}
			graphicFile = preFile;
		}
	}
	public void printField(KPPanel field) {
		// The PRINTABLE flavor makes the print service call the panel itself to render pages.
		DocFlavor flavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        DocAttributeSet das = new HashDocAttributeSet();
        Doc doc = new SimpleDoc(field, flavor, das);

        PrintRequestAttributeSet pras = new HashPrintRequestAttributeSet();
        PrintService defaultService = PrintServiceLookup.lookupDefaultPrintService();
        PrintService[] printServices = PrintServiceLookup.lookupPrintServices(flavor, pras);
        PrintService service = ServiceUI.printDialog(null, 200, 200, printServices, defaultService, flavor, pras);
        // A null service means the print dialog was cancelled, and then nothing is printed.
        if (service != null) {
            DocPrintJob job = service.createPrintJob();
            job.addPrintJobListener(this);

            try {
                job.print(doc, pras);
            } catch (PrintException e) {
				// ignore
			}
        }
	}
	/**
	 * On success the chosen file is left in preFile for the caller. When the file exists and
	 * overwrite is set, No reopens the chooser, and Cancel or closing the prompt aborts.
	 */
	private boolean getTargetFile(String title, String button, File file, boolean overwrite) {
		File selectedFile = file;
		chooser.setSelectedFile(selectedFile);
		chooser.setDialogTitle(title);
		// The loop repeats only when the user answers No to the overwrite prompt; approving a new
		// or confirmed file exits at the break.
		while (true) {
    		if (chooser.showDialog(frame, button) != JFileChooser.APPROVE_OPTION)
    			return false;
			selectedFile = chooser.getSelectedFile();
			if (overwrite && selectedFile.exists()) {
    			switch (JOptionPane.showConfirmDialog(frame, selectedFile.getName() + " " + LST.V[56] + "\n" + LST.V[3] + " ？", LST.V[56], JOptionPane.YES_NO_CANCEL_OPTION)) {
    			case JOptionPane.YES_OPTION:
    				break;
				case JOptionPane.NO_OPTION:
					continue;
				case JOptionPane.CANCEL_OPTION:
				case JOptionPane.CLOSED_OPTION:
					return false;
    			}
    		}
			break;
		}
   		preFile = selectedFile;
		return true;
	}
	public static File addExtension(File file, String...extension) {
		// The last period anywhere in the path is used, and matching is case-sensitive. With
		// "txt": "notes" becomes "notes.txt", "a.TXT" becomes "a.TXT.txt", and "dir.v/p" becomes
		// "dir.v/p.txt". At least one extension must be given, because extension[0] is used when
		// appending.
		int period = file.getPath().lastIndexOf(".");
		if (period != -1) {
			for(int e = 0; e < extension.length; e++) {
				if(file.getPath().substring(period).equals("." + extension[e]))
					return file;
			}
			return new File(file.getPath() + "." + extension[0]);
		}
		return new File(file.getPath() + "." + extension[0]);
	}
	/**
	 * Any failure, including a missing file, gives null, while an empty file gives a zero-length
	 * array; callers treat null as a read error.
	 */
	private static String[] readTextFile(File file) {
		try(BufferedReader br = new BufferedReader(new FileReader(file))){
			String			 line;
			ArrayList<String> stringArray = new ArrayList<String>();

			while((line = br.readLine()) != null)
				stringArray.add(line);

			String[] ret = new String[stringArray.size()];
			for(int i = 0; i < stringArray.size(); i++)
				ret[i] = stringArray.get(i);

			return ret;
		}catch(Exception e) {
			return null;
		}
	}
	/**
	 * Returns false both when opening throws and when PrintWriter has set its error flag.
	 */
	public static boolean writeTextFile(File file, String data) {
		try{
			PrintWriter pw = new PrintWriter(
						new BufferedWriter(new FileWriter(file)));
			pw.print(data);
			pw.close();
			// PrintWriter keeps write errors to itself
			return !pw.checkError();
		}catch(Exception e) {
			return false;
		}
	}
	/**
	 * At startup, language.txt is tried without a dialog; otherwise the user picks a file, and
	 * cancelling changes nothing. An existing but unreadable file leaves the table as it was, yet
	 * is still remembered in languageFile. A missing file selects built-in table 2.
	 */
	public void setLanguageFile(boolean startFlag) {
		if (startFlag)
			preFile = new File(LANGUAGE_FILE);
		else if (!getTargetFile("language file"+ "(*.txt)", "OK", languageFile, false))
			return;

		if (preFile.exists()) {
			String[] lines = readTextFile(preFile);
			if (lines != null) LST.setStringTable(lines);
			languageFile = preFile;
		}
		else LST.SelectStringTable(2);
	}
	/**
	 * Print job events are received but not acted on.
	 */
	public void printDataTransferCompleted(PrintJobEvent pje) {}
	public void printJobCanceled(PrintJobEvent pje) {}
	public void printJobCompleted(PrintJobEvent pje) {}
	public void printJobFailed(PrintJobEvent pje) {}
	public void printJobNoMoreEvents(PrintJobEvent pje) {}
	public void printJobRequiresAttention(PrintJobEvent pje) {}
}
