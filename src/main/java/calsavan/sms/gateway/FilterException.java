package calsavan.sms.gateway;

/**
 * An exception that indicates that a filter request did not complete
 * successfully.
 *
 */
public class FilterException extends QueueException {
	/**
	 * Both constructors only delegate; no extra state is kept.
	 */
	public FilterException() {
		super();
	}

	public FilterException(String msg) {
		super(msg);
	}
}
