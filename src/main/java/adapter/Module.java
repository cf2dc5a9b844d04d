package adapter;

/**
 * A module of the app.
 */
public interface Module {
}
