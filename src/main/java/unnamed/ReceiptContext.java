/*
 * The sale logic reaches the front end only through this interface. ReceiptDialogs casts each
 * returned Object according to the ResponseType it passed in.
 */
package unnamed;

/**
 * What a self-checkout front end hands to ReceiptManager: its languages and its dialogs. A dialog
 * answers by its ResponseType: a String for Double and String, an Integer (the 0-based choice) for
 * List, and null when it was closed without an answer.
 */
public interface ReceiptContext {

    String getLanguage();

    String getAssistantLanguage();

    Object showDialog(MessageType type, ResponseType response, DialogTarget target, String text, boolean modal);

    /** choices are separated by ';'. */
    Object showChoiceDialog(MessageType type, ResponseType response, DialogTarget target, String text,
            String choices, boolean modal);
}
