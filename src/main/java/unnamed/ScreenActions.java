/*
 * Static helper that passes the code unchanged to the owner window.
 */
package unnamed;

/**
 * Runs a screen action, by its code, in the window that asks for it.
 */
class ScreenActions {

    static void runAction(ParentWindow owner, int code) {
        owner.runScreenAction(code);
    }
}
