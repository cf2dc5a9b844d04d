package event;

/**
 * Product data an event may carry.
 */
public interface ProductData {
}
