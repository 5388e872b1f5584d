package unnamed;

public class PrintDataMessages extends MessageBundle {

  /**
   * Referencja do obiektu klasy <code>PrintDataMessages</code>.
   */
  private static PrintDataMessages instance = null;

  /**
   * Konstruktor klasy.
   */
  private PrintDataMessages() {
  }

  /**
   * Udostępnienie referencji do obiektu singletona.
   *
   * @return Udostępniana referencja.
   */
  public static PrintDataMessages getInstance() {
    if (PrintDataMessages.instance == null) {
      PrintDataMessages.instance = new PrintDataMessages();
    }
    // createBundle runs on every getInstance call, not only when the instance is first created.
    PrintDataMessages.instance.createBundle();
    return PrintDataMessages.instance;
  }

  @Override
  public String getBundleNameJar() {
    // Base name of the print-data resource bundle.
    return "pl.com.galnolix.minimarket.printdata.messages";
  }
}
