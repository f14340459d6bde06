/*
 * Checked exception thrown by task runs; it can carry a message with the underlying cause, only
 * the cause, or neither.
 */
package ch.std.tasks;

/** a TaskException is thrown when running Tasks
 *
 */
public class TaskException extends Exception
{ 
	private static final long serialVersionUID = -8048710177113246404L;
	
	public TaskException(String sMessage, Throwable throwable)
	{
	 	super(sMessage, throwable);
	}
	
	public TaskException()
	{
		super();
	}

	public TaskException(Throwable throwable)
	{
		super(throwable);
	}
}
