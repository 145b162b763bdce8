package calsavan.rdp;

/**
 * The log that the protocol writes to.
 */
public interface RDPLog {

    void finest(String msg);

    void fine(String msg);

    void info(String msg);

    void info(String msg, Throwable t);

    void warn(String msg);

    void error(String msg, Throwable t);
}
