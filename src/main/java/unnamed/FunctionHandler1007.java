/*
 * Passes the owner window to FunctionDispatcher.executeFunction with code 1007.
 */
package unnamed;

class FunctionHandler1007 implements ActionHandler {

    @Override
    public void handle(ParentWindow owner) {
        FunctionDispatcher.executeFunction(owner, 1007);
    }

}
