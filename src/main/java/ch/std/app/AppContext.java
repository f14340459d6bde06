/*
 * Keeps one process-wide context in a static field, through which static accessors reach the
 * configuration and each context lazily builds and initializes its logger factory. setContext must
 * run before initArgs, because initArgs writes into the current context and throws
 * NullPointerException when none is set, while getConfig answers null then.
 */
package ch.std.app;

import ch.std.config.AppConfig;
import ch.std.config.Mode;
import ch.std.logger.DefaultLoggerFactory;
import ch.std.logger.LoggerFactory;

public class AppContext
{

    protected static AppContext context;

    protected AppConfig config;

    public static void initArgs(String[] args) {
        context.config = new AppConfig(args);
    }

    public static AppContext getContext() {
        return context;
    }

    public static AppConfig getConfig() {
        if (context == null) {
            return null;
        }
        return context.config;
    }

    public static void setContext(AppContext context) {
        AppContext.context = context;
    }

    protected LoggerFactory loggerFactory;

    public LoggerFactory getLoggerFactory() {
        if (loggerFactory == null) {
            loggerFactory = new DefaultLoggerFactory();
            loggerFactory.init();
        }
        return loggerFactory;
    }

    public void setLoggerFactory(LoggerFactory loggerFactory) {
        this.loggerFactory = loggerFactory;
    }

    public static void destroy() {

    }

    public static void exit() {
        System.exit(0);
    }

    /**
     * Without a config the prefix is empty. In EMPTY or PROD mode it is the log name plus a space.
     * Otherwise the mode text comes first in brackets, e.g. "[" + mode text + "] " + log name + "
     * ".
     */
    public static String getLogHead() {
        AppConfig config = AppContext.getConfig();
        if(config==null) 
            return "";
        Mode mode = AppContext.getConfig().getMode();
        String s = "";
        if(mode==Mode.EMPTY) {
            return LoggerFactory.getLogName()+" ";
        }
        if(mode!=Mode.PROD) {
            s = "["+AppContext.getConfig().getMode().getMode()+"] ";
        }
        s+=LoggerFactory.getLogName()+" ";
        return s;
    }
}
