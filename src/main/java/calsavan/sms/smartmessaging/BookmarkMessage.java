/*
 * An OTA message whose only customisation is handing the browser-bookmarks MIME type to its
 * parent.
 */
package calsavan.sms.smartmessaging;

public class BookmarkMessage extends OTAMessage
{
	
	/**
	 * Create a new BookmarkMessage
	 */
	public BookmarkMessage()
	{
		super(MIME_TYPE);
    }
	
	private static final String MIME_TYPE = "application/x-wap-prov.browser-bookmarks";

}
