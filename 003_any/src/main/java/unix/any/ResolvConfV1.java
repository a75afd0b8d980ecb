/*
 * Reads /etc/resolv.conf and reports its resolver settings as two tables. The first table gets one
 * row with up to three name servers and the domain. The second gets one row per search entry when
 * no domain line wins. getTables builds both schemas from the parallel TABLENAME and
 * TABLE_DEFINITION arrays. executeV2 wraps each schema in a Message whose first data element is
 * the column-name header, then fills rows while scanning the file, checking each name server with
 * isValidNameServer before it takes a slot. Any open, read or parse failure replaces the whole
 * result with a single error message.
 */
package unix.any;

import com.ibm.jac.CollectorV2;
import com.ibm.jac.Message;

import java.io.BufferedReader;
import java.sql.Types;
import java.util.Vector;

/**
 * Collects DNS information from the <code>/etc/resolv.conf</code> file 
 * on UNIX systems. This collector requires no parameters.
 * 
 */
public class ResolvConfV1 extends com.ibm.jac.CollectorV2 {

    private static final int RELEASE = 2;
    /**
     * Index i here matches row i of TABLE_DEFINITION and message i in executeV2: index 0 is the
     * resolver row and index 1 is the search-domain list.
     */
    private static final String[] TABLENAME = {
		"UNIX_DNS_RESOLV_V1",
		"UNIX_DNS_DOMAINS_V1"
	};
    private static final String DESCRIPTION = "Description: Collects name server information from /etc/resolv.conf";
    private static final String FILENAME = "/etc/resolv.conf";
    private static final String[] COMPATIBLE_OS = { "AIX", "HP-UX", "LINUX", "SUNOS" };
    /**
     * Column positions matter because executeV2 writes by slot: name servers go into 0 to 2 and
     * the domain into 3 of the first table, and the host name into 0 of the second.
     */
    private static final CollectorTable.Column[][] TABLE_DEFINITION = {
	{	
   	    new CollectorTable.Column("NAMESERVER1",   Types.VARCHAR,
		128), 
   	    new CollectorTable.Column("NAMESERVER2",   Types.VARCHAR,
		128),
   	    new CollectorTable.Column("NAMESERVER3",   Types.VARCHAR,
		128),
   	    new CollectorTable.Column("DOMAIN",        Types.VARCHAR,
		50)
	},
	{	
   	    new CollectorTable.Column("HOST_NAME",     Types.VARCHAR,
		50)
	}
    };

    public String[] getCompatibleOS() {
        return COMPATIBLE_OS;
    }
    
   	public int getReleaseNumber() {
   		return RELEASE;
   	}
   	
	public String getDescription() {
	    return DESCRIPTION;
	}

	/**
	 * An empty vector tells the framework that this collector takes no parameters.
	 */
	public Vector getParameters() {
	    return new Vector();
	}

