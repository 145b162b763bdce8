package calsavan.sms.gateway;

import java.io.Serializable;

/**
 * Base of the events that the gateway raises to its listeners.
 */
public class SMEvent implements Serializable
{
    static final long serialVersionUID = 1L;

    public SMEvent()
    {
    }
}
