package ch.std.config;

import ch.std.util.CommandLine;

import java.io.InputStream;

public class AppConfig {

	private String name;
	private String version;
	private CommandLine commandLine;
	
	public AppConfig(final String[] args) {
		this.commandLine = new CommandLine(args);
	}

	public String getName() {
		return name;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}
	
	/**
	 * A flag given alone or last is kept as a key-less argument, so it is looked up there too.
	 */
	public boolean hasArg(String param) {
		return this.commandLine.hasArgument(param) || this.commandLine.hasNoKeyArgument(param);
	}
	
	public String getArg(String param) {
		return this.commandLine.getArgument(param);
	}
	
	/**
	 * Integer.parseInt throws NumberFormatException when the argument is missing or is not an
	 * integer.
	 */
	public int getIntArg(String param) {
		return Integer.parseInt( this.commandLine.getArgument(param));
	}
	
	public String getConfigFile() {
		return null;
	}
	
	public InputStream getConfigStream() {
		return null;
	}
	
	/**
	 * A relative path, resolved against the working directory.
	 */
	public String getLogPath() {
		return "log";
	}
	
	/**
	 * No mode is configured, so it is Mode's own empty mode.
	 */
	public Mode getMode() {
		return Mode.EMPTY;
	}

	public void setHelp(final boolean value) {
		
	}
	
	public boolean isHelp() {
		return false;
	}
	
	/**
	 * Always true, so output is always printed.
	 */
	public boolean isPrintOut() {
		return true;
	}
	
	public boolean isVersion() {
		return false;
	}


	
	
	
}
