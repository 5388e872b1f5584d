/*
 * Each constant holds the labels of its answers as one string in its public choices field.
 */
package pl.com.galnolix.pcpos7.application.main;

/** The answers a dialog offers, separated by ';'. */
public enum DialogOptions {
    YES_NO("Tak;Nie");

    public final String choices;

    DialogOptions(String choices) {
        this.choices = choices;
    }
}
