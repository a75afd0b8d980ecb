/*
 * Runs database migration scripts when a fix pack is installed over an existing level, choosing
 * the scripts from the level in the DBInstalledVersion system property. execute reads the database
 * user from server/server.ini through getValueFromFile. On Unix each db2 command goes through
 * db2exec, which writes a temporary shell script that runs the command as that user through su. On
 * Windows all commands go into one temporary batch file ending with a line that creates a done
 * file; it is started under db2cmd and waitForDoneFile polls for that file. Most failures are
 * logged rather than thrown, so later steps still run after an earlier one fails.
 */
package com.ibm.scm.install;

import com.installshield.util.Log;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * Migrates the SCM database when a fix pack is installed on top of an earlier 5.1 level.
 */

public class MigrateFixPackDatabaseWizardAction extends AsynchronousWizardAction {

	private static final String bundleName = "com.ibm.jac.install.jacinstall";
	/**
	 * Line terminator that replace and updateAsciiFile append after each line they write, so
	 * rewritten files get "\n" line ends on every platform.
	 */
	private String newLine = "\n";

	/**
	 * Wraps the key in $P(...) and resolves it through the wizard, e.g.
	 * "SCMProduct.absoluteInstallLocation" is resolved as
	 * "$P(SCMProduct.absoluteInstallLocation)".
	 */
	private String resolveP(String s) {
		return resolveString("$P(" + s + ")");
	}


	//Run a command external to InstallShield 
	private String exec(String args[]) {
		String returnVal="";
		try {
			Process process = Runtime.getRuntime().exec(args);
			int ichar=0;
			BufferedReader in = new BufferedReader(new
			InputStreamReader(process.getInputStream()));
			try {
				// Collects stdout one char at a time until read returns zero or less; this
				// draining happens before waitFor, and stderr is not read.
				while ((ichar = in.read()) > 0) {
					returnVal = returnVal + (char)ichar;
				}
			} catch (Exception e) {
				logEvent(this, Log.ERROR,e);
			}
			process.waitFor();
			int rc=process.exitValue();
			if (rc !=0) {
				// A nonzero exit is only logged, with the captured output; the output is returned
				// either way, and is empty if the process could not start.
				logEvent(this, Log.ERROR,"Return code from \"" + args[0] + "\" = "+rc+"\n***"+returnVal);
					
			}
		} catch (Exception e) {
		logEvent(this, Log.ERROR,e);
		}
	    return returnVal;
	}
	
    /**
     * Like the capturing exec, but first writes input to the process's stdin and discards what the
     * process prints.
     */
    private void exec(String[] args,String input) {
	try {
		Process process = Runtime.getRuntime().exec(args);
		int ichar=0;
		BufferedOutputStream out = new BufferedOutputStream(process.getOutputStream());
		BufferedReader in = new BufferedReader(new
		InputStreamReader(process.getInputStream()));
		try {
			
			if (input!=null) {
				byte [] b = input.getBytes();
				out.write(b,0, b.length);
				out.flush();
			}
			while ((ichar = in.read()) > 0) {
				
			}
		} catch (Exception e) {
			logEvent(this, Log.ERROR,e);
		}
	    process.waitFor();
		
	    int rc=process.exitValue();
	    if (rc!=0) {
			logEvent(this, Log.ERROR,"Return code from \"" + args[0] + "\" = "+rc);
	    }
	} catch (Exception e) {
	logEvent(this, Log.ERROR,e);
	}
		
	   
	    
	}
	
	/**
	 * This form uses Runtime.exec(String), which splits the string on whitespace into arguments;
	 * db2exec uses it for chmod, the script itself and rm. The exit code is read but not acted on.
	 */
	private void exec(String arg) {
		try {
			Process process = Runtime.getRuntime().exec(arg);
			int ichar=0;
			BufferedReader in = new BufferedReader(new
			InputStreamReader(process.getInputStream()));
			try {
				while ((ichar = in.read()) > 0) {
					
				}
			} catch (Exception e) {
				logEvent(this, Log.ERROR,e);
			}
			process.waitFor();
			process.exitValue();
		} catch (Exception e) {
		logEvent(this, Log.ERROR,e);
		}
	    
	}

