/*
 * Supplies this collector's description text as a list resource bundle, with one entry stored
 * under the key "description".
 */
package unix.any;

public class ResolvConfV1Messages extends java.util.ListResourceBundle {
   	private static final String COPYRIGHT = "Northwind Confidential " +
	        "OCO Source Materials " +
	        		"5724-F82 (C) Copyright Northwind Corp. 2003, 2004 " +
	        "The source code for this program is not " +
	        "published or otherwise divested of its trade " +
	        "secrets, irrespective of what has been deposited " +
	        "with the U.S. Copyright Office.";
   	
    public final static String CLASS_NAME = 
        "unix.any.ResolvConfV1Messages";
    public final static String description =
    	"description";
    
    public Object[][] getContents() { return contents_; }

    /**
     * Each entry pairs a key with its text; getContents hands this array to the bundle lookup.
     */
    private static final Object[][] contents_ = {
    	{description,
	    "Description: Collects name server information from the /etc/resolv.conf file."}
    };
}
