package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

public class GroupsV2 extends CollectorV2 {

  private static final int RELEASE = 2;
  /**
   * Table order must match the rows of TABLE_DEFINITION and the indexes used in executeV2.
   */
  private static final String[] TABLENAME = { "WIN_GROUP_V2",
      "WIN_GROUPUSERS_V2" };
  private static final String DESCRIPTION = "Description: Collects the global (domain) groups, local groups and members (userids) of these groups.\n"
      + " Command: groups.exe.\n";

  private static final String[] COMPATIBLE_OS = { "Windows" };
  private static final String COMMAND = ".\\scripts\\win.any.GroupsV2\\groups.exe";
  /**
   * Values stored in the SMALLINT IS_LOCAL column.
   */
  private static final short TRUE = 1;
  private static final short FALSE = 0;

  // define the table columns:
  private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION =
  {
      { new CollectorV2.CollectorTable.Column("GROUP_ID", Types.BIGINT, 0),
          new CollectorV2.CollectorTable.Column("IS_LOCAL", Types.SMALLINT, 0),
          new CollectorV2.CollectorTable.Column("GROUP_NAME", Types.VARCHAR,
              256) },

      { new CollectorV2.CollectorTable.Column("GROUP_ID", Types.BIGINT, 0),
          new CollectorV2.CollectorTable.Column("IS_LOCAL", Types.SMALLINT, 0),
          new CollectorV2.CollectorTable.Column("USER_NAME", Types.VARCHAR,
              256) } };

  // define the common message catalog
  private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

  // --------------------------------------------------------------------------

  /**
   * <p>
   * Get the operating systems for which the collector is compatible. Do not
   * call.
   * </p>
   * 
   * @return
   *         The String object, which identifies any operating systems for which
   *         this collector is compatible.
   */
  public String[] getCompatibleOS() {

    return COMPATIBLE_OS;

  }

  // --------------------------------------------------------------------------

  /**
   * <p>
   * Get the collector's release number. Do not call.
   * </p>
   * 
   * @return the current release number (an int) for the collector.
   * 
   */
  public int getReleaseNumber() {

    return RELEASE;

  }

  // --------------------------------------------------------------------------

  /**
   * <p>
   * Get the collector's description. Do not call.
   * </p>
   * 
   * @return the description (a String object) for the collector.
   * 
   */
  public String getDescription() {

    return DESCRIPTION;

  }

  // --------------------------------------------------------------------------

  /**
   * <p>
   * Get the collector's input parameters. Do not call.
   * </p>
   * 
   * @return the collector's parameters (a Vector object).
   * 
   */
  public Vector getParameters() {

    // The collector takes no input parameters, so the list is always empty.
    Vector parameters = new Vector();

    return parameters;

  }

  // --------------------------------------------------------------------------

  /**
   * <p>
   * Get the collector's output tables definition. Do not call.
   * </p>
   * 
   * @return the collector's output tables (an array of CollectorTable objects).
   * 
   */
  public CollectorV2.CollectorTable[] getTables() {

    // A new table array is built on every call, one table per TABLENAME entry, with columns in
    // TABLE_DEFINITION order.
    CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];

    for (int t = 0; t < TABLENAME.length; t++) {
      tables[t] = new CollectorV2.CollectorTable(TABLENAME[t]);

      for (int i = 0; i < TABLE_DEFINITION[t].length; i++) {
        tables[t].addColumn(TABLE_DEFINITION[t][i]);
      }
    }

