/*
 * Stand-in for the SMS gateway server (not rebuilt here): a request listener that also answers
 * for the server's accounts.
 */
package calsavan.sms.gateway.server;

import calsavan.sms.gateway.server.acct.Account;

public interface AuthRequestListener extends RequestListener
{
    /**
     * The account of that name, or null if there is none.
     */
    Account getAccountFor(String accountName);
}
