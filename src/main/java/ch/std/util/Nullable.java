package ch.std.util;

/**
 * Marker should be added to all methods
 * that can handle <code>null</code> parameters or that could return a <code>null</code> value.
 */
public interface Nullable {

}
