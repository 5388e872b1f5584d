package unnamed;

/**
 * Singleton message bundle for UI texts.
 */
public class UiMessages extends MessageBundle {

  /**
   * Referencja do obiektu klasy <code>UiMessages</code>.
   */
  private static UiMessages instance = null;

  /**
   * Konstruktor klasy.
   */
  private UiMessages() {
  }

  /**
   * Udostępnienie referencji do obiektu singletona.
   *
   * @return Udostępniana referencja.
   */
  public static UiMessages getInstance() {
    if (UiMessages.instance == null) {
      UiMessages.instance = new UiMessages();
    }
    // createBundle runs on every getInstance call, not just the first.
    UiMessages.instance.createBundle();
    return UiMessages.instance;
  }

  @Override
  public String getBundleNameJar() {
    return "pl.com.galnolix.minimarket.ui.messages";
  }
}
