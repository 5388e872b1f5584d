package pl.com.galnolix.keyboard;

/**
 * The on-screen keyboard that the program hands to its windows.
 */
public class VirtualKeyboard {
}
