/*
 * Runs a VBScript through cscript to get a list of directory roots, expands each existing root
 * into itself plus all of its subdirectories, and reports per-user permission flags for every one
 * of them in a single table. The script's "Path=" lines supply the roots, and an "Error=" line or
 * any stderr text stops the run. The paths are passed in batches to FilePerms.exe, whose UTF-16LE
 * line records (FILE:, USER_COUNT:, USER:, PERMISSION:, ERROR:) are assembled into rows. Any
 * failure replaces the table with a single error message. executeV2 sets the errMsg field just
 * before calling logErrorForCode, so that the log text can include the offending output.
 */
package win.any;

import com.ibm.jac.Collector;
import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Vector;

public class AnonFtpIISV1 extends CollectorV2 {
	/**
	 * This is the runtime class name, for example "win.any.AnonFtpIISV1". It forms both script
	 * paths and the collector message catalog name, so a subclass would look under its own scripts
	 * folder.
	 */
	private final String COLLECTOR_NAME = this.getClass().getName();
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	private final String COLLECTOR_MESSAGE_CATALOG = COLLECTOR_NAME + "Messages";
	private final String EXECUTE_METHOD_NAME = "executeV2()";
	private static final String[] COMPATIBLE_OS = { "Windows" };
	private static final int RELEASE = 6;
 	private static final String EXECUTABLE = "FilePerms.exe";
	/**
	 * The path is relative to the process working directory. Its length (42 characters for this
	 * class name) is the starting length of every batched command built in executeV2.
	 */
	private final String FILEPERM_COMMAND = "scripts" + "\\" + COLLECTOR_NAME + "\\" + EXECUTABLE;
	private static final String[] TABLENAME = { "WIN_ANON_FTP_IIS_V1" };
    private static final String IIS_INSTALL_KEY="HKEY_LOCAL_MACHINE\\SYSTEM\\CurrentControlSet\\Services\\MSftpsvc\\Parameters";
    private static final String IIS_VIRTUAL_ROOT_KEY="Virtual Roots";
	private static final String DESCRIPTION = "Description: Returns the anonymous FTP accessible directories with permissions.\n" + "Registry key: " + IIS_INSTALL_KEY + "\n" + IIS_INSTALL_KEY + "\\" + IIS_VIRTUAL_ROOT_KEY + "\n" + "Command: " + EXECUTABLE;
	/**
	 * These are stored as Short objects in the SMALLINT flag columns: 1 where the permission
	 * character is '1', 0 otherwise.
	 */
	private static final short TRUE = 1;
	private static final short FALSE = 0;
	/**
	 * There is one column list per entry in TABLENAME. Row indices in executeV2 depend on this
	 * order: 0 is DIRECTORY, 1 is USER_NAME, and 2 to 15 are the fourteen flags, filled from the
	 * characters of a PERMISSION: value in this same order.
	 */
	private static final CollectorV2.CollectorTable.Column TABLE_DEFINITION[][] = { {

	new CollectorV2.CollectorTable.Column("DIRECTORY", java.sql.Types.VARCHAR, 256),
	new CollectorV2.CollectorTable.Column("USER_NAME", java.sql.Types.VARCHAR, 64),
	new CollectorV2.CollectorTable.Column("FILE_READ_DATA", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("FILE_WRITE_DATA", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("FILE_APPEND_DATA", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("FILE_READ_EA", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("FILE_WRITE_EA", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("FILE_EXECUTE", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("FILE_DELETE_CHILD", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("FILE_READ_ATTRIBUTE", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("FILE_WRITE_ATTRIBUTE", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("DELETE", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("READ_CONTROL", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("WRITE_DAC", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("WRITE_OWNER", java.sql.Types.SMALLINT, 0),
	new CollectorV2.CollectorTable.Column("SYNCHRONIZE", java.sql.Types.SMALLINT, 0) }

	};
	/**
	 * This is the length budget for one FilePerms command line. Paths are added to a batch until
	 * the next one would push the command past this length.
	 */
	private static final int MAX_STRING_LEN = 255;

	/**
	 * These are the line prefixes FilePerms writes. Any non-blank line starting with none of them
	 * aborts the run with an unexpected-output error.
	 */
	private static final String FILE_IND = "FILE:";
	private static final String USER_COUNT_IND = "USER_COUNT:";
	private static final String USER_IND = "USER:";
	private static final String PERMISSION_IND = "PERMISSION:";
	private static final String ERROR_IND = "ERROR:";
	
	/**
	 * Exit code 1 is told apart from other non-zero codes for both child processes, and each
	 * process gets its own message.
	 */
	private static final int RET_MODE = 1;
	/**
	 * These warning codes, and the API codes below, are matched by logErrorForCode against the
	 * last two decimal digits of an ERROR: value.
	 */
	private static final int WARN_MEMERR = 2;
	private static final int WARN_NODACL = 3;
	private static final int WARN_INVALIDSID = 4;
	private static final int WARN_INVALIDACE = 5;
	/**
	 * A value of exactly 7 is handled in executeV2 as a directory with no users, not logged. 107
	 * is not matched there; logErrorForCode reduces it to 7, which has no case in its switch, so
	 * it logs the generic warning.
	 */
	private static final int WARN_NOUSERS = 7;
	/**
	 * For these API codes, the part of the ERROR: value above the last two digits is reported as
	 * the error code. For example, 512 gives GetAclInformation with code 5.
	 */
	private static final int API_EFFRIGHTS = 11;
	private static final String EFFRIGHTS = "GetEffectiveRightsFromAcl";
	private static final int API_ACL = 12;
	private static final String ACL = "GetAclInformation";
	private static final int API_ACE = 13;
	private static final String ACE = "GetAce";
	private static final int API_ACLOOKUP = 14;
	private static final String ACLOOKUP = "LookupAccount";
	private static final int API_SIDLOOKUP = 15;
	private static final String SIDLOOKUP = "LookupAccountSid";
	private static final int API_FILESEC = 16;
	private static final String FILESEC = "GetFileSecurity";
	private static final int API_SECDESDACL = 17;
	private static final String SECDESDACL = "GetSecurityDescriptorDacl";
	/**
	 * These codes are used only with the script and cscript names. They overlap API_EFFRIGHTS,
	 * API_ACL and API_ACE (11, 12, 13), which is why logErrorForCode chooses its message table by
	 * file name before switching on the code.
	 */
	private static final int ERR_RUN = 12;
	private static final int ERR_READ = 13;
	private static final int UNEXP_OUTP = 18;
	private static final int CSCRIPT_ERR = 11;

	private final String VB_SCRIPT = "cscript //nologo scripts\\" + COLLECTOR_NAME + "\\anonftpiis.vbs";
	/**
	 * Holds the unexpected script output or stderr text so the UNEXP_OUTP log message in
	 * logErrorForCode can show it.
	 */
	private String errMsg = "";

	/**
	 * Builds one table per name, with columns added in TABLE_DEFINITION order. executeV2 derives
	 * both its header row and its row widths from this.
	 */
	public CollectorV2.CollectorTable[] getTables() {

		CollectorV2.CollectorTable[] tables = new CollectorV2.CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorV2.CollectorTable(TABLENAME[i]);

			for (int k = 0; k < TABLE_DEFINITION[i].length; k++) {
				tables[i].addColumn(TABLE_DEFINITION[i][k]);
			}
		}
		return tables;
	}

    public int getReleaseNumber() {
    	return RELEASE;
    }
    
    public String getDescription() {
    	return DESCRIPTION;
    } 
    
    public Vector getParameters() {
    	return new Vector();
    }
    
    public String[] getCompatibleOS() {
    	return COMPATIBLE_OS;
    }
    
	/**
	 * On success, returns one message whose data vector holds a header row of column names
	 * followed by data rows. Every error path returns a one-element array with an error message
	 * instead. The "not installed" case returns the header-only message.
	 */
	public Message[] executeV2() {
		Message[] msgs = null;
		Vector directories = new Vector();
		BufferedReader br = null;
		Process p = null;
		String line = null;
		String dir = null;
		String key = null;
		String value = null;
		StringBuffer stdErr = new StringBuffer(200);

		try {
			entry(this, "executeV2()");
			// Create the Message arrays to be returned to JAC framework.
			msgs = new Message[TABLENAME.length];
			Vector[] columns = new Vector[TABLENAME.length];
			CollectorTable[] tables = getTables();

			for (int i = 0; i < TABLENAME.length; i++) {
				

				msgs[i] = new Message(TABLENAME[i]);
				columns[i] = tables[i].getColumns();
				String[] colNames = new String[columns[i].size()];

				for (int j = 0; j < columns[i].size(); j++)
					colNames[j] = ((CollectorV2.CollectorTable.Column) columns[i].elementAt(j)).getName();

				// The first element of the data vector is the column-name header. Every data row
				// added later is an Object array of the same width.
				msgs[i].getDataVector().addElement(colNames);

		    }

			Process vbsProcess;
			BufferedReader vbsReader;
			try {
				// The script's stdout is decoded with the platform default charset, unlike
				// FilePerms output below.
				vbsProcess = Runtime.getRuntime().exec(VB_SCRIPT);
				vbsReader = new BufferedReader(new InputStreamReader(vbsProcess.getInputStream()));
			} catch (Exception e) {
				stackTrace(e, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
 		 		logErrorForCode(CSCRIPT_ERR, "cscript.exe");
	   	    	return new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] { "cscript.exe" } ) };
			}

			try {
				while ((line = vbsReader.readLine()) != null) {
								
					// A line starting with "Input Error" is treated as cscript failing to run the
					// script, and it ends collection at once.
					if (line.startsWith("Input Error")) {
						exit(this, EXECUTE_METHOD_NAME);
						logErrorForCode(ERR_RUN, "anonftpiis.vbs");
						return new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] { VB_SCRIPT } ) };
					}		
					
					// Parse vbs output
					if (line.indexOf('=') > 0) {
						key = line.substring(0, line.indexOf('=')).trim();
						value = line.substring(line.indexOf('=')+ 1).trim();
					
						if (key.equalsIgnoreCase("Error")) {
							// ERROR(424) is downgraded to a warning, and the header-only msgs is
							// returned, so the run reports no rows rather than an error.
							if (value.startsWith("ERROR(424)")) {
								logMessage("HCVWA0028W", COLLECTOR_MESSAGE_CATALOG,
								"Microsoft IIS is not installed or FTP service is not installed.");
								return msgs;
							}
							// Stored before logging so logErrorForCode(UNEXP_OUTP) can include the
							// value.
							errMsg = value;	
							exit(this, EXECUTE_METHOD_NAME);
							logErrorForCode(UNEXP_OUTP, "anonftpiis.vbs");
							return new Message[] { errorMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object[] { VB_SCRIPT, value } ) };
						}

				    	else if (key.equalsIgnoreCase("Path") && value != null) {
					    		directories.addElement(value);
				    	}
					}	
				}

			    // Stderr is read only after stdout has reached its end. Even one character on
			    // stderr makes the whole run fail with unexpected output.
			    InputStream es = vbsProcess.getErrorStream();
			    int intValueOfChar;
			    while ((intValueOfChar = es.read()) != -1) {
		 	        stdErr.append((char) intValueOfChar);
			    }

				if (stdErr.length() > 0) {
					errMsg = stdErr.toString();
					exit(this, EXECUTE_METHOD_NAME);
					logErrorForCode(UNEXP_OUTP, "anonftpiis.vbs");
			    	return new Message[] { errorMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object[] { VB_SCRIPT, stdErr.toString() } ) };
			    }	
			} catch (IOException ioex) {
				stackTrace(ioex, this, EXECUTE_METHOD_NAME);
				exit(this, EXECUTE_METHOD_NAME);
				logErrorForCode(ERR_READ, "anonftpiis.vbs");
	        	return new Message[] { errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] { VB_SCRIPT } ) };
			}
		
	        // The exit code is checked only after both streams are drained. Code 1 maps to the
	        // read-error message, and any other non-zero code maps to the run-error message.
	        int ec = vbsProcess.waitFor();
			if (ec != 0) {
 	 	    	if (ec == RET_MODE) {
					exit(this, EXECUTE_METHOD_NAME);
	 	 			logErrorForCode(ERR_READ, "anonftpiis.vbs");
		    	    return new Message[] { errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}. ", new Object[] { VB_SCRIPT } ) };					
 		    	}
	    	    else {
					exit(this, EXECUTE_METHOD_NAME);
 					logErrorForCode(ERR_RUN, "anonftpiis.vbs");
	    	    	return new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] { VB_SCRIPT } ) };
	    	    }
			}
			// Clean up
			try {
				if (vbsReader != null)
					vbsReader.close();
			
				if (vbsProcess != null)
					vbsProcess.destroy();
			}
			catch (Exception e) {}

			// Collect the existing directories and all subdirectories under them.
			// "result" contains all directories to run FilePerms against.
			ArrayList result = new ArrayList();
			
  			// Each reported path that does not exist gets a row with only DIRECTORY set, plus a
  			// warning. A path that exists but is not a directory gets only a warning. A directory
  			// is added, followed by its whole subtree.
  			for (int i = 0; i < directories.size(); i++) {
				dir = (String) directories.elementAt(i);
				File f = new File(dir);
				if (!f.exists()) {
					// Add missing file name to return message set.
					Object[] row = new Object[columns[0].size()];											
					row[0] = dir;
					msgs[0].getDataVector().addElement(row);
		    		logMessage("HCVWA0027W", COLLECTOR_MESSAGE_CATALOG, "The {0} directory does not exist.", new Object [] {new String (dir)});	
				}
				else if (!f.isDirectory()) {
		    		logMessage("HCVWA0030W", COLLECTOR_MESSAGE_CATALOG, "File name {0} is not a directory.", new Object[] { dir });
				}
				else {
					result.add(dir);
					getSubdirectories(result, dir);
				}
  			}

			// fileIndex carries across batches, and each pass of the outer loop runs FilePerms
			// once on the next group of paths until every path is covered.
			int fileIndex = 0;
			int numOfFiles = result.size();

			while (fileIndex < numOfFiles) {
			    StringBuffer execStr = new StringBuffer(FILEPERM_COMMAND);
			    int bufLength = execStr.length();

			    // Add file names to execStr as long as they fit within MAX_STRING_LEN
			    while ((bufLength < MAX_STRING_LEN) && (fileIndex < numOfFiles)) {
				dir = (String) result.get(fileIndex);
				// Strips one trailing backslash, for example "D:\pub\" becomes "D:\pub". A
				// backslash right before the closing quote would be taken by the usual Windows
				// argument parsing as escaping that quote.
				if(dir.endsWith("\\") && dir.length() > 2)
				    dir = dir.substring(0,dir.length()-1);
				StringBuffer addStr = new StringBuffer("");
				addStr.append(" \"").append(dir).append("\"");
				// For example, with the 42-character command and an added string of 9 characters,
				// the length becomes 51. At a length of 250, another 9 gives 259, which is over
				// 255, so the batch ends there.
				int addStrLen = addStr.length();

				// A directory that does not fit ends this batch without advancing fileIndex, so it
				// starts the next command instead. One that does not fit even into a command that
				// holds no name yet goes into that command alone.
				if (bufLength + addStrLen > MAX_STRING_LEN && bufLength > FILEPERM_COMMAND.length()) {
		    	    break;
				}
				execStr.append(addStr.toString());
				bufLength += addStrLen;
				fileIndex++;
			    }

			    try {

			        p = Runtime.getRuntime().exec(execStr.toString());
			        // FilePerms output is decoded as UTF-16LE.
			        br = new BufferedReader(new InputStreamReader(p.getInputStream(),
						       "UTF-16LE"));
			    }
			    catch (IOException ioex) {
					stackTrace(ioex, this, EXECUTE_METHOD_NAME);
					exit(this, EXECUTE_METHOD_NAME);
	    	    	return new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] { execStr.toString() } ) };
			    }

				// Per-batch parse state: userNum is the announced user count, userSeq is the next
				// user slot, userInfo holds name and flag pairs, and foundData marks a file record
				// as complete and ready to emit.
				int userNum = 0;
				int userSeq = 0;
				boolean foundData = false;
				String[][] userInfo = null;

			    try {
					// Process stdout.
				    br.read();
					while ((line = br.readLine()) != null) {			
						if (line.trim().equals("")) {
							continue;
						}

						// Set when FilePerms reports an error for the current file.
						boolean fileFailed = false;

						// Clearing foundData keeps the FILE: line itself from emitting the
						// previous file's users under the new name.
						if (line.startsWith(FILE_IND)) {
							dir = line.substring(FILE_IND.length());
							foundData = false;
						} else if (line.startsWith(USER_COUNT_IND)) {
							// A count that is not numeric throws NumberFormatException, which
							// reaches the generic handler at the end. A count of zero completes
							// the record right away, yielding a DIRECTORY-only row.
							userNum =
								Integer.parseInt(line.substring(USER_COUNT_IND.length()));
							userInfo = new String[userNum][2];

							userSeq = 0;
							if (userNum == 0)
							    foundData = true;

						} else if (line.startsWith(USER_IND)) {
							// The code expects each user as a USER: line followed by a PERMISSION:
							// line. More pairs than announced, or a USER: line before USER_COUNT:,
							// index outside userInfo and end in the generic exception message.
							userInfo[userSeq][0] =
								line.substring(USER_IND.length());
						} else if (line.startsWith(PERMISSION_IND)) {
							// The record becomes complete once the number of PERMISSION: lines
							// equals the announced count.
							userInfo[userSeq][1] =
								line.substring(PERMISSION_IND.length());

							userSeq++;

							if (userSeq == userNum)
							    foundData = true;
						} else if (line.startsWith(ERROR_IND)) {
							long code =
								Long.parseLong(line.substring(ERROR_IND.length()));
							// The switch uses the full value, so only exactly 7 counts as no
							// users. Every other code is logged against the current directory, and
							// that directory gets a DIRECTORY-only row.
							switch ((int) code) {
							case WARN_NOUSERS:
							    userNum = 0;
							    foundData = true;
							    break;
							default:
							    logErrorForCode(code, dir);
							    fileFailed = true;
							    break;
							}
							
						} else {
							// Unknown input, return error.
							exit(this, EXECUTE_METHOD_NAME);
	 					    return new Message[] { errorMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object[] { execStr.toString(), line }) };
						}

						if (fileFailed) {
							// dir is null when an error arrives before any FILE: line in the first
							// batch. In that case only the log entry is produced.
							if (dir != null) {
								Object[] row = new Object[columns[0].size()];											
								row[0] = dir;									
								msgs[0].getDataVector().addElement(row);
							}
							// Skips the emission step, so a failed file never also produces user
							// rows.
							continue;
						}

						// For example, with PERMISSION value "11000000000000", row[2]
						// (FILE_READ_DATA) and row[3] (FILE_WRITE_DATA) are 1 and the rest are 0.
						// A value shorter than 14 characters throws and ends in the generic error.
						if (foundData == true) {
							for (int k = 0; k < userNum; k++) {
								Object[] row = new Object[columns[0].size()];
								row[0] = dir;								
								row[1] = userInfo[k][0];
								// Columns 2..15 hold the permission flags in output order.
								for (int bitLoop = 2; bitLoop < 16; ++bitLoop) {
									row[bitLoop] = 
										new Short(userInfo[k][1].charAt(bitLoop-2) == '1' ?
											  TRUE : FALSE);
								}
								msgs[0].getDataVector().addElement(row);
							}

							// A directory with no users still appears once, with every column
							// except DIRECTORY null.
							if (userNum == 0) {
								Object[] row = new Object[columns[0].size()];
								row[0] = dir;
								msgs[0].getDataVector().addElement(row);
							}
						}
					}
				}
			    catch (IOException ioex) {
					stackTrace(ioex, this, EXECUTE_METHOD_NAME);
					exit(this, EXECUTE_METHOD_NAME);
	    	    	return new Message[] { errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] { execStr.toString() } ) };
			    }

				// Check process exit value
				int ev = p.waitFor();
		        if (ev != 0) {
		        	if(ev == RET_MODE) {
		        		exit(this, EXECUTE_METHOD_NAME);
		        		return new Message[] { errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] { "stdout", execStr.toString() } ) };
		        	}	
		        	else {
					    exit(this, EXECUTE_METHOD_NAME);
 	 		        	return new Message[] { errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] { FILEPERM_COMMAND } ) };
		        	}
             	}

				// Closes this batch's reader and process before the next batch reassigns br and p.
				try {
					if (br != null)	br.close();
				}
				catch (Exception e) {}

				if (p != null) p.destroy();
			}
			exit(this, EXECUTE_METHOD_NAME);
			return msgs;
		}
		catch (Exception e) {
			stackTrace(e, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);

	    	return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, 
	    			"The {0} collector encountered an exception in the {1} method.  The following exception was not handled: {2}.", 
					new Object [] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, e.getClass().getName() } ) };
		}
		catch (Throwable th) {
			stackTrace(th, this, EXECUTE_METHOD_NAME);
			exit(this, EXECUTE_METHOD_NAME);

	    	return new Message[] { errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, 
	    			"The {0} collector encountered an exception in the {1} method. The following exception was not handled: {2}", 
	    			new Object[] { COLLECTOR_NAME, EXECUTE_METHOD_NAME, th.getClass().getName() } ) };
		}
		finally {
			// Runs on every return, early error returns included, for the most recent FilePerms
			// reader and process. Closing an already closed one again is harmless here because
			// exceptions are ignored.
			try {
				if (br != null)
					br.close();
			}
			catch (Exception e) {}

			if (p != null)
				p.destroy();
		}
	}

    /**
     * Appends absolute paths in depth-first pre-order: each subdirectory is added before its own
     * children. The caller adds the root itself. When listFiles returns null, for example for an
     * unreadable folder, nothing is added below it.
     */
    private void getSubdirectories(ArrayList result, String file) {
		entry(this,"getSubdirectories()");
		File folder = new File(file);
		File[] pathList = null;
		String item = null;
		pathList = folder.listFiles();

		if (pathList != null) {
			for (int x = 0; x < pathList.length; x++) {
				if ((pathList[x]).isDirectory()) {
				    item = (pathList[x]).getAbsolutePath();
		    		result.add(item);
		    		getSubdirectories(result, item);
			    }
		    }
		}
		exit(this,"getSubdirectories()");
    }
    
    /**
     * Splits the code into its last two decimal digits and the remainder, for example 1612 gives
     * code 12 and api 16. The script and cscript names use the script message table, which
     * silently ignores codes it does not list. Any other name uses the FilePerms table.
     */
    private void logErrorForCode(long errcode, String fileName) {
	entryExit(this, "logErrorForCode(long errcode, String fileName)");
	int code = (int) (errcode % 100);
	int api = (int) (errcode / 100);
	String origCmd = null;
	
	if (fileName.equals("anonftpiis.vbs") || fileName.equals("cscript.exe")) {
		switch (code) {
			case ERR_RUN:
				logMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {VB_SCRIPT});
				break;

			case ERR_READ:
				logMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}. ", new Object[] {VB_SCRIPT});
				break;
			
			case UNEXP_OUTP:
				logMessage("HCVHC0018E", COMMON_MESSAGE_CATALOG, "Unexpected output was returned by the {0} command. The unexpected data was: {1}.", new Object[] { VB_SCRIPT, errMsg });
				break;

			case CSCRIPT_ERR:
				logMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {"cscript.exe"});
				break;
		}
 	    return;
	}

    // Warning cases log directly and leave origCmd null. API cases only pick a name, which is
    // logged below together with the remainder. Unlisted codes log a generic warning and return.
    switch (code) {	
		case WARN_MEMERR:
		    logMessage("HCVHC0051W", COMMON_MESSAGE_CATALOG, 
		    "A memory allocation error occurred in the {0} executable file. The file being processed was: {1}.", new Object [] {FILEPERM_COMMAND, fileName});
		    break;
		case WARN_NODACL:
		    logMessage("HCVHC0046W", COMMON_MESSAGE_CATALOG, "A security descriptor without a DACL was found while obtaining the file permissions for file {0}.", new Object[] { fileName });
		    break;
		case WARN_INVALIDSID:
		    logMessage("HCVHC0047W", COMMON_MESSAGE_CATALOG, "An incorrect SID was encountered while obtaining the file permissions for file {0}.", new Object[] { fileName });
		    break;
		case WARN_INVALIDACE:
		    logMessage("HCVHC0048W", COMMON_MESSAGE_CATALOG, "An unknown ACE type was encountered while obtaining the file permissions for file {0}.", new Object[] { fileName });
		    break;
		case API_EFFRIGHTS:
		    origCmd = EFFRIGHTS;
		    break;
		case API_ACL:
		    origCmd = ACL;
		    break;
		case API_ACE:
		    origCmd = ACE;
		    break;
		case API_ACLOOKUP:
		    origCmd = ACLOOKUP;
		    break;
		case API_SIDLOOKUP:
		    origCmd = SIDLOOKUP;
		    break;
		case API_FILESEC:
		    origCmd = FILESEC;
		    break;
		case API_SECDESDACL:
		    origCmd = SECDESDACL;
		    break;
		default:
		    logMessage("HCVHC0050W", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the {0} executable file. The file being processed was: {1} file.", new Object [] {FILEPERM_COMMAND, fileName});
		    return;
		}
		// Non-null only after an API case, for example 1617 logs GetSecurityDescriptorDacl with
		// error code 16.
		if (origCmd != null) {
		    logMessage("HCVHC0041W", COMMON_MESSAGE_CATALOG, "An error occurred during the {0} API call in the {1} executable file. The file being processed was {2}. The error code returned was: {3}.", 
		    	new Object [] { origCmd, FILEPERM_COMMAND, fileName, new Integer(api) });
		}
    }
}
