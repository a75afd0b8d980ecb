/*
 * Finds enabled accounts whose passwords never expire and that either belong to the administrator
 * groups or hold an interactive or network logon right that is not also denied to them. executeV2
 * runs five helper executables one after another. Each reads UTF-16LE output and is checked by
 * exit code before the next starts: maximum password age, per-account user info, holders of four
 * logon rights, administrator group names, and the Everyone group name. The candidate rows from
 * the user-info step are then matched against the collected rights and group names. Each reported
 * account becomes one USER_ID row in the single output table.
 */
package win.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.sql.Types;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.Vector;

/**
* This collector is intended to find enabled accounts whose passwords never expire and that are administrators or are allowed to log on.
* The 'guest', 'replicate', 'IUSR_' and 'IWAM_' accounts are excluded from checking.
*/
public class PwExpiryV1 extends CollectorV2 {

	private static final int RELEASE = 4; // number of the release
	/**
	 * Index i here pairs with TABLE_DEFINITION[i]; executeV2 builds one Message per entry but adds
	 * account rows only to resultMsg[0].
	 */
	private static final String TABLENAME[] = { "WIN_PW_EXPIRY_V1" }; // the name of the table
	private static final String DESCRIPTION = "Returns the user ID associated with accounts (other than the allowed exceptions) that have passwords that are set to never expire.\n"+
			"Commands: UserInfo.exe, PwAge.exe, GetPrivileges.exe, Groups.exe, GetGroupNameEveryone.exe";

	/**
	 * getCompatibleOS returns this array itself, so callers share one instance.
	 */
	private final static String[] COMPATIBLE_OS = new String[] { "Windows" };
	/**
	 * The single output column USER_ID is a VARCHAR of length 100.
	 */
	private static final CollectorTable.Column TABLE_DEFINITION[][] = {
			{
				new CollectorTable.Column("USER_ID", Types.VARCHAR, 100)
			}
	};
	/**
	 * Catalog name passed to every errorMessage call below, together with a message id, a default
	 * text whose {n} placeholders are filled from the Object array.
	 */
	private static final String COMMON_MESSAGE_CATALOG = "com.ibm.jac.msg.CollectorMessages";
	/**
	 * Passed to entry, exit and stackTrace so the trace records name this method.
	 */
	private static final String EXECUTE_METHOD_NAME = "executeV2()"; // Constant for the name of the executeV2 method. 
	/**
	 * These four names go onto the GetPrivileges command line and are also compared, ignoring
	 * case, with the header lines of its output, so a right the executable prints under another
	 * spelling is silently dropped.
	 */
	private static final String SE_DENY_INTERACTIVE_LOGON_RIGHT = "SeDenyInteractiveLogonRight";
	private static final String SE_DENY_NETWORK_LOGON_RIGHT = "SeDenyNetworkLogonRight";
	private static final String SE_INTERACTIVE_LOGON_RIGHT = "SeInteractiveLogonRight";
	private static final String SE_NETWORK_LOGON_RIGHT = "SeNetworkLogonRight";

	/**
	 * Relative path built from the runtime class name, e.g.
	 * scripts\win.any.PwExpiryV1\GetPwAge.exe; because getClass() is used, a subclass would look
	 * in its own folder.
	 */
	private final String PA_COMMAND = "scripts\\" + this.getClass().getName() + "\\GetPwAge.exe";
	private final String UI_COMMAND = "scripts\\" + this.getClass().getName() + "\\GetUserInfo.exe";
	private final String GP_COMMAND = "scripts\\" + this.getClass().getName() + "\\GetPrivileges.exe"; 
	private final String GR_COMMAND = "scripts\\" + this.getClass().getName() + "\\Groups.exe";
	private final String GE_COMMAND = "scripts\\" + this.getClass().getName() + "\\GetGroupNameEveryone.exe";
	
	/**
	 * Only gates the System.out progress and per-account prints; it does not change which accounts
	 * are reported.
	 */
	private boolean DEBUG = false;

	public String[] getCompatibleOS() {
		return COMPATIBLE_OS;
	}

	public int getReleaseNumber() {
		return RELEASE;
	}

	/**
	 * Returns a description of the collector.
	 */
	public String getDescription() {
		return DESCRIPTION;
	}

	/**
	 * Returns the parameters of the collector; this collector takes none.
	 * @return The empty Vector of parameter definitions. 
	 */
	public Vector getParameters() {
		// An empty vector, so the framework passes no parameters to this collector.
		Vector parameterList = new Vector();

		return parameterList;
	}

