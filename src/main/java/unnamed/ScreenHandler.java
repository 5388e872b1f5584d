/*
 * Passes the owner window to ScreenActions.runAction with code 1.
 */
package unnamed;

class ScreenHandler implements ActionHandler {

    @Override
    public void handle(ParentWindow owner) {
        ScreenActions.runAction(owner, 1);
    }

}
