/*
 * Drives a card payment terminal over a TerminalLink for one editor request: a sale (optionally
 * with cashback), a refund, a day-end report or a reprint of the last transaction. executePayment
 * locks the editor and hands the request to runTransaction. It then turns the outcome into the
 * editor's acceptance, declined message and cashback; every terminal error reaches it as an
 * ECardPaymentException. runTransaction opens a fresh link and sends a start-application message
 * carrying a DF01 operation tag. It then reads terminal messages until an end code arrives,
 * passing cashier-dialog requests, progress codes and receipt data to helpers that print receipts,
 * decline slips and day reports. The cashback chosen during a sale is kept in a field between
 * runTransaction and executePayment, and the link is closed whenever runTransaction ends.
 */
package unnamed;

import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_DayReport;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_LastTransaction;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_Refund;
import static pl.com.galnolix.cardpayment.ICardPaymentEditor.CP_Direction.CPD_Sale;

import java.util.Date;
import java.util.logging.Level;

import pl.com.galnolix.cardpayment.ECardPaymentException;
import pl.com.galnolix.cardpayment.ECardPaymentPrinterException;
import pl.com.galnolix.cardpayment.ICardPaymentEditor;
import pl.com.galnolix.cardpayment.ICardPaymentPrinter;
import pl.com.galnolix.cardpayment.ICardPaymentTransaction;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener;
import pl.com.galnolix.cardpayment.ICardPaymentVisualEditorListener.ACTION_DESTINATION;
import pl.com.galnolix.cardpayment.TCardPaymentDailyReportData;
import pl.com.galnolix.cardpayment.TCardPaymentTools;
import pl.com.galnolix.cardpayment.TTag;

class TpePaymentTransaction implements ICardPaymentTransaction {

    /**
     * Supplies the terminal address and timeouts, the loggers, the printer and the feature
     * switches (cashback, decline logging) read throughout; it is set once in the constructor.
     */
    private final TerminalConfig config;
    /**
     * UI callback for screen messages, yes/no prompts, input dialogs and editor locking;
     * package-private, so it is visible to other classes in this package.
     */
    final ICardPaymentVisualEditorListener listener;
    /**
     * Cleared when a cashier dialog starts, and set true in runCashierDialog when the terminal's
     * dialog result arrives or the time limit passes; package-private, so it is visible to other
     * classes in this package.
     */
    boolean cashierDone;

    /**
     * Cashback amount the cashier entered for the current sale, or null when there is none.
     * runTransaction writes it, and it is read both while the start message is built and
     * afterwards by executePayment.
     */
    private Amount cashback = null;

    TpePaymentTransaction(ICardPaymentVisualEditorListener listener, TerminalConfig config) {
        this.listener = listener;
        this.config = config;
    }

    /**
     * Answers from configuration only; the terminal is not contacted.
     */
    @Override
    public boolean isLastTransactionAvailable() {
        return config.isLastTransactionAvailable();
    }

    /**
     * Runs one editor request end to end and reports the outcome on the editor rather than by
     * throwing. Success sets acceptance, finishes the session and clears the declined message and
     * account number. An ECardPaymentException sets the same fields with acceptance false and the
     * exception text. The start log line reads editor.getAmount() only for directions other than
     * the two reports.
     */
    @Override
    public void executePayment(ICardPaymentEditor editor) {
        // a cashback belongs to the payment that asked for it
        cashback = null;
        // The editor stays locked for the whole exchange; each exit below either unlocks it or
        // closes it.
        listener.lockEditor();
        listener.setMessage("Komunikacja z terminalem...");

        try {

            if (editor.getDirection() == CPD_DayReport) {
                config.logger.log(Level.FINE, "-> Rozpoczęcie operacji pobrania raportu zamknięcia dnia");
            } else if (editor.getDirection() == CPD_LastTransaction) {
                config.logger.log(Level.FINE, "-> Rozpoczęcie raportu ostatniej transakcji");
            } else {
                config.logger.log(Level.FINE, String.format("-> Rozpoczęcie transakcji na kwotę %sz\u0142", editor.getAmount().format("0.00")));
            }

            listener.getMSRTrack2("");

            // The receipt collects terminal records during the run and the helpers print it. A new
            // one is built per payment, so lines from an earlier payment cannot carry over.
            ReceiptBuilder receipt = new ReceiptBuilder(editor);

            runTransaction(
                    editor.getAmount(),
                    editor.getPOSNumber(),
                    editor.getDirection(),
                    editor.getPOSTransactionNumber(),
                    editor.getCashierNumber(),
                    receipt,
                    editor
            );

            if (editor.getDirection() == CPD_DayReport || editor.getDirection() == CPD_LastTransaction) {
                config.logger.log(Level.FINE, String.format("<- Zakończono operację"));
            } else {
                config.logger.log(Level.FINE, String.format("<- Zakończono transakcję"));
            }

            // Reached whenever runTransaction returns without throwing. That includes a
            // last-transaction fetch or a day-report download whose end code was non-zero, because
            // those report failure only through a screen message.
            editor.setAcceptance(true);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage("");
            editor.setAccountNumber("");
            // The cashback is copied only when the cashier entered one; otherwise the editor's
            // cashback is left untouched.
            if (cashback != null) {
                editor.setAmountCashback(cashback);
            }

            // Reports leave the editor unlocked so the final message stays readable. A completed
            // sale or refund shows the acceptance text for 1.5 seconds and then closes the editor.
            if ((editor.getDirection() == CPD_DayReport) || (editor.getDirection() == CPD_LastTransaction)) {
                listener.unlockEditor();
            } else {
                listener.setMessage("Transakcja zaakceptowana.");
                CardPaymentUtils.sleep(1500);
                listener.closeEditor();
            }

        } catch (ECardPaymentException ex) {
            // Every failure from runTransaction lands here, whether a terminal decline code or a
            // wrapped communication error. The exception message therefore becomes both the
            // declined message and the screen text.
            config.logger.log(Level.WARNING, "<- " + ex.getMessage());

            editor.setAcceptance(false);
            editor.setSessionFinished(true);
            editor.setDeclinedMessage(ex.getMessage());
            editor.setAccountNumber("");

            listener.setMessage(ex.getMessage());
            // Unlocking rather than closing keeps the editor open with the decline text shown.
            listener.unlockEditor();
        }
    }

