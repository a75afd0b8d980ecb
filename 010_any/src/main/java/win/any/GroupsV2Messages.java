/*
 * Supplies the collector's message texts as a list resource bundle: getContents hands back a fixed
 * table pairing each public key constant with its text, so a lookup by "description" or
 * "HCVWA0060E" yields the matching string.
 */
package win.any;

import java.util.ListResourceBundle;

public class GroupsV2Messages extends ListResourceBundle {

  private static final String COPYRIGHT = "Acme Confidential OCO Source Materials 5724-F82 (C) Copyright Acme Works 2004 "
      + "The source code for this program is not published or otherwise divested "
      + "of its trade secrets, irrespective of what has been deposited with the "
      + "U.S. Copyright Office.";

  public static final String CLASS_NAME = "win.any.GroupsV2Messages";

  /** Message key for description */
  public static final String description = "description";
  /**
   * The key string equals the constant's name; its text takes the executable name as the {0}
   * argument.
   */
  public static final String HCVWA0060E = "HCVWA0060E";

  /**
   * <p>
   * Returns an array of keys and messages.
   * </p>
   * 
   * @return An array.
   */
  public Object[][] getContents() {
    // Returns the shared static table itself, so every caller sees the same two key/text pairs.
    return contents_;
  }

  // STATIC DATA

  private static final Object[][] contents_ = {

  { description, "Description: Collects the global (domain) groups, local groups, and members (user IDs) of these groups.\nCommand: groups.exe\n" },

  { HCVWA0060E, "HCVWA0060E The {0} executable file was unable to access the requested user and group information."}

  };

}
