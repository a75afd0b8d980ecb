package com.ibm.scm.install;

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

/**
 * Installer action that forces all applications off DB2: on UNIX through a script run as the
 * instance owner, on Windows through a db2cmd batch file. Errors are logged, never thrown.
 */
public class StopDatabaseWizardAction extends AsynchronousWizardAction {
    private static final String bundleName = "com.ibm.jac.install.jacinstall";

    // instance variables
    private String jacUser = null;

    /**
     * Convenience wrapper to resolve SCM Install Message Bundle resources.
     * @param key the key
     */
    private String resolveL(String key) {
    	// Builds a $L(bundle,key) expression so the wizard looks the key up in the jacinstall
    	// bundle.
    	return resolveString("$L(" + bundleName + "," + key + ")");
    }

    /**
     * Convenience wrapper to resolve SCM Install Message Bundle resources.
     * @param key the key
     * @param data1 the first substitution value
     */
    private String resolveL(String key, String data1) {
    	return resolveString("$L(" + bundleName + "," + key + "," + data1 + ")");
    }

    /**
     * Convenience wrapper to resolve SCM Install Message Bundle resources.
     * @param key the key
     * @param data1 the first substitution value
     * @param data2 the second substitution value
     */
    private String resolveL(String key, String data1, String data2) {
    	return resolveString("$L(" + bundleName + "," + key + "," + data1 + "," + data2 + ")");
    }

    /**
     * Convenience wrapper to resolve property/variable.
     * @param propertyName the property name
     */
    private String resolveW(String propertyName) {
    	return resolveString("$W(" + propertyName + ")");
    }

    /**
     * Convenience wrapper to resolve property/variable.
     * @param propertyName the property name
     */
    private String resolveP(String propertyName) {
    	return resolveString("$P(" + propertyName + ")");
    }

