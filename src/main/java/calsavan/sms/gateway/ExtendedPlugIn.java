package calsavan.sms.gateway;

import calsavan.util.ParsingProperties;
import calsavan.util.log.LogChannel;

/**
 * An extended PlugIn is one that can be configured via the Server at run-time.
 * It can use the passed Properties to control its own parameters as well as the
 * parameters of the Server if it so pleases.
 *
 *
 */

public interface ExtendedPlugIn extends PlugIn
{

    /**
     * Initialize this plug-in
     *
     * @param props Properties. The properties for this plugin. Note that this
     *            may be the entire server configuration ( vs. just that part of
     *            the config relative to this plug-in ).
     * @param log LogChannel - The active log channel
     */

    void init(ParsingProperties props, LogChannel log);
}
