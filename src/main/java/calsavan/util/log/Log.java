package calsavan.util.log;

import java.util.Hashtable;

/**
 * The registry of log channels by name.
 */
public class Log
{
    private static Hashtable channels = new Hashtable();

    public static void addLogChannel(String name, LogChannel channel)
    {
        channels.put(name, channel);
    }

    /**
     * Logs to the channel registered under module; without one the line is dropped.
     */
    public static void debug(String module, String msg)
    {
        LogChannel channel = (LogChannel) channels.get(module);
        if (channel != null)
            channel.debug(msg);
    }
}
