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
	
	public boolean hasArg(String param) {
		return this.commandLine.hasArgument(param);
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
	
	public Mode getMode() {
		return null;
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