	/**
	 * Returns the description of the collector tables.
	 */
	public CollectorTable[] getTables() {
		// A fresh array is built on every call; executeV2 calls this to read the column names for
		// the header row.
		CollectorTable[] tables = new CollectorTable[TABLENAME.length];

		for (int i = 0; i < TABLENAME.length; i++) {
			tables[i] = new CollectorTable(TABLENAME[i]);
			for (int j = 0; j < TABLE_DEFINITION[i].length; j++) {
				tables[i].addColumn(TABLE_DEFINITION[i][j]);
			}
		}
		return tables;
	}

	/**
	 * Runs the helper executables and returns the accounts whose passwords never expire.
	 * 
	 * @return The array of Messages.
	 */
	public Message [] executeV2 () {

		final String methodName = EXECUTE_METHOD_NAME; // the name of this method

		CollectorTable [] aCollectorTable = null;
		Vector vColumn_Collection[] = null;
		String sa_table_Definition[] = null;
		Message [] resultMsg = null;
		BufferedReader myStreamPA=null, myStreamErrorPA=null, myStreamUI=null, myStreamErrorUI=null;
		BufferedReader myStreamGP = null, myStreamErrorGP = null;
		BufferedReader myStreamGR = null, myStreamErrorGR = null;
		BufferedReader myStreamGE = null, myStreamErrorGE = null;
		Process myProcessPA = null, myProcessUI = null;
		Process myProcessGP = null, myProcessGR = null, myProcessGE = null;

		//Start of execution
		entry(this, methodName);
		
		// Get the Collector table definition.
		aCollectorTable = getTables();
		// Column vectors per table, used only to copy column names into the header row below.
		vColumn_Collection  = new Vector[TABLENAME.length];
		// Allocate memory for the messages.
		resultMsg = new Message[TABLENAME.length];
		// Fill the table with data
		for (int i=0;  i<TABLENAME.length; i++) {
			// allocate memory for each table in the collector.
			resultMsg[i] = new Message(TABLENAME[i]);
			// Add the headings to the table. The headings are the Column names.
			vColumn_Collection[i] = aCollectorTable[i].getColumns();
			// The header row holds the column names and is the first element of each message's
			// data vector, so account rows added later follow it.
			sa_table_Definition = new String[vColumn_Collection[i].size()];
			for (int j=0; j<vColumn_Collection[i].size();  j++) {
				sa_table_Definition[j] = ((CollectorTable.Column)vColumn_Collection[i].elementAt(j)).getName();
			}
			resultMsg[i].getDataVector().addElement(sa_table_Definition);
		}
	   
		// Collate the data in the table.
		try {
			String errorMsg = null;

			StringBuffer stdError = null;

			String stdMessage = null;
			
			String UserID = null;
			String AccountStatus = null;
			String PwExpires = null;
			String LocalGroup = null;
			String GlobalGroup = null;
			String MaxPwAge = null;
			int MaxPwAgeDays = 0;
			int PwAgeDays = 0;
			String PwExpval = null, AccountStatusVal=null;
			String everyone_group = null;
			// Both stay null when Groups prints no matching entry; String.equals(null) is false,
			// so then no account is flagged through that group.
			String administrators_group = null;
			String domain_admins = null;
			
			// Variable to hold restricted accounts temporarily
			Vector vRestricted_Accounts = new Vector();
			// These four vectors hold the trimmed account lines (containing a backslash) listed
			// under each logon right by GetPrivileges.
			Vector vSIDeny = new Vector();
			Vector vSIAllow = new Vector();
			Vector vSNDeny = new Vector();
			Vector vSNAllow = new Vector();
			HashMap localGroups = null;
			HashMap globalGroups = null;
			StringTokenizer st = null;
			String [] account = null;

			
			// Get Maximum Password Age
			try {
				if(DEBUG)
					System.out.println(" Executing PwAge command ");
				// If the executable cannot be started, a single error message replaces the table;
				// the header-only message built above is discarded. The finally block still runs
				// on this and every later early return.
				myProcessPA = Runtime.getRuntime().exec(PA_COMMAND);
			} catch(Exception e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {"GetPwAge.exe"});
				return resultMsg;
			}
			
			// Setup the streams for reading from the executable.
			myStreamPA = new BufferedReader(new InputStreamReader(myProcessPA.getInputStream(), "UTF-16LE"));
			try {
				// Skip the first character of the output.
				myStreamPA.read();
				// Take the first token of the first non-empty line.
				while((stdMessage = myStreamPA.readLine()) != null) {
					// Default whitespace delimiters; the first token of the first non-blank line
					// is taken and the rest of the output is left unread.
					st = new StringTokenizer(stdMessage); // Cast the string as tokens.
					if(st.hasMoreTokens()) {
						MaxPwAge = st.nextToken().trim();
						break;
					}
				}
			}catch(IOException e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {"GetPwAge.exe"});
				return resultMsg;
			}
			
