/*
 * Provides one localized message through ListResourceBundle lookup, mapping the key held in the
 * description constant to its text.
 */
package win.any;

import java.util.ListResourceBundle;

public class FailedLoginV1Messages extends ListResourceBundle
{ 

    public static final String CLASS_NAME
	= "win.any.FailedLoginV1Messages";

    // Keys

    public static final String description = "description";


    // Messages

    public Object[][] getContents()

    {
	return contents_;
    }

    /**
     * Each row pairs a key with its message, and getContents hands back this same array.
     */
    private static final Object[][] contents_ = {

	{description, "Description: Collects the violation data for failed user login."
	}

    };
}
