/*
 * Callback that receives a task's result map when it finishes.
 */
package ch.torvitro.telepage.tasks;

import ch.std.beans.MapBean;

public interface TelepageAsyncResponse{
	void processFinish(MapBean result);
}
