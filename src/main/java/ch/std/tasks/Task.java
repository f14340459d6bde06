package ch.std.tasks;

/** the abstract base class of all tasks
 */
public abstract class Task  
{
	/**
	 * Each task does its whole job in this one call; any failure is meant to surface as a
	 * TaskException.
	 */
	public abstract void run() throws TaskException ;
}
