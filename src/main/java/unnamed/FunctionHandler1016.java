/*
 * Passes the owner window to FunctionDispatcher.executeFunction with code 1016.
 */
package unnamed;

class FunctionHandler1016 implements ActionHandler {

    @Override
    public void handle(ParentWindow owner) {
        FunctionDispatcher.executeFunction(owner, 1016);
    }

}
