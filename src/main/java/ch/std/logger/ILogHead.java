/*
 * Accessors for a log head text and a process name string.
 */
package ch.std.logger;

public interface ILogHead {
	
	public void setLogHead(String logHead);
	public String getLogHead();
	
	public void setProcessName(String processName);
	public String getProcessName();

}
