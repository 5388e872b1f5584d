/*
 * Passes the owner window to FunctionDispatcher.executeFunction with code 1005.
 */
package unnamed;

class FunctionHandler1005 implements ActionHandler {

    @Override
    public void handle(ParentWindow owner) {
        FunctionDispatcher.executeFunction(owner, 1005);
    }

}
