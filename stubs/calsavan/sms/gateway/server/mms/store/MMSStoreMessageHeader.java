/*
 * Stand-in for the SMS gateway server (not rebuilt here): one header of a message in the
 * server's MMS store.
 */
package calsavan.sms.gateway.server.mms.store;

public interface MMSStoreMessageHeader
{
}