    return tables;

  }

  // --------------------------------------------------------------------------

  /**
   * <p>
   * Execute the collector. This method executes the command specified in
   * COMMAND.
   * </p>
   * 
   * @return an array of Message objects containing the data collected by the
   *         function. One Message object is returned for each table this
   *         collector populates.
   */
  public Message[] executeV2() {
    entry(this, "executeV2");

    BufferedReader readbuf = null;
    Process proc = null;
    int exitcode = 0;
    String groups = null;
    String users = null;
    String errorMsg = "";
    Object[] groupRow = null;
    Object[] userRow = null;
    StringBuffer errorBuf = null;

    /* Get table definitions */
    CollectorTable[] allTables = getTables();
    // Index i of colVectors and collectedData matches TABLENAME[i]: 0 is the group table and 1 is
    // the membership table.
    Vector[] colVectors = new Vector[TABLENAME.length];
    Message[] collectedData = new Message[TABLENAME.length];

    for (int i = 0; i < TABLENAME.length; i++) {
      collectedData[i] = new Message(TABLENAME[i]);
      colVectors[i] = allTables[i].getColumns();
      String[] colNames = new String[colVectors[i].size()];
      for (int j = 0; j < colVectors[i].size(); j++) {
        colNames[j] = ((CollectorV2.CollectorTable.Column) (colVectors[i]
            .elementAt(j))).getName();
      }

      /* Put table headers first */
      collectedData[i].getDataVector().addElement(colNames);
    }

    try {
      /* Launch the command */

      try {
        // The relative path resolves against the process working directory, so the collector has
        // to be started from the directory that contains scripts.
        proc = Runtime.getRuntime().exec(COMMAND);

      } catch (Exception e) {
        stackTrace(e, this, "executeV2");
        exit(this, "executeV2");

        // A launch failure returns a single error message in place of the per-table messages.
        return new Message[] { errorMessage("HCVHC0012E",
            COMMON_MESSAGE_CATALOG,
            "An error occurred attempting to run the following executable file:  {0}.",
            new Object[] { "groups.exe" }) };

      }

      /* Get handle to the output stream. The data is in Unicode */
      readbuf = new BufferedReader(new InputStreamReader(proc.getInputStream(),
          "UTF-16LE"));
      // Discards the first character, the byte-order mark that the "UTF-16LE" decoder leaves at the
      // head of the stream, so the first line still starts with "Group".
      readbuf.read();

      String line = "";
      while ((line = readbuf.readLine()) != null) {

        // Lines are matched only by prefix, so any line not starting with "Group", "Users" or
        // "Error:" is ignored.
        if (line.startsWith("Group")) {
          // Everything after the first colon is the payload; with no colon, indexOf gives -1 and
          // the whole line is kept.
          groups = line.substring(line.indexOf(":") + 1).trim();

          StringTokenizer tokens = new StringTokenizer(groups, "~");

          // Each group record is three tokens (id, local flag, name), so a line holds one or more
          // groups back to back; a trailing group of fewer than three tokens is dropped rather
          // than read past the end.
          while (tokens.countTokens() > 2) {

            // Create the data row in the GROUPs table.
            groupRow = new Object[colVectors[0].size()];

            // GROUP_ID - BIGINT
            groupRow[0] = Long.decode(tokens.nextToken().trim());

            // IS_LOCAL - SMALLINT
            groupRow[1] = ((tokens.nextToken().trim()
                .equalsIgnoreCase("true")) ? new Short(TRUE) : new Short(FALSE));

            // GROUP NAME - VARCHAR
            groupRow[2] = tokens.nextToken().trim();

            collectedData[0].getDataVector().addElement(groupRow);
          }
        } else if (line.startsWith("Users")) {
          // Users lines attach to the group read last; if a Users line came before any Group line,
          // groupRow would be null and the loop would throw, which ends the run through the
          // generic exception handler below.
          users = line.substring(line.indexOf(":") + 1).trim();

          StringTokenizer tokens = new StringTokenizer(users, "~");

          // Add member USER_NAMEs to the most recently read group
          while (tokens.hasMoreTokens()) {

            //  GROUPUSERS table
            //  GROUP_ID - BIGINT
            //  IS_LOCAL - SMALLINT
            //  USER_NAME - VARCHAR
            userRow = new Object[colVectors[1].size()];

            // GROUP_ID - BIGINT
            userRow[0] = groupRow[0];

            // IS_LOCAL - SMALLINT
            userRow[1] = groupRow[1];

            // USER_NAME - VARCHAR
            userRow[2] = tokens.nextToken().trim();

            collectedData[1].getDataVector().addElement(userRow);
          }
        } else if (line.startsWith("Error:")) {
          // Only the last Error: line survives, since each one overwrites the previous message.
          errorMsg = line.substring(line.indexOf(":") + 1).trim();
        }

      }
      /* Check wait status */
      exitcode = proc.waitFor();
      // An exit code of -1 is reported as a failure to set STDOUT to binary mode; all output rows
      // read so far are discarded.
      if (exitcode == -1) {
        exit(this, "executeV2");

        return new Message[] { errorMessage(
            "HCVHC0016E", // Error: An error occurred while setting the {0} to
                         // binary mode in the following executable file: {1}.
            COMMON_MESSAGE_CATALOG,
            "An error occurred while setting the {0} to binary mode in the following executable file: {1}.",
            new Object[] { "STDOUT", "groups.exe" }) };

      } else if (exitcode != 0) {

        // A message the tool printed on STDOUT takes precedence over anything on its error stream.
        if (!errorMsg.equals("")) {
          exit(this, "executeV2");
          return new Message[] { errorMessage("HCVHC0014E", // Message: The {0} executable file returned the following error message: {1}.
              COMMON_MESSAGE_CATALOG,
              "The {0} executable file returned the following error message: {1}.",
              new Object[] { "Groups", errorMsg }) };

        }

        // An error occurred but no error message was returned
        errorBuf = new StringBuffer("");
        BufferedReader errbuf = new BufferedReader(new InputStreamReader(
            proc.getErrorStream(), "UTF-16LE"));
        // As with STDOUT, the first character of the error stream is skipped as its byte-order
        // mark.
        errbuf.read();
        while ((line = errbuf.readLine()) != null) {
          // Error lines are joined with spaces into one message; the leading space is trimmed when
          // the message is built.
          errorBuf.append(" ").append(line);
        }
        errbuf.close();

        exit(this, "executeV2");
        return new Message[] { errorMessage("HCVHC0014E", // Message: The {0} executable file returned the following error message: {1}.
            COMMON_MESSAGE_CATALOG,
            "The {0} executable file returned the following error message: {1}.",
            new Object[] { "Groups",
                errorBuf.toString().trim() }) };

      } else {
        // Only a zero exit code returns the collected rows, with each table's header row first.
        exit(this, "executeV2");
        return collectedData;
      }

    } catch (IOException ioe) {
      // Read errors on either stream end up here; rows already collected are discarded.
      stackTrace(ioe, this, "executeV2");
      exit(this, "executeV2");

      return new Message[] { errorMessage(
          "HCVHC0013E", // Error: An error occurred when attempting to read the output from the following executable file: {0}.
          COMMON_MESSAGE_CATALOG,
          "An error occurred when attempting to read the output from the following executable file: {0}.",
          new Object[] { "groups.exe" }) };

    } catch (Exception e) {
      stackTrace(e, this, "executeV2");
      exit(this, "executeV2");

      return new Message[] { errorMessage("HCVHC0000E", // Message: The {0} collector encountered an exception in the
                                       // {1} method. The following exception was not handled: {2}
          COMMON_MESSAGE_CATALOG,
          "The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}",
          new Object[] { "win.any.GroupsV2", "executeV2",
              e.getClass().getName() }) };

    } finally {
      // release the resources;
      try {
        // Cleanup runs on every return path; close and destroy failures are swallowed so they
        // cannot replace the result already chosen.
        if (readbuf != null) {
          readbuf.close();
        }
        if (proc != null) {
          proc.destroy();
        }
      } catch (Exception e) {
      }
    }

  }

  // --------------------------------------------------------------------------
}
