/*
 * Base class for command-line programs. Subclasses override the empty init, run and destroy hooks,
 * and one static field holds the current instance. The help and version checks read their flags
 * from the AppContext configuration.
 */
package ch.std.runner;

import ch.std.app.AppContext;

public class Runner {
    protected static Runner currentRunner;
    protected String version;
    protected String name;
    protected boolean terminate;

    /**
     * The className argument is ignored; this returns whatever the protected overload last stored,
     * or null before that.
     */
    public static Runner getCurrentRunner(String className) {
        return currentRunner;
    }

    /**
     * Stores runner as the shared current instance and returns it unchanged.
     */
    protected static Runner getCurrentRunner(Runner runner) {
        currentRunner = runner;
        return runner;
    }

    public void init() {
        // Delegates with null, so overrides of init(String[]) must accept a null argument.
        init(null);
    }

    public void init(String[] args) {
    }

    public void run() {
    }
    
    public boolean isTerminate() {
        return terminate;
    }

    public void setTerminate(boolean terminate) {
        this.terminate = terminate;
    }

    public void destroy() {
    }

    public boolean isHelp() {
        return AppContext.getConfig().hasArg("-?");
    }

    public boolean isVersion() {
        return AppContext.getConfig().hasArg("-version");
    }

    /**
     * Prints the version line first, then one line per supported flag.
     */
    public void showHelp() {
        showVersionInfo();
        System.out.println("\t-console   enable console log (or -console)");        
        System.out.println("\t-?         show help and version info");
        System.out.println("\t-version   show program version info");        
    }

    public void showVersionInfo() {
        System.out.println(name+" Version "+version);
    }

    protected Runner(String name) {
        this.name = name;
    }

}
