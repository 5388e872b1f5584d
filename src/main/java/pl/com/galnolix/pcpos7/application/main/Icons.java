/*
 * Each icon constant is paired with a MessageType, kept in its public type field.
 */
package pl.com.galnolix.pcpos7.application.main;

import unnamed.MessageType;

/** The icon of a dialog, and the kind of message it stands for. */
public enum Icons {
    QUESTION(MessageType.Info);

    public final MessageType type;

    Icons(MessageType type) {
        this.type = type;
    }
}
