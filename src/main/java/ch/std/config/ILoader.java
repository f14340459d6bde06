package ch.std.config;

import ch.std.beans.MapBean;

/**
 * Fills a caller-supplied MapBean with parameter values. Any failure is reported as
 * LoaderException.
 */
public interface ILoader {
    
    /**
     * Loads all available parameters and or values into the hash map.
     * 
     * @param parameters parameters to load values, has no values before loading but may be initilaized through calling class
     * @throws LoaderException on any error during loading the parameters
     */
    public void load(MapBean parameters) throws LoaderException;

}
