package calsavan.sms.gateway;

import java.io.Serializable;

/**
 * Describes one MIME part of a stored MMS message; getType and setType refer to its content MIME
 * type.
 */
public class MMSPartMimeDescriptor implements Serializable
    {
    static final long serialVersionUID = -7945642463528493322L;
    /**
     * The -1 default is always overwritten by the only constructor.
     */
    int mimePartNumber = -1;
    private String contentID = null;
    private String contentMimeType = null;
    private String contentEncoding = null;
    /**
     * Remains -1 until setSize is called, so -1 means no size has been recorded.
     */
    private int sizeInStore = -1;

    public MMSPartMimeDescriptor(int mimePartNumber)
	        {
	        this.mimePartNumber = mimePartNumber;
	    }



    public void setType(String mimeType)
	        {
	        contentMimeType = mimeType;
	        }/*public void setType(String mimeType)*/
    public String getType()
	        {
	        return(contentMimeType);
	        }/*public String getType()*/


    public void setEncoding(String encoding)
	        {
	        contentEncoding = encoding;
	        }/*public void setEncoding(String encoding)*/
    public String getEncoding()
	        {
	        return(contentEncoding);
	        }/*public String getEncoding()*/


    public void setSize(int size)
	        {
	        sizeInStore = size;
	        }/*public void setSize(int size)*/
    public int getSize()
	        {
	        return(sizeInStore);
	        }/*public int getSize()*/

    public void setContentID(String contentID)
	        {
	        this.contentID = contentID;
	        }/*public void setContentID(String contentID)*/
    public String getContentID()
	        {
	        return(contentID);
	        }/*public String getContentID()*/

    public int getMimePartNumber()
	    {
	    return mimePartNumber;
	    }/*public int getMimePartNumber()*/

    }/*public class MMSPartMimeDescriptor implements Serializable*/
