/*
 * Maps the sale's yes/no, info, input and choice questions onto ReceiptContext, always addressed
 * to the assistant and always modal.
 */
package unnamed;

import pl.com.galnolix.pcpos7.application.main.DialogOptions;
import pl.com.galnolix.pcpos7.application.main.Icons;

/** The sale's dialogs, shown to the assistant through the front end's ReceiptContext. */
class ReceiptDialogs {

    private final ReceiptContext context;

    ReceiptDialogs(ReceiptContext context) {
        this.context = context;
    }

    DialogResult askYesNo(String title, String text) {
        return askWithOptions(title, text, Icons.QUESTION, DialogOptions.YES_NO, null);
    }

    void showInfo(String title, String text) {
        context.showDialog(MessageType.Info, ResponseType.None, DialogTarget.Assistant, text, true);
    }

    InputResult askForInput(String text, int maxLength, boolean numeric, boolean masked, boolean required,
            boolean scanAllowed) {
        Object o = context.showDialog(MessageType.Info, numeric ? ResponseType.Double : ResponseType.String,
                DialogTarget.Assistant, text, true);
        // The answer is cast to String even for numeric input, matching the String answer
        // ReceiptContext gives for Double. A dialog closed without an answer gives an InputResult
        // of null.
        return new InputResult((String) o);
    }

    /**
     * The options' choices, then the extra one if given: the first answers YES, the second NO, any
     * other choice or none CANCEL.
     */
    DialogResult askWithOptions(String title, String text, Icons icon, DialogOptions options, String extra) {
        // The extra choice is appended after a ';', the separator ReceiptContext expects between
        // choices.
        Object o = context.showChoiceDialog(icon.type, ResponseType.List, DialogTarget.Assistant, text,
                options.choices + (extra == null ? "" : ";" + extra), true);
        // A null answer becomes -1, so closing the dialog gives CANCEL.
        int t = o == null ? -1 : (Integer) o;
        return t == 0 ? DialogResult.YES : t == 1 ? DialogResult.NO : DialogResult.CANCEL;
    }
}
