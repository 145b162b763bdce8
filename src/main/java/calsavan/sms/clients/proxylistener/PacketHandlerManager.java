package calsavan.sms.clients.proxylistener;

import calsavan.rdp.RDPHandlerRegistration;
import calsavan.rdp.RDPNoHandlerForEventException;
import calsavan.rdp.RDPPacketHandler;
import calsavan.rdp.RDPPacketHandlerManager;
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

	private ArrayList					packetHandlers;

	LogChannel lc;

	public PacketHandlerManager(LogChannel lc) {
		this.lc = lc;
		packetHandlers = new ArrayList();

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
		return (RDPHandlerRegistration[])packetHandlers.toArray(
															  new RDPHandlerRegistration[packetHandlers.size()]);
	}

	public boolean validatePeersHandlers(RDPHandlerRegistration[] peerHandlers) {
		return true;
	}

	public RDPPacketHandler getPacketHandler(int packetID, int version) throws RDPNoHandlerForEventException {
		switch (packetID) {
			case 0:
				return genericResponseHandler;

			case 100:
				return messageHandler;

			case 101:
				return queueTicketHandler;

			case 102:
				return smscTicketHandler;

			case 103:
				return statusEventHandler;

			case 104:
				return messageEventHandler;

			
			case 200:
				return opSubmitMessageHandler;
				
			case 201: 
				return opCancelMessageHandler;

			case 202:
				return opReplaceMessageHandler;

			case 203:
				return opBindUnbindHandler;


			case 500:
				return throwableHandler;

			case 501:
				return voidHandler;
				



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
