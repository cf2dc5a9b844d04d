package c4;

/**
 * Configuration handed to a module.
 */
public interface ModuleConfig {
}
