/*
 * A one-method callback: the toolbar calls handle with its owning window.
 */
package unnamed;

/**
 * A toolbar action; the toolbar hands it the window it acts on.
 */
interface ActionHandler {

    void handle(ParentWindow owner);
}