	// the same as above but writes the output to an output file
	private void execToFile(String args[],String input, String outfile) {
		    try {
			Process process = Runtime.getRuntime().exec(args);
			int ichar=0;
			BufferedReader in = null;
			FileWriter out = null;
			in = new BufferedReader(new
			InputStreamReader(process.getInputStream()));
			// The output file is created, or truncated if present, before any input is sent to the
			// process.
			File fout=new File(outfile);
			out= new FileWriter(fout);
			try {
				if (input!=null) {
					BufferedOutputStream bo = new BufferedOutputStream(process.getOutputStream());
					byte [] b = input.getBytes();
					bo.write(b,0, b.length);
					bo.flush();
				}
				while ((ichar = in.read()) > 0) {
					out.write((char)ichar);
				}
				out.flush();
				out.close();
			} catch (Exception e) {
				logEvent(this, Log.ERROR,e);
			}
			process.waitFor();
			int rc=process.exitValue();
			if (rc !=0) {
				logEvent(this, Log.ERROR,"Return code from \"" + args[0] + "\" = "+rc);
			}
		} catch (Exception e) {
		logEvent(this, Log.ERROR,e);
		}
	    
	}
	
	private boolean fileExists(String name) {
	    boolean returnVal=false;
	    if (new File(name).exists()) {
        returnVal=true;
       }
    return returnVal;   

	}    
	
	/**
	 * Returns the home directory field of the /etc/passwd entry for user: the text between the
	 * last two colons. E.g. "db2inst1:x:500:500::/home/db2inst1:/bin/ksh" gives /home/db2inst1.
	 */
	private String getUnixUserHome(String user) {
	    try {
	    String returnVal = "";
	    boolean found=false;
	    BufferedReader in = null;
	    in = new BufferedReader(new FileReader(new File("/etc/passwd")));
	    String str = "";

	    while (!found && (str = in.readLine())!=null) {
		    // startsWith is only a quick filter; comparing the text before the first colon keeps
		    // "db2" from matching a "db2inst1" entry.
		    if (str.startsWith(user) && (str.substring(0,str.indexOf(":")).equals(user))) {
                String withoutShell = str.substring(0,str.lastIndexOf(":"));
                returnVal=withoutShell.substring(withoutShell.lastIndexOf(":")+1);
				found = true;
			}
            
	    }
	    in.close();
	    

	    return returnVal;
	    } catch (Exception e) {
	        logEvent(this, Log.ERROR,e);
	    }
	    // Empty is returned when no entry matches or reading fails.
	    return "";
	}

    
	private void db2exec(String db2Command,String db2InstallDir,String instanceId) {
	    try {
		    // The command is placed inside double quotes for su -c, which is why execute wraps
		    // script paths in single quotes. su - runs it in instanceId's login environment.
		    String cmd=
								"#!/bin/sh\n"+
								"su - "+instanceId+" -c "+
								"\""+db2Command+"\"";
			// The temporary script is made executable, run and then removed; its output is read
			// and discarded.
			File fout=File.createTempFile("install",".scm");
			FileWriter out = new FileWriter(fout);
			out.write(cmd.toCharArray());
			out.flush();
			out.close();
			String cmdFile=fout.getAbsolutePath();
			// need to make it executeable
            exec("chmod +x "+cmdFile);
            exec(cmdFile);
            exec("rm -f "+cmdFile);
	    } catch (Exception e) {
	        logEvent(this, Log.ERROR,e);
	    }
	}
	
	private String javaCommand(String installDir,String classpath) {
	    // Colon-separated classpath with server.jar first, the given classpath second, then the
	    // other jars; installDir must end in a separator, e.g. "/opt/scm/" gives
	    // "/opt/scm/jars/server.jar:...".
	    String javaCmd=
	        installDir+"jars/server.jar"
	        +":"+classpath
	        +":"+installDir+"jars/jlog.jar"
	        +":"+installDir+"jars/serverPII.jar"
	        +":"+installDir+"jars/boot/ibmjceprovider.jar"
	        +":"+installDir+"jars/jacsecurity.jar";
	    
	    return javaCmd;
	}


	private void waitForDoneFile(String doneFile) {
	    boolean found=false;
	    int seconds=0;
	    // Polls once a second. A done file still missing after an hour, or an interrupt, ends
	    // the wait with an error. The file is deleted once seen so a later wait starts clean.
	    while (!found) {
	        try {
	            if (fileExists(doneFile)) {
	                found=true;
	                new File(doneFile).delete();
	                doneFile=null;
	            } else if (seconds++ == 3600) {
	                throw new IOException("no " + doneFile + " after an hour");
	            } else {
	                Thread.sleep(1000);
	            }
	        } catch (Exception e) {
	            // Setting found ends the loop on any exception, including the timeout thrown
	            // above, so the method returns normally in every case.
	            found=true;
	            logEvent(this, Log.ERROR,e);
	        }
	    }
	}



