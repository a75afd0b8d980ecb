/*
 * Runs a bundled groups.exe helper, decodes its UTF-16LE standard output line by line, and turns
 * it into rows for two tables: groups, and the users belonging to each group. getTables builds
 * both table schemas from the parallel TABLENAME and TABLE_DEFINITION arrays. executeV2 reuses
 * those schemas so that each message's header row of column names matches the order in which row
 * values are filled. Lines starting with "Group" add group rows, and lines starting with "Users"
 * attach members to the most recently read group row, so the order of the output matters. A
 * failure to start the process, a read error, a nonzero exit status or any other exception
 * replaces the whole result with a single error message.
 */
package win.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.StringTokenizer;
import java.util.Vector;

public class GroupsV1 extends CollectorV2 {
	private static final int RELEASE = 2;

	/**
	 * Index 0 is the group table and index 1 the membership table; TABLE_DEFINITION and the
	 * message and column arrays in executeV2 are indexed the same way, so both arrays must keep
	 * the same length and order.
	 */
	private static final String[] TABLENAME = { "WIN_GROUP_V1", "WIN_GROUPUSERS_V1" };
	private static final String DESCRIPTION = "DEPRECATED: Description: Collects the global (domain) groups, local groups and members (userids) of these groups.\n Command: groups.exe.\n";
	private static final String[] COMPATIBLE_OS = { "Windows" };
	/**
	 * The path is relative, so it resolves against the process's working directory; the error
	 * messages take the bare file name as the text after the last backslash.
	 */
	private static final String COMMAND = ".\\scripts\\win.any.GroupsV1\\" + "groups.exe";
	/**
	 * TRUE and FALSE are stored in the SMALLINT IS_LOCAL column as Short values.
	 */
	private static final short TRUE = 1;
	private static final short FALSE = 0;
	/**
	 * Both tables start with GROUP_ID and IS_LOCAL in the same positions, so each membership row
	 * can copy those two values straight from its group row.
	 */
	private static final CollectorV2.CollectorTable.Column[][] TABLE_DEFINITION = {
			{
					new CollectorV2.CollectorTable.Column("GROUP_ID",
					Types.INTEGER, 0 ),
					new CollectorV2.CollectorTable.Column("IS_LOCAL",
					Types.SMALLINT, 0 ),
					new CollectorV2.CollectorTable.Column("GROUP_NAME",
					Types.VARCHAR, 256 )
			},
			{
					new CollectorV2.CollectorTable.Column("GROUP_ID", 
					Types.INTEGER, 0 ),
					new CollectorV2.CollectorTable.Column("IS_LOCAL",
					Types.SMALLINT, 0 ),
					new CollectorV2.CollectorTable.Column("USER_NAME",
					Types.VARCHAR, 256 )
			} };



	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";

	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}
	public int getReleaseNumber(){

		return RELEASE;

	}

	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * The collector takes no input, so an empty list is returned.
	 */
	public Vector getParameters() {
		return new Vector();
	}

	/**
	 * Fresh table objects are built on each call; executeV2 calls this method to obtain the column
	 * lists.
	 */
	public CollectorV2.CollectorTable[] getTables() {
		CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];
		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorV2.CollectorTable(TABLENAME[i]);
			for (int c = 0; c < TABLE_DEFINITION[i].length; c++) {
				tables[i].addColumn(TABLE_DEFINITION[i][c]);
			}
		}
		return tables;
	}

	public Message[] executeV2() {
		CollectorV2.CollectorTable[] tables = null;
		Vector[] columns = null;
		Message[] outMsgs = null;
		Process proc = null;
        StringTokenizer groupsToken = null;
		StringTokenizer userToken = null;
		BufferedReader reader = null;
        Object[] groupRow = null;

        String line = null;

		entry(this, "executeV2");
		tables = getTables();
       	columns = new Vector[TABLENAME.length];
		outMsgs = new Message[TABLENAME.length];
		// Add column names to messages
		for (int i = 0; i < TABLENAME.length; i++) {
                     outMsgs[i] = new Message(TABLENAME[i]);
                     columns[i] = tables[i].getColumns();
                     String[] colNames = new String[columns[i].size()];
                     for (int j = 0; j < columns[i].size(); j++) {
		          colNames[j] = ((CollectorV2.CollectorTable.Column) columns[i].elementAt(j)).getName();
		     }
		     outMsgs[i].getDataVector().addElement(colNames);
                }

		try {
			try {
				proc = Runtime.getRuntime().exec(COMMAND);
			} catch (Exception e) {
				stackTrace(e, this, "executeV2");
				exit(this, "executeV2");
				return (new Message[] { errorMessage("HCVHC0012E",
							COMMON_MESSAGE_CATALOG,
							"An error occurred attempting to run the " +
							"following executable file:  {0}.",
							new Object[] {"groups.exe"})
				});
			}
			// Read the output of the command
			reader = new BufferedReader(
				new InputStreamReader(proc.getInputStream(), "UTF-16LE"));
			// The output is decoded as "UTF-16LE", which leaves a byte order mark as the first
			// character; without this read it would precede the first line and defeat the
			// startsWith checks.
			reader.read();     // skip byte order mark
			while ((line = reader.readLine()) != null) {
				// The text after the first colon holds groups as "~"-separated triples of id,
				// local flag and name; e.g. "Group: 513~false~Domain Users" yields the row {513,
				// 0, "Domain Users"}.
				if (line.startsWith("Group")) {
					line = line.substring(line.indexOf(":") + 1).trim();
					groupsToken = new StringTokenizer(line, "~");
					// Only complete triples are consumed; one or two leftover tokens are ignored.
					// A non-numeric id makes Long.decode throw NumberFormatException, which the
					// generic catch below turns into an error message.
					while (groupsToken.countTokens() > 2) {
						groupRow = new Object[columns[0].size()];
                        groupRow[0] = Long.decode(groupsToken.nextToken().trim()); // GROUP_ID
                        // Any flag other than "true", in any letter case, counts as not local.
                        groupRow[1] = groupsToken.nextToken().trim().equalsIgnoreCase("true") ? new Short(TRUE) : new Short(FALSE);    // IS_LOCAL
			            groupRow[2] = groupsToken.nextToken().trim(); //GROUP_NAME

						outMsgs[0].getDataVector().addElement(groupRow);
			        }
				} else if (line.startsWith("Users")) {
					// For example, "Users: alice~bob" read after the group above yields {513, 0,
					// "alice"} and {513, 0, "bob"}.
					line = line.substring(line.indexOf(":") + 1).trim();
					userToken = new StringTokenizer(line, "~");
					// users belong to the last group row read
					while (userToken.hasMoreTokens()) {
						Object[] userRow = new Object[columns[1].size()];
						userRow[0] = groupRow[0];      //GROUP_ID
						userRow[1] = groupRow[1];    //IS_LOCAL
						userRow[2] = userToken.nextToken().trim();	//USER_NAME
						outMsgs[1].getDataVector().addElement(userRow);
					}
				}
            }

/********************************************************************************
* Return codes -1 and -2 indicate that the executable could not set stdout or
* stderr to binary mode; this invocation fails with an appropriate error message.
********************************************************************************/
			// check for -1 or -2 return code
                        int exitStatus = proc.waitFor();
                        // Both codes use the same message id and differ only in which stream is
                        // named; the file name argument is the part of COMMAND after the last
                        // backslash, i.e. groups.exe.
                        if (exitStatus == -1) {
			   exit(this, "executeV2");
			   return (new Message[] { errorMessage("HCVHC0016E",
							   COMMON_MESSAGE_CATALOG,
							   "An error occurred while setting the " +
							   "{0} to binary mode in the following executable" +
							   " file: {1}.",
							   new Object[] { "STDOUT", COMMAND.substring(COMMAND.lastIndexOf("\\") + 1) })});
                        } else if (exitStatus == -2) {
			   exit(this, "executeV2");
                           return (new Message[] { errorMessage("HCVHC0016E",
							   COMMON_MESSAGE_CATALOG,
							   "An error occurred while setting the " +
							   "{0} to binary mode in the following executable" +
							   " file: {1}.",
							   new Object[] { "STDERR", COMMAND.substring(COMMAND.lastIndexOf("\\") + 1) })});
                        }

			// check return code
			if (exitStatus != 0) {
				String msg = null;

				// Find the error message from standard error
				StringBuffer buffer = new StringBuffer("");
				// Standard error is decoded the same way, with its first character dropped. Each
				// line is appended with a leading space and the result is trimmed, so a multi-line
				// error becomes one space-joined string.
				BufferedReader errIs = new BufferedReader(
					new InputStreamReader(proc.getErrorStream(), "UTF-16LE"));
				errIs.read();     // skip byte order mark

				while ((msg = errIs.readLine()) != null) {
					buffer.append(" ").append(msg);
				}
				exit(this, "executeV2");
				return (new Message[] { errorMessage("HCVHC0014E",
							COMMON_MESSAGE_CATALOG,
							"The {0} executable file returned the following " +
							"error message: {1}.",
							new Object[] { "groups", buffer.toString().trim() })});
			} 
		}
		catch (IOException e) 		// catch IOException from BufferedReader
			{
				// A read failure on either stream lands here, and any rows parsed so far are
				// discarded.
				stackTrace(e, this, "executeV2");
				exit(this, "executeV2");
				return (new Message[] { (errorMessage(
					"HCVHC0013E",
					COMMON_MESSAGE_CATALOG,
					"An error occurred when attempting to read the output from " +
						"the following executable file: {0}.",
					new Object[] { "groups.exe" }))});
			}
		catch (Exception e) 	// catch any other exception
                {
			// This catch covers runtime failures such as a malformed group id; the message reports
			// only the exception's class name.
			stackTrace(e, this, "executeV2"); 
			exit(this, "executeV2");
			return (new Message[] { (errorMessage(
				"HCVHC0000E",
				COMMON_MESSAGE_CATALOG,
				"The {0} collector encountered an exception in the {1} method. " +
					"The following exception was not handled: {2}",
				new Object[] { "win.any.GroupsV1", "executeV2", e.getClass().getName() }))});
			}

		finally {
			// The finally block runs on every return path, including the error returns. The
			// process is destroyed even after a normal exit, and a failure in close or destroy is
			// swallowed so it cannot replace the chosen result.
			try {
				if (reader != null) {
					reader.close();
				}
				if (proc != null) {
					proc.destroy();
				}
			} catch (Exception ee) {}
		}

		// This point is reached only when the exit status was 0; both tables' messages are
		// returned, and either may hold only its header row.
		exit(this, "executeV2");
		return outMsgs;
	}
}