	/**
	 * Builds new table objects on every call, so executeV2 gets its own copies with columns in
	 * definition order.
	 */
	public CollectorV2.CollectorTable[] getTables() {
	  CollectorV2.CollectorTable[] tables = 
	 	new CollectorV2.CollectorTable[TABLENAME.length];
	   
	    for (int i=0;i<TABLENAME.length;i++) {
		    tables[i] = 
	    					new CollectorV2.CollectorTable(TABLENAME[i]);
		    for (int j=0;j<TABLE_DEFINITION[i].length;j++) {
		        tables[i].addColumn(TABLE_DEFINITION[i][j]);
		    }
	    }
	    return tables;
	}
	
	
	public Message[] executeV2() {
        BufferedReader reader = null;
        java.util.Vector hostnames = null;
        String line;

        this.entry(this, "executeV2");

        CollectorV2.CollectorTable[] tables;
        Vector[] columns;
        Message[] messages;

	tables = getTables();
	columns = new Vector[TABLENAME.length];
        messages = new Message[TABLENAME.length];


	 // Each message starts with a header row of column names, so data rows added later follow it
	 // in the same vector.
	 for (int i=0;i<TABLENAME.length;i++) {
		 
	             messages[i] = new Message(TABLENAME[i]);
	             columns[i] = tables[i].getColumns();
	             String[] collColumnNames = new String[columns[i].size()];
	             for(int j=0; j < columns[i].size(); j++) {
	                 collColumnNames[j] = ((CollectorV2.CollectorTable.Column)
	                     				columns[i].elementAt(j)).getName();
	             }
	            messages[i].getDataVector().addElement(collColumnNames);
	}
      
        try {
            java.io.File file = null;
           // One shared row for the first table; unset slots stay null, and it is added once after
           // the scan even if the file yields no entries.
           Object[] row = new Object[columns[0].size()];
            int nameServerCount = 0;
			
            String nameServer;

            file = new java.io.File(FILENAME);
            // A missing file is only a warning, and the messages come back holding just their
            // header rows.
            if (!file.exists()) {
                logMessage("HCVHC0011W", "com.ibm.jac.msg.CollectorMessages",
                    "File {0} does not exist.", new Object[] { FILENAME });
                this.exit(this, "executeV2");
                return messages;
            }
            else {
                try {
                    reader = new java.io.BufferedReader(
                        new java.io.FileReader(file));
                }
                catch(Exception e) {
                    this.stackTrace(e, this, "executeV2");
                    this.exit(this, "executeV2");
                    return new Message[] {errorMessage("HCVHC0001E",
                        "com.ibm.jac.msg.CollectorMessages",
                        "An error occurred opening the file {0}.",
                        new Object[] {FILENAME})};
                }
            }

            
            while ((line = reader.readLine()) != null) {
                line = line.trim();

                // Comment and blank lines are skipped before tokenizing, so the nextToken call
                // below always finds at least one token.
                if (line.startsWith("#") || line.length() == 0) {
                    continue;
                }

                java.util.StringTokenizer tokenizer =
                    new java.util.StringTokenizer(line);
                String keyword = tokenizer.nextToken();
				
                // Only the first three valid name servers fill slots 0 to 2, and later nameserver
                // lines are ignored. An invalid address is logged and uses no slot.
                if (keyword.equalsIgnoreCase("nameserver") && (nameServerCount < 3)) {                     
                    if (tokenizer.hasMoreTokens()) {
                    	nameServer = tokenizer.nextToken().trim();
                    	if (isValidNameServer(nameServer)) {
                    		row[nameServerCount] = nameServer;   
                    		nameServerCount++;
                    	}
                    	else {
                    		logMessage("HCVHC0028W",
                    				"com.ibm.jac.msg.CollectorMessages",
                    				"An entry that is not valid was found in the file {0}. The unrecognized entry is: {1}.",
                    				new Object[] { FILENAME, line });                     		
                    	}
                    }
                   
                }
                else if (keyword.equalsIgnoreCase("domain")) {
                	// A domain line sets slot 3 again, so with lines "search a b" then "domain x"
                	// the domains table stays empty.
                	row[3] = tokenizer.nextToken().trim();
                }
                else if (keyword.equalsIgnoreCase("search")) {
                    // A search line replaces any earlier search list and clears the domain, so
                    // whichever of domain and search comes last decides what is reported.
                    hostnames = new java.util.Vector();
                    row[3] = null;
                    while (tokenizer.hasMoreTokens()) {
                    	// trim any leading/trailing white space from the host name
                        hostnames.add(tokenizer.nextToken().trim());
                    }
                }
                
            }
            
            // The row reference is stored now, so reassigning row below leaves this entry
            // unchanged.
            messages[0].getDataVector().addElement(row);

            /*
             * If there was no domain line found, each search entry
             * is reported in the domains table.
             */

           
            if ((row[3] == null) && (hostnames != null)) {
            	// For "search a.com b.com" with no later domain line, this adds two rows holding
            	// a.com and b.com.
            	for (int i = 0; i < hostnames.size(); i++) {
            		row = new Object[columns[1].size()];
            		row[0] = hostnames.elementAt(i);
            		messages[1].getDataVector().addElement(row);
            	}                
            }                
        }
        catch(java.io.IOException e) {
            this.stackTrace(e, this, "executeV2");
            this.exit(this, "executeV2");
            return new Message[] {errorMessage("HCVHC0002E",
                "com.ibm.jac.msg.CollectorMessages",
                "An error occurred reading the file {0}.",
                new Object[] {FILENAME})};
        }
        catch(Exception e) {
            // Any other exception during the scan also ends with a single error, which names the
            // exception class.
            this.stackTrace(e, this, "executeV2");
            this.exit(this, "executeV2");
            return new Message[] {errorMessage("HCVHC0000E",
                "com.ibm.jac.msg.CollectorMessages",
                "The {0} collector encountered an exception in the {1} "
                +"method.The exception that was not handled: {2}.",
               new Object[] {"unix.any.ResolvConfV1", "executeV2",
                    e.getClass().getName()})};
        }
        finally {
            // Closing runs on every path once the reader exists, and a close failure is ignored so
            // it cannot replace the result already chosen.
            try {
                if (reader != null) {
                    reader.close();
                }
            }
            catch(Exception e) {}
        }

        this.exit(this, "executeV2");

        return messages;
    }

    
    private boolean isValidNameServer(String server) {
    	int i;
    	if ((server == null) || (server.equals(""))) return false;
    	if (server.indexOf(".") != -1) {
    	   	// if the ip is in dot notation, check each segment before a dot
    		while ((i = server.indexOf(".")) != -1) {
    			String temp = server.substring(0,i);
    	    	// Dropping the parsed part and its dot moves the loop to the next segment until no
    	    	// dot remains.
    	    	server = server.substring(i+1);
    			try {
    				Integer.parseInt(temp);
    			} 
    			catch (NumberFormatException nfe) {
    				return false;
    			}
    		}
    		return true;
    	}
    	else {
			try {
				Integer.parseInt(server);
			} catch (NumberFormatException nfe) {
				return false;
			}
			return true;
    	}
    }

}
