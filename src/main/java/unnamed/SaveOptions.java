/*
 * Immutable holder: the constructor fixes both values, and the getters only read them back.
 */
package unnamed;

/** Options of a mini save: whether the back office is left unnotified, and the kind of notification. */
public class SaveOptions {

    private final boolean silent;
    private final int notificationKind;

    public SaveOptions(boolean silent, int notificationKind) {
        this.silent = silent;
        this.notificationKind = notificationKind;
    }

    public boolean isSilent() {
        return silent;
    }

    public int getNotificationKind() {
        return notificationKind;
    }
}
