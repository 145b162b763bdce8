package calsavan.sms.wappush;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

/**
 * This class builds Wap Signal Push Messages (Service Indications).
 * 
 */
public class ServiceIndication extends WapPush {
    //Used for action field
    public static int ACTION_SIGNAL_NONE = 0;
    public static int ACTION_SIGNAL_LOW = 1;
    public static int ACTION_SIGNAL_MEDIUM = 2;
    public static int ACTION_SIGNAL_HIGH = 3;
    public static int ACTION_DELETE = 4;

//Used for WBXML content values
    private static int SI_PUBLIC_IDENTIFER = 0x05;
    private static int SI_CONTENT = 0x45;
    private static int INDICATION = 0xc6;
    private static int INFO = 0x47;
    private static int ITEM = 0xc8;
    private static int[] ACTION_TOKEN_VALUES = {
        0x05, 0x06, 0x07, 0x08, 0x09
    };
    private static int CREATED = 0x0a;
    private static int HREF = 0x0b;
    private static int HREF_HTTP = 0x0c;
    private static int HREF_HTTP_WWW = 0x0d;
    private static int HREF_HTTPS = 0x0e;
    private static int HREF_HTTPS_WWW = 0x0f;
    private static int SI_EXPIRES = 0x10;
    private static int SI_ID = 0x11;
    private static int CLASS = 0x12;
    private String id;
    private URL href;
    private Date creationDate;
    private Date expiryDate;
    /**
     * This default is encoded only after setAction has been called; until then no action attribute
     * is written.
     */
    private int action = ACTION_SIGNAL_MEDIUM;
    private boolean actionSet;
    private String indicationText;
    private Vector infoItems;

/**
 * This constructor creates a ServiceIndication.
 * 
 * @param destinationAddress The destination telephone number.
 */
public ServiceIndication (String destinationAddress) {
    super (destinationAddress);
    // The WSP header built by WapPush carries this value as its content-type octet.
    contentType = WSP_CONTENT_TYPE_SI;
    infoItems = new Vector();
}

/**
 * This constructor creates a ServiceIndication using the fields and
 * settings specified.
 * 
 * @param destinationAddress The destination telephone number.
 * @param id Specifies a unique identifier for the Service Indication.
 * @param href The URL referenced in the Service Indication.
 * @param creationDate The date and time that the Service Indication
 * was originated.
 * @param expiryDate An optional field which specifies a date and time
 * beyond which the Service Indication should not be displayed by the
 * umts phone (provided it has not already been removed).
 * @param action An optional field specifying what action the wap umts
 * should take upon receiving the Service Indication.
 * @param indicationText An optional field which contains the actual
 * text of the message that the user will see.
 */
public ServiceIndication (String destinationAddress, String id, URL href,
                          Date creationDate, Date expiryDate, int action, String indicationText) {
    this (destinationAddress);
    // setAction is always called here, so an SI built this way always carries an action attribute;
    // null optional arguments are simply left out when encoding.
    this.setId (id);
    this.setHref (href);
    this.setCreationDate (creationDate);
    this.setExpiryDate (expiryDate);
    this.setAction (action);
    this.setIndicationText (indicationText);
}

/**
 * Builds the WBXML body: header, the indication element with its attributes, an END for the
 * attribute list, optional text, an END for indication, an optional info element, and a final END
 * for the si element.
 */
protected byte[] getContent()
    throws WapPushException {
    ByteArrayOutputStream content = new ByteArrayOutputStream();

    // Any failure, including an out-of-range action or a null info string, leaves here as a
    // WapPushException.
    try {
        //encode in wbxml
        //add version number
        content.write (VERSION_NUMBER);

        //add public identifier
        content.write (SI_PUBLIC_IDENTIFER);

        //add charset as UTF-8
        content.write (CHARSET_UTF_8);

        //add string table length of 0
        content.write (0);

        //add content token
        content.write (SI_CONTENT);

        //add indication token
        content.write (INDICATION);

        //add href
        if (this.href != null) {
            String hrefString = href.toString();
            int currentIndex = 0;

            //add https protocol
            if (hrefString.toLowerCase().startsWith ("https://www.")) {
                content.write (HREF_HTTPS_WWW);
                currentIndex = "https://www.".length();
            }
            else if (hrefString.toLowerCase().startsWith ("https://")) {
                content.write (HREF_HTTPS);
                currentIndex = "https://".length();
            }
            //add http protocol
            else if (hrefString.toLowerCase().startsWith (
                         "http://www.")) {
                content.write (HREF_HTTP_WWW);
                currentIndex = "http://www.".length();
            }
            else if (hrefString.toLowerCase().startsWith ("http://")) {
                content.write (HREF_HTTP);
                currentIndex = "http://".length();
            }
            else {
                content.write (HREF);
                currentIndex = 0;
            }

            //check for dot type
            int dotType = 0;
            int endIndex = -1;
            boolean familiarDotType = false;

            // The assignments inside the conditions set familiarDotType and endIndex; when the URL
            // ends with the suffix, || skips the indexOf and endIndex stays -1. The first suffix
            // found wins, in the order .com, .edu, .net, .org. The token ends in a slash, so only
            // a suffix that ends the host is taken at the end: one that ends a path, query or
            // fragment stays text.
            boolean hostEndsURL = href.getFile().length() == 0 && href.getRef() == null;
            if (familiarDotType = hostEndsURL && hrefString.toLowerCase().endsWith (".com") ||
                                  (familiarDotType = (endIndex = hrefString.toLowerCase().indexOf (".com/")) >= 0)) {
                dotType = DOT_COM;
            }
            else if (familiarDotType = hostEndsURL && hrefString.toLowerCase().endsWith (".edu") ||
                                       (familiarDotType = (endIndex = hrefString.toLowerCase().indexOf (".edu/")) >= 0)) {
                dotType = DOT_EDU;
            }
            else if (familiarDotType = hostEndsURL && hrefString.toLowerCase().endsWith (".net") ||
                                       (familiarDotType = (endIndex = hrefString.toLowerCase().indexOf (".net/")) >= 0)) {
                dotType = DOT_NET;
            }
            else if (familiarDotType = hostEndsURL && hrefString.toLowerCase().endsWith (".org") ||
                                       (familiarDotType = (endIndex = hrefString.toLowerCase().indexOf (".org/")) >= 0)) {
                dotType = DOT_ORG;
            }

            if (familiarDotType) {
                //add remaining string if any
                if (hrefString.substring (currentIndex,
                                          hrefString.length() - 4).length() > 0) {
                    content.write (INLINE_STRING_FOLLOWS);
                    content.write (hrefString.substring (currentIndex,
                                                         (endIndex < 0) ? hrefString.length() -
                                                         4 : endIndex).getBytes ("UTF-8"));
                    content.write (0);
                }
                //add dot type token
                content.write (dotType);

                //add inline string after if applicable
                if (endIndex >= 0) {
                    // endIndex + 5 skips the suffix and its slash, so the part after the slash is
                    // written as its own inline string.
                    content.write (INLINE_STRING_FOLLOWS);
                    content.write (hrefString.substring (endIndex + 5,
                                                         hrefString.length()).getBytes ("UTF-8"));
                    content.write (0);
                }
            }
            else {
                //just add the remaining string
                content.write (INLINE_STRING_FOLLOWS);
                content.write (hrefString.substring (currentIndex).
                               getBytes ("UTF-8"));
                content.write (0);
            }
        }

        //add id
        if ((this.id != null) && (this.id.trim().length() > 0)) {
            content.write (SI_ID);
            content.write (INLINE_STRING_FOLLOWS);
            content.write (this.id.getBytes ("UTF-8"));
            content.write (0);
        }

        // created and si-expires are UTC dates (WAP-167).
        SimpleDateFormat utc = new SimpleDateFormat ("yyyyMMddHHmmss");
        utc.setTimeZone (TimeZone.getTimeZone ("UTC"));

        //add created
        if (this.creationDate != null) {
            // The 14 digits of yyyyMMddHHmmss are read two at a time as hex, giving the 7 octets
            // announced by the length byte; minute 30 becomes 0x30.
            content.write (CREATED);
            content.write (OPAQUE_DATA_FOLLOWS);
            content.write (7);
            content.write (decodeHexString (utc.format (this.creationDate)));
        }

        //add expires
        if (this.expiryDate != null) {
            content.write (SI_EXPIRES);
            content.write (OPAQUE_DATA_FOLLOWS);
            content.write (7);
            content.write (decodeHexString (utc.format (this.expiryDate)));
        }

        //add action
        if (this.actionSet) {
            // The action is an index into ACTION_TOKEN_VALUES, so only 0 to 4 encode; any other
            // value throws and is wrapped below.
            content.write (ACTION_TOKEN_VALUES[this.action]);
        }

        //end tag
        content.write (END);

        //add text
        if ((this.indicationText != null) &&
            (this.indicationText.trim().length() > 0)) {
            content.write (INLINE_STRING_FOLLOWS);
            content.write (this.indicationText.getBytes ("UTF-8"));
            content.write (0);
        }

        //end tag
        content.write (END);

        //add info
        if (!this.infoItems.isEmpty()) {
            // Each item writes its class as an attribute, then its text; both array entries must
            // be non-null.
            content.write (INFO);

            for (int i = 0; i < this.infoItems.size(); i++) {
                String[] strArr = (String[]) this.infoItems.get (i);
                content.write (ITEM);

                //add class
                content.write (CLASS);
                content.write (INLINE_STRING_FOLLOWS);
                content.write (strArr[0].getBytes ("UTF-8"));
                content.write (0);

                //end tag
                content.write (END);

                //add text
                content.write (INLINE_STRING_FOLLOWS);
                content.write (strArr[1].getBytes ("UTF-8"));
                content.write (0);

                //end tag
                content.write (END);
            }

            //end tag
            content.write (END);
        }

        // Closes the si element opened by SI_CONTENT.
        content.write (END);
    }
    catch (Exception e) {
        throw new WapPushException (e);
    }

    return content.toByteArray();
}

/**
 * Retrieves the unique identifier for the Service Indication.
 */
public String getId() {
    return (this.id);
}

/**
 * Sets the unique identifier for the Service Indication.
 * 
 * @param id The unique identifier for the Service Indication.
 */
public void setId (String id) {
    this.id = id;
}

/**
 * Retrieves the URL referenced in the Service Indication.
 */
public URL getHref() {
    return (this.href);
}

/**
 * Sets the URL referenced in the Service Indication.
 * 
 * @param href The URL referenced in the Service Indication.
 */
public void setHref (URL href) {
    this.href = href;
}

/**
 * Sets the URL referenced in the Service Indication.
 * 
 * @param href The URL referenced in the Service Indication.
 * 
 * @throws MalformedURLException The specified URL is not parseable.
 */
public void setHref (String href)
    throws MalformedURLException {
    this.href = new URL (href);
}

/**
 * Retrieves the date and time that the Service Indication was originated.
 */
public Date getCreationDate() {
    return (this.creationDate);
}

/**
 * Sets the date and time that the Service Indication was originated.
 * 
 * @param creationDate The date and time that the Service Indication was
 * originated.
 */
public void setCreationDate (Date creationDate) {
    this.creationDate = creationDate;
}

/**
 * Retrieves the date and time beyond which the Service Indication should
 * not be displayed by the umts phone (provided it has not already been
 * removed).
 */
public Date getExpiryDate() {
    return (this.expiryDate);
}

/**
 * Sets the date and time beyond which the Service Indication should
 * not be displayed by the umts phone (provided it has not already been
 * removed).
 * 
 * @param expiryDate The date and time beyond which the Service Indication
 * should not be displayed by the umts phone (provided it has not already
 * been removed).
 */
public void setExpiryDate (Date expiryDate) {
    this.expiryDate = expiryDate;
}

/**
 * Retrieves the action to take upon receiving the Service Indication.
 */
public int getAction() {
    return (this.action);
}

/**
 * Sets the action to take upon receiving the Service Indication.
 * 
 * @param action The action to take upon receiving the Service Indication.
 * This value can either be one of the following values:
 * <blockquote><pre>
 * ServiceIndication.ACTION_SIGNAL_NONE
 * ServiceIndication.ACTION_SIGNAL_LOW
 * ServiceIndication.ACTION_SIGNAL_MEDIUM
 * ServiceIndication.ACTION_SIGNAL_HIGH
 * ServiceIndication.ACTION_DELETE
 * </pre></blockquote>
 */
public void setAction (int action) {
    // No range check here; an out-of-range action fails only when getContent runs.
    this.action = action;
    this.actionSet = true;
}

/**
 * Retrieves the text that will be displayed by the umts phone.
 */
public String getIndicationText() {
    return (this.indicationText);
}

/**
 * Sets the text that will be displayed by the umts phone.
 * 
 * @param indicationText The text that will be displayed by the umts phone.
 */
public void setIndicationText (String indicationText) {
    this.indicationText = indicationText;
}

/**
 * Returns the Vector of info items (String[]) contained in the
 * Service Indication.
 */
public Vector getInfoItems() {
    // The live Vector is returned, so changes made through it alter what getContent encodes.
    return (this.infoItems);
}

/**
 * Adds an info item to the Service Indication.
 * 
 * @param itemClass The "class" attribute of the info item.
 * @param itemText The text value of the info item.
 */
public void addInfoItem (String itemClass, String itemText) {
    // getContent reads the class at index 0 and the text at index 1.
    String[] strArr = {
        itemClass, itemText
    };
    this.infoItems.add (strArr);
}

}
