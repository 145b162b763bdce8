/*
 * Four fixed protocol identifier codes, each wrapping one integer. The private constructor means
 * callers cannot make other instances.
 */
package calsavan.sms.gateway;

public class ProtocolId {

	private ProtocolId(int id)
	{
		this.id = id;
	}

	public static final ProtocolId MEDataDownload =
									new ProtocolId(0x7d);
	public static final ProtocolId MEDepersonalisedShortMessage =
									new ProtocolId(0x7e);
	public static final ProtocolId ReturnCallMessage =
									new ProtocolId(0x5f);
	public static final ProtocolId SIMDataDownload =
									new ProtocolId(0x7f);

	public int getId() { return id; }

	private final int id;
	
}
