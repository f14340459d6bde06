package ch.std.app;

import ch.std.runner.Runner;

/**
 * Subclasses provide startup, run and shutdown. The termination flag is kept by the runner, so the
 * runner passed in must not be null.
 */
public abstract class Application {

    protected Runner runner;

    public Application(Runner runner) {
        this.runner = runner;
    }

    /** Verifica se l'applicazione è stoppata */
    public boolean isTerminate() {
        return runner.isTerminate();
    }

    public void setTerminate(boolean terminate) {
        runner.setTerminate(terminate);
    }

    /** Evento di startup */
    public abstract void startup() throws Exception;

    /** Evento di shutdown */
    public abstract void shutdown() throws Exception;

    /**
     * Esegue il metodo principale dell'applicazione
     */
    public abstract void run() throws Exception;

}
