/*
 * Static helper that passes a function code straight to the owning window.
 */
package unnamed;

/**
 * Runs a function, by its code, in the window that asks for it.
 */
class FunctionDispatcher {

    static void executeFunction(ParentWindow owner, int code) {
        owner.executeFunction(code);
    }
}
