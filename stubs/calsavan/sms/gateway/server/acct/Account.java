/*
 * Stand-in for the SMS gateway server (not rebuilt here): an account as the server keeps it.
 */
package calsavan.sms.gateway.server.acct;

public class Account
{
    private String password;
    private boolean active;
    private String billingId;

    public Account(String password, boolean active, String billingId)
    {
        this.password = password;
        this.active = active;
        this.billingId = billingId;
    }

    public boolean isActive()
    {
        return active;
    }

    public String getPassword()
    {
        return password;
    }

    public String getBillingId()
    {
        return billingId;
    }
}
