package calsavan.rdp;

/**
 * The number a connection gives each event it writes: 1, 2, 3, ... per connection. A reply names
 * the event it answers by this number.
 */
public class RDPTicket {

    private Long id;

    public RDPTicket(long id) {
        this.id = Long.valueOf(id);
    }

    public Long getID() {
        return id;
    }

    public String toString() {
        return "Ticket[" + id + "]";
    }
}
