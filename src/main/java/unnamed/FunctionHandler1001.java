/*
 * Passes the owner window to FunctionDispatcher.executeFunction with code 1001.
 */
package unnamed;

class FunctionHandler1001 implements ActionHandler {

    @Override
    public void handle(ParentWindow owner) {
        FunctionDispatcher.executeFunction(owner, 1001);
    }

}
