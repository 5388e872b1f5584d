package unnamed;

/**
 * Source of a toolbar window's resources, handed to the window by its host.
 */
public interface ResourceProvider {
}
