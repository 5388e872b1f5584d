/*
 * Gives two handlers a ParentWindow that only records executeFunction and runScreenAction calls in
 * a string. It then checks the exact order and codes: FunctionHandler1016 passes 1016 as a
 * function and ScreenHandler passes 1 as a screen action. The dialog and error methods do nothing
 * here.
 */
package unnamed;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.Test;

/** The toolbar's handlers hand their code to the window they are given. */
class ActionHandlerTest {

    @Test
    void handlersHandTheirCodeToTheWindow() {
        StringBuilder calls = new StringBuilder();
        ParentWindow window = new ParentWindow() {
            public ProgressDialog createProgressDialog(String t, int m, boolean i, boolean s, boolean c, boolean d) {
                return null;
            }

            public void showError(String title, String message) {
            }

            public void executeFunction(int code) {
                calls.append("function ").append(code).append(';');
            }

            public void runScreenAction(int code) {
                calls.append("screen ").append(code).append(';');
            }
        };
        new FunctionHandler1016().handle(window);
        new ScreenHandler().handle(window);
        assertEquals("function 1016;screen 1;", calls.toString());
    }
}
