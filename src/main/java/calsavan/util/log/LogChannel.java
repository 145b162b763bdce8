/*
 * Every level method funnels into log, which filters by level number and formats a line of time,
 * level name, channel name and message. write is the only output step, so a subclass such as
 * FileLogChannel changes the destination by overriding write alone.
 */
package calsavan.util.log;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * A named log that writes the lines at or below its level to standard error. Levels: fatal 10,
 * error 30, warn 40, info 50, debug 60.
 */
public class LogChannel
{
    public static final int FATAL = 10;
    public static final int ERROR = 30;
    public static final int WARN = 40;
    public static final int INFO = 50;
    public static final int DEBUG = 60;

    protected String name;
    /**
     * The default INFO (50) drops debug lines; WARN (40) would also drop info lines but keep warn,
     * error and fatal.
     */
    private int logLevel = INFO;

    public LogChannel(String name)
    {
        this.name = name;
    }

    public int getLogLevel()
    {
        return logLevel;
    }

    public void setLogLevel(int logLevel)
    {
        this.logLevel = logLevel;
    }

    public void debug(String msg)
    {
        log(DEBUG, "DEBUG", msg);
    }

    public void info(String msg)
    {
        log(INFO, "INFO", msg);
    }

    public void warn(String msg)
    {
        log(WARN, "WARN", msg);
    }

    public void error(String msg)
    {
        log(ERROR, "ERROR", msg);
    }

    public void fatal(String msg)
    {
        log(FATAL, "FATAL", msg);
    }

    /**
     * Logs the message and the throwable's stack trace at error level.
     */
    public void throwable(String msg, Throwable t)
    {
        StringWriter trace = new StringWriter();
        // The trace is built even when the channel's level then drops the line.
        t.printStackTrace(new PrintWriter(trace));
        log(ERROR, "ERROR", msg + " " + trace);
    }

    public void exception(String msg, Throwable t)
    {
        throwable(msg, t);
    }

    public void exception(Throwable t)
    {
        throwable("Exception:", t);
    }

    private void log(int level, String levelName, String msg)
    {
        // A new SimpleDateFormat is made per line because that class cannot be shared between
        // threads.
        if (logLevel >= level)
            write(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").format(new Date()) + " " + levelName + " [" + name + "] " + msg);
    }

    protected synchronized void write(String line)
    {
        System.err.println(line);
    }
}
