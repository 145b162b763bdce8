package calsavan.sms.wappush;

import java.io.ByteArrayOutputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * This class builds Wap Signal Push Messages (Service Loadings).
 * 
 */
public class ServiceLoading extends WapPush {
    //used for action field
    public static int ACTION_EXECUTE_LOW = 0;
    public static int ACTION_EXECUTE_HIGH = 1;
    public static int ACTION_CACHE = 2;
    //used for WBXML content -- tokens
    private static int SL_PUBLIC_IDENTIFER = 0x06;
    private static int SL_CONTENT = 0x85;
    private static int[] ACTION_TOKEN_VALUES = {
        0x05, 0x06, 0x07
    };
    private static int HREF = 0x08;
    private static int HREF_HTTP = 0x09;
    private static int HREF_HTTP_WWW = 0x0a;
    private static int HREF_HTTPS = 0x0b;
    private static int HREF_HTTPS_WWW = 0x0c;
    private URL href;
    /**
     * This default is encoded only after setAction has been called.
     */
    private int action = ACTION_EXECUTE_LOW;
    private boolean actionSet;

/**
 * This constructor creates a ServiceLoading.
 * 
 * @param destinationAddress The destination telephone number.
 * @param href The URL of the content that the umts phone should access.
 */
public ServiceLoading (String destinationAddress, URL href) {
    super (destinationAddress);
    this.contentType = WSP_CONTENT_TYPE_SL;
    // getContent uses href without a null check, so a null href makes generateMessages fail with a
    // WapPushException.
    this.setHref (href);
}

/**
 * This constructor creates a ServiceLoading.
 * 
 * @param destinationAddress The destination telephone number.
 * @param href The URL of the content that the umts phone should access.
 * 
 * @throws MalformedURLException The specified URL is not parseable.
 */
public ServiceLoading (String destinationAddress, String href)
    throws MalformedURLException {
    super (destinationAddress);
    this.contentType = WSP_CONTENT_TYPE_SL;
    this.setHref (href);
}

/**
 * This constructor creates a ServiceLoading using the fields and
 * settings specified.
 * 
 * @param destinationAddress The destination telephone number.
 * @param href The URL of the content that the umts phone should access.
 * @param action The action to take once the content is accessed.
 */
public ServiceLoading (String destinationAddress, URL href, int action) {
    this (destinationAddress, href);
    // setAction is always called here, so the action attribute is always encoded.
    this.setAction (action);
}

/**
 * This constructor creates a ServiceLoading using the fields and
 * settings specified.
 * 
 * @param destinationAddress The destination telephone number.
 * @param href The URL of the content that the umts phone should access.
 * @param action The action to take once the content is accessed.
 * 
 * @throws MalformedURLException The specified URL is not parseable.
 */
public ServiceLoading (String destinationAddress, String href, int action)
    throws MalformedURLException {
    this (destinationAddress, href);
    this.setAction (action);
}

/**
 * Builds the WBXML body: a single sl element carrying only attributes, so one END closes it.
 */
protected byte[] getContent()
    throws WapPushException {
    ByteArrayOutputStream content = new ByteArrayOutputStream();

    try {
        //encode in wbxml
        //add version number
        content.write (VERSION_NUMBER);

        //add public identifier
        content.write (SL_PUBLIC_IDENTIFER);

        //add charset as UTF-8
        content.write (CHARSET_UTF_8);

        //add string table length of 0
        content.write (0);

        //add content token
        content.write (SL_CONTENT);

        //add href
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
        else if (hrefString.toLowerCase().startsWith ("http://www.")) {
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
        // ends with the suffix, endIndex stays -1 and the last four characters are replaced by the
        // token. The token ends in a slash, so only a suffix that ends the host is taken there:
        // one that ends a path, query or fragment stays text.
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
            if (hrefString.substring (currentIndex, hrefString.length() - 4).
                length() > 0) {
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
                content.write (INLINE_STRING_FOLLOWS);
                // endIndex + 5 skips the suffix and its slash.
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

        //add action
        if (this.actionSet) {
            // The action is an index into ACTION_TOKEN_VALUES, so only 0 to 2 encode; any other
            // value throws and is wrapped below.
            content.write (ACTION_TOKEN_VALUES[action]);
        }

        //add end tag
        content.write (END);
    }
    catch (Exception e) {
        throw new WapPushException (e);
    }

    return (content.toByteArray());
}

/**
 * Retrieves the URL of the content that the umts phone should access.
 */
public URL getHref() {
    return (this.href);
}

/**
 * Sets the URL of the content that the umts phone should access.
 * 
 * @param href The URL of the content that the umts phone should access.
 */
public void setHref (URL href) {
    this.href = href;
}

/**
 * Sets the URL of the content that the umts phone should access.
 * 
 * @param href The URL of the content that the umts phone should access.
 * 
 * @throws MalformedURLException The specified URL is not parseable.
 */
public void setHref (String href)
    throws MalformedURLException {
    this.href = new URL (href);
}

/**
 * Retrieves the action to take once the content is accessed.
 */
public int getAction() {
    return (this.action);
}

/**
 * Sets the action to take once the content is accessed.
 * 
 * @param action The action to take once the content is accessed. This
 * value can either be one of the following values:
 * <blockquote><pre>
 * ServiceLoading.ACTION_EXECUTE_LOW
 * ServiceLoading.ACTION_EXECUTE_HIGH
 * ServiceLoading.ACTION_CACHE
 * </pre></blockquote>
 */
public void setAction (int action) {
    // No range check here; an out-of-range action fails only when getContent runs.
    this.action = action;
    this.actionSet = true;
}

}