    /**
     * Opens the link and sends the two report directions to their own loops. For a sale or refund
     * it asks about cashback, sends the start message with DF01, DF02, DF0B and optionally DF0C,
     * then reads terminal messages until an end message arrives. It returns normally only on end
     * code 0 or when a report or unsupported direction finishes. Every non-zero end code throws an
     * ECardPaymentException with a readable reason.
     */
    private void runTransaction(
            Amount amount,
            int pos,
            ICardPaymentEditor.CP_Direction direction,
            int posTransactionNumber,
            int cashierNumber,
            ReceiptBuilder receipt,
            ICardPaymentEditor editor
    ) throws ECardPaymentException {

        // A new link is built on each call from the configured address, timeouts, socket factory
        // and encoding; nothing is reused between payments.
        TerminalLink tl = new TerminalLink(
                config.address,
                config.logger,
                config.connectTimeout,
                config.readTimeout,
                config.retryDelay,
                config.transactionTimeout,
                config.socketFactory,
                config.encoding);

        try {
            tl.open();

            TTag df01;
            byte[] buffer;

            // Set true by any additional-data message whose DFFC tag is non-zero; it later forces
            // the signature print type and marks a zero-code failure as a signature mismatch.
            boolean signature = false;
            // Latest additional-data message, kept so a decline log can include its tags; stays
            // null if none arrived before the end message.
            TerminalMessage lastTerminalMessage = null;

            // The day report and the last-transaction fetch use their own message loops and return
            // here; the finally block still closes the link.
            if (direction == CPD_DayReport) {
                runDayReport(tl);
                return;

            } else if (direction == CPD_LastTransaction) {
                fetchLastTransaction(tl, receipt);
                return;
            }

            {
                // get cashback
                boolean cashbackEnabled = config.cashbackEnabled
                        && direction != CPD_Refund // do not allow cashback for refund transaction
                        && !editor.getManualSale(); // do not allow cashback for manual transaction

                // Cashback is offered only when configuration enables it, the direction is not a
                // refund and the sale is not manual. The cashier confirms first, and only then is
                // the amount asked for.
                if (cashbackEnabled && listener.getYesNo("Czy zapłata z wypłatą gotówki (CashBack)?", null, ACTION_DESTINATION.CASHIER)) {

                    ICardPaymentVisualEditorListener.IVEExtInfo extInfo = null;

                    // The amount dialog reopens for any result other than Ok, Cancel or Yes, and
                    // the loop also stops when the dialog returns null.
                    do {
                        extInfo = listener.getExtInfo(
                                ICardPaymentVisualEditorListener.EVEDialogType.OkCancel,
                                "Płatność kartą",
                                "Podaj kwotę wypłaty CashBack",
                                ICardPaymentVisualEditorListener.EVEInputMode.Amount,
                                7, 30,
                                ICardPaymentVisualEditorListener.EVEAuthorityLevel.CUSTOMER,
                                null
                        );

                    } while ((extInfo != null)
                            && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok)
                            && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Cancel)
                            && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes));

                    // Only Ok or Yes produces a cashback; null or Cancel leaves cashback null and
                    // the sale continues without it. Example: the cashier confirms cashback, then
                    // cancels the amount dialog, so DF01 below is built for a plain sale.
                    if ((extInfo == null)
                            || ((extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Ok)
                            && (extInfo.getDialogResult() != ICardPaymentVisualEditorListener.EVEDialogResult.Yes))) {
                        // transaction no cashback
                    } else {
                        // The entered text is parsed into an Amount. This value decides both the
                        // DF01 operation and whether DF0C is sent.
                        cashback = AmountParser.parse(extInfo.getResultText());
                    }
                }
            }

            {
                // set transaction direction
                if (direction == CPD_Sale) {

                    // Operation byte 1 is sent for a plain sale and 8 for a sale with cashback;
                    // addReportTransaction reads both values back as SALE.
                    if (cashback == null) {
                        df01 = TTag.createDF01((byte) 0, (byte) 1);
                    } else {
                        df01 = TTag.createDF01((byte) 0, (byte) 8);
                    }

                } else if (direction == CPD_Refund) {
                    // Operation 3 is sent for a refund, matching the REFUND mapping in
                    // addReportTransaction.
                    df01 = TTag.createDF01((byte) 0, (byte) 3);
                } else {
                    // Any other direction returns here before a message is sent, and the finally
                    // block closes the link.
                    return;
                }
            }

            {
                // build new transaction message
                TTag df02 = TTag.createBCDValue((byte) 0xDF, (byte) 0x02, amount, 4, true);
                TTag df0b = TTag.createBCDIValue((byte) 0xDF, (byte) 0x0B, 2, 2);
                TTag df0c = null;
                // DF0C carries the cashback with the same BCD parameters as the DF02 amount. It is
                // appended only when a cashback was entered, so a plain-sale message has one tag
                // fewer.
                if (cashback != null) {
                    df0c = TTag.createBCDValue((byte) 0xDF, (byte) 0x0C, cashback, 4, true);
                    buffer = tl.buildMessage(MessageDirection.UP0_toTerminal, MessageType.tt_01CardPayment, OperationCode.op_01StartApplication, "", df01, df02, df0b, df0c);
                } else {
                    buffer = tl.buildMessage(MessageDirection.UP0_toTerminal, MessageType.tt_01CardPayment, OperationCode.op_01StartApplication, "", df01, df02, df0b);
                }
                tl.send(buffer);
            }

            // The loop ends only by returning after an approved receipt or by throwing; messages
            // with operation codes not handled below are read and ignored.
            while (true) {
                buffer = tl.receive();
                final TerminalMessage terminalMessage = new TerminalMessage(tl, buffer);

                // Messages not sent from the terminal to the PC, or not of the card-payment type,
                // are skipped.
                if (terminalMessage.direction != MessageDirection.UP1_toPC || terminalMessage.type != MessageType.tt_01CardPayment) {
                    continue;
                }

                // The terminal is asking the cashier something. runCashierDialog blocks until that
                // is answered or times out, and then reading resumes in this loop.
                if (terminalMessage.operation == OperationCode.op_70CashierDialog) {
                    runCashierDialog(tl, terminalMessage);

                } else if (terminalMessage.operation == OperationCode.op_52Progress) {
                    // 9999 stands for an unreadable progress value. It falls to the default branch
                    // and, being outside 10 to 19, leaves an empty message that clears the screen
                    // text.
                    int progressCode = 9999;

                    try {
                        progressCode = Integer.valueOf(terminalMessage.value);
                    } catch (NumberFormatException ex) {
                    }

                    String message = "";

                    switch (progressCode) {
                        case 0:
                            message = "Inicjacja terminala.";
                            break;
                        case 1:
                            message = "Oczekiwanie na odczyt karty.";
                            break;
                        case 2:
                            message = "Weryfikacja PIN, podpisu, dowodu, itp...";
                            break;
                        case 3:
                            message = "Trwa drukowanie.";
                            break;
                        case 4:
                            message = "Głosowa autoryzacja transakcji.";
                            break;
                        case 5:
                            message = "Oczekiwanie na usunięcie karty procesorowej z czytnika.";
                            break;
                        case 9:
                            message = "Ostateczne zakończenie przetwarzania transakcji.";
                            break;
                        default:

                            // Codes 10 to 19 carry the connection attempt number as code minus 10;
                            // for example, 12 shows attempt 2.
                            if (progressCode >= 10 && progressCode <= 19) {
                                message = "Łączenie... (" + (progressCode - 10) + " próba).";
                            }
                            break;
                    }

                    listener.setMessage(message);

                } else if (terminalMessage.operation == OperationCode.op_53BatchInfo) {
                    // Only a status text is shown; the record itself is not read here.
                    listener.setMessage("Zapisu rekordu do bazy danych transakcji aplikacji płatniczej.");

                } else if (terminalMessage.operation == OperationCode.op_54AdditionalData) {

                    // a non-zero DFFC value marks the transaction as signed
                    for (TTag tag : terminalMessage.tags) {
                        switch (tag.getField()) {
                            case 0xDFFC:
                                // A read error on this tag is swallowed, so an unreadable DFFC
                                // leaves the signature flag unchanged instead of failing the
                                // transaction.
                                try {
                                    if (tag.getValueAsBCDI() != 0) {
                                        signature = true;
                                    }
                                } catch (Exception ex) {
                                }
                                break;
                        }
                    }

                    // store terminal message
                    receipt.addTerminalMessage(terminalMessage, false);

                    // A separate instance parsed from the same buffer is kept. Each later
                    // additional-data message replaces it, so only the last one reaches the
                    // decline log.
                    lastTerminalMessage = new TerminalMessage(tl, buffer);

                } else if (terminalMessage.operation == OperationCode.op_51EndTransaction) {

                    // get response code
                    int responseCode = 9999;

                    // An end value that is not a number becomes 9999 and is reported through the
                    // default branch as an interruption with that code.
                    try {
                        responseCode = Integer.valueOf(terminalMessage.value);
                    } catch (NumberFormatException ex) {
                    }

                    // Every non-zero code logs the decline, printing a slip when decline logging
                    // is on, before throwing, so executePayment shows the reason text.
                    switch (responseCode) {
                        case 0:
                            // ok, print receipt, return to caller
                            if (printApprovedReceipt(terminalMessage, tl, amount, receipt, signature)) {
                                return;

                            } else {
                                //podpis
                                logDeclinedTransaction(terminalMessage, lastTerminalMessage, true, receipt);
                                String reason = "Transakcja odrzucona. Niezgodność podpisu.";
                                throw new ECardPaymentException(reason);
                            }

                        case 1:
                            logDeclinedTransaction(terminalMessage, lastTerminalMessage, false, receipt);
                            String reason = "Transakcja odrzucona. Przez centrum autoryzacyjne.";
                            throw new ECardPaymentException(reason);

                        case 2:
                            logDeclinedTransaction(terminalMessage, lastTerminalMessage, false, receipt);
                            reason = "Transakcja odrzucona - inna przyczyna.";
                            throw new ECardPaymentException(reason);

                        case 3:
                            logDeclinedTransaction(terminalMessage, lastTerminalMessage, false, receipt);
                            reason = "Transakcja odrzucona prawdopodobnie z powodu braku obsługi sprzedaży"
                                    + " z wypłatą gotówki dla danej karty. Spróbuj powtórzyć"
                                    + " zapłatę bez wypłaty gotówki.";
                            throw new ECardPaymentException(reason);

                        case 5:
                            logDeclinedTransaction(terminalMessage, lastTerminalMessage, false, receipt);
                            // The report is downloaded on the same open link before the exception
                            // is thrown. Either way this payment is declined, and the message says
                            // whether the report is now in.
                            if (listener.getYesNo("Nie pobrano raportu zamknięcia dnia. Czy pobrać raport teraz?", null, ACTION_DESTINATION.CASHIER)) {
                                runDayReport(tl);
                                reason = "Transakcja odrzucona z powodu braku pobrania raportu zamknięcia dnia.\nRaport został pobrany, można powtórzyć płatność.";
                            } else {
                                reason = "Transakcja odrzucona z powodu braku pobrania raportu zamknięcia dnia.\nRaport nie został pobrany, płatność niemożliwa do czasu pobrania raportu.";
                            }
                            throw new ECardPaymentException(reason);

                        case 6:
                            logDeclinedTransaction(terminalMessage, lastTerminalMessage, false, receipt);
                            reason = "Transakcja odrzucona przez host autoryzacyjny z powodu wpisania niepoprawnego PIN karty.";
                            throw new ECardPaymentException(reason);

                        case 7:
                            logDeclinedTransaction(terminalMessage, lastTerminalMessage, false, receipt);
                            reason = "Transakcja odrzucona – użyto karty FleetCor.";
                            throw new ECardPaymentException(reason);

                        case 99:
                            logDeclinedTransaction(terminalMessage, lastTerminalMessage, false, receipt);
                            reason = "Niepoprawny komunikat z systemu kasowego.";
                            throw new ECardPaymentException(reason);

                        default:
                            logDeclinedTransaction(terminalMessage, lastTerminalMessage, false, receipt);
                            reason = "Transakcja przerwana. Kod błędu: " + responseCode;
                            throw new ECardPaymentException(reason);
                    }
                }
            }

        } catch (ECardPaymentException ex) {
            // Payment exceptions pass through unchanged so their text reaches the editor; anything
            // else is logged and wrapped in a generic communication error.
            throw ex;

        } catch (Throwable ex) {
            config.logger.log(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", ex);
            throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", ex);

        } finally {
            // Runs on every exit, including the early returns for the reports and for unsupported
            // directions.
            tl.close();
        }
    }

    /**
     * Prints the customer confirmation for an approved payment after calling freePrinter. The
     * print type comes from the DF50 tag of the end message together with the signature flag.
     * Every path, including a failed print, returns true.
     */
    private boolean printApprovedReceipt(
            TerminalMessage terminalMessage,
            TerminalLink tl,
            Amount amount,
            ReceiptBuilder receipt,
            boolean signed
    ) {
        try {

            // Stays 0 when the end message has no DF50 tag, which selects NON_APPROVAL unless
            // signed is true; with several DF50 tags the last one wins.
            String receiptType = "0";

            for (TTag tag : terminalMessage.tags) {
                switch (tag.getField()) {
                    case 0xDF50:
                        receiptType = tag.getValueAsAN();
                        break;
                }
            }

            // The end message is added with the true flag, unlike the additional-data messages
            // added with false during the transaction.
            receipt.addTerminalMessage(terminalMessage, true);

            listener.setMessage("Trwa wydruk paragonu...");
            config.printer.freePrinter(false, true, "");

            listener.setMessage("Trwa wydruk pokwitowania...");

            // A signature seen earlier overrides receipt type 1. Example: type 1 with signed true
            // prints SIGNATURE; type 0 with signed false prints NON_APPROVAL.
            if (receiptType.equals("1") && !signed) { // zatwierdzenie kodem PIN
                TCardPaymentTools.print(
                        config.printerModel,
                        ICardPaymentPrinter.PRINT_TYPE.PIN,
                        config.printer,
                        config.printerSettings,
                        receipt.getLines(),
                        listener
                );

                return true;
            } else if (receiptType.equals("5") || signed) { // zatwierdzenie podpisem
                TCardPaymentTools.print(
                        config.printerModel,
                        ICardPaymentPrinter.PRINT_TYPE.SIGNATURE,
                        config.printer,
                        config.printerSettings,
                        receipt.getLines(),
                        listener
                );

                return true;
            } else {
                TCardPaymentTools.print(
                        config.printerModel,
                        ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL,
                        config.printer,
                        config.printerSettings,
                        receipt.getLines(),
                        listener
                );

                return true;
            }

        } catch (Throwable ex) {
            // Catching Throwable keeps a printer error from reaching runTransaction's catch-all.
            // That catch-all would wrap it as a communication error and executePayment would then
            // mark an approved payment as declined.
            config.logger.log(Level.SEVERE, "Wystapił błąd podczas wydruku:", ex);

            // Transaction was finished successfully, return true, even if printing failed
            String reason = "Transakcja zakończona pomyślnie! Nie udało się tylko wydruk z powodu problemu z drukarką.";
            listener.showErrorMessage(reason);

            return true;
        }
    }

    /**
     * Runs the day end in two phases on the already open link. First, DF01 114 starts day-end
     * processing and its end code is checked. Then, after a five-second pause, DF01 112 downloads
     * the report records, which are logged, collected into TCardPaymentDailyReportData, saved as
     * XML and printed.
     */
    private void runDayReport(TerminalLink tl) throws ECardPaymentException {

        try {
            listener.setMessage("wykonanie raportu zamknięcia dnia...");

            boolean active;
            byte[] buffer;
            TTag df01;

            // start day end application on terminal
            df01 = TTag.createDF01((byte) 0, (byte) 114);
            tl.send(tl.buildMessage(MessageDirection.UP0_toTerminal, MessageType.tt_01CardPayment, OperationCode.op_01StartApplication, "", df01));

            // wait for end of transaction
            active = true;
            do {
                buffer = tl.receive();
                final TerminalMessage terminalMessage = new TerminalMessage(tl, buffer);

                if (terminalMessage.direction != MessageDirection.UP1_toPC || terminalMessage.type != MessageType.tt_01CardPayment) {
                    continue;
                }

                if (terminalMessage.operation == OperationCode.op_52Progress) {
                    int progressCode = 9999;

                    try {
                        progressCode = Integer.valueOf(terminalMessage.value);

                    } catch (NumberFormatException ex) {
                    }

                    String message = "";
                    // Unlike the transaction loop, this switch has no case for code 9, so that
                    // code leaves an empty message.
                    switch (progressCode) {
                        case 0:
                            message = "Inicjacja terminala.";
                            break;
                        case 1:
                            message = "Oczekiwanie na odczyt karty.";
                            break;
                        case 2:
                            message = "Weryfikacja PIN, podpisu, dowodu, itp...";
                            break;
                        case 3:
                            message = "Trwa drukowanie.";
                            break;
                        case 4:
                            message = "Głosowa autoryzacja transakcji.";
                            break;
                        case 5:
                            message = "Oczekiwanie na usunięcie karty procesorowej z czytnika.";
                            break;

                        default:

                            if (progressCode >= 10 && progressCode <= 19) {
                                message = "Łączenie... (" + (progressCode - 10) + " próba).";
                            }
                            break;
                    }

                    listener.setMessage(message);

                } else if (terminalMessage.operation == OperationCode.op_51EndTransaction) {
                    active = false;

                    int result = 9999;

                    try {
                        result = Integer.valueOf(terminalMessage.value);

                    } catch (NumberFormatException ex) {
                    }

                    // report result
                    String message = "";
                    // End codes 0, 5 and 99 all count as a completed day end. Any other code
                    // throws, and the download phase never runs.
                    switch (result) {
                        case 0:
                        case 5:
                        case 99:
                            message = "wykonanie raportu zamknięcia dnia zakończone";
                            break;

                        default:
                            // not ok, throw exception and return
                            message = "Wykonanie raportu zamknięcia dnia zakończone niepowodzeniem - kod błędu (" + result + ").";
                            throw new ECardPaymentException(message);
                    }

                    listener.setMessage(message);
                }

            } while (active);

            listener.setMessage("pobieranie raportu zamknięcia dnia...");

            // Reset for the second loop, since the first loop left the flag false.
            active = true;

            // wait 5 seconds
            CardPaymentUtils.sleep(5 * 1000);

            // start day report application on terminal
            df01 = TTag.createDF01((byte) 0, (byte) 112);
            tl.send(tl.buildMessage(MessageDirection.UP0_toTerminal, MessageType.tt_01CardPayment, OperationCode.op_01StartApplication, "", df01));

            // report log header
            config.reportLogger.log(Level.INFO, "");
            // The report log gets a blank line and a timestamped header before any record lines
            // are appended.
            config.reportLogger.log(Level.INFO, String.format("RAPORT ZAMKNIECIA DNIA Z: {%s}", Clock.now().format("dd.MM.yyyy HH:mm:ss")));

            // Collects the downloaded records. It is filled from headline and data messages and is
            // saved and printed only on end code 0.
            TCardPaymentDailyReportData data = new TCardPaymentDailyReportData(config.reportConfig);

            // wait for data from terminal
            do {
                buffer = tl.receive();
                final TerminalMessage terminalMessage = new TerminalMessage(tl, buffer);

                if (terminalMessage.direction != MessageDirection.UP1_toPC || terminalMessage.type != MessageType.tt_01CardPayment) {
                    continue;
                }

                if (terminalMessage.operation == OperationCode.op_51EndTransaction) {
                    active = false;

                    int result = 9999;
                    try {
                        result = Integer.valueOf(terminalMessage.value);
                    } catch (NumberFormatException ex) {
                    }

                    // Code 0 saves the XML, where a failure is only logged, and then prints. Any
                    // other code only shows a message and returns normally, so the caller still
                    // treats the day report as finished.
                    switch (result) {
                        case 0:

                            try {
                                data.saveXML(config.reportFile);

                            } catch (Exception ex) {
                                config.logger.log(Level.SEVERE, "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: " + ex.toString());
                            }

                            printDayReport(data.getAsPrintableData());

                            listener.setMessage("Pobieranie raportu zamknięcia dnia zakończone.");
                            break;

                        default:
                            listener.setMessage("Pobieranie raportu zamknięcia dnia zakończone niepowodzeniem - kod błędu (" + result + ").");
                            break;
                    }

                } else if (terminalMessage.operation == OperationCode.op_55RaportHeadline) {

                    // A DF54 tag writes the balance state and a column legend whose order matches
                    // the record line format in addReportTransaction, and stamps the report with
                    // the current time.
                    for (TTag tag : terminalMessage.tags) {
                        switch (tag.getField()) {
                            case 0xDF54:
                                config.reportLogger.log(Level.INFO, String.format("STAN ZBILANSOWANIA SALD: {%d}", tag.getValueAsBCDI()));
                                config.reportLogger.log(Level.INFO, "");
                                config.reportLogger.log(Level.INFO, "                                                         +-- DF51");
                                config.reportLogger.log(Level.INFO, "                                                         |+- DF50");
                                config.reportLogger.log(Level.INFO, "                           + DF53                        ||+ DF52");
                                config.reportLogger.log(Level.INFO, " DF03                 DF09 | DF07                   DF02 ||| DF01  DF04");
                                config.reportLogger.log(Level.INFO, "------+-------------------+-+--------------+------------+---+----+------");

                                data.setDate(Clock.now());
                                break;
                        }
                    }

                } else if (terminalMessage.operation == OperationCode.op_56RaportData) {

                    listener.setMessage("Pobieranie bazy transakcji z terminala...");

                    // add batch record to data
                    addReportTransaction(terminalMessage, data);
                }
            } while (active);

        } catch (ECardPaymentException ex) {
            // Same pass-through and wrapping as in runTransaction; the link is closed by
            // runTransaction's finally block, not here.
            throw ex;

        } catch (Throwable ex) {
            config.logger.log(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", ex);
            throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", ex);
        }
    }

    /**
     * Turns one report data message into a daily-report entry and a fixed-width line in the report
     * log. Tags may come in any order; tags without a case are ignored, and a repeated tag
     * overwrites the earlier value.
     */
    private void addReportTransaction(
            TerminalMessage terminalMessage,
            TCardPaymentDailyReportData data
    ) {

        // Fields keep these defaults when the record lacks the tag, so the log line shows, for
        // example, number 0 and amount 0.00.
        String authCode = "";
        String date = "";
        String maskedPanNumber = "";
        int transactionNumber = 0;
        String approveFlags = "";
        String authFlags = "";
        String offlineFlags = "";
        String paymentSchema = "";
        int transactionCode = 0;
        double amount = 0.0;

        // Entry for this record. Report-wide values from DF08 and DF56 go straight onto data
        // instead.
        TCardPaymentDailyReportData.TDailyReportTransaction txn = new TCardPaymentDailyReportData.TDailyReportTransaction();

        Amount txAmount = AmountParser.ZERO;
        Amount txCashback = AmountParser.ZERO;

        for (TTag tag : terminalMessage.tags) {
            switch (tag.getField()) {
                case 0xDF01:
                    transactionCode = tag.getValueAsBCDI();
                    // Codes 1 and 8 are both sales, matching the plain and cashback operations
                    // sent in runTransaction. Codes other than 1, 2, 3 and 8 leave the type unset.
                    if (transactionCode == 1 || transactionCode == 8) {
                        txn.setType(TCardPaymentDailyReportData.TransactionType.SALE);
                    } else if (transactionCode == 2) {
                        txn.setType(TCardPaymentDailyReportData.TransactionType.SALE_CANCEL);
                    } else if (transactionCode == 3) {
                        txn.setType(TCardPaymentDailyReportData.TransactionType.REFUND);
                    }
                    break;

                case 0xDF02:
                    // The double copy feeds only the log line; the Amount copy is used for the
                    // entry's amount.
                    amount = tag.getValueAsBCD().doubleValue();
                    txAmount = tag.getValueAsBCD();
                    break;

                case 0xDF03:
                    transactionNumber = tag.getValueAsBCDI();
                    txn.setTransactionNumber(Integer.toString(tag.getValueAsBCDI()));
                    break;

                case 0xDF04:
                    authCode = tag.getValueAsAN();
                    break;

                case 0xDF07:
                    date = tag.getValueAsN();
                    try {
                        // If parsing fails, setDate is skipped and an error is logged, while the
                        // raw digits still go into the log line.
                        txn.setDate(Clock.parse("yyyyMMddHHmmss", tag.getValueAsN()));
                    } catch (Exception ex) {
                        config.reportLogger.log(Level.SEVERE, "Error parsing date (yyMMddHHmmss): " + tag.getValueAsN());
                    }
                    break;

                case 0xDF08:
                    data.setTID(tag.getValueAsN());
                    break;

                case 0xDF09:
                    maskedPanNumber = tag.getValueAsAN();
                    txn.setCardNumber(tag.getValueAsAN());
                    break;

                case 0xDF0C:
                    txCashback = tag.getValueAsBCD();
                    txn.setCashback(tag.getValueAsBCD());
                    break;

                case 0xDF50:
                    authFlags = tag.getValueAsAN();
                    break;

                case 0xDF51:
                    approveFlags = tag.getValueAsAN();
                    break;

                case 0xDF52:
                    offlineFlags = tag.getValueAsAN();
                    break;

                case 0xDF53:
                    paymentSchema = tag.getValueAsAN();
                    break;

                case 0xDF55:
                    txn.setCardName(tag.getValueAsAN());
                    break;

                case 0xDF56:
                    data.setMID(tag.getValueAsAN());
                    break;
            }
        }

        // The entry stores the amount net of cashback, and only when the gross amount is non-zero.
        // Example: DF02 100.00 and DF0C 20.00 give 80.00; a record without DF0C subtracts zero.
        if (!txAmount.isZero()) {
            txn.setAmount(txAmount.subtract(txCashback));
        }

        // The first record's number begins the range and each record's number ends it.
        data.setReceiptBegin(Integer.toString(transactionNumber));
        data.setReceiptEnd(Integer.toString(transactionNumber));

        data.addTransaction(txn);

        // One fixed-width line per record, in the column order of the legend written for DF54:
        // number, masked card, scheme, date, amount, the DF51, DF50 and DF52 flags, operation code
        // and authorization code.
        config.reportLogger.log(Level.INFO, String.format(
                "%6d %19s %1s %14s %12.2f %1s%1s%1s %4s %6s",
                transactionNumber, maskedPanNumber, paymentSchema, date, amount, approveFlags, authFlags, offlineFlags, transactionCode, authCode
        ));
    }

    /**
     * Writes the decline reason and the tags of the end message and of the last additional-data
     * message to the report log. It then prints a decline slip unless the decline is a signature
     * mismatch. Its reason texts are kept separately from the exception texts in runTransaction,
     * so the two switches must be edited together.
     */
    private void logDeclinedTransaction(TerminalMessage terminalMessage, TerminalMessage lastTerminalMessage, boolean signature, ReceiptBuilder receipt) {
        // With decline logging off, nothing is logged and no decline slip is printed.
        if (config.logDeclines) {
            String reason = "";

            // get response code
            int responseCode = 9999;

            try {
                responseCode = Integer.valueOf(terminalMessage.value);
            } catch (NumberFormatException ex) {
            }

            // Texts mirror those thrown in runTransaction without the advice parts. Code 0 gets a
            // reason only for a signature mismatch; otherwise the reason stays empty.
            switch (responseCode) {
                case 0:
                    if (signature) {
                        reason = "Transakcja odrzucona. Niezgodność podpisu.";
                    }
                    break;

                case 1:
                    reason = "Transakcja odrzucona. Przez centrum autoryzacyjne.";
                    break;

                case 2:
                    reason = "Transakcja odrzucona - inna przyczyna.";
                    break;

                case 3:
                    reason = "Transakcja odrzucona prawdopodobnie z powodu braku obsługi sprzedaży"
                            + " z wypłatą gotówki dla danej karty.";
                    break;

                case 5:
                    reason = "Transakcja odrzucona z powodu braku pobrania raportu zamknięcia dnia.";
                    break;

                case 6:
                    reason = "Transakcja odrzucona przez host autoryzacyjny z powodu wpisania niepoprawnego PIN karty.";
                    break;

                case 7:
                    reason = "Transakcja odrzucona – użyto karty FleetCor.";
                    break;

                case 99:
                    reason = "Niepoprawny komunikat z systemu kasowego.";
                    break;

                default:
                    reason = "Transakcja przerwana. Kod błędu: " + responseCode;
                    break;
            }

            {
                // logs to file rejection reason
                config.reportLogger.log(Level.INFO, String.format("TRANSAKCJA ODRZUCONA: {%s}", Clock.now().format("dd.MM.yyyy HH:mm:ss")));

                config.reportLogger.log(Level.INFO, String.format("POWOD: %s", reason));

                for (TTag tag : terminalMessage.tags) {
                    // Each field is written as upper-case hex, for example 0xDF04 as DF04,
                    // followed by its value read as numeric text.
                    config.reportLogger.log(Level.INFO, String.format("%s=%s", Integer.toHexString(tag.getField()).toUpperCase(), tag.getValueAsN()));
                }

                // Tags of the last additional-data message follow, except DF08. A tag whose value
                // cannot be read as numeric text is skipped silently.
                if (lastTerminalMessage != null) {
                    for (TTag tag : lastTerminalMessage.tags) {
                        switch (tag.getField()) {
                            case 0xDF08:
                                break;

                            default:
                                try {
                                    config.reportLogger.log(Level.INFO, String.format("%s=%s", Integer.toHexString(tag.getField()).toUpperCase(), tag.getValueAsN()));
                                } catch (Exception ex) {
                                }
                                break;
                        }
                    }
                }

                config.reportLogger.log(Level.INFO, "");
            }

            // A signature mismatch gets no decline slip. Every other decline adds the reason to
            // the receipt and prints it, logging printer errors without rethrowing.
            if (!signature) {
                {
                    // print decline confirmation
                    receipt.addDeclineReason(reason);
                    try {

                        config.printer.freePrinter(false, false, "");
                        TCardPaymentTools.print(
                                ICardPaymentPrinter.PRINT_TYPE.DECLINE,
                                config.printer,
                                receipt.getLines(),
                                false
                        );

                    } catch (ECardPaymentPrinterException ex) {
                        config.logger.log(Level.SEVERE, "Wystapił błąd podczas wydruku potwierdzenia odmowy: " + ex.toString());
                    }
                }
            }
        }
    }

    /**
     * Releases the printer and prints the report in UNKNOWN mode. A printer exception is logged
     * and not rethrown, so a failed print does not fail the day report.
     */
    private void printDayReport(TCardPaymentDailyReportData.TEFTDailyReportPrintableData data) {
        try {

            config.printer.freePrinter(false, false, "");
            config.printer.printCardPaymentDailyReport(data, ICardPaymentPrinter.REPORT_MODE.UNKNOWN);

        } catch (ECardPaymentPrinterException ex) {
            config.logger.log(Level.SEVERE, "Wystapił błąd podczas wydruku raportu zakmnięcia dnia: " + ex.toString());
        }
    }

    /**
     * Asks the terminal for its last transaction with DF01 113, keeps the last record message
     * received, and reprints it as a receipt when the end code is 0.
     */
    private void fetchLastTransaction(
            TerminalLink tl,
            ReceiptBuilder receipt
    ) throws ECardPaymentException {

        try {
            listener.setMessage("Pobieranie ostatniej transakcji...");

            // ask for last txn from terminal
            // start last txn application on terminal
            TTag df01 = TTag.createDF01((byte) 0, (byte) 113);
            tl.send(tl.buildMessage(MessageDirection.UP0_toTerminal, MessageType.tt_01CardPayment, OperationCode.op_01StartApplication, "", df01));

            // Holds the newest record message; each later one replaces it, so only the last record
            // before the end message is printed.
            TerminalMessage messageWithRecord = null;

            // wait for data from terminal
            boolean active = true;
            do {
                byte[] buffer = tl.receive();
                final TerminalMessage terminalMessage = new TerminalMessage(tl, buffer);

                if (terminalMessage.direction != MessageDirection.UP1_toPC || terminalMessage.type != MessageType.tt_01CardPayment) {
                    continue;
                }

                if (terminalMessage.operation == OperationCode.op_51EndTransaction) {
                    active = false;

                    int result = 9999;
                    try {
                        result = Integer.valueOf(terminalMessage.value);
                    } catch (NumberFormatException ex) {
                    }

                    // End code 0 with no record message prints nothing and only reports
                    // completion. A non-zero code shows the code and returns normally.
                    switch (result) {
                        case 0:
                            // print receipt of the last transaction
                            if (messageWithRecord != null) {

                                String receiptType = "0";

                                for (TTag tag : messageWithRecord.tags) {
                                    switch (tag.getField()) {
                                        case 0xDF50:
                                            receiptType = tag.getValueAsAN();
                                            break;
                                    }
                                }

                                receipt.addTerminalMessage(messageWithRecord, true);

                                // Print errors here are not caught locally, so they end the fetch
                                // through the catch blocks below as an ECardPaymentException.
                                config.printer.freePrinter(false, true, "");
                                listener.setMessage("Trwa wydruk pokwitowania...");

                                // The print type depends on DF50 alone, since no signature flag is
                                // tracked here. A value of 1 prints PIN, 5 prints SIGNATURE, and
                                // anything else, including a missing tag, prints NON_APPROVAL.
                                if (receiptType.equals("1")) {
                                    TCardPaymentTools.print(
                                            ICardPaymentPrinter.PRINT_TYPE.PIN,
                                            config.printer,
                                            receipt.getLines(),
                                            true
                                    );
                                } else if (receiptType.equals("5")) {
                                    TCardPaymentTools.print(
                                            ICardPaymentPrinter.PRINT_TYPE.SIGNATURE,
                                            config.printer,
                                            receipt.getLines(),
                                            true
                                    );
                                } else {
                                    TCardPaymentTools.print(
                                            ICardPaymentPrinter.PRINT_TYPE.NON_APPROVAL,
                                            config.printer,
                                            receipt.getLines(),
                                            true
                                    );
                                }
                            }

                            listener.setMessage("Pobieranie ostatniej transakcji zakończone.");
                            break;

                        default:
                            listener.setMessage("Pobieranie ostatniej transakcji zakończone niepowodzeniem - kod błędu (" + result + ").");
                            break;
                    }

                } else if (terminalMessage.operation == OperationCode.op_56RaportData) {

                    listener.setMessage("Pobieranie bazy transakcji z terminala...");

                    // hold message for later
                    messageWithRecord = terminalMessage;
                }
            } while (active);

        } catch (ECardPaymentException ex) {
            throw ex;

        } catch (Throwable ex) {
            config.logger.log(Level.SEVERE, "Wystapił błąd typu \"Throwable\"", ex);
            throw new ECardPaymentException("Poważny błąd podczas komunikacji z terminalem.", ex);
        }
    }

    /**
     * Lets the cashier answer a terminal dialog while the terminal is still being listened to. A
     * CashierDialogRunnable on its own thread handles the dialog. Meanwhile this thread polls the
     * link until the terminal sends a dialog result, the runnable's answer is ready, or
     * config.transactionTimeout passes. Because the method is synchronized, calls on the same
     * transaction object run one at a time.
     */
    private synchronized void runCashierDialog(
            TerminalLink tl,
            TerminalMessage terminalMessage
    ) throws ECardPaymentException {

        // listener in thread
        final CashierDialogListener dialogListener = new CashierDialogListener(this, this);

        // transaction in thread
        final CashierDialogRunnable dialogRunnable = new CashierDialogRunnable(this, tl, terminalMessage, dialogListener);

        // run thread
        Thread transDialogThread = new Thread(dialogRunnable, "TPePTransactionDialogTread");
        transDialogThread.start();
        // Cleared only after the thread has started; it becomes true again when the terminal's
        // dialog result arrives or the time limit passes.
        cashierDone = false;

        // start counting time
        Date startDate = Clock.now().toDate();

        // monitor transaction
        boolean working = true;
        // Lowers the link's response timeout to 100 before polling with receiveTimed. The catch
        // branch below is where the dialog answer and the elapsed time are checked.
        tl.setResponseTimeout(100);

        do {
            try {
                byte[] buffer = tl.receiveTimed();
                final TerminalMessage reply = new TerminalMessage(tl, buffer);

                // Only a dialog-result message ends the wait from this branch: tl.abort is called
                // and nothing is sent back. Other messages are ignored.
                if (reply.direction == MessageDirection.UP1_toPC
                        && reply.type == MessageType.tt_01CardPayment
                        && reply.operation == OperationCode.op_71CashierDialogResult) {

                    tl.abort();
                    cashierDone = true;
                    working = false;
                }

            } catch (ECardPaymentException ex) {

                // if answer achieved, terminate
                if (dialogRunnable.result() != null) {

                    // Once the dialog thread has an answer, it is sent to the terminal after the
                    // abort and the wait ends. The continue jumps to the loop test and skips the
                    // time check.
                    tl.abort();
                    tl.send(dialogRunnable.result());

                    working = false;
                    continue;
                }

                // Sprawdz czy nie przekroczony zostal limit czasu na interakcje kasjer-transakcja
                Date now = Clock.now().toDate();
                long diff = now.getTime() - startDate.getTime();
                // Elapsed milliseconds from Date.getTime are compared with
                // config.transactionTimeout, so that value is treated as milliseconds here. For
                // example, 60000 ends the wait after a minute without an answer and rethrows the
                // last read exception.
                if ((int) diff > config.transactionTimeout) {
                    // transaction timeout
                    cashierDone = true;

                    working = false;
                    throw ex;
                }
            }
        } while (working);
    }
}