			// The exit code is checked only after stdout has been read. Code -1 maps to HCVHC0016E
			// with STDOUT and -2 with STDERR. Any other nonzero code gathers the stderr lines into
			// HCVHC0014E.
			int exit_status_GetPwAge = myProcessPA.waitFor();
			if(exit_status_GetPwAge != 0) {
				// read any messages that might be available so that the executable can continue.
				while((stdMessage = myStreamPA.readLine()) != null) {
				}
				if(exit_status_GetPwAge == -1) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDOUT", "GetPwAge.exe"});
					return resultMsg;
				}
				if(exit_status_GetPwAge == -2) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDERR", "GetPwAge.exe"});
					return resultMsg;
				}
					// Read the error messages.
				stdError = new StringBuffer("");
				myStreamErrorPA = new BufferedReader(new InputStreamReader(myProcessPA.getErrorStream(), "UTF-16LE"));
				myStreamErrorPA.read();			
				while((errorMsg  = myStreamErrorPA.readLine()) != null) {
					// Lines are joined with a leading space each, e.g. "a" and "b" give " a b",
					// trimmed to "a b" below.
					stdError.append(" ").append(errorMsg);
				}
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {"GetPwAge", stdError.toString().trim()});
				return resultMsg;
			}
			
			// If GetPwAge printed no token, MaxPwAge is still null and parseInt throws
			// NumberFormatException. The outer catch turns that into HCVHC0000E.
			MaxPwAgeDays = Integer.parseInt(MaxPwAge);

			if(DEBUG)
				System.out.println("max pw age is " + MaxPwAgeDays);
			
			// This copy of the maximum age is what the 49710 comparison below tests, so that test
			// gives the same result for every account.
			PwAgeDays = MaxPwAgeDays;
			
			// Get the enabled accounts whose passwords never expire
			try {
				myProcessUI = Runtime.getRuntime().exec(UI_COMMAND);
			} catch(Exception e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {"GetUserInfo.exe"});
				return resultMsg;
			}
			if(DEBUG)
				System.out.println(" Executing User Info command");
			myStreamUI = new BufferedReader(new InputStreamReader(myProcessUI.getInputStream(), "UTF-16LE"));
			try {
				// Skip the first character of the output.
				myStreamUI.read();
				// Move through the output to extract the results.
				while((stdMessage = myStreamUI.readLine()) != null) {
					
					// Lines starting with "#" are skipped; an empty line yields no token and is
					// skipped too.
					if(stdMessage.startsWith("#"))
						continue;
					
					// Fields arrive "~"-separated in the order user, status, expiry flag, expiry
					// value, global groups, local groups. A non-empty line with fewer than six
					// fields makes nextToken throw NoSuchElementException, which ends the whole
					// run through the outer catch.
					st = new StringTokenizer(stdMessage, "~");
					
					if(st.hasMoreTokens()) {	
						UserID   = st.nextToken().trim();
						AccountStatus   = st.nextToken().trim();
						// Status "0" maps to Enabled and "1" to Disabled; only Enabled rows can be
						// kept below.
						if ("0".equals(AccountStatus))
							AccountStatusVal="Enabled";
						else if ("1".equals(AccountStatus))
							AccountStatusVal="Disabled";
						// An expiry flag of "0" forces "-1". Otherwise, a maximum age of 49710
						// days or more also forces "-1" for every account. Otherwise the printed
						// expiry value is kept, so the row qualifies only if the executable itself
						// printed "-1". Example: "bob~0~0~5~G~L" gives "-1" and is kept;
						// "bob~0~1~5~G~L" with max age 42 keeps "5" and is dropped.
						PwExpires = st.nextToken().trim();	
						PwExpval = st.nextToken().trim();
						if ("0".equals(PwExpires))
							PwExpval = "-1";
						else if (PwAgeDays >= 49710)
							PwExpval = "-1";
						GlobalGroup = st.nextToken().trim();
						LocalGroup = st.nextToken().trim();
						String [] ui_table_columns = new String [5];
						if(DEBUG) {
							System.out.println("user id : "+UserID);
							System.out.println("account status : "+AccountStatusVal);
							System.out.println("Password Expires: "+PwExpval);
							System.out.println("Local Group: "+LocalGroup);
							System.out.println("Global Group: "+GlobalGroup);
						}
						// Only never-expiring, enabled accounts are kept. Note the stored order:
						// local groups at index 3 and global groups at index 4, the reverse of the
						// input order.
						if ("-1".equals(PwExpval) && "Enabled".equals(AccountStatusVal)) {
							ui_table_columns[0] = UserID;
							ui_table_columns[1] = AccountStatusVal;
							ui_table_columns[2] = PwExpval;
							ui_table_columns[3] = LocalGroup;
							ui_table_columns[4] = GlobalGroup;
							vRestricted_Accounts.addElement(ui_table_columns);
						}
					}
					
				}
				
			} catch(IOException e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {"GetUserInfo.exe"});
				return resultMsg;
			}
			
			int exit_status_GetUserInfo = myProcessUI.waitFor();
			if(exit_status_GetUserInfo != 0) {
				// read any messages that might be available so that the executable can continue.
				while((stdMessage = myStreamUI.readLine()) != null) {
				}
				if(exit_status_GetUserInfo == -1) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDOUT", "GetUserInfo.exe"});
					return resultMsg;
				}
				if(exit_status_GetUserInfo == -2) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDERR", "GetUserInfo.exe"});
					return resultMsg;
				}
					// Read the error messages.
				stdError = new StringBuffer("");
				myStreamErrorUI = new BufferedReader(new InputStreamReader(myProcessUI.getErrorStream(), "UTF-16LE"));
				myStreamErrorUI.read();			
				while((errorMsg  = myStreamErrorUI.readLine()) != null) {
					stdError.append(" ").append(errorMsg);
				}
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {"GetUserInfo", stdError.toString().trim()});
				return resultMsg;
			}
			
			// Get the accounts holding the logon rights
			String [] permission_list = new String[4];
			permission_list[0] = SE_DENY_INTERACTIVE_LOGON_RIGHT;
			permission_list[1] = SE_DENY_NETWORK_LOGON_RIGHT;
			permission_list[2] = SE_INTERACTIVE_LOGON_RIGHT;
			permission_list[3] = SE_NETWORK_LOGON_RIGHT;
			
			// Produces the four names, each followed by a space. exec(String) splits the command
			// on whitespace, so each name becomes a separate argument and the trailing space is
			// harmless.
			StringBuffer permissionList = new StringBuffer("");
	        for(int j=0; j<4; j++){
	            permissionList.append(permission_list[j]+" ");
	        }  

	        try {
				myProcessGP = Runtime.getRuntime().exec(GP_COMMAND+" "+permissionList.toString());
	        } catch(Exception e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {"GetPrivileges.exe"});
				return resultMsg;
				}
			if(DEBUG)
				System.out.println(" Executing User Get Privilege command");
			myStreamGP = new BufferedReader(new InputStreamReader(myProcessGP.getInputStream(), "UTF-16LE"));
			try {
				String var_PrivilegeName= null;
				// Skip the first character of the output.
				myStreamGP.read();
				// A line containing "#" sets the current right to the line minus its first
				// character. Later lines containing a backslash are filed under that right.
				// Example: "#SeNetworkLogonRight" then "HOST\Users" adds "HOST\Users" to vSNAllow.
				// Account lines seen before any header compare against null and are dropped.
				while((stdMessage = myStreamGP.readLine()) != null) {
					if(stdMessage.indexOf("#") != -1) {
						var_PrivilegeName = stdMessage.substring(1);
					}					
					if(stdMessage.indexOf("\\") != -1) {
						if(DEBUG)
							System.out.println(" Account User :"+stdMessage.trim());
						if(SE_DENY_INTERACTIVE_LOGON_RIGHT.equalsIgnoreCase(var_PrivilegeName)) {
							vSIDeny.addElement(stdMessage.trim());
						} else if(SE_DENY_NETWORK_LOGON_RIGHT.equalsIgnoreCase(var_PrivilegeName)) {					
							vSNDeny.addElement(stdMessage.trim());
						} else if(SE_INTERACTIVE_LOGON_RIGHT.equalsIgnoreCase(var_PrivilegeName)) {
							vSIAllow.addElement(stdMessage.trim());
						} else if(SE_NETWORK_LOGON_RIGHT.equalsIgnoreCase(var_PrivilegeName)) {
							vSNAllow.addElement(stdMessage.trim());
						}
					}
				}
			} catch(IOException e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {"GetPrivileges.exe"});
				return resultMsg;
			}
			
			int exit_status_GetPrivileges = myProcessGP.waitFor();
			if(exit_status_GetPrivileges != 0) {
				// read any messages that might be available so that the executable can continue.
				while((stdMessage = myStreamGP.readLine()) != null) {
				}
				if(exit_status_GetPrivileges == -1) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDOUT", "GetPrivileges.exe"});
					return resultMsg;
				}
				if(exit_status_GetPrivileges == -2) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDERR", "GetPrivileges.exe"});
					return resultMsg;
				}
					// Read the error messages.
				myStreamErrorGP = new BufferedReader(new InputStreamReader(myProcessGP.getErrorStream(), "UTF-16LE"));
				myStreamErrorGP.read();
				stdError = new StringBuffer("");
				while((errorMsg  = myStreamErrorGP.readLine()) != null) {
					stdError.append(" ").append(errorMsg);
				}
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {"GetPrivileges", stdError.toString().trim()});
				return resultMsg;
			}
			// Get the names of the Administrators and Domain Admins groups
			if(DEBUG)
				System.out.println(" Executing Groups command");
			try {
				myProcessGR = Runtime.getRuntime().exec(GR_COMMAND);
			} catch(Exception e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {"Groups.exe"});
				return resultMsg;
			}
			myStreamGR = new BufferedReader(new InputStreamReader(myProcessGR.getInputStream(), "UTF-16LE"));
			// Shared scratch string, reused later when splitting each account's group lists.
			String sub_Str_Result = "";
			String error_Str_Result;
			try {
				// Skip the first character of the output.
				myStreamGR.read();
				// Move through the output to extract the results.
				error_Str_Result = "";
				while((stdMessage = myStreamGR.readLine()) != null) {
					// The text after the first colon is read as id~flag~name triples while more
					// than two tokens remain, so one or two trailing tokens are ignored. A
					// non-numeric id throws NumberFormatException, which reaches the outer catch.
					if (stdMessage.startsWith("Group")) {
						sub_Str_Result = stdMessage.substring(stdMessage.indexOf(":")+1).trim();
						st = new StringTokenizer(sub_Str_Result, "~");
						while (st.countTokens()>2) { 
							int groupID = Integer.parseInt(st.nextToken().trim());
							String groupFlag = st.nextToken().trim();
							String groupName = st.nextToken().trim();
							// Only an entry with id 544 and flag "true" sets administrators_group,
							// and only id 512 with flag "false" sets domain_admins; if several
							// match, the last one wins.
							if(groupID==544 && groupFlag.equals("true")) {
		
								administrators_group = groupName;
							}
							if(groupID==512 && groupFlag.equals("false")) {
								domain_admins = groupName;
							}
						}
					} else if (stdMessage.startsWith("Error")) {
						// The text of an "Error" line is used only when the exit code is nonzero.
						// For Groups it takes precedence over stderr.
						error_Str_Result = stdMessage.substring(stdMessage.indexOf(":")+1).trim();		
					}
				}
					
			} catch(IOException e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {"Groups.exe"});
				return resultMsg;
			}
			
			// Groups checks exit code -1 and then the captured "Error" line; every other nonzero
			// code falls through to the stderr text.
			int exit_status_Groups = myProcessGR.waitFor();
			if(exit_status_Groups != 0) {
				// read any messages that might be available so that the executable can continue.
				while((stdMessage = myStreamGR.readLine()) != null) {
				}
				if(exit_status_Groups == -1) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDOUT", "Groups.exe"});
					return resultMsg;
				}
				if (!error_Str_Result.equals("")) {
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {"Groups", error_Str_Result});
					return resultMsg;					
				}
					// Read the error messages.
				myStreamErrorGR = new BufferedReader(new InputStreamReader(myProcessGR.getErrorStream(), "UTF-16LE"));
				myStreamErrorGR.read();
				stdError = new StringBuffer("");
				while((errorMsg  = myStreamErrorGR.readLine()) != null) {
					stdError.append(" ").append(errorMsg);
				}
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {"Groups", stdError.toString().trim()});
				return resultMsg;
			}

			// Get Everyone Group Name
			if(DEBUG)
				System.out.println(" Executing GetGroupNameEveryone command");
			try {
				myProcessGE = Runtime.getRuntime().exec(GE_COMMAND);
			} catch(Exception e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0012E", COMMON_MESSAGE_CATALOG, "An error occurred attempting to run the following executable file: {0}.", new Object[] {"GetGroupNameEveryone"});
				return resultMsg;
			}
			myStreamGE = new BufferedReader(new InputStreamReader(myProcessGE.getInputStream(), "UTF-16LE"));
			try {
				// Skip the first character of the output.
				myStreamGE.read();
				// Move through the output to extract the results.
				while((stdMessage = myStreamGE.readLine()) != null) {
					// Each line's first token overwrites everyone_group, so the last line wins. An
					// empty line has no token and nextToken throws, ending the run through the
					// outer catch.
					st = new StringTokenizer(stdMessage);
					everyone_group = st.nextToken();
				}
					
			} catch(IOException e) {
				stackTrace(e, this, methodName);
				exit(this, methodName);
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0013E", COMMON_MESSAGE_CATALOG, "An error occurred when attempting to read the output from the following executable file: {0}.", new Object[] {"GetGroupNameEveryone.exe"});
				return resultMsg;
			}
			
			int exit_status_GetGroupEveryone = myProcessGE.waitFor();
			if(exit_status_GetGroupEveryone != 0) {
				// read any messages that might be available so that the executable can continue.
				while((stdMessage = myStreamGE.readLine()) != null) {
				}
				if(exit_status_GetGroupEveryone == -1) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDOUT", "GetGroupNameEveryone.exe"});
					return resultMsg;
				}
				if(exit_status_GetGroupEveryone == -2) {
					exit(this, methodName);
					resultMsg = new Message[1];					
					resultMsg[0] = errorMessage("HCVHC0016E", COMMON_MESSAGE_CATALOG, "An error occurred while setting the {0} to binary mode in the following executable file: {1}.", new Object[] {"STDERR", "GetGroupNameEveryone.exe"});
					return resultMsg;
				}
					// Read the error messages.
				myStreamErrorGE = new BufferedReader(new InputStreamReader(myProcessGE.getErrorStream(), "UTF-16LE"));
				myStreamErrorGE.read();
				stdError = new StringBuffer("");
				while((errorMsg  = myStreamErrorGE.readLine()) != null) {
					stdError.append(" ").append(errorMsg);
				}
				resultMsg = new Message[1];
				resultMsg[0] = errorMessage("HCVHC0014E", COMMON_MESSAGE_CATALOG, "The {0} executable file returned the following error message: {1}.", new Object[] {"GetGroupNameEveryone", stdError.toString().trim()});
				return resultMsg;
			}

			// Holds the name after the first backslash of a right entry, e.g. "HOST\Users" gives
			// "Users".
			String sub_Str = "";			// stores the username from the domain\<username> string
			
			int accountCount = vRestricted_Accounts.size();
			for(int i=0; i<accountCount; i++) {
				// The IUSR_ and IWAM_ prefix tests below are case-sensitive, while guest and
				// replicate are compared after lowercasing.
				account = ((String [])vRestricted_Accounts.elementAt(i));
				// Ignore IUSR and IWAM accounts
				if( account[0].startsWith( "IUSR_" ) )
					continue;
				if( account[0].startsWith( "IWAM_" ) )
					continue;
				if( account[0].toLowerCase().equals("guest") )
					continue;
				// Ignore the 'replicate' account
				if( account[0].toLowerCase().equals("replicate"))
					continue;
				
				// Flag to indicate user is administrator
				int isadmin = 0;
				// Flag to indicate user is in domain admins
				int isdadmin = 0;
				// Check against Administrators
				LocalGroup = account[3];
				// Index 3 holds the local groups and index 4 the global groups, as stored in the
				// user-info loop.
				GlobalGroup = account[4];
				
				localGroups = new HashMap();
				globalGroups = new HashMap(); 
				String temp_LocalGroup = "";
				String temp_GlobalGroup = "";
				
				temp_LocalGroup = LocalGroup;
				temp_GlobalGroup = GlobalGroup;
				
				// Splits a comma list one name at a time, e.g. "Users,Administrators" puts "Users"
				// then "Administrators" into the map and sets isadmin on the exact, case-sensitive
				// match. Because the test is indexOf > 0, a string starting with a comma is taken
				// whole as one name. The loop ends only through the break.
				while(temp_LocalGroup != null) {
					if (temp_LocalGroup.indexOf(",") > 0) { // Multiple Groups
						sub_Str_Result = temp_LocalGroup.substring(0,temp_LocalGroup.indexOf(","));
						localGroups.put(sub_Str_Result, sub_Str_Result);
						if (sub_Str_Result.equals(administrators_group))
							isadmin = 1;
						temp_LocalGroup = temp_LocalGroup.substring(temp_LocalGroup.indexOf(",")+1);
					} else {
						sub_Str_Result = temp_LocalGroup;
						localGroups.put(sub_Str_Result, sub_Str_Result);
						if (sub_Str_Result.equals(administrators_group))
							isadmin = 1;
						break;
					}
				}

				// Same splitting for global groups, matched against domain_admins.
				while(temp_GlobalGroup != null) {
					if (temp_GlobalGroup.indexOf(",") > 0) { // Multiple Groups
						sub_Str_Result = temp_GlobalGroup.substring(0,temp_GlobalGroup.indexOf(","));
						globalGroups.put(sub_Str_Result, sub_Str_Result);
						if (sub_Str_Result.equals(domain_admins))
							isdadmin = 1;
						temp_GlobalGroup = temp_GlobalGroup.substring(temp_GlobalGroup.indexOf(",")+1);
					} else {
						sub_Str_Result = temp_GlobalGroup;
						globalGroups.put(sub_Str_Result, sub_Str_Result);
						if (sub_Str_Result.equals(domain_admins))
							isdadmin = 1;
						break;
					}
				}				
				
				// Flag to indicate user is in interactive_deny group
				int in_idgroup = 0;
				// Flag to indicate user is in interactive_allow group
				int in_iagroup = 0;
				// Flag to indicate user is in network deny group
				int in_ndgroup = 0;
				// Flag to indicate user is in network allow group
				int in_nagroup = 0;
				
				// Determine inclusion in a specified group
				group_test_interactive_allow:
					for(int j=0; j<vSIAllow.size(); j++ ) {
						// An entry matches on the account's own name, on any of its local or
						// global group names, or on the Everyone group name. The labelled break
						// stops at the first match. Matching uses only the part after the
						// backslash, so the domain prefix is ignored.
						sub_Str_Result = (String)vSIAllow.elementAt(j);
						sub_Str = sub_Str_Result.substring(sub_Str_Result.indexOf("\\")+1);
						// Check all referenced accounts
						if( account[0].equals(sub_Str) ) {
							in_iagroup = 1;
							break group_test_interactive_allow;
						} else if( localGroups.containsKey(sub_Str) || globalGroups.containsKey(sub_Str) ) {
							in_iagroup = 1;
							break group_test_interactive_allow;
						} else if( sub_Str.equals( everyone_group ) ) {
							in_iagroup = 1;
							break group_test_interactive_allow;
						}
					}
				
				// Determine inclusion in a specified group
				group_test_network_allow:
					for(int j=0; j<vSNAllow.size(); j++ ) {
						// Same matching as above, for holders of the network logon right.
						sub_Str_Result = (String)vSNAllow.elementAt(j);
						sub_Str = sub_Str_Result.substring(sub_Str_Result.indexOf("\\")+1);
						// Check all referenced accounts
						if( account[0].equals(sub_Str) ) {
							in_nagroup = 1;
							break group_test_network_allow;
						} else if( localGroups.containsKey(sub_Str) || globalGroups.containsKey(sub_Str) ) {
							in_nagroup = 1;
							break group_test_network_allow;
						} else if( sub_Str.equals( everyone_group) ) {
							in_nagroup = 1;
							break group_test_network_allow;
						}
					}
				
				// Determine inclusion in a specified group
				group_test_interactive_deny:
					for(int j=0; j<vSIDeny.size(); j++ ) {
						// Same matching, for the interactive deny right; it only cancels the
						// interactive allow, not the network one.
						sub_Str_Result = (String)vSIDeny.elementAt(j);
						sub_Str = sub_Str_Result.substring(sub_Str_Result.indexOf("\\")+1);
						// Check all referenced accounts
						if( account[0].equals(sub_Str) ) {
							in_idgroup = 1;
							break group_test_interactive_deny;
						} else if( localGroups.containsKey(sub_Str) || globalGroups.containsKey(sub_Str) ) {
							in_idgroup = 1;
							break group_test_interactive_deny;
						} else if( sub_Str.equals( everyone_group) ) {
							in_idgroup = 1;
							break group_test_interactive_deny;
						}
					}
				
				// Determine inclusion in a specified group
				group_test_network_deny:
					for(int j=0; j<vSNDeny.size(); j++ ) {
						// Same matching, for the network deny right; it only cancels the network
						// allow.
						sub_Str_Result = (String)vSNDeny.elementAt(j);
						sub_Str = sub_Str_Result.substring(sub_Str_Result.indexOf("\\")+1);
						// Check all referenced accounts
						if( account[0].equals(sub_Str) ) {
							in_ndgroup = 1;
							break group_test_network_deny;
						} else if( localGroups.containsKey(sub_Str) || globalGroups.containsKey(sub_Str) ) {
							in_ndgroup = 1;
							break group_test_network_deny;
						} else if( sub_Str.equals( everyone_group ) ) {
							in_ndgroup = 1;
							break group_test_network_deny;
						}
					}
				
				// Report administrators, domain admins, and accounts allowed to log on
				// interactively or over the network without the matching deny right.
				if (isadmin != 0) {
					// record the account
					String tuple[] = new String[1];
					// Branches are tried in order and at most one row is added per account.
					// Administrator membership is reported first, regardless of logon rights.
					tuple[0] = account[0];				
					// Rows go only to the first message, right after the header row.
					resultMsg[0].getDataVector().addElement(tuple);	
				} else if (isdadmin != 0) { // Find Domain Admins groups
					// record the account
					String tuple[] = new String[1];
					// Domain admin membership is likewise reported regardless of logon rights.
					tuple[0] = account[0];				
					resultMsg[0].getDataVector().addElement(tuple);						
				} else if ( ( in_iagroup != 0 ) && ( in_idgroup == 0 )) {
					// record the account
					String tuple[] = new String[1];
					// Example: an account whose group holds the interactive right and appears in
					// no interactive deny entry is reported here. If interactive is denied but
					// network is allowed and not denied, the last branch reports it instead.
					tuple[0] = account[0];	
					resultMsg[0].getDataVector().addElement(tuple);	
				} else if ( ( in_nagroup != 0 ) && ( in_ndgroup == 0 )) {
					// record the account
					String tuple[] = new String[1];
					tuple[0] = account[0];	
					resultMsg[0].getDataVector().addElement(tuple);	
				}
			}
	   }

		catch ( Exception e ) {
			// Catches everything not handled above, such as NumberFormatException,
			// NoSuchElementException and InterruptedException from waitFor. The result is a single
			// HCVHC0000E message naming the exception class.
			stackTrace(e, this, methodName);
			exit(this, methodName);
			resultMsg = new Message[1];
			resultMsg[0] = errorMessage("HCVHC0000E", COMMON_MESSAGE_CATALOG, "The {0} collector encountered an exception in the {1} method. The exception that was not handled: {2}", new Object[] {"win.any.PwExpiryV1", methodName, e.getClass().getName()});
			return resultMsg;
		}
		finally
		{
			// Runs on every return path, including the early error returns. Readers that were
			// opened are closed and started processes are destroyed; readers and processes never
			// created are still null and skipped.
			try {
				if (myStreamErrorPA != null) myStreamErrorPA.close();
				if (myStreamPA != null) myStreamPA.close();
				if (myStreamErrorUI != null) myStreamErrorUI.close();
				if (myStreamUI != null) myStreamUI.close();				
				if (myStreamErrorGP != null) myStreamErrorGP.close();
				if (myStreamGP != null) myStreamGP.close();				
				if (myStreamErrorGR != null) myStreamErrorGR.close();
				if (myStreamGR != null) myStreamGR.close();		
				if (myStreamErrorGE != null) myStreamErrorGE.close();
				if (myStreamGE != null) myStreamGE.close();	
				if (myProcessPA != null) myProcessPA.destroy();
				if (myProcessUI != null) myProcessUI.destroy();
				if (myProcessGP != null) myProcessGP.destroy();
				if (myProcessGR != null) myProcessGR.destroy();
				if (myProcessGE != null) myProcessGE.destroy();
			} catch (IOException e) {}
		}
		// Reached only when every executable succeeded; the message holds the header row plus one
		// row per reported account, or just the header if none qualified.
		exit(this, methodName);
		return resultMsg;
   }
}
