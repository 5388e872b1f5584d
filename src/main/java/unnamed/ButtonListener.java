package unnamed;

/**
 * Listener of a toolbar window's buttons, handed to the window by its host.
 */
public interface ButtonListener {
}
