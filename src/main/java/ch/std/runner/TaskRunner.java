package ch.std.runner;

import ch.std.app.AppContext;
import ch.std.logger.Logger;
import ch.std.tasks.Task;
import ch.std.tasks.TaskException;

/**
 * The library's example: runs the UCP task of ch.std.tasks.impl named by -task, with the command
 * line as its config, for example
 * -task TestPagerTask -h localhost -p 1234 -usr demo -pwd secret -num 0740001 -msg "Hello".
 */
public class TaskRunner extends Runner {

    protected TaskRunner() {
        super("TaskRunner");
        version = "1.0";
    }

    @Override
    public void run() {
        try {
            Task task = (Task) Class.forName("ch.std.tasks.impl." + AppContext.getConfig().getArg("-task"))
                    .getDeclaredConstructor().newInstance();
            task.run();
        } catch (TaskException e) {
            Logger.logError("TaskRunner.run, task " + AppContext.getConfig().getArg("-task") + " did fail");
        } catch (Exception e) {
            Logger.logException("TaskRunner.run, no task for -task ", e);
        }
    }

    public static void main(String[] args) {
        AppContext.setContext(new AppContext());
        AppContext.initArgs(args);
        Runner runner = getCurrentRunner(new TaskRunner());
        if (runner.isHelp()) {
            runner.showHelp();
        } else if (runner.isVersion()) {
            runner.showVersionInfo();
        } else {
            runner.run();
        }
    }
}
