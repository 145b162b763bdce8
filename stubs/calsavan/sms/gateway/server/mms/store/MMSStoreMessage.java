/*
 * Stand-in for the SMS gateway server (not rebuilt here): a message as the server's MMS store
 * returns it.
 */
package calsavan.sms.gateway.server.mms.store;

public interface MMSStoreMessage
{
    MMSStoreMessageHeader[] getHeaders();
}
