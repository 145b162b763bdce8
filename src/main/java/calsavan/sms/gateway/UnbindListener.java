package calsavan.sms.gateway;

/**
 * Callback interface; implementations receive the queue name when a client unbinds from it.
 */
public interface UnbindListener {
	
	/**
	 * This call back is sent when a client has unbound from
	 * a queue.
	 *
	 * @param queueName - the name of the Queue
	 */
	void unboundFromQueue(String queueName);

}
