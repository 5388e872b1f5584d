/*
 * Subclasses supply actionPerformed; the constructor only sets the action's name.
 */
package unnamed;

import javax.swing.AbstractAction;

/**
 * What a toolbar button does when clicked; its name is the button's text.
 */
public abstract class ButtonAction extends AbstractAction {

    protected ButtonAction(String text) {
        super(text);
    }
}
