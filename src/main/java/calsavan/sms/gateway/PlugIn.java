package calsavan.sms.gateway;

/**
 * Marks a class that the gateway server loads as a plug-in.
 */
public interface PlugIn
{
}
