/*
 * Stand-in for the SMS gateway server (not rebuilt here): the key of a message in the server's
 * MMS store.
 */
package calsavan.sms.gateway.server.mms.store;

import java.io.Serializable;

public interface MMSStoreEntryID extends Serializable
{
}