    /**
     * Writes the text as given with no line end added, so callers include "\n" themselves;
     * failures are logged by message only.
     */
    private void addToCmdFile(FileWriter out, String command) {
        try {
            out.write(command.toCharArray());
        } catch (Exception e) {
            logEvent(this, Log.ERROR,e.getMessage());
        }
    }
	private String getJavaPath(String installdir, String osname) {
		// Path of the JRE bundled under installDir, which must already end in a separator.
		String javaPath = installdir + "_jvm/jre/bin/java";
		return javaPath;
	}
	
	/**
	 * Copies source over target line by line, normalising line ends to newLine, then deletes
	 * source; updateAsciiFile uses it to move its temp file over the original.
	 */
	private void replace(String source, String target) {
		try {
			(new File(target)).delete(); // in case exists
			BufferedReader in = null;
			FileWriter out = null;
			in = new BufferedReader(new FileReader(new File(source)));
			out= new FileWriter(new File(target));
			String str = "";
			// copy the source file line by line

			while ((str = in.readLine()) != null) {
					out.write(str+newLine);
			}
			out.flush();
			in.close();
			out.close();
			in=null;
			out=null;
			new File(source).delete();
		} catch (Exception e) {
			logEvent(this, Log.ERROR,e);
		} 
	}
	
	/**
	 * Rewrites serverini, replacing every line that begins with startOfLine by the parameter
	 * newLine, which shadows the field; hence this.newLine below. E.g. startOfLine "db.userid="
	 * and newLine "db.userid=x" swaps that line.
	 */
	private void updateAsciiFile(String serverini,String startOfLine, String newLine) {
		try {
		File fout=File.createTempFile("install",".scm");
			FileWriter out = new FileWriter(fout);
			String prop = fout.getAbsolutePath();

			// read in an ascii file updating the line
			// starting with startOfLine
			BufferedReader in = null;
			in = new BufferedReader(new FileReader(new File(serverini)));
			String str = "";
			boolean foundIt=false;
			// copy the install file updating as necessary

			while ((str = in.readLine()) != null) {
				if (str.startsWith(startOfLine)) {
					out.write(newLine+this.newLine);
				    foundIt=true;
				} else {
				    out.write(str+this.newLine);
				}
			}
			// When no line matched, only a blank line is appended; the replacement text is not
			// added.
			if (!foundIt) {
			    out.write(this.newLine);
			}
			out.flush();
			in.close();
			out.close();
			in=null;
			out=null;
			//copy prop to serverini
			replace (prop,serverini);
		} catch (Exception e) {
			logEvent(this, Log.ERROR,e);
		} 
	}


    /**
     * Returns the trimmed text after the first '=' on the first line whose key matches ignoring
     * case. The key token is not trimmed, so "db.userid =" does not match "db.userid".
     * StringTokenizer skips empty tokens and stops at the next '=', so "k==v" gives "v" and
     * "k=a=b" gives "a". Null when absent or on error.
     */
    private String getValueFromFile(String propFile,String key) {
        try {
            String returnVal=null;
			String str = "";
			BufferedReader in = null;
			in = new BufferedReader(new FileReader(new File(propFile)));
    	    while (returnVal==null && (str=in.readLine())!=null) {
                StringTokenizer st = new StringTokenizer(str,"=");
                
                if (st.hasMoreTokens()) {
                    if (key.equalsIgnoreCase(st.nextToken())) {
                        if (st.hasMoreTokens()) {
                            returnVal=st.nextToken().trim();
                        }
                    }
                }

		    }
            in.close();
            in=null;
            return returnVal;
        } catch (Exception e) {
		    logEvent(this, Log.ERROR,e);
        }
        return null;
    }


