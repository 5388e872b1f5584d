package unnamed;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.EventQueue;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.event.ActionListener;
import java.awt.image.BufferedImage;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.WindowConstants;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;

import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.ACTION_DESTINATION;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEAuthorityLevel;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEDialogType;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.EVEInputMode;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEAdvInfo;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEExtInfo;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.IVEShouldBreakListener;

/**
 * Shown through the inner frame, not through this JFrame itself. Editor calls block the calling
 * thread while polling state, and all Swing changes are posted to the event queue. Because of
 * this, the blocking calls must not run on the event thread: the buttons that end the wait could
 * never fire.
 */
public class CardPaymentEditorDialog extends JFrame implements ICardPaymentVisualEditorListener {

	private JFrame frame;
	private JTextArea messageArea;
	JTextField inputField;

	ActionButtonPanel closeButton;
	ActionButtonPanel cancelButton;
	ActionButtonPanel yesButton; //selecting yes
	ActionButtonPanel noButton; //selecting no
	ActionButtonPanel okButton; //accepting message
	/**
	 * Starts empty and is replaced by each Menu dialog.
	 */
	ActionButtonPanel[] menuButtons=new ActionButtonPanel[0];

	JPanel buttonPanel;

	ICardPaymentEditor editor;
	boolean finished;
	
	//Edytor jest wywołany w danym stanie, wiadomość, dla której jest wywołany
	volatile EditorState state = EditorState.WAITING;

	/**
	 * Polled by waitForResult at most once a second. It is cleared after it breaks a wait or when
	 * Cancel is pressed.
	 */
	ICardPaymentVisualEditorListener.IVEShouldBreakListener shouldBreakListener = null;
	
	//Jak edytor jest wywołany w celu wybrania pozycji z menu, to wybrana pozycja zapisywana tutaj
	String menuChoice = "";
	
	/** Konstruktor okna dialogowego
	 * 
	 */
	public CardPaymentEditorDialog() {
		super();
		frame = new JFrame("Serwis kart płatniczych");
		Image icon = loadImage("/pl/com/galnolix/jni/resources/icon.png");
		frame.setIconImage(icon);
		// The window close box does nothing, so only the buttons, a timeout or a break listener
		// end a wait.
		frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);
		frame.setVisible(true);
		frame.setResizable(false);

		// Fixed size; the frame is not resizable.
		frame.setSize(new Dimension(530, 160));

		frame.getContentPane().setBackground(new Color(239, 239, 239));
		frame.getContentPane().setForeground(Color.BLACK);
		
		messageArea = new JTextArea(2, 30); //for the messages
		Font editorFont= new Font("Arial", Font.PLAIN, 14);
		messageArea.setEditable(false);
		messageArea.setFocusable(false);
		
		messageArea.setLineWrap(true);
		messageArea.setWrapStyleWord(true);
		
		messageArea.setForeground(Color.BLACK);
		messageArea.setBackground(new Color(224, 224, 224));
		messageArea.setMargin(new Insets(10, 10, 10, 10));
		messageArea.setFont(editorFont);

		inputField = new JTextField(10); 
		inputField.setHorizontalAlignment(JTextField.RIGHT);
		inputField.setVisible(false);

		buttonPanel = new JPanel(new FlowLayout(FlowLayout.LEFT, 0, 0));
		buttonPanel.setBorder(new EmptyBorder(5,5,5,5));

		//Tworzenie przycisków
		cancelButton = createButton("Anuluj", "A", "btnCancel", new CancelButtonListener(this));
		closeButton = createButton("Zamknij", "Z", "btnCancel", new CloseButtonListener(this));
		yesButton = createButton("Tak", "T", "btnYes", new YesButtonListener(this));
		noButton = createButton("Nie", "N", "btnNo", new NoButtonListener(this));
		okButton = createButton("Ok", "O", "ok", new OkButtonListener(this));

		cancelButton.setVisible(false);

		//Najpierw ukryte
		yesButton.setVisible(false);
		noButton.setVisible(false);
		okButton.setVisible(false);

		//Dodanie przycisków do panela
		buttonPanel.add(cancelButton);
		buttonPanel.add(closeButton);
		buttonPanel.add(yesButton);
		buttonPanel.add(noButton);
		buttonPanel.add(okButton);