    /**
     * Runs the argument array, reads its stdout to the end and discards it, then waits. A non-zero
     * exit code is only logged.
     */
    private void exec(String[] command) {
    	try {
    	    // Trigger a specified command
    	    Process process = Runtime.getRuntime().exec(command);

    	    // Keep in mind the command might be hung up waiting for input

    	    // Get the output stream
                BufferedReader outputReader = new BufferedReader(
            	    new InputStreamReader(process.getInputStream()));
                try {
                    int c = 0;
            	    // Stdout is drained before waitFor so the child cannot stall on a full output
            	    // pipe. The loop ends at end of stream (-1).
            	    while ((c = outputReader.read()) > 0) {
            	    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            // waitFor must come first, because exitValue throws while the process is still
            // running.
            process.waitFor();
            int exitValue = process.exitValue();
            if (exitValue != 0) {
                logEvent(this, "err", "Return code from \"" + command[0] + "\" = " + exitValue);
            }
    	} catch (Exception e) {
    	    logEvent( this, "err", e );
    	}
    }

    /**
     * Like exec(String[]), but writes input to the child's stdin when it is non-null, and copies
     * the child's stdout character by character into outFile.
     */
    private void execToFile(String[] command, String input, String outFile) {
    	try {
    	    // Trigger a specified command
    	    Process process = Runtime.getRuntime().exec(command);

    	    // Keep in mind the command might be hung up waiting for input

    	    // Get the output stream
                BufferedReader outputReader = new BufferedReader(
            	    new InputStreamReader(process.getInputStream()));

                // outFile is created or truncated before any output is read, so it exists,
                // possibly empty, even when the command prints nothing.
                FileWriter fout = new FileWriter(new File(outFile));
                try {
                    // The whole input is sent in one write before any reading starts. Stdin is
                    // flushed but not closed.
                    if (input != null) {
                    	BufferedOutputStream outputWriter = new BufferedOutputStream(process.getOutputStream());
                        outputWriter.write(input.getBytes(), 0, input.getBytes().length);
                        outputWriter.flush();
                    }

                    int c = 0;
                    while ((c = outputReader.read()) > 0) {
                        fout.write((char)c);
            	    }
                    fout.flush();
                    fout.close();

                } catch (Exception ex) {
                    logEvent( this, "err", ex );
            	}

            process.waitFor();
            int exitValue = process.exitValue();
            if (exitValue != 0) {
                logEvent(this, "err", "Return code from \"" + command[0] + "\" = " + exitValue);
            }
    	} catch (Exception e) {
    	    logEvent( this, "err", e );
    	}
    }

    /**
     * Array variant that feeds input to stdin. The output is drained and discarded.
     */
    private void exec(String[] command, String input) {
    	try {
    	    // Trigger a specified command
    	    Process process = Runtime.getRuntime().exec(command);

    	    // Keep in mind the command might be hung up waiting for input

    	    // Get the output stream
            BufferedOutputStream outputWriter = new BufferedOutputStream(process.getOutputStream());
                BufferedReader outputReader = new BufferedReader(
            	    new InputStreamReader(process.getInputStream()));

                try {
                    if (input != null) {
                    	// Send input to the process
            		outputWriter.write(input.getBytes(), 0, input.getBytes().length);
                        outputWriter.flush();
                    }

                    int c = 0;
                    while ((c = outputReader.read()) > 0) {
            	    }
                } catch (Exception ex) {
                    logEvent( this, "err", ex );
            	}

            process.waitFor();
            int exitValue = process.exitValue();
            if (exitValue != 0) {
                logEvent(this, "err", "Return code from \"" + command[0] + "\" = " + exitValue);
            }
    	} catch (Exception e) {
    	    logEvent( this, "err", e );
    	}
    }

    /**
     * Runtime.exec(String) splits the command on whitespace, so no single argument here can
     * contain a space.
     */
    private void exec(String command, String input) {
    	try {
    	    // Trigger a specified command
    	    Process process = Runtime.getRuntime().exec(command);

    	    // Keep in mind the command might be hung up waiting for input

    	    // Get the output stream
            BufferedOutputStream outputWriter = new BufferedOutputStream(process.getOutputStream());
                BufferedReader outputReader = new BufferedReader(
            	    new InputStreamReader(process.getInputStream()));

                try {
                    if (input != null) {
                    	// Send input to the process
            		outputWriter.write(input.getBytes(), 0, input.getBytes().length);
                        outputWriter.flush();
                    }

                    int c = 0;
                    while ((c = outputReader.read()) > 0) {
            	    }
                } catch (Exception ex) {
                    logEvent( this, "err", ex );
            	}

            process.waitFor();
            int exitValue = process.exitValue();
            if (exitValue != 0) {
                logEvent(this, "err", "Return code from \"" + command + "\" = " + exitValue);
            }
    	} catch (Exception e) {
    	    logEvent( this, "err", e );
    	}
    }

    // UNIX only
    private void exec(String command) {
    	// The output is drained and the process waited on. The exit code and read errors are
    	// ignored; only a failure to start or wait is logged.
    	try {
    	    // Trigger a specified command
    	    Process process = Runtime.getRuntime().exec(command);

    	    // Keep in mind the command might be hung up waiting for input

    	    // Get the output stream
            BufferedReader outputReader = new BufferedReader(
            	    new InputStreamReader(process.getInputStream()));
            try {

                int c = 0;
                while ((c = outputReader.read()) > 0) {
        	}
            } catch (Exception ex) {}

            process.waitFor();
            process.exitValue();
    	} catch (Exception e) {
    	    logEvent( this, "err", e );
    	}
    }

    /**
     * Builds the bundled JVM path by appending directly to installLocation. For example,
     * "/opt/scm" on SunOS gives "/opt/scm_jvm/bin/java".
     */
    private String getJavaPath(String installLocation, String os_name) {
    	String returnString = null;
    	// os_name must be non-null. Lowercasing lets "SunOS" and "Windows XP" match the tests
    	// below.
    	os_name = os_name.toLowerCase();

    	if (os_name.equals("sunos")) {
    		returnString = installLocation + "_jvm/bin/java";
    	} else {
    		// Any name beginning "windo" takes backslashes. Every other non-SunOS system uses the
    		// jre/bin layout.
    		if (os_name.startsWith("windo")) {
    			returnString = installLocation + "_jvm\\bin\\java";
    		} else {
    			returnString = installLocation + "_jvm/jre/bin/java";
    		}
    	}

    	return returnString;
    }

    private boolean fileExists(String file) {
    	boolean returnVal = false;
    	File f = new File(file);
    	if (f.exists()) {
            returnVal = true;
    	}
    	f = null;
    	return returnVal;
    }

    /**
     * Polls once a second for the done file and deletes it when found, so a later wait on the same
     * name needs a fresh marker.
     */
    private void waitForDoneFile(String doneFileName) {
    	boolean still_waiting = true;
    	int seconds = 0;

    	// A done file still missing after an hour, or an interrupt, ends the wait with an error.
    	while (still_waiting) {
    		try {
    			if (fileExists(doneFileName) == true) {
                    still_waiting = false;
    				File donefile = new File(doneFileName);
    				donefile.delete();
    				donefile = null;
    			} else if (seconds++ == 3600) {
    				throw new IOException("no " + doneFileName + " after an hour");
    			} else {
    				Thread.sleep(1000);
    			}
    		} catch (Exception e) {
    			still_waiting = false;
    			logEvent( this, "err", e );
    		}
    	}
    }

    /**
     * Returns the home field of the user's /etc/passwd entry. Returns "" if the user is not listed
     * or the file cannot be read.
     */
    private String getUnixUserHome(String user) {
    	try {
        	String userHomeLine = "";
        	String userHomeDir = "";
        	File passwdFile = null;
        	BufferedReader reader = null;
        	boolean looking = true;

        	String tmp = null;
        	passwdFile = new File("/etc/passwd");
    		reader = new BufferedReader(new FileReader(passwdFile));
    		while (looking == true) {
    			if ((userHomeLine = reader.readLine()) != null) {
                    // startsWith is only a prefilter. The exact first-field compare keeps
                    // "db2inst1" from matching "db2inst10".
                    if (userHomeLine.startsWith(user)) {
                        tmp = userHomeLine.substring(0, userHomeLine.indexOf(":"));
                        if (tmp.equals(user)) {
                            looking = false;
                            // Drops the last field (the shell), then takes the one before it. For
                            // example, "db2inst1:x:1001:1001::/home/db2inst1:/bin/ksh" gives
                            // "/home/db2inst1".
                            userHomeLine = userHomeLine.substring(0,userHomeLine.lastIndexOf(":"));
                            userHomeDir = userHomeLine.substring(userHomeLine.lastIndexOf(":") + 1);
                        }
                    }
    			} else {
    			    looking = false;
    			}
    		}
            reader.close();
            return userHomeDir;
    	} catch (Exception e) {
            logEvent( this, "err", e );
            return "";
    	}
    }

    /**
     * Writes a /bin/sh script that runs cmd through "su - user -c", makes the script executable,
     * runs it and removes it.
     */
    private void db2exec(String cmd, String user_home, String user) {
        try {
            String commandline = "";
            String binname = "/bin/sh";
            String tmp = "";
            String tmpscriptfilename = "";

            commandline = "#!" + binname;
            // Only the user name is shell-quoted. cmd goes inside double quotes unescaped, so it
            // must not contain a double quote.
            commandline = commandline + "\nsu - " + shellQuote(user) + " -c " + "\"" + cmd + "\"";

            // Create anonymous temporary script file to run - we'll delete out at end
        	File script_file = File.createTempFile("install", ".scm");
        	FileWriter fout = new FileWriter(script_file);

        	fout.write(commandline.toCharArray());
        	fout.flush();
        	fout.close();
        	fout = null;

            tmpscriptfilename = script_file.getAbsolutePath();

            // chmod the script to be executable
            tmp = "chmod +x " + tmpscriptfilename;
        	// exec(String) splits on spaces, so this works only while the temp file path has no
        	// spaces.
        	exec(tmp);

            // Now run the script
        	exec(tmpscriptfilename);

            // Delete the temporary script
        	tmp = "rm -f " + tmpscriptfilename;
        	// exec waits for the script to exit, so rm never removes it while it runs.
        	exec(tmp);
        } catch (Exception e) {
            logEvent( this, "err", e );
        }
    }

    /**
     * Wraps value in single quotes for /bin/sh and turns each ' into '\'' (close, escaped quote,
     * reopen). For example, a'b becomes 'a'\''b'.
     */
    private String shellQuote(String value) {
        StringBuffer quoted = new StringBuffer("'");
        for (int i = 0; i < value.length(); i++) {
            char c = value.charAt(i);
            if (c == '\'') {
                quoted.append("'\\''");
            } else {
                quoted.append(c);
            }
        }
        return quoted.append('\'').toString();
    }

    /**
     * Builds a ':'-separated classpath of the product jars plus the JDBC jar. installlocation must
     * end with "/". For example, "/opt/scm/" gives "/opt/scm/jars/server.jar:<jdbc>:...".
     */
    private String javaCommand(String installlocation, String jdbcjarfile) {
        String command = "";
        String sep = ":";

        command = installlocation + "jars/server.jar" + sep;
        command = command + jdbcjarfile + sep;
        command = command + installlocation + "jars/jlog.jar" + sep;
        command = command + installlocation + "jars/serverPII.jar" + sep;
        command = command + installlocation + "jars/boot/ibmjceprovider.jar" + sep; 
        command = command + installlocation + "jars/jacsecurity.jar";

        return command;
    }

    /**
     * Windows form of javaCommand: the same entries in the same order, with '\' paths and ';'
     * separators.
     */
    private String javaWindowsCommand(String installlocation, String jdbcjarfile) {
        String command = "";
        String sep = ";";

        command = installlocation + "jars\\server.jar" + sep;
        command = command + jdbcjarfile + sep;
        command = command + installlocation + "jars\\jlog.jar" + sep;
        command = command + installlocation + "jars\\serverPII.jar" + sep;
        command = command + installlocation + "jars\\boot\\ibmjceprovider.jar" + sep;		
        command = command + installlocation + "jars\\jacsecurity.jar";

        return command;
    }

    /**
     * A failed write is logged and swallowed, so the batch file can end up incomplete without
     * stopping execute.
     */
    private void addToCmdFile(FileWriter fout, String cmd) {
        try {
            fout.write(cmd.toCharArray());
        } catch (Exception e) {
            logEvent( this, "err", e );
        }
    }

    public void execute(WizardBeanEvent evt) {
        String jacuser = resolveW("adminUserConfigPanel.adminID");
        String jacpwd = resolveW("adminUserConfigPanel.adminPW");
        String os_name = null;
        boolean isWindows = false;
        String installlocation = null;

        os_name = System.getProperty("os.name");

        installlocation = resolveP("SCMProduct.absoluteInstallLocation");

        // Only names starting with "Windows" take the batch path. Every other system is treated as
        // UNIX.
        if (os_name.startsWith("Windows")) isWindows = true;

        // Paths are appended straight onto the location, so it must end with a separator.
        if (installlocation.endsWith(File.separator) == false) {
        	installlocation = installlocation + File.separator;
        }

        if (isWindows == false) {
        	String dbinstance = resolveW("UnixLocalDatabaseConfigPanel.db2instance");
            String dbinstancepwd = resolveW("UnixLocalDatabaseConfigPanel.db2instancePassword");
            String dbInstanceDir = resolveW("UnixLocalDatabaseConfigPanel.localDatabaseLocation");

            if (dbInstanceDir != null && dbInstanceDir.equals("")) {
                dbInstanceDir = null;
            }

            String user_home = getUnixUserHome(dbinstance);

            // Build JDBC Jar file search criteria
            String db2_jar_file = user_home + "/sqllib/java12/db2java.zip";

            if (fileExists(db2_jar_file) == false) {
            	db2_jar_file = user_home + "/sqllib/java/db2java.zip";
            }

            // su - runs the command without a password prompt only when the installer itself runs
            // as root.
            db2exec("db2 FORCE APPLICATION ALL", user_home, dbinstance);
        } else {
            String userdb2 = resolveW("windowsDatabaseConfigPanel.dbUser");
            String pwddb2 = resolveW("windowsDatabaseConfigPanel.dbPW");
            String jdbcJarFile = resolveW("windowsDatabaseConfigPanel.JDBCJarFile");

            String[] args = null;

            try {
            	// Create a temporary "bat" file to run command in prompt mode
            	File cmd_file = File.createTempFile("scminst", ".bat");
            	// The done marker is the batch path with ".bat" replaced, e.g. scminst123.bat
            	// becomes scminst123.done.
            	String cmd_file_done = cmd_file.getAbsolutePath();
            	int index = cmd_file_done.indexOf(".bat");
            	cmd_file_done = cmd_file_done.substring(0,index) + ".done";
            	FileWriter fout = new FileWriter(cmd_file);

                // add commands to "bat" file
                addToCmdFile(fout, "db2 FORCE APPLICATION ALL\n");

                // add a "exit" to the bat file
                addToCmdFile(fout, "@echo done>\"" + cmd_file_done + "\"");
                // The marker is echoed after FORCE, so its existence means FORCE has run. The
                // quotes allow spaces in the temp path.
                addToCmdFile(fout, "\nexit\n");

                // Close the file
            	fout.flush();
            	// The batch file must be closed before db2cmd reads it, or its contents may not be
            	// on disk.
            	fout.close();
            	fout = null;

                // Launch the command
                args = new String[2];
            	args[0] = "db2cmd";
            	args[1] = cmd_file.getAbsolutePath();

            	// Completion is taken from the done file, not from db2cmd's exit.
            	exec(args);

            	// Wait for the cmd file.  Call this method to return ONLY
                // after the done file exists and we've deleted it, or after an hour without it.
                waitForDoneFile(cmd_file_done);

            	// Delete the "bat" file
            	cmd_file.delete();
            	cmd_file = null;

            } catch (Exception e) {
            	logEvent( this, "err", e );
            }
        }
    }

    public void build(WizardBuilderSupport support) {
        super.build(support);
    }
}
