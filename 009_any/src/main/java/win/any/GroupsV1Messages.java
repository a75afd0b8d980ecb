/*
 * Resource bundle that supplies a description text and one error template keyed HCVWA0060E, where
 * {0} is an executable's name. getContents returns the static key/value array, and the public
 * constants name the bundle class and its keys for callers.
 */
package win.any;

import java.util.ListResourceBundle;

public class GroupsV1Messages extends ListResourceBundle {
    private static final String COPYRIGHT = 
        "Acme Confidential OCO Source Materials " +
        "5724-F82 " +
        "(C) Copyright Acme Corp. 2004 " +
        "The source code for this program is not published or otherwise " +
        "divested of its trade secrets, irrespective of what has been " +
        "deposited with the U.S. Copyright Office.";

    public Object[][] getContents() {
        return contents_;
    }

    /**
     * Each entry is a {key, text} pair whose key must match a constant below.
     */
    private static final Object[][] contents_ =
        { {"description", "DEPRECATED: Description: Collects the global (domain) groups, local groups, and members (user IDs) of these groups.\n" +
		"Command: groups.exe\n"}
        , {"HCVWA0060E", "HCVWA0060E The {0} executable file was unable to access the requested user and group information."}

    };

    public static final String CLASS_NAME = "win.any.GroupsV1Messages";
    public static final  String description = "description";
    public static final String HCVWA0060E = "HCVWA0060E";

}