		JPanel inputFieldPanel = new JPanel(new BorderLayout());
		inputFieldPanel.setBorder(new EmptyBorder(5,0,5,0));
		inputFieldPanel.setBackground(new Color(224, 224, 224));

		inputFieldPanel.add(inputField, BorderLayout.NORTH);

		JPanel messageWrapperPanel = new JPanel(new BorderLayout());
		messageWrapperPanel.setBorder(new EmptyBorder(5,20,5,10));
		messageWrapperPanel.setBackground(new Color(224, 224, 224));

		//Dodaj ikonę do panelu z komunikatami
		JLabel messageIcon = new JLabel(loadIcon("/pl/com/galnolix/jni/resources/cardPayment.png"));
		messageWrapperPanel.add(messageIcon, BorderLayout.WEST);

		messageWrapperPanel.add(messageArea, BorderLayout.CENTER);
		messageWrapperPanel.add(inputFieldPanel, BorderLayout.EAST);

		// Tworzenie głównego panelu
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.setBorder(new CompoundBorder(
				mainPanel.getBorder(),
				new EmptyBorder(0,5,0,5)
				));

		mainPanel.add(messageWrapperPanel, BorderLayout.CENTER);

		JPanel panel =  new JPanel(new BorderLayout());

		panel.setOpaque(true);
		panel.add(mainPanel, BorderLayout.CENTER);
		panel.add(buttonPanel, BorderLayout.SOUTH);
		frame.add(panel);

