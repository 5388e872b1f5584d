/*
 * Holds the receipt text; content stays null until setContent is called.
 */
package unnamed;

/** The printed text of a receipt. */
public class ReceiptPrint {
    private String content;

    public String getContent() { return content; }
    public void setContent(String content) { this.content = content; }
}
