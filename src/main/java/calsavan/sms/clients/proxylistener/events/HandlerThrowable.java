/*
 * Transfers a Throwable across a packet as just its message and class name, then rebuilds an
 * instance on the receiving side by reflection. Unpacking loads the named class and accepts it
 * only if it is a Throwable subclass. It then calls that class's single-String constructor with
 * the message read so far. An unknown class name falls back to java.lang.Throwable, so the message
 * text still arrives.
 */
package calsavan.sms.clients.proxylistener.events;

import calsavan.rdp.RDPEvent;
import calsavan.rdp.RDPMarshallException;
import calsavan.sms.clients.proxylistener.PacketHandlerManager;
import calsavan.util.log.LogChannel;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Constructor;

public class HandlerThrowable extends HandlerBase {

	public static final int tag_MESSAGE                = 10;
	public static final int tag_CLASSNAME              = 11;

	public HandlerThrowable(PacketHandlerManager phm, LogChannel lc) {
		super(phm, EventCodes.CODE_THROWABLE, EventThrowable.EVENT_REQ_VERSION, lc);
	}
  
	public void packPacket(RDPEvent event, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
		super.packPacket(event, stream);
		// The cast runs after super.packPacket, so a wrong event type fails only after the base
		// packing has run.
		EventThrowable req = (EventThrowable)event;
		marshal(req.throwable, stream);
	}

	protected void marshal(Throwable throwable, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
      // The message is written before the class name, and unpackPacket relies on that order. The
      // constructor is invoked as soon as the class name tag is read, using whatever message has
      // arrived by then, or null if none has.
      packString(tag_MESSAGE, throwable.getMessage(), stream);
      packString(tag_CLASSNAME, throwable.getClass().getName(), stream);
	}

  protected void marshal(Object obj, DataOutputStream stream) 
      throws IOException, RDPMarshallException {
    marshal((Throwable)obj, stream);
  }

	public RDPEvent unpackPacket(DataInputStream data) 
      throws IOException, RDPMarshallException {
		EventThrowable req = new EventThrowable();
    
		try {
      String msg = null;
      Throwable throwable = null;
			while (data.available() != 0) {
				int tag = data.readInt();
				switch (tag) {
          case tag_MESSAGE: msg = readString(data); break;
          case tag_CLASSNAME: 
                Class throwableClass = null;
                try {
                  // Passing false skips static initialization of the loaded class. The lookup uses
                  // this handler's class loader.
                  throwableClass = Class.forName(readString(data), false,
                      HandlerThrowable.class.getClassLoader());
                }
                catch (ClassNotFoundException ce) {
                  // The missing class is logged and replaced by java.lang.Throwable, which is
                  // loaded once and kept in a static field.
                  lc.exception(ce);
                  if (cachedThrowableClass == null)
                    cachedThrowableClass = classForName("java.lang.Throwable");
                  throwableClass = cachedThrowableClass;
                }
                // only Throwable subclasses may be instantiated from the wire
                if (!Throwable.class.isAssignableFrom(throwableClass))
                  throw new ClassCastException(throwableClass.getName());
                // The class must declare a constructor taking one String. Otherwise
                // getDeclaredConstructor throws, and the outer catch converts that to
                // RDPMarshallException.
                Constructor throwableConstructor = 
                    throwableClass.getDeclaredConstructor(
                    cachedStringClass == null ? 
                    (cachedStringClass = classForName("java.lang.String")) : 
                    cachedStringClass);
                throwable = (Throwable) throwableConstructor.newInstance(msg);
                break;
					default: super.unpackField(tag, req, data); break;
				}
			}
			// throwable stays null when no class name tag arrived.
			req.throwable = throwable;
			return req;
		}
		catch (Exception e) {
			lc.exception(e);
			throw new RDPMarshallException(e.getMessage());
		}
	}

  /**
   * Lazily filled caches shared by all instances, set on first use in unpackPacket.
   */
  static Class cachedThrowableClass;
  static Class cachedStringClass;

  // Loads a class by name; a missing class becomes a NoClassDefFoundError
  static Class classForName(String className) {
    try {
      return Class.forName(className);
    }
    catch (ClassNotFoundException e) {
      throw new NoClassDefFoundError(e.getMessage());
    }
  }

}
