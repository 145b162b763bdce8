/*
 * Builds one packet handler per event type, each given this manager and the log channel, and
 * records each handler's packet ID and version so getHandlers can advertise them to the peer.
 * Incoming packets are then routed by getPacketHandler, which selects on packet ID alone through a
 * switch over the EventCodes constants. The registration list and the switch are kept separately
 * by hand. A new event type therefore needs a field, a constructor entry and a case; without the
 * entry it is routable but not advertised, and without the case it is advertised but cannot be
 * routed.
 */
package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPHandlerRegistration;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.rdp.RDPPacketHandler;
import calsavan.rdp.RDPPacketHandlerManager;
import calsavan.sms.clients.proxylistener.events.EventCodes;
import calsavan.sms.clients.proxylistener.events.HandlerGenericResponse;
import calsavan.sms.clients.proxylistener.events.HandlerMessage;
import calsavan.sms.clients.proxylistener.events.HandlerMessageEvent;
import calsavan.sms.clients.proxylistener.events.HandlerOpBindUnbind;
import calsavan.sms.clients.proxylistener.events.HandlerOpCancelMessage;
import calsavan.sms.clients.proxylistener.events.HandlerOpReplaceMessage;
import calsavan.sms.clients.proxylistener.events.HandlerOpSubmitMessage;
import calsavan.sms.clients.proxylistener.events.HandlerQueueTicket;
import calsavan.sms.clients.proxylistener.events.HandlerSMSCTicket;
import calsavan.sms.clients.proxylistener.events.HandlerStatusEvent;
import calsavan.sms.clients.proxylistener.events.HandlerThrowable;
import calsavan.sms.clients.proxylistener.events.HandlerVoid;
import calsavan.util.log.LogChannel;

import java.util.ArrayList;

public class PacketHandlerManager implements RDPPacketHandlerManager {

	/**
	 * Each handler is created once in the constructor and held here, so getPacketHandler returns
	 * the same instance for every packet of its type.
	 */
	private RDPPacketHandler			genericResponseHandler;
	private RDPPacketHandler			throwableHandler;
	private RDPPacketHandler			voidHandler;

	private RDPPacketHandler			messageHandler;
	private RDPPacketHandler			queueTicketHandler;
	private RDPPacketHandler			smscTicketHandler;
	private RDPPacketHandler			statusEventHandler;
	private RDPPacketHandler			messageEventHandler;

	private RDPPacketHandler			opSubmitMessageHandler;
	private RDPPacketHandler			opCancelMessageHandler;
	private RDPPacketHandler			opReplaceMessageHandler;
	private RDPPacketHandler			opBindUnbindHandler;

	/**
	 * RDPHandlerRegistration entries in construction order, which is the order getHandlers reports
	 * them in.
	 */
	private ArrayList					packetHandlers;

	LogChannel lc;

	public PacketHandlerManager(LogChannel lc) {
		this.lc = lc;
		packetHandlers = new ArrayList();

		// The ID and version are read from the handler itself, so the registration matches what
		// that handler reports.
		genericResponseHandler = new HandlerGenericResponse(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										genericResponseHandler.getPacketID(),
										genericResponseHandler.getPacketVersion()));

		messageHandler = new HandlerMessage(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										messageHandler.getPacketID(),
										messageHandler.getPacketVersion()));

		queueTicketHandler = new HandlerQueueTicket(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										queueTicketHandler.getPacketID(),
										queueTicketHandler.getPacketVersion()));

		smscTicketHandler = new HandlerSMSCTicket(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										smscTicketHandler.getPacketID(),
										smscTicketHandler.getPacketVersion()));

		statusEventHandler = new HandlerStatusEvent(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										statusEventHandler.getPacketID(),
										statusEventHandler.getPacketVersion()));

		messageEventHandler = new HandlerMessageEvent(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										messageEventHandler.getPacketID(),
										messageEventHandler.getPacketVersion()));


		opSubmitMessageHandler = new HandlerOpSubmitMessage(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										opSubmitMessageHandler.getPacketID(),
										opSubmitMessageHandler.getPacketVersion()));

		opCancelMessageHandler = new HandlerOpCancelMessage(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										opCancelMessageHandler.getPacketID(),
										opCancelMessageHandler.getPacketVersion()));

		opReplaceMessageHandler = new HandlerOpReplaceMessage(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										opReplaceMessageHandler.getPacketID(),
										opReplaceMessageHandler.getPacketVersion()));

		opBindUnbindHandler = new HandlerOpBindUnbind(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										opBindUnbindHandler.getPacketID(),
										opBindUnbindHandler.getPacketVersion()));



		throwableHandler = new HandlerThrowable(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										throwableHandler.getPacketID(),
										throwableHandler.getPacketVersion()));

		voidHandler = new HandlerVoid(this,lc);
		packetHandlers.add(new RDPHandlerRegistration(
										voidHandler.getPacketID(),
										voidHandler.getPacketVersion()));

	}

	public RDPHandlerRegistration[] getHandlers() {
		// Copies into a fresh array sized to the list, so callers cannot add to or remove from the
		// registrations through the result.
		return (RDPHandlerRegistration[])packetHandlers.toArray(
															  new RDPHandlerRegistration[packetHandlers.size()]);
	}

	/**
	 * Accepts any peer's handler list without inspecting it.
	 */
	public boolean validatePeersHandlers(RDPHandlerRegistration[] peerHandlers) {
		return true;
	}

	/**
	 * Only packetID picks the handler. The version is ignored, so a peer sending another version
	 * of a known ID gets the same handler.
	 */
	public RDPPacketHandler getPacketHandler(int packetID, int version) throws RDPNoHandlerForEventException {
		switch (packetID) {
			case EventCodes.CODE_GENERICRESPONSE:
				return genericResponseHandler;

			case EventCodes.CODE_MESSAGE:
				return messageHandler;

			case EventCodes.CODE_QUEUETICKET:
				return queueTicketHandler;

			case EventCodes.CODE_SMSCTICKET:
				return smscTicketHandler;

			case EventCodes.CODE_STATUSEVENT:
				return statusEventHandler;

			case EventCodes.CODE_MESSAGEEVENT:
				return messageEventHandler;

			
			case EventCodes.CODE_OP_SUBMIT_MESSAGE:
				return opSubmitMessageHandler;
				
			case EventCodes.CODE_OP_CANCEL_MESSAGE: 
				return opCancelMessageHandler;

			case EventCodes.CODE_OP_REPLACE_MESSAGE:
				return opReplaceMessageHandler;

			case EventCodes.CODE_OP_BIND_UNBIND:
				return opBindUnbindHandler;


			case EventCodes.CODE_THROWABLE:
				return throwableHandler;

			case EventCodes.CODE_VOID:
				return voidHandler;
				



			// An ID with no case is logged as an error and then thrown as
			// RDPNoHandlerForEventException, leaving the caller to decide what happens to the
			// packet.
			default:
				lc.error(new StringBuffer().append("Unrecognised packet ID: ")
									.append(packetID)
									.toString());
				throw new RDPNoHandlerForEventException(new StringBuffer().append("Unrecognised packet ID: ")
																.append(packetID)
																.toString());
		}
	}

}
