/*
 * Adapts the card service's visual-editor callbacks to ReceiptContext dialogs, all aimed at the
 * one target picked at construction. Every question goes through getExtInfo. It builds the choice
 * list, maps the chosen index back to a dialog result and sets the cancelled flag on any Cancel.
 * The flag is volatile, so a reader on another thread sees the change. Nothing clears it, so one
 * cancel holds for the rest of the session.
 */
package unnamed;

import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;

/**
 * A card payment of the self-checkout: the card service's messages and questions go to the front
 * end through its ReceiptContext, to the customer when the service waits for a card swipe and to
 * the assistant otherwise. Choosing Anuluj, or leaving a question unanswered, cancels the payment.
 */
class CardSession implements ICardPaymentVisualEditorListener {

    private final ReceiptContext context;
    private final DialogTarget target;
    private volatile boolean cancelled = false;
    private boolean cancelLocked = false;

    CardSession(ReceiptContext context, boolean waitForCardSwipe) {
        this.context = context;
        this.target = waitForCardSwipe ? DialogTarget.Client : DialogTarget.Assistant;
    }

    boolean isCancelled() {
        return cancelled;
    }

    @Override
    public boolean isCanceled() {
        return cancelled;
    }

    /** The front end shows no editor of its own, so there is nothing to lock or close. */
    @Override
    public void lockEditor() {
    }

    @Override
    public void unlockEditor() {
    }

    @Override
    public void closeEditor() {
    }

    /** While cancel is locked the questions offer no Anuluj. */
    @Override
    public void lockCancel() {
        cancelLocked = true;
    }

    @Override
    public void unlockCancel() {
        cancelLocked = false;
    }

    @Override
    public void setMessage(String message) {
        context.showDialog(MessageType.Info, ResponseType.None, target, message, false);
    }

    @Override
    public boolean getYesNo(String message) {
        // A No answer is not a cancel: only the Cancel result, which an unanswered question also
        // gives, sets the flag.
        return getExtInfo(EVEDialogType.YesNo, "", message, EVEInputMode.None, 0, 0, null, null)
                .getDialogResult() == EVEDialogResult.Yes;
    }

    @Override
    public boolean getYesNo(String message, IVEShouldBreakListener shouldBreak, ACTION_DESTINATION actionDestination) {
        return getYesNo(message);
    }

    @Override
    public void showErrorMessage(String message) {
        context.showDialog(MessageType.Error, ResponseType.None, target, message, true);
    }

    @Override
    public void showErrorMessage(String message, Exception e) {
        showErrorMessage(message + " " + e.getMessage());
    }

    /** The card is read by the terminal: the self-checkout has no reader of its own to ask. */
    @Override
    public String getMSRTrack2(String message) {
        return "";
    }

    @Override
    public IVEAdvInfo getInfo(String message) {
        boolean result = getYesNo(message);
        // The answer is read before the lambda, so the question is asked once and not on each
        // getResult.
        return () -> result;
    }

    /** Card data is typed; a menu offers the items of parameter2, separated by ';'. */
    @Override
    public IVEExtInfo getExtInfo(EVEDialogType dialogType, String parameter1, String parameter2,
            EVEInputMode inputMode, int maxLength, int timeoutSeconds, EVEAuthorityLevel authorityLevel,
            IVEShouldBreakListener shouldBreakListener) {
        // An empty parameter2 falls back to parameter1 as the prompt for data and question
        // dialogs.
        String text = parameter2.length() == 0 ? parameter1 : parameter2;
        EVEDialogResult result;
        String resultText = "";
        if (dialogType == EVEDialogType.CardData) {
            resultText = (String) context.showDialog(MessageType.Info, ResponseType.String, target, text, true);
            // A null reply counts as Cancel; any text, even empty text, counts as Ok.
            result = resultText == null ? EVEDialogResult.Cancel : EVEDialogResult.Ok;
        } else {
            EVEDialogResult[] answers = answers(dialogType);
            // A menu gets the items of parameter2 plus a trailing Anuluj. Other dialogs list the
            // labels of their answers in the order answers gives, so YesNo gives "Tak;Nie".
            String choices = dialogType == EVEDialogType.Menu ? parameter2 + ";Anuluj" : "";
            for (int i = 0; dialogType != EVEDialogType.Menu && i < answers.length; i++) {
                choices += (i > 0 ? ";" : "") + LABELS[answers[i].ordinal()];
            }
            Object o = context.showChoiceDialog(MessageType.Info, ResponseType.List, target,
                    dialogType == EVEDialogType.Menu ? parameter1 : text, choices, true);
            // No choice returns null and maps to index -1, which falls outside every range below
            // and becomes Cancel.
            int i = o == null ? -1 : (Integer) o;
            if (dialogType == EVEDialogType.Menu) {
                String[] items = parameter2.split(";");
                // With parameter2 "A;B" the list is "A;B;Anuluj": index 2, the Anuluj entry,
                // equals items.length and gives Cancel, while index 1 gives Ok with "B".
                result = i >= 0 && i < items.length ? EVEDialogResult.Ok : EVEDialogResult.Cancel;
                resultText = result == EVEDialogResult.Ok ? items[i] : "";
            } else {
                result = i >= 0 && i < answers.length ? answers[i] : EVEDialogResult.Cancel;
            }
        }
        if (result == EVEDialogResult.Cancel) {
            cancelled = true;
        }
        // resultText is reassigned above, so it and result are copied to final locals that the
        // anonymous class can capture; a null text becomes empty.
        EVEDialogResult r = result;
        String t = resultText == null ? "" : resultText;
        return new IVEExtInfo() {
            @Override
            public EVEDialogResult getDialogResult() {
                return r;
            }

            @Override
            public String getResultText() {
                return t;
            }
        };
    }

    /**
     * A result's label is the entry at its ordinal, so this array's order must match the
     * declaration order of EVEDialogResult.
     */
    private static final String[] LABELS = { "OK", "Anuluj", "Tak", "Nie" };

    private EVEDialogResult[] answers(EVEDialogType dialogType) {
        EVEDialogResult ok = EVEDialogResult.Ok, cancel = EVEDialogResult.Cancel;
        EVEDialogResult yes = EVEDialogResult.Yes, no = EVEDialogResult.No;
        switch (dialogType) {
        case YesNo:
            return new EVEDialogResult[] { yes, no };
        case NoYes:
            return new EVEDialogResult[] { no, yes };
        case OkCancel:
            return new EVEDialogResult[] { ok, cancel };
        case Ok:
            return new EVEDialogResult[] { ok };
        case YesNoCancel:
            // With cancel locked, the three-way question offers only Tak and Nie.
            return cancelLocked ? new EVEDialogResult[] { yes, no } : new EVEDialogResult[] { yes, no, cancel };
        default:
            // Any other dialog type offers the single Anuluj choice, so every answer cancels.
            return new EVEDialogResult[] { cancel };
        }
    }
}
