package ch.std.config;

import java.io.InputStream;

/**
 * Application settings taken from command-line arguments, with an optional config file or stream.
 */
public interface IConfig {

    public String getName();

    public String getVersion();

    public void setVersion(String version);

    public boolean hasArg(String param);

    public void setHelp(boolean value);

    /**
     * Reads the command line arguments and tries to parse them.
     * 
     * @param args
     */
    public void readArgs(String[] args);

    public boolean isHelp();

    public String getConfigFile();

    public InputStream getConfigStream();

    public Mode getMode();

    public boolean isPrintOut();

    public boolean isVersion();

}
