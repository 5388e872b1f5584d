/*
 * Lists inventory documents and loads the one the user selects. openDocument takes the DocId from
 * the chosen row and reads the full document from the application database while a progress dialog
 * shows status. It then hands the result to the application context, and a failure at any step is
 * printed and reported to the owner window.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.PosApplication;

class InventoryDocumentList extends DocumentListBase {

  /**
   * Okno inicjalizujące wczytanie remanentu.
   */
  final ParentWindow owner;

  /**
   * Konstruktor klasy.
   *
   * @param context
   *          Kontekst funkcji.
   * @param owner
   *          Okno inicjalizujące wczytanie remanentu.
   */
  public InventoryDocumentList(ParentContext context, ParentWindow owner) {
    super(context);
    this.owner = owner;
  }

  @Override
  public String getTitle() {
    return UiMessages.getInstance().getString("TMiniMarketFunctions.Wybierz_dokument_remanentu");
  }

  @Override
  public String getListHeader() {
    // Unlike the title, this header is a literal string and does not come from the message bundle.
    return "Lista dokument\u00f3w: remanentu";
  }

  @Override
  public void openDocument(int row) {
    try {
      // row indexes the documents list held by the base class.
      DocumentId docId = documents.getId(row, "DocId");

      ProgressDialog progress = this.owner.createProgressDialog(UiMessages.getInstance().getString("TMiniMarketFunctions.Odczyt_remanentu_z_bazy"), 0, true, true, false, true);
      progress.addMessage(MessageType.INFO, UiMessages.getInstance().getString("TMiniMarketFunctions.Odczyt_dokumentu_z_bazy"));
      progress.setStatusText(UiMessages.getInstance().getString("TMiniMarketFunctions.Odczyt_dokumentu_z_bazy"));

      Struct docStruct = PosApplication.getDatabase().readDocument(
              docId, progress);
      ApplicationContext.getInstance().loadDocument(docStruct);
    } catch (Exception x) {
      x.printStackTrace();
      this.owner.showError(UiMessages.getInstance().getString("TMiniMarketFunctions.Blad_podczas_odczytu_dokumentu_z_bazy"), x.getMessage());
    }
  }
}
