/*
 * Builds the ordered series of gateway Messages that make up one EMS send, all with the same
 * destination. Addressing options are held here, with Integer.MAX_VALUE or null meaning unset, and
 * only set values are copied onto each Message when increment creates it. Setters therefore affect
 * only messages created after they are called. current returns the newest message, creating the
 * first one on demand, and dump omits a trailing message that was never filled.
 */
package calsavan.sms.ems;

class MessageList
{
  private java.util.List m_list;
  private String m_dst;
  private boolean m_registered;
  private int m_gatewayPriority;
  private int m_destAddrNPI;
  private int m_destAddrTON;
  private String m_src;
  private int m_srcAddrNPI;
  private int m_srcAddrTON;
  
  MessageList( String dst, int size )
  throws calsavan.sms.gateway.MessageException
  {
    // A null destination is rejected, and size is only the starting capacity of the list.
    if( dst == null ) throw new IllegalArgumentException("Destination cannot be null");
    m_list = new java.util.ArrayList(size);
    m_dst = dst;
    m_registered = false;
    // Integer.MAX_VALUE is the "not set" marker that increment checks before copying each value.
    m_gatewayPriority = Integer.MAX_VALUE;
    m_destAddrNPI = Integer.MAX_VALUE;
    m_destAddrTON = Integer.MAX_VALUE;
    m_src = null;
    m_srcAddrNPI = Integer.MAX_VALUE;
    m_srcAddrTON = Integer.MAX_VALUE;
  }
  void setGatewayPriority( int val )
  {
    m_gatewayPriority = val;
  }
  void setRegisteredDelivery( boolean val )
  {
    m_registered = val;
  }
  void setDestAddrNPI( int val )
  {
    m_destAddrNPI = val;
  }
  void setDestAddrTON( int val )
  {
    m_destAddrTON = val;
  }
  void setSource( String addr )
  {
    m_src = addr;
  }
  void setSrcAddrNPI( int val )
  {
    m_srcAddrNPI = val;
  }
  void setSrcAddrTON( int val )
  {
    m_srcAddrTON = val;
  }
  void increment()
  throws calsavan.sms.gateway.MessageException
  {
    // Each new message starts from the destination alone and receives only the options that were
    // explicitly set.
    calsavan.sms.gateway.Message msg = new calsavan.sms.gateway.Message(m_dst);
    if( m_registered )
      msg.setRegisteredDelivery(m_registered);
    if( m_gatewayPriority != Integer.MAX_VALUE )
      msg.setGatewayPriority(m_gatewayPriority);
    if( m_destAddrNPI != Integer.MAX_VALUE )
      msg.setDestAddrNPI(m_destAddrNPI);
    if( m_destAddrTON != Integer.MAX_VALUE )
      msg.setDestAddrTON(m_destAddrTON);
    if( m_src != null )
      msg.setSrcAddr(m_src);
    if( m_srcAddrNPI != Integer.MAX_VALUE )
      msg.setSrcAddrNPI(m_srcAddrNPI);
    if( m_srcAddrTON != Integer.MAX_VALUE )
      msg.setSrcAddrTON(m_srcAddrTON);

    m_list.add( msg );
  }
  calsavan.sms.gateway.Message current()
  throws calsavan.sms.gateway.MessageException
  {
    // Lazy creation means that even a list that was never incremented yields one message to write
    // into.
    if( m_list.size() < 1 ) increment();
    return (calsavan.sms.gateway.Message)m_list.get(m_list.size()-1);
  }
  int size()
  {
    return m_list.size();
  }
  private boolean lastEmpty()
  {
    calsavan.sms.gateway.Message msg =
      (calsavan.sms.gateway.Message)m_list.get(m_list.size()-1);
    // A message counts as empty only when its body is null or equal to "" and its UDH is null or
    // zero length.
    boolean emptyBody = ((msg.getMessageBody() == null) ||
                        msg.getMessageBody().equals("") );
    boolean emptyUDH = ((msg.getUDH() == null) || msg.getUDH().length == 0);
    return emptyBody && emptyUDH;
  }
  java.util.List dump()
  {
    if( size() > 0 )
    {
      // Transferring into the list always appends a blank follow-on message, so that last message
      // is dropped; the subList returned is a view backed by the list.
      return ((lastEmpty())?m_list.subList(0,m_list.size()-1):m_list);
    }
    return m_list;
  }
};
