/*
 * Stand-in for the SMS gateway server (not rebuilt here): the statistics table that a client
 * listener shows to the server, a header row and one row per entry.
 */
package calsavan.sms.gateway.server;

public class ClientListenerStats
{
    private String[] headerRow = new String[0];
    private String[][] table = new String[0][];

    public synchronized void setStatsTableHeaderRow(String[] headerRow)
    {
        this.headerRow = headerRow;
    }

    public synchronized void setStatsTable(String[][] table)
    {
        this.table = table;
    }

    public synchronized String[] getStatsTableHeaderRow()
    {
        return headerRow;
    }

    public synchronized String[][] getStatsTable()
    {
        return table;
    }
}
