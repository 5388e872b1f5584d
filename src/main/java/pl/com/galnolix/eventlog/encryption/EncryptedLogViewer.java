/*
 * Swing viewer that decrypts encrypted .log files line by line with a LogDecryptor keyed by a
 * password the user types. The File menu either decrypts one chosen .log file into the text area,
 * or walks a chosen folder recursively, writes each decrypted .log into a LogDec subfolder and
 * lists each result in the text area. The menu listeners call back into openFile and openFolder.
 * Each open builds a new decryptor, and decryptDirectory and decryptFile use that field, so they
 * depend on openFolder setting it first.
 */
package pl.com.galnolix.eventlog.encryption;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingUtilities;

import unnamed.LogDecryptor;

public class EncryptedLogViewer extends JPanel
{
	private LogDecryptor decryptor;
	JTextArea outputArea;
	private JLabel pathLabel;
	private String password;
	
	/** Shows the viewer in its own window; closing the window disposes it. */
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(() -> {
			JFrame frame = new JFrame("Zaszyfrowane logi");
			frame.setDefaultCloseOperation(JFrame.DISPOSE_ON_CLOSE);
			frame.setContentPane(new EncryptedLogViewer());
			frame.setSize(900, 600);
			frame.setVisible(true);
		});
	}
	
	public EncryptedLogViewer()
	{
		setLayout(new BorderLayout(0, 0));
		
		outputArea = new JTextArea();
		outputArea.setFont(new Font("Verdana", Font.PLAIN, 10));
		JScrollPane scrollPane = new JScrollPane(outputArea);
		scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		
		JPanel mainPanel = new JPanel();
		FlowLayout mainPanelLayout = (FlowLayout) mainPanel.getLayout();
		mainPanelLayout.setAlignOnBaseline(true);
		mainPanelLayout.setVgap(0);
		mainPanelLayout.setHgap(0);
		mainPanelLayout.setAlignment(FlowLayout.LEFT);
		this.add(mainPanel, BorderLayout.NORTH);
		this.add(scrollPane, BorderLayout.CENTER);
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.setBorder(null);
		mainPanel.add(menuBar);
		
		JMenu fileMenu = new JMenu("Plik");
		menuBar.add(fileMenu);

		JMenuItem openFile = new JMenuItem("Plik...");
		openFile.addActionListener(new OpenFileListener(this));
		fileMenu.add(openFile);
		// Shortcuts are Ctrl+P for a file, Ctrl+F for a folder and Ctrl+Z to close the window.
		openFile.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_P, InputEvent.CTRL_DOWN_MASK));

		JMenuItem openFolder = new JMenuItem("Folder...");
		openFolder.addActionListener(new OpenFolderListener(this));
		fileMenu.add(openFolder);
		openFolder.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_DOWN_MASK));

		fileMenu.add(new JSeparator());

		JMenuItem exit = new JMenuItem("Zako" + '\u0144' + "cz");
		exit.addActionListener(new ExitListener(this));
		fileMenu.add(exit);
		exit.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_Z, InputEvent.CTRL_DOWN_MASK));
		
		JToolBar bar = new JToolBar();
		add(bar, BorderLayout.SOUTH);
		
		pathLabel = new JLabel(" ");
		bar.add(pathLabel);
	}
	
	final void openFolder(ActionEvent event)
	{
		JFileChooser fc;
		try	
		{
			fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
			if ( fc.showOpenDialog(EncryptedLogViewer.this) == JFileChooser.APPROVE_OPTION )
			{
				File file=fc.getSelectedFile();
				// Directory-only mode does not stop a typed path that is not an existing
				// directory, so the selection is checked again here.
				if (!file.isDirectory())
				{
					this.showMessage("Nie wybrano katalogu.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The area is cleared and a new decryptor is built with the entered password on
				// every open, so nothing carries over from the previous file or folder.
				this.outputArea.setText("");
				PasswordDialog pd=new PasswordDialog();
				password=pd.askPassword("Wprowad" + '\u017a' + " has" + '\u0142' + "o");
				decryptor = new LogDecryptor();
				decryptor.setPassword(password);
				// Output goes to a LogDec folder inside the chosen one, created when absent;
				// decryptDirectory skips directories of that name so earlier output is not
				// decrypted again.
				File decFile = new File(file.getAbsoluteFile() + File.separator + "LogDec");
				if(!decFile.exists())
					decFile.mkdir();
				this.decryptDirectory(file, decFile);
				outputArea.append("\nPliki zapisano w: "+decFile.getAbsoluteFile()+"\n");
				pathLabel.setText(file.getAbsolutePath());
				
			}
     } catch (Exception le)
     {
         JOptionPane.showMessageDialog(this, "B" + '\u0142' + "\u0105" + "d podczas otwierania folderu", "", JOptionPane.ERROR_MESSAGE);
     }	
	}

	/**
	 * Text goes to the passed area, while the decryptor, password and path label are this viewer's
	 * own fields.
	 */
	void openFile(ActionEvent event, JTextArea outputArea) 
	{	
		JFileChooser fc;
		try	
		{
			fc = new JFileChooser();
			fc.setFileSelectionMode(JFileChooser.FILES_AND_DIRECTORIES);
			if ( fc.showOpenDialog(EncryptedLogViewer.this) == JFileChooser.APPROVE_OPTION )
			{
				File file=fc.getSelectedFile();
				if (file.isDirectory())
				{
					this.showMessage("Nie wybrano pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
					return;
				}
				// The suffix test is case-sensitive on the whole path, so report.log passes and
				// report.LOG is rejected.
				if(!file.toString().endsWith(".log"))
				{
					this.showMessage("Z" + '\u0142' +"y format pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
					return;
				}
				outputArea.setText("");
				PasswordDialog pd=new PasswordDialog();
				password=pd.askPassword("Wprowad" + '\u017a' + " has" + '\u0142' + "o");
				decryptor = new LogDecryptor();
				decryptor.setPassword(password);
				try
				{
					FileInputStream fstream = new FileInputStream(file.getAbsolutePath());
					BufferedReader in = new BufferedReader(new InputStreamReader(fstream, "UTF-8"));
					try
					{
						String line;
						// Each line is decrypted on its own and appended with a newline, so the
						// output keeps the file's line structure.
						while ((line = in.readLine()) != null)
							outputArea.append(decryptor.decrypt(line)+"\n");
					}
					finally
					{
						in.close();
						// Because this is in finally, the path label is updated even when a line
						// fails to decrypt; that exception then falls through to the outer catch
						// and its generic dialog.
						pathLabel.setText(file.getAbsolutePath());
					}
				}
				catch (FileNotFoundException e) 
				{
					this.showMessage("B" + '\u0142' + "\u0105" + "d przy odczytywaniu pliku." + e, "Uwaga!", JOptionPane.ERROR_MESSAGE);
				}
			}
		}
		catch (Exception e) 
		{
			JOptionPane.showMessageDialog(this, "B" + '\u0142' + "\u0105" + "d podczas otwierania pliku.", "Uwaga!", JOptionPane.ERROR_MESSAGE);
		}
	}

	private void showMessage(String message, String title, int messageType)
	{
		JOptionPane.showMessageDialog(this, message, title, messageType);
	}
	
	// Recursively decrypts .log files, skipping the LogDec output folder.
	private void decryptDirectory(File file, File decFile)
	{
	  // Directories other than LogDec are descended into, files ending in .log are decrypted, and
	  // anything else is ignored.
	  if(file.isDirectory()&&!file.getName().equals("LogDec"))
	  {
	  	String arrayFile[]=file.list();
	  	for (int i=0; i < arrayFile.length;i++)
	  	{
	  		decryptDirectory(new File(file,arrayFile[i]), decFile);
	  	}
	  }
	  else if(file.toString().endsWith(".log"))
		{	
		  decryptFile(file, decFile);
		}
  }
	
	
	private void decryptFile(File file, File decFile)
	{
		try
		{
			try
			{
				// The writer below opens in append mode, so an older output of the same name is
				// deleted first so that new lines are not added to it.
				File decryptedFile = new File(decFile.getAbsolutePath()+File.separator+file.getName());
				if(decryptedFile.exists())
					decryptedFile.delete();
				FileInputStream fstream = new FileInputStream(file.getAbsolutePath());
				FileWriter fileWriter;
				try {
					fileWriter = new FileWriter(decryptedFile, true);
				} catch (IOException e) {
					// The finally block further down is not yet reached, so the input stream is
					// closed here before the failure is rethrown.
					fstream.close();
					throw e;
				}
				BufferedReader in = new BufferedReader(new InputStreamReader(fstream, "UTF-8"));
				BufferedWriter out = new BufferedWriter(fileWriter);
				try
				{
					String line;
					while ((line = in.readLine()) != null)
					{
						out.write(decryptor.decrypt(line));
						out.newLine();
					}
					outputArea.append("Rozszyfrowano plik: "+file.getAbsoluteFile()+"\n");
				}
				finally
				{
					in.close();
					out.close();
				}
			}
			catch (FileNotFoundException e) 
			{
				// A missing or unreadable file shows a dialog for that file, and the folder walk
				// then continues with the next entry.
				this.showMessage("B" + '\u0142' + "\u0105" + "d przy odczytywaniu pliku."+e, "Uwaga!", JOptionPane.ERROR_MESSAGE);
			}
		}
		catch (Exception e) 
		{
			// Any other failure, such as a line that will not decrypt, is only noted in the text
			// area, so one bad file does not stop the folder walk.
			outputArea.append("Nie rozszyfrowano pliku: "+file.getAbsoluteFile()+" ("+e+")\n");
		}
	}
}
