/*
 * Stand-in for the SMS gateway server (not rebuilt here): the face of the server's supervisor that
 * a client listener reports to. StandInGateway implements it.
 */
package calsavan.sms.gateway.server;

public interface SupervisorFace
{
    /**
     * The name of the host program that runs the listener.
     */
    String getHostingAppName();

    /**
     * A listener's state changed: 2 running, 4 stopped or failed.
     */
    void stateChanged(String listenerName, int state);
}