		// The frame ends hidden. Callers must show it through setVisible(true), which also centers
		// it.
		frame.setVisible(false);
		centerFrame(frame);
	}

	/**
	 * The attached editor decides whether Cancel also closes the dialog once its session has
	 * finished.
	 */
	public void attachEditor( ICardPaymentEditor editor) {
		finished = false;
		this.editor = editor;
	}

	/** Zmienia widoczność okna dialogowego
	 * 
	 */
	@Override
	public void setVisible(boolean visible) {
		// Applies to the inner frame, which is the window actually displayed.
		frame.setVisible(visible);
		if (visible) {
			centerFrame( frame );
		}
	}

	/** Releases the inner frame too, which is the window actually displayed. */
	@Override
	public void dispose() {
		frame.dispose();
		super.dispose();
	}

	/**
	 * Zwraca flagę finished
	 */
	public boolean isFinished() {
		return finished;
	}

	@Override
	public void lockEditor() {
		// Queued like unlockEditor, so a lock that follows an unlock is applied after it.
		EventQueue.invokeLater(() -> {
			okButton.setEnabled(false);
			yesButton.setEnabled(false);
			noButton.setEnabled(false);
			closeButton.setEnabled(false);
			cancelButton.setEnabled(false);
			inputField.setEnabled(false);
		});
	}

	/** Odblokowanie przycisków wprowadzania 
	 * 
	 */
	@Override
	public void unlockEditor() {
		EventQueue.invokeLater(new UnlockEditorTask(this));
	}

	/** Blokuje przycisk anuluj
	 * 
	 */
	@Override
	public void lockCancel() {
		EventQueue.invokeLater(new LockCancelTask(this));
	}


	/** Odblokowuje przycisk anuluj
	 * 
	 */
	@Override
	public void unlockCancel() {
		EventQueue.invokeLater(new UnlockCancelTask(this));
	}

	/** Udostępnia flagę cancel z edytora
	 * 
	 */
	@Override
	public boolean isCanceled() {
		// A timeout or a break from the listener also sets CANCEL, so both of those report as
		// canceled.
		if ( state == EditorState.CANCEL ) {
			return true;
		}
		return false;
	}

	/** Ustawia komunikat polecenia dla operatora
	 * 
	 */
	@Override
	public void setMessage(String message) {
		messageArea.setText(message);
	}

	/** Zamknięcie edytora
	 * 
	 */
	@Override
	public void closeEditor() {
		EventQueue.invokeLater(new CloseEditorTask(this));
	}

	
	/*   Pytania , na które można odpowiedzieć TAK / NIE */
	
	/**
	 * wyswietla komunikat message. Reuturn true jezeli nacisnieto yesButton
	 * return false - noButton
	 */
	@Override
	public boolean getYesNo(String message) {
		// State is reset first so that an earlier answer does not end the new wait at once. There
		// is no timeout: the call blocks until the state changes.
		state = EditorState.WAITING;
		setMessage(message);

		inputField.setText("");
		EventQueue.invokeLater(new YesNoShowTask(this));

		waitForResult(0);
		EventQueue.invokeLater(new HideYesNoTask(this));
		if (state == EditorState.YES) return true;
		return false;
	}

	/**
	 * wyswietla komunikat message. Reuturn true jezeli nacisnieto yesButton
	 * return false - noButton lub gdy przez shouldBreak przerwano czekanie na wybor
	 */
	@Override
	public boolean getYesNo(String message, IVEShouldBreakListener shouldBreak, ACTION_DESTINATION actionDestination) {
		state = EditorState.WAITING;
		setMessage(message);

		inputField.setText("");
		EventQueue.invokeLater(new ShowYesNoBreakTask(this));

		// Assigned after the show task is queued. waitForResult checks it about once a second and
		// can end the wait as a "no"; it is cleared when the wait ends.
		shouldBreakListener  = shouldBreak;
		waitForResult(0);
		shouldBreakListener  = null;
		EventQueue.invokeLater(new HideYesNoBreakTask(this));

		if (state == EditorState.YES) return true;
		return false;
	}

	/*   Pytanie, na które można odpowedzieć OK */

	/**
	 *  to bedzie zawsze blokujaca operacja
	 *  
	 */
	@Override
	public void showErrorMessage(String message) {
		// Blocks until a button changes the state. There is no timeout.
		state = EditorState.WAITING;
		messageArea.setText(message);

		EventQueue.invokeLater(new ShowErrorTask(this));

		waitForResult(0);
		EventQueue.invokeLater(new HideErrorTask(this));
	}

	@Override
	public void showErrorMessage(String message, Exception e) {
		// e must not be null. Its localized message is shown on a new line after the message.
		showErrorMessage(message + "\n" + e.getLocalizedMessage());
	}

	@Override
	public String getMSRTrack2(String message) {
		// Always returns an empty string and never shows the dialog.
		return "";
	}


	/*   Pytanie, na które można odpowiedzieć tesktem */

	@Override
	public IVEAdvInfo getInfo(String message) {
		// Reuses the yes/no dialog, so the result holds only that boolean.
		return new AdvInfoResult(this, getYesNo(message));
	}

	/** Metoda pobiera dodatkowe dane od użytkownika z wykorzystaniem okna dialogowego
	 * dialogType Typ okna wg. EVEDialogType
	 * parameter1 Tytuł okna, dla menu także komunikat
	 * parameter2 Komunikat, dla menu lista pozycji rozdzielona średnikami
	 * inputMode Rodzaj sprawdzania wprowadzonego tekstu
	 * timeoutSeconds Czas oczekiwania w sekundach, 0 oznacza brak limitu
	 */
	@Override
	public IVEExtInfo getExtInfo(EVEDialogType dialogType, String parameter1, String parameter2, EVEInputMode inputMode, 
			int maxLength, int timeoutSeconds, EVEAuthorityLevel authorityLevel, IVEShouldBreakListener shouldBreakListener) {

		state = EditorState.WAITING;
		// Cleared so that text from an earlier dialog is neither validated nor returned.
		inputField.setText(""); // wymagane


		frame.setTitle(parameter1);

		if (dialogType == EVEDialogType.Menu ) {
			setMessage(parameter1);
		} else {
			setMessage(parameter2);
		}

		// gdy parameter 2 jest pusty, pokazywany jest parameter 1
		if (parameter2.length() == 0) {
			setMessage(parameter1);
		}

		switch ( dialogType ) {
		case YesNo:
		case NoYes:
			showButtons(true, inputMode, yesButton, noButton);
			break;
		case OkCancel:
			showButtons(true, inputMode, okButton, cancelButton);
			break;
		case Ok:
			showButtons(true, inputMode, okButton);
			break;
		case Menu:
			menuButtons = createMenuButtons(parameter2);
			showButtons(true, EVEInputMode.None, menuButtons);
			break;
		case YesNoCancel:
			showButtons(true, inputMode, yesButton, noButton, cancelButton);
			break;
		case CardData:
			this.shouldBreakListener  = shouldBreakListener;

			showButtons(true, inputMode, cancelButton);
			break;
		case Cancel:
			// Like CardData, the listener stays set for the wait below until it breaks, Cancel is
			// pressed or time runs out.
			this.shouldBreakListener  = shouldBreakListener;

			showButtons(true, inputMode, cancelButton);
			break;
		default:
			break;
		}

		// Zero or a negative value waits without limit. For example, 30 seconds becomes 30000 ms.
		waitForResult(timeoutSeconds*1000);
		this.shouldBreakListener  = null;

		EventQueue.invokeLater(new ResetDialogTask(this));
		frame.setTitle("Serwis kart płatniczych");

		// Skipped after a cancel or timeout. A failure returns WAITING with empty text, after
		// the error has been shown for 2 s.
		if ( state != EditorState.CANCEL && ! validateInput(inputMode) ) {
			return new ExtInfoResult(this, EditorState.WAITING, "");
		}

		switch (dialogType) {
		case CardData:
			return new ExtInfoResult(this, state, inputField.getText());
		case Menu:
			return new ExtInfoResult(this, state, menuChoice);
		default:
			return new ExtInfoResult(this, state, inputField.getText());
		}
		
	}


	private void showButtons(final boolean enableInput, final EVEInputMode inputMode, final ActionButtonPanel ...buttons){
		EventQueue.invokeLater(new ShowButtonsTask(this, inputMode, buttons, enableInput));
	}
	
	/**
	 * Creates one button per ";"-separated item, with Cancel always last. For example, "A;B" gives
	 * three buttons.
	 */
	private ActionButtonPanel[] createMenuButtons(String menuItems) {
		String[] labels = NumberUtil.split(menuItems, ";");
		ActionButtonPanel[] buttons = new ActionButtonPanel[labels.length+1];
		for (int i=0; i < labels.length; i++) {
			buttons[i] = createButton(labels[i], new MenuItemListener(this));
		}
		buttons[buttons.length-1] = cancelButton;
		return buttons;
	}

	/**
	 * Empty text passes every character check. Each failure shows a message and sleeps 2 s on the
	 * caller's thread.
	 */
	private boolean validateInput(EVEInputMode inputMode) {
		if ( inputMode == EVEInputMode.Amount ) {
			try {
				AmountParser.parse(inputField.getText());
			} catch ( NumberFormatException nfe ) {
				setMessage("Wpisana wartość musi być liczbą");
				NumberUtil.sleep(2000);
				return false;
			}
			// Zamiana kropki dziesiętnej na przecinek
			inputField.setText((inputField.getText()).replace('.', ','));
		} else if ( inputMode == EVEInputMode.Alpha ) {
			for ( int i=0; i<inputField.getText().length(); i++ ) {
				char c =  inputField.getText().charAt(i);
				if (!(Character.isLetter(c) || Character.isSpaceChar(c))) {
					setMessage("Wpisany tekst może się składać tylko z liter i spacji");
					NumberUtil.sleep(2000);
					return false;
				}
			}

		} else if ( inputMode == EVEInputMode.AlphaNum ) {
			for ( int i=0; i<inputField.getText().length(); i++ ) {
				char c =  inputField.getText().charAt(i);
				// Besides letters, digits and spaces, this mode also accepts '.' and ','.
				if (!(Character.isLetterOrDigit(c) || Character.isSpaceChar(c) || c=='.' || c==',')) {
					setMessage("Wpisany tekst musi się składać tylko z liter cyfr i spacji");
					NumberUtil.sleep(2000);
					return false;
				}
			}
		} else if ( inputMode == EVEInputMode.Num ) {
			for ( int i=0; i<inputField.getText().length(); i++ ) {
				char c =  inputField.getText().charAt(i);
				if (!(Character.isDigit(c))) {
					setMessage("Wpisany tekst musi się składać tylko z cyfr");
					NumberUtil.sleep(2000);
					return false;
				}
			}
		} else if ( inputMode == EVEInputMode.Capital ) {
			for ( int i=0; i<inputField.getText().length(); i++ ) {
				char c =  inputField.getText().charAt(i);
				// Spaces are rejected in this mode, and so are lowercase letters.
				if (!((Character.isDigit(c) || Character.isUpperCase(c) ))) {
					setMessage("Wpisany tekst musi się składać tylko z dużych liter i cyfr");
					NumberUtil.sleep(2000);
					return false;
				}
			}
		}
		return true;
	}


	/**
	 * Polls every 200 ms. The break listener is first asked after more than 1 s and then at most
	 * once a second. Both a timeout and a break set CANCEL.
	 */
	private void waitForResult(int timeoutMillis) {
		long t = System.currentTimeMillis();
		long et = t + timeoutMillis;
		long lastTimeExecuteBreak = t;
		while ( state == EditorState.WAITING ) {
			long ct = System.currentTimeMillis();
			if ( timeoutMillis > 0  && ct >= et ) {
				state = EditorState.CANCEL;
				break;
			}
			if ( shouldBreakListener != null && ct > lastTimeExecuteBreak + 1000 ) {
				lastTimeExecuteBreak = ct;
				if ( shouldBreakListener.shouldBreak() ) {
					state = EditorState.CANCEL;
					shouldBreakListener  = null;
					break;
				}
			}
			NumberUtil.sleep(200);
		}
	}

	// Ustawić obraz z pliku jako ikonę dla formatki
	private Image loadImage(String name) {
		BufferedImage image = null; 
		try {
			// A missing resource is caught and gives a null image.
			ImageIcon i = new ImageIcon(CardPaymentEditorDialog.class.getResource(name)); 		
			BufferedImage loaded = new BufferedImage( i.getIconWidth(), i.getIconHeight(), BufferedImage.TYPE_INT_ARGB_PRE);
			Graphics g = loaded.createGraphics();
			i.paintIcon(null, g, 0, 0);
			g.dispose();
			image = loaded;
		} catch (Exception e) {

		}
		return image;
	}

	private ImageIcon loadIcon(String name) {
		ImageIcon icon = null;
		try {
			icon = new ImageIcon(CardPaymentEditorDialog.class.getResource(name));
		} catch (Exception e) {
		}
		return icon;
	}

	//Wyśrodkowanie okna
	private void centerFrame( JFrame dialog ) {
		Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
		// Centers the frame on the default toolkit's screen size.
		dialog.setLocation( (screenSize.width - dialog.getWidth()) / 2,(screenSize.height - dialog.getHeight()) / 2);
	}

	
	/** 
	 * Tworzy przycisk bez ikony i skrótu klawiszowego
	 */
	private ActionButtonPanel createButton(String text, ActionListener listener) {
		return createButton(text, null,  null, listener);
	}

	private ActionButtonPanel createButton(String text, String mnemonic, String icon, ActionListener listener) {

		//Procedura tworzy i zwraca panel z przyciskiem
		ActionButtonPanel buttonPanel = new ActionButtonPanel(this, new BorderLayout()); 

		JButton button;
		int buttonWidth=0;
		//per char
		buttonWidth += text.length() * 10;

		if (icon != null) {
			//per icon
			buttonWidth += 25;
			if (buttonWidth<70) {
				buttonWidth = 70;
			}
		} else {
			if (buttonWidth<40) {
				buttonWidth = 40;
			}
		}

		button = new JButton(text, loadIcon("/pl/com/galnolix/jni/resources/" + icon + ".png"));
		Font  buttonFont= new Font("Arial", Font.PLAIN, 12);
		Border edge = BorderFactory.createLineBorder(new Color (0,120,215), 2, true);
		Border empty = new EmptyBorder( edge.getBorderInsets(button));

		button.setPreferredSize(new Dimension(buttonWidth,35));
		// The action command carries the button label.
		button.setActionCommand(text);

		button.setBorder(empty);
		button.setFont(buttonFont);
		button.setFocusPainted(false);
		button.setOpaque(true);
		button.setContentAreaFilled(true);
		button.setBackground(new Color(239, 239, 239));
		button.setBorder(empty);
		button.setBackground(new Color(239, 239, 239));

		//mnemonic służy do powiązania przycisku z wybranym klawiszem
		if (mnemonic != null)
			button.setMnemonic(mnemonic.charAt(0)); //Skrót klawiszowy
		button.addActionListener(listener); //Obsługa przycisku
		buttonPanel.setVisible(true);
		buttonPanel.add(button, BorderLayout.CENTER);
		buttonPanel.add( new ButtonFiller(this), BorderLayout.EAST);
		buttonPanel.setButton(button);
		return buttonPanel;
	}

}