	// called as the action is executed
	public void execute(WizardBeanEvent event) {

		boolean migrate51 = false;
		boolean migrate5101 = false;
		boolean scmBatch5102 = false;
        boolean isWindows=false;
		String  version51 = "5.1.0.0";
        String  version5101 = "5.1.0.1";
        String  version5102 = "5.1.0.2";
        
		
        if (System.getProperty("os.name").startsWith("Windows")) {
        	isWindows=true;
        }
        // A trailing separator is added so the relative script and server.ini paths can be
        // appended directly.
        String installDir=resolveP("SCMProduct.absoluteInstallLocation");

        if (!installDir.endsWith(File.separator)) {
            installDir+=File.separator;
        }
		

		try {
			String version = System.getProperty("DBInstalledVersion");
			if (version.equals(version51)) {
				migrate51 = true;
				migrate5101 = true;
			}
			if (version.equals(version5101)) {
				migrate5101 = true;				
			}
			if (version.equals(version5102)) {
				scmBatch5102 = true;				
			}
		} catch (Exception e) {
		    logEvent(this, Log.ERROR,e);
		}
        
        String serverIniFilePath=installDir+ "server/server.ini";
		
        String db2UserId=getValueFromFile(serverIniFilePath,"db.userid");
        getValueFromFile(serverIniFilePath,"db.password");
        getValueFromFile(serverIniFilePath,"db.is_remote");

        if (!isWindows) {
       		String db2InstallDir=getUnixUserHome(db2UserId);
       		String migrateScript1 = "sql/migrate_51_to_5101.sql";
       		String migrateScript2 = "sql/migrate_5101_to_5102.sql";
       		String migrateScript3 = "sql/scmbatch.sql";
       		String migrateScript4 = "sql/create_snapshot_clients.sql";
			String cmd=
				
			"db2 FORCE APPLICATION ALL";
			// Disconnects all applications before any script runs; this step runs at every level.
			db2exec(cmd,db2InstallDir,db2UserId);
			
			if (migrate51) {
				cmd=
					
				"db2 -tvf '" + installDir + migrateScript1 + "'";
				db2exec(cmd,db2InstallDir,db2UserId);
			}
			if (migrate5101) {
				cmd=
					
				"db2 -tvf '" + installDir + migrateScript2 + "'";
				db2exec(cmd,db2InstallDir,db2UserId);
			}
			if (scmBatch5102) {
				cmd=
					
				"db2 -tvf '" + installDir + migrateScript3 + "'";
				db2exec(cmd,db2InstallDir,db2UserId);
				cmd=
					
				"db2 -tvf '" + installDir + migrateScript4 + "'";
				db2exec(cmd,db2InstallDir,db2UserId);
			}

        } else {
  
			try {
			    // windows so write the commands to a command file
			    // and run it under db2cmd, waiting for the done file
			    File f = File.createTempFile("scminst", ".bat");
			    FileWriter out2 = new FileWriter(f);
			    String cmdFile=f.getAbsolutePath();
			    // The done file has the batch file's name with .done in place of .bat, e.g.
			    // scminst123.bat gives scminst123.done in the same directory.
			    int index=cmdFile.indexOf(".bat");
			    String doneFile=cmdFile.substring(0,index)+".done";
			    
       		    String migrateScript1 = "sql\\migrate_51_to_5101.sql";
       		    String migrateScript2 = "sql\\migrate_5101_to_5102.sql";
       		    String migrateScript3 = "sql\\scmbatch.sql";
       		    String migrateScript4 = "sql\\create_snapshot_clients.sql";

			    addToCmdFile(out2,"db2 FORCE APPLICATION ALL\n");
			    
			    if (migrate51) {
			        addToCmdFile(out2,"db2 -tvf \""+installDir + migrateScript1+"\"\n");
			    }
			    if (migrate5101) {
				    addToCmdFile(out2,"db2 -tvf \""+ installDir + migrateScript2+"\"\n");
				}
			    if (scmBatch5102) {
				    addToCmdFile(out2,"db2 -tvf \""+installDir + migrateScript3 + "\"\n");
				    addToCmdFile(out2,"db2 -tvf \""+installDir + migrateScript4 + "\"\n");
			    }
			    // Writing the done file is the batch's last step before exiting db2cmd;
			    // waitForDoneFile keys on it, and the batch file is deleted only after that wait.
			    addToCmdFile(out2,"\n@echo done>\""+doneFile+"\"\nexit\n");
                out2.flush();
                out2.close();
                
            exec(new String [] {"db2cmd",cmdFile});
			waitForDoneFile(doneFile);

			f.delete();

			} catch (Exception e) {
				logEvent(this, Log.ERROR,e);
			} 
        }
	}

	/**
	 * Adds nothing to the parent's build step.
	 */
	public void build(WizardBuilderSupport builder) {
		// use as normal
		super.build(builder);
	}

}
