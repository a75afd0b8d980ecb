/*
 * Configures a local DB2 database as an asynchronous wizard action and reports progress and
 * failures to the wizard. execute reads the panel values and runs a Java class that turns the
 * admin ID and password, fed on stdin, into admin.sql. On Unix it then runs each db2 command as
 * the instance owner through a temporary su script. On Windows it writes one batch file, runs it
 * under db2cmd and waits for a marker file. Every helper adds to errorsEncountered, which decides
 * the exit code at the end, and exec(String) leaves its exit code in execRC for logDBResult to
 * read.
 */
package com.ibm.scm.install;

import com.installshield.util.GenericProgress;
import com.installshield.util.Progress;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.ProgressRenderer;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.exitcode.ExitCodeService;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Locale;

public class ConfigDatabaseWizardAction extends AsynchronousWizardAction {

	/**
	 * Resource bundle that resolveL names in every localized message lookup.
	 */
	private static final String bundleName = "com.ibm.jac.install.jacinstall"; //$NON-NLS-1$

	/**
	 * Stays null when the wizard supplies no renderer; progress is only created when this is
	 * non-null, so every progress update is guarded by a check on showProgress.
	 */
	ProgressRenderer showProgress = null;
	Progress progress = null;
	/**
	 * Reset at the start of execute and incremented by the helpers; any non-zero value at the end
	 * sets the failure exit code and shows an error message.
	 */
	private int errorsEncountered = 0;
	private boolean firstUse = true;

	/**
	 * Line separator used when framing command output for the debug log; execute switches it to
	 * "\r\n" on Windows.
	 */
	protected String newLine = "\n";

	/**
	 * Builds a resolver expression, e.g. key "RestartingDB2" becomes
	 * "$L(com.ibm.jac.install.jacinstall,RestartingDB2)", and lets resolveString expand it; the
	 * overloads append their arguments separated by commas.
	 */
	private String resolveL(String key) {
		return resolveString("$L(" + bundleName + "," + key + ")");
	}
	private String resolveL(String key, String arg1) {
		return resolveString("$L(" + bundleName + "," + key + "," + arg1 + ")");
	}
	private String resolveL(String key, String arg1,String arg2) {
		return resolveString("$L(" + bundleName + "," + key + "," + arg1 + "," + arg2 + ")");
	}
	/**
	 * Wraps the key as "$W(key)" for resolveString; execute uses it to read values entered on
	 * wizard panels.
	 */
	private String resolveW(String key) {
		return resolveString("$W(" + key + ")");
	}
	/**
	 * Wraps the key as "$P(key)" for resolveString; execute uses it to read the product install
	 * location.
	 */
	private String resolveP(String key) {
		return resolveString("$P(" + key + ")");
	}

	/**
	 * Territory for the CREATE DATABASE clause; it stays "US" for any locale that setTerritoryInfo
	 * does not match.
	 */
	private String territory = "US";

	/**
	 * Matches prefixes of the lowercased default locale, e.g. "zh_TW" becomes "zh_tw" and maps to
	 * TW. The zh_tw test has to come before the zh test, or Taiwan would map to CN. Both pt_PT and
	 * pt_BR map to BR, and English variants not listed, such as en_US, keep US.
	 */
	private void setTerritoryInfo() {
		String defaultLocale = Locale.getDefault().toString().toLowerCase();

		if (defaultLocale.startsWith("de")) {
			territory = "DE";
		} else if (defaultLocale.startsWith("es")) {
			territory = "ES";
		} else if (defaultLocale.startsWith("fr")) {
			territory = "FR";
		} else if (defaultLocale.startsWith("it")) {
			territory = "IT";
		} else if (defaultLocale.startsWith("ja")) {
			territory = "JP";
		} else if (defaultLocale.startsWith("ko")) {
			territory = "KR";
		} else if (defaultLocale.startsWith("pt")) {
			territory = "BR";
		} else if (defaultLocale.startsWith("zh_tw")) {
			territory = "TW";
		} else if (defaultLocale.startsWith("zh")) {
			territory = "CN";
		} else if (defaultLocale.startsWith("en_au")) {
			territory = "AU";
		} else if (defaultLocale.startsWith("en_ca")) {
			territory = "CA";
		} else if (defaultLocale.startsWith("en_ie")) {
			territory = "IE";
		} else if (defaultLocale.startsWith("en_nz")) {
			territory = "NZ";
		} else if (defaultLocale.startsWith("en_za")) {
			territory = "ZA";
		} else if (defaultLocale.startsWith("en_gb")) {
			territory = "GB";
		} else if (defaultLocale.startsWith("en_uk")) {
			territory = "GB";
		}
	}

	/**
	 * Runs the command and drains its stdout so the child cannot block on a full pipe, then waits
	 * for it to end. A non-zero exit code is only logged; errorsEncountered counts exceptions
	 * only.
	 */
	private void exec(String[] cmd) {
		try {
			int rc = 0;
			Process p = Runtime.getRuntime().exec(cmd);

			BufferedReader  in = null;
			rc = 0;
			in = new BufferedReader (new InputStreamReader(
					p.getInputStream()));

			int ch = -1;
			try {
				while (((ch = in.read()) > 0)) {
				}
			} catch (Exception e2) {
				logEvent(this, "err", e2);
			}

			p.waitFor();
			rc = p.exitValue();
			if (rc != 0)
				logEvent(this, "err","exec "+cmd[0]+" rc = " + rc);
		} catch (Exception e) {
			logEvent(this, "err", e);
			errorsEncountered++;
		}
	}

	/**
	 * Writes input to the child's stdin, collects its stdout into a string and writes that to
	 * fileName. execute uses it to produce admin.sql from the ID and password lines. The
	 * FileWriter is opened before any output is read, so the file is created or truncated even
	 * when the child prints nothing.
	 */
	private void execToFile(String[] cmd, String input,String fileName) {
		try {
			int rc = 0;
			Process p = Runtime.getRuntime().exec(cmd);

			BufferedOutputStream  out = null;
			BufferedReader  in = null;
			rc = 0;
			in = new BufferedReader (new InputStreamReader(
					p.getInputStream()));
			File aFile = new File(fileName);
			FileWriter fw = new FileWriter(aFile);

			int ch = -1;
			
			String outData = "";

			try {
				if (input != null) {
					out = new BufferedOutputStream(p.getOutputStream());
					byte data[] = input.getBytes();
					out.write(data, 0, data.length);
					out.flush();
				}
				while (((ch = in.read()) > 0)) {
					outData = outData + (char) ch;
				}
				byte[] bData = outData.getBytes("UTF-8");
				String utf8Data = new String(bData, "UTF-8");
				fw.write(utf8Data,0, utf8Data.length());
				fw.flush();
				fw.close();
			} catch (Exception e2) {
				logEvent(this, "err", e2);
				errorsEncountered++;
			}

			p.waitFor();
			rc = p.exitValue();
			if (rc != 0)
				logEvent(this, "err","execToFile "+cmd[0]+" rc = " + rc);
		} catch (Exception e) {
			logEvent(this, "err", e);
			errorsEncountered++;
		}
	}

	/**
	 * Same as exec(String[]) except that input, when non-null, is written to the child's stdin
	 * before its output is drained.
	 */
	private void exec(String[] cmd, String input) {
		try {
			int rc = 0;
			Process p = Runtime.getRuntime().exec(cmd);

			BufferedOutputStream  out = null;
			BufferedReader  in = null;
			rc = 0;
			out = new BufferedOutputStream(p.getOutputStream());
			in = new BufferedReader (new InputStreamReader(
					p.getInputStream()));

			int ch = -1;
			try {
				if (input != null) {
					byte data[] = input.getBytes();
					out.write(data, 0, data.length);
					out.flush();
				}
				while (((ch = in.read()) > 0)) {
				}
			} catch (Exception e2) {
				logEvent(this, "err", e2);
				errorsEncountered++;
			}

			p.waitFor();
			rc = p.exitValue();
			if (rc != 0)
				logEvent(this, "err","exec "+cmd[0]+" rc = " + rc);
		} catch (Exception e) {
			logEvent(this, "err", e);
			errorsEncountered++;
		}
	}

	/**
	 * Same as the array form, but Runtime.exec splits this single command string on whitespace.
	 */
	private void exec(String cmd, String input) {
		try {
			int rc = 0;
			Process p = Runtime.getRuntime().exec(cmd);

			BufferedOutputStream  out = null;
			BufferedReader  in = null;
			rc = 0;
			out = new BufferedOutputStream(p.getOutputStream());

			in = new BufferedReader (new InputStreamReader(
					p.getInputStream()));

			int ch = -1;
			try {
				if (input != null) {
					byte data[] = input.getBytes();
					out.write(data, 0, data.length);
					out.flush();
				}
				while (((ch = in.read()) > 0)) {
				}
			} catch (Exception e2) {
				logEvent(this, "err", e2);
				errorsEncountered++;
			}

			p.waitFor();
			rc = p.exitValue();
			if (rc != 0)
				logEvent(this, "err"," exec "+cmd + "  rc = " + rc);
		} catch (Exception e) {
			logEvent(this, "err", e);
			errorsEncountered++;
		}
	}

	/**
	 * Exit code of the latest exec(String) call; logDBResult reads it to judge the db2 command
	 * that db2exec just ran.
	 */
	private int execRC = 0;

	/**
	 * Collects the whole stdout as the return value and ignores read errors. execRC is only
	 * updated when waitFor succeeds, so if starting the process throws, the previous code stays in
	 * place.
	 */
	private String exec(String cmd) {
		String output = "";
		try {
			Process p = Runtime.getRuntime().exec(cmd);

			BufferedReader  in = null;
			in = new BufferedReader (new InputStreamReader(
					p.getInputStream()));

			int ch = -1;
			try {
				while (((ch = in.read()) > 0)) {
					output = output + (char) ch;
				}
			} catch (Exception e2) {
			}

			p.waitFor();
			execRC = p.exitValue();
		} catch (Exception e) {
			logEvent(this, "err", e);
			errorsEncountered++;
		}
		return output;
	}

	/**
	 * Example: install location "/opt/scm/" on Linux gives "/opt/scm/_jvm/jre/bin/java", SunOS
	 * gives "_jvm/bin/java", and an os.name such as "Windows XP" gives backslash separators. The
	 * caller has already added a trailing separator.
	 */
	private String getJavaPath(String installLocation,String osName) {
		String lowerOsName =  osName.toLowerCase();
		if ( lowerOsName.equals("sunos"))
			return installLocation + "_jvm/bin/java";
		else if ( lowerOsName.startsWith("windo")) 
			return installLocation + "_jvm\\bin\\java";
		return installLocation + "_jvm/jre/bin/java";
	}

	private boolean fileExists(String fName) {
		boolean rc = false;
		File tmpF = null;
		tmpF = new File(fName);
		if (tmpF.exists()) {
			rc = true;
		}
		tmpF = null;
		return rc;
	}

	/**
	 * Returns the home directory of the passwd entry whose login is exactly inst, or "" when there
	 * is no match or on any error.
	 */
	private String getUnixUserHome(String inst) {

		String rc  = "";
		File tmpF;

		try {
			String defaultData = "";
			String db2iUserHome = "";
			boolean dataFound = false;
			BufferedReader lf = null;
			String line = null;
			tmpF = new File("/etc/passwd");
			lf = new BufferedReader(new FileReader(tmpF));
			while ( dataFound==false && (line = lf.readLine()) != null) {
				// startsWith is only a prefilter; the equality test below skips longer logins that
				// share the prefix, such as "db2inst10" when looking for "db2inst1".
				if (line.startsWith(inst)) {
					defaultData = line.substring(0, line.indexOf(":"));
					if ( !defaultData.equals(inst)) {
						continue;
					}
					// db2inst1:!:100:1::/home/db2inst1:/bin/bash
					String withoutShell = line.substring(0, line.lastIndexOf(":"));
					// Dropping the last field and then taking the text after the new last colon
					// gives the home directory: the example line becomes
					// "db2inst1:!:100:1::/home/db2inst1" and then "/home/db2inst1".
					db2iUserHome = withoutShell.substring(	withoutShell.lastIndexOf(":") + 1);
					dataFound = true;
				}
			}
			lf.close();

			rc = db2iUserHome;

		} catch (Exception e) {
			logEvent(this, "err", e);
			errorsEncountered++;
			rc = "";
		}

		return rc;
	}

	/**
	 * A null logFile disables both the error check and the debug logging; otherwise the output
	 * goes to the debug log through logEvent, not to that file. Failing codes add to
	 * errorsEncountered and append ">> rc= N" to the output before it is framed.
	 */
	private void logDBResult(String cmd,String cmdOutput,String logFile) {
		if ( logFile != null) {
			// return codes treated as success; 8, a command line processor system error, is not
			switch (execRC) {
			case 0:
			case 2:
			case 4:
			case 6:
				break;
			default:
				errorsEncountered++;
				logEvent(this, "err","\n*** "+cmd+"\n*** rc = " + execRC+"\n*** "+cmdOutput);
				if ( cmdOutput == null) { cmdOutput = ">> rc="+execRC; }
				else { cmdOutput = cmdOutput + newLine + ">> rc= "+execRC; }
				break;
			}
			if (cmdOutput == null) return;

			String cmdData = 
				"******** "+cmd+" *******"+newLine;
			cmdData = cmdData + cmdOutput + newLine;
			cmdData = cmdData + "*******************************************"+newLine;
			logEvent(this, "dbg", cmdData);
		}
	}

	// Quotes a value as a single word for /bin/sh.
	private String shellQuote(String s) {
		// Ends the quoted run, adds an escaped quote and reopens it: O'Neil becomes 'O'\''Neil'.
		// The doubled backslashes survive both the Java literal and the regex replacement syntax.
		return "'" + s.replaceAll("'", "'\\\\''") + "'";
	}

	// Runs a DB2 command as the instance owner through a temporary shell script.
	private String db2exec(String db2command,String cwd,String inst,String cmdLogFile) {
		String cmdOutput = "";
		try {
			// Example: inst db2inst1 with "db2 STOP DATABASE MANAGER" gives su - 'db2inst1' -c
			// 'db2 STOP DATABASE MANAGER 2>&1'. Redirecting stderr lets exec(String) capture DB2's
			// error text along with normal output.
			String db2Cmd = "#!/bin/sh\nsu - " + shellQuote(inst) + " -c " + shellQuote(db2command + " 2>&1");

			File tmpSh = File.createTempFile("install", ".scm");
			FileWriter fw = new FileWriter(tmpSh);
			fw.write(db2Cmd.toCharArray());
			fw.flush();
			fw.close();
			String tmpShFile = tmpSh.getAbsolutePath();
			// The temporary file is created without execute permission, so it must be marked
			// executable before its path can be run directly.
			exec("chmod +x " + tmpShFile);
			cmdOutput = exec(tmpShFile);
			// The rm call overwrites execRC, so the script's exit code is saved here and restored
			// afterwards for logDBResult.
			int rc = execRC;
			exec("rm -f " + tmpShFile);
			execRC = rc;
			tmpSh.delete();
		} catch (Exception e1) {
			errorsEncountered++;
			logEvent(this, "err", e1);
		}
		// Runs even after an exception, in which case it judges whatever execRC last held.
		logDBResult(db2command,cmdOutput,cmdLogFile);
		return cmdOutput;
	}

	/**
	 * Unix classpath joined with ':'; jdbcJarFile is the instance's db2java.zip.
	 */
	private String javaCommand(String ibmInstall,String jdbcJarFile) {
		return ibmInstall + "jars/server.jar:"
			+ jdbcJarFile + ":"
			+ ibmInstall + "jars/jlog.jar:"
			+ ibmInstall + "jars/serverPII.jar:"
			+ ibmInstall + "jars/boot/ibmjceprovider.jar:"
			+ ibmInstall + "jars/jacsecurity.jar";
	}

	/**
	 * Windows classpath joined with ';'; jdbcJarFile is the JDBC jar path entered on the Windows
	 * panel.
	 */
	private String javaWindowsCommand(String ibmInstall,String jdbcJarFile) {
		return ibmInstall + "jars\\server.jar;"
		+ jdbcJarFile + ";"
		+ ibmInstall + "jars\\jlog.jar;"
		+ ibmInstall + "jars\\serverPII.jar;"
		+ ibmInstall + "jars\\boot\\ibmjceprovider.jar;"
		+ ibmInstall + "jars\\jacsecurity.jar";
	}

	/**
	 * A failed write is counted and logged, and the caller goes on writing the remaining lines.
	 */
	private void addToCmdFile(FileWriter fw,String data) {
		try {
			fw.write(data.toCharArray());
		} catch ( Exception e ) {
			errorsEncountered++;
			logEvent(this,"err",e.getMessage());
		}
	}

	// Blocks until the marker file appears, then deletes it.
	private void waitForDoneFile(String fName) {
		// Polls once per second until the file exists. A marker that is still missing after an
		// hour, or an interrupt, ends the wait as an error.
		boolean waiting = true;
		// Post-increment means the count equals the number of one-second sleeps so far, so the
		// exception comes after 3600 sleeps. Deleting the marker on success keeps a later wait
		// from finding a stale one.
		int seconds = 0;
		while ( waiting ) 
		{
			try
			{
				if ( fileExists(fName) )  {
					waiting = false;
					File tmpF = new File(fName);
					tmpF.delete();
					tmpF = null;
				}
				else if ( seconds++ == 3600 ) {
					throw new IOException("no " + fName + " after an hour");
				}
				else {
					Thread.sleep(1000);
				}
			} catch (Exception e) {
				waiting = false;
				errorsEncountered++;
				logEvent(this, "err", e);
			}
		}
	}

	// Reads the SVCENAME value from the DB2 database manager configuration.
	private String getSvcename() {
		// Windows only. It writes a batch file that saves "db2 get DBM cfg" to a sibling .output
		// file and then writes a .done marker, runs it under db2cmd and waits for the marker. For
		// example, scminst123.bat leads to scminst123.output and scminst123.done. It returns the
		// trimmed text after '=' on the first line containing SVCENAME, or null.
		String svcName = null;
		try {
			File tmpSh = File.createTempFile("scminst", ".bat");
			FileWriter fw = new FileWriter(tmpSh);
			String tmpShFile = tmpSh.getAbsolutePath();
			String tmpDoneFile = "";
			String tmpOutputFile = "";
			int iEndOfCmdname = tmpShFile.indexOf(".bat");
			tmpDoneFile = tmpShFile.substring(0, iEndOfCmdname) + ".done";
			tmpOutputFile = tmpShFile.substring(0, iEndOfCmdname) + ".output";
			addToCmdFile(fw,"db2 get DBM cfg>\""+tmpOutputFile+"\" \n");
			String db2cmdLines = "@echo done>\"" + tmpDoneFile + "\"\nexit\n";

			addToCmdFile(fw,db2cmdLines);

			fw.flush();
			fw.close();

			exec(new String[] { "db2cmd", tmpShFile });
			waitForDoneFile(tmpDoneFile);
			tmpSh.delete();
			File tmpF = new File(tmpOutputFile);
			BufferedReader lf = new BufferedReader(new FileReader(tmpF));
			if (lf != null) {
				String line = null;
				while ((svcName == null) &&  (line = lf.readLine()) != null) {
					if (line.indexOf("SVCENAME") >= 0) {
						svcName = line.substring(line.indexOf("=") + 1).trim();
					}
				}
				lf.close();
				tmpF.delete();
			} 
		} catch (Exception e1) {
			errorsEncountered++;
			logEvent(this, "err", e1);
		}
		return svcName;
	}

	public void execute(WizardBeanEvent ae) {
		String userID = resolveW("adminUserConfigPanel.adminID");
		String userPW = resolveW("adminUserConfigPanel.adminPW");

		String dbUser = null;
		String dbPW = null;
		String windowsLocalDbLocation = null;
		String jdbcJarFile = null;
		String osName = System.getProperty("os.name");
		boolean isWindows = false;
		String ibmInstall = resolveP("SCMProduct.absoluteInstallLocation");
		String cmd = null;
		String db2User = null;
		String db2Pass = null;
		boolean doDBBuild = true; 
		String db2svcename = null;
		String createJACDBChoice = null;

		errorsEncountered = 0;
		String inst = null;

		// Progress starts at 0% and is raised step by step through the branches below, then set to
		// 100% at the end.
		showProgress = getProgressRenderer();
		if (showProgress != null) {
			showProgress.startProgress();
			progress = new GenericProgress();
			progress.setStatusDescription(resolveL("Database_Progress_Title"));
			progress.setStatusDetail(resolveL("Database_Start_Config"));
			progress.setPercentComplete(0);
			showProgress.updateProgress(progress);
		}
		// Decides which panels are read and which command path runs; Windows also switches the log
		// line separator to CRLF.
		if (osName.startsWith("Windows")) {
			isWindows = true;
			createJACDBChoice = resolveW("windowsCreateLocalDBPanel.createDatabase");
			newLine="\r\n";
		} else {
			createJACDBChoice = resolveW("UnixLocalDatabaseConfigPanel.createDatabase");
		}
		// A null choice keeps the build on; any other value except createDatabaseNow (ignoring
		// case) skips the database commands, but admin.sql is still generated.
		if (createJACDBChoice != null && !createJACDBChoice.equalsIgnoreCase("createDatabaseNow")) {
			doDBBuild = false;
		}
		setTerritoryInfo();
		// The later concatenations, such as "sql/admin.sql" and "_jvm/...", rely on this trailing
		// separator.
		if (!ibmInstall.endsWith(File.separator)) {
			ibmInstall = ibmInstall + File.separator;
		}
		String curSqlLog = ibmInstall + "sql"+File.separator+"install.log";


		if (isWindows == false) {
			db2User = resolveW("UnixLocalDatabaseConfigPanel.db2instance");
			db2Pass = resolveW("UnixLocalDatabaseConfigPanel.db2instancePassword");
			inst = db2User;
			String localDbLocation = resolveW("UnixLocalDatabaseConfigPanel.localDatabaseLocation");
			// An empty location is treated as absent, so the database is created in the default
			// location.
			if (localDbLocation != null && localDbLocation.equals("")) {
				localDbLocation = null;
			}
			String userHome = getUnixUserHome( inst); 

			// Prefers the java12 driver and otherwise falls back to the sqllib/java copy without
			// checking that it exists.
			String db2javazip = userHome + "/sqllib/java12/db2java.zip";
			if (!fileExists(db2javazip))
				db2javazip = userHome + "/sqllib/java/db2java.zip";

			if (showProgress != null) {
				progress.setPercentComplete(5);
				progress.setStatusDetail(resolveL("Building_Admin_SQL"));
				showProgress.updateProgress(progress);
			}
			String jacCommand = javaCommand(ibmInstall,db2javazip);

			String[] createAdminIdCmd = new String[] {
					getJavaPath(ibmInstall,osName), "-classpath",jacCommand
					, "com.ibm.jac.server.AdminIDSQL"
			};

			// The two lines on stdin are the admin ID and the password; the generated SQL is run
			// last, after jac.sql and groups_and_roles.sql.
			execToFile(createAdminIdCmd,userID + "\n" + userPW + "\n",ibmInstall + "sql/admin.sql");

			if (showProgress != null) {
				progress.setPercentComplete(10);
				progress.setStatusDetail(resolveL("RestartingDB2"));
				showProgress.updateProgress(progress);
			}
			String cmdOutput = null;
			if (doDBBuild) {
				// With no log file the query is not checked. Output without '=' gives indexOf -1,
				// so substring(0) keeps the whole output, and empty output falls back to 50000
				// further down.
				cmdOutput = db2exec("db2 get DBM cfg|grep SVCENAME",userHome,inst,null);
				if (cmdOutput != null) {
					db2svcename = cmdOutput.substring(cmdOutput.indexOf("=") + 1).trim();
				}
				db2exec("db2 FORCE APPLICATION ALL",userHome,inst,curSqlLog);
				if (showProgress != null) {
					progress.setPercentComplete(15);
					showProgress.updateProgress(progress);
				}
				db2exec("db2 STOP DATABASE MANAGER",userHome,inst,curSqlLog);
				db2exec("db2 START DATABASE MANAGER",userHome,inst,curSqlLog);
				if (showProgress != null) {
					progress.setStatusDetail(resolveL("DroppingOldDatabase"));
					progress.setPercentComplete(20);
					showProgress.updateProgress(progress);
				}

				// These three calls pass a null log file, so their failures, for example on a
				// first install where nothing exists yet, are neither counted nor logged.
				db2exec("db2 DROP DATABASE JAC",userHome,inst,null);
				db2exec("db2 UNCATALOG DATABASE SCM",userHome,inst,null);
				db2exec("db2 UNCATALOG NODE JAC_NODE",userHome,inst,null);

				if (showProgress != null) {
					progress.setStatusDetail(resolveL("CreatingJACDatabase"));
					progress.setPercentComplete(30);
					showProgress.updateProgress(progress);
				}
			}

			// The directory is created and handed to the instance owner even when the build is
			// skipped.
			if (localDbLocation != null) {
				exec(new String[] { "mkdir", "-p", localDbLocation });
				exec(new String[] { "chown", inst, localDbLocation });
				cmd = "db2 CREATE DATABASE JAC ON " + shellQuote(localDbLocation) + " USING CODESET UTF-8 TERRITORY " + territory;
				if (doDBBuild)
					db2exec(cmd,userHome,inst,curSqlLog);
			} else {
				cmd = "db2 CREATE DATABASE JAC USING CODESET UTF-8 TERRITORY " + territory;
				if (doDBBuild)
					db2exec(cmd,userHome,inst,curSqlLog);
			}
			if (doDBBuild) {
				if (showProgress != null) {
					progress.setStatusDetail(resolveL("CreatingTables"));
					progress.setPercentComplete(80);
					showProgress.updateProgress(progress);
				}
				// Fallback service value for the TCPIP node when none was read.
				if (db2svcename == null || db2svcename.equals("")) db2svcename = "50000";

				// Catalogs a loopback TCP/IP node and then the alias SCM for database JAC on it.
				cmd = "db2 CATALOG TCPIP NODE JAC_NODE REMOTE localhost SERVER " + db2svcename;
				db2exec(cmd,userHome,inst,curSqlLog);

				cmd = "db2 CATALOG DB JAC AS SCM AT NODE JAC_NODE";
				db2exec(cmd,userHome,inst,curSqlLog);

				db2exec("db2 STOP DATABASE MANAGER",userHome,inst,curSqlLog);
				db2exec("db2 START DATABASE MANAGER",userHome,inst,curSqlLog);
				// The order matters: jac.sql runs first, then groups_and_roles.sql, then the
				// admin.sql generated earlier.
				db2exec("db2 -tf " + shellQuote(ibmInstall + "sql/jac.sql"),userHome,inst,curSqlLog);
				db2exec("db2 -tf " + shellQuote(ibmInstall + "sql/groups_and_roles.sql"),userHome,inst,curSqlLog);
				db2exec("db2 -tf " + shellQuote(ibmInstall + "sql/admin.sql"),userHome,inst,curSqlLog);

				db2exec("db2jstrt",userHome,inst,null);
			}
		} else {
			dbUser = resolveW("windowsDatabaseConfigPanel.dbUser");
			dbPW = resolveW("windowsDatabaseConfigPanel.dbPW");
			jdbcJarFile = resolveW("windowsDatabaseConfigPanel.JDBCJarFile");
			windowsLocalDbLocation = null;

			if (showProgress != null) {
				progress.setPercentComplete(5);
				progress.setStatusDetail(resolveL("Building_Admin_SQL"));
				showProgress.updateProgress(progress);
			}
			String jacCommand = javaWindowsCommand(ibmInstall,jdbcJarFile);

			// Fixed Windows JVM path, the same one getJavaPath builds for names starting with
			// "windo".
			String jvmPath = ibmInstall + "_jvm\\bin\\java";

			String[] createAdminIdCmd = new String[] { jvmPath, "-classpath", jacCommand, "com.ibm.jac.server.AdminIDSQL" };

			execToFile(createAdminIdCmd,userID + "\n" + userPW + "\n",ibmInstall + "sql\\admin.sql");

			if (doDBBuild) {
				if (showProgress != null) {
					progress.setPercentComplete(10);
					progress.setStatusDetail(resolveL("CreateJACDatabase"));
					showProgress.updateProgress(progress);
				}
				try {
					File tmpSh = File.createTempFile("scminst", ".bat");
					FileWriter fw = new FileWriter(tmpSh);
					String tmpShFile = tmpSh.getAbsolutePath();
					String tmpDoneFile = "";
					int iEndOfCmdname = tmpShFile.indexOf(".bat");
					tmpDoneFile = tmpShFile.substring(0, iEndOfCmdname) + ".done";

					// All the Windows commands go into one batch file, in the same order the Unix
					// branch runs them one at a time.
					String db2cmdLines = "db2 FORCE APPLICATION ALL\n" + "db2 STOP DATABASE MANAGER\n" + "db2 START DATABASE MANAGER\n" 
					+ "db2 UNCATALOG DATABASE SCM\n" 
					+ "db2 UNCATALOG NODE JAC_NODE\n" 
					+ "db2 DROP DATABASE JAC\n";
					addToCmdFile(fw,db2cmdLines);

					if (windowsLocalDbLocation != null) {
						db2cmdLines = "db2 CREATE DATABASE JAC ON " + windowsLocalDbLocation + " USING CODESET UTF-8 TERRITORY " + territory + "\n";
						addToCmdFile(fw,db2cmdLines);
					} else {
						db2cmdLines = "db2 CREATE DATABASE JAC USING CODESET UTF-8 TERRITORY " + territory + "\n";
						addToCmdFile(fw,db2cmdLines);
					}
					// Runs its own db2cmd batch and waits for it, so SVCENAME is read before the
					// main batch, with its FORCE and STOP steps, is started.
					String svcName = getSvcename();
					if (svcName == null) svcName = "50000";

					// The marker is written only after the last command, so waiting for it means
					// the whole batch has reached its end.
					db2cmdLines = "db2 CATALOG TCPIP NODE JAC_NODE REMOTE localhost SERVER "+svcName+"\n"
					+ "db2 CATALOG DB JAC AS SCM AT NODE JAC_NODE\n"
					+ "db2 -tvf \"" + ibmInstall + "sql\\jac.sql\"\n" 
					+ "db2 -tvf \"" + ibmInstall + "sql\\groups_and_roles.sql\"\n" 
					+ "db2 -tvf \"" + ibmInstall + "sql\\admin.sql\"\n"
					+ "db2jstrt\n" 
					+ "@echo done>\"" + tmpDoneFile+ "\"\nexit\n";

					addToCmdFile(fw,db2cmdLines);

					fw.flush();
					fw.close();

					exec(new String[] { "db2cmd", tmpShFile });
					waitForDoneFile(tmpDoneFile);
					tmpSh.delete();
				} catch (Exception e1) {
					errorsEncountered++;
					logEvent(this, "err", e1);
				}
			}
		}
		// Any counted error sets exit code 1005 through the exit code service and shows a message;
		// the inner try keeps a display failure from being treated as a service failure.
		if (errorsEncountered != 0) {
			try {
				ExitCodeService ecs = (ExitCodeService) getService("exitCodeService");
				if (ecs != null) {
					ecs.setExitCode(1005);
				} else {
					logEvent(this, "err", "Unable to set exit code...");
				}
				try {
					getServices().displayUserMessage(resolveL("ErrorDuringConfig"), resolveL("ConsultInstallLog"), 3);
				} catch (Exception e1) {
					logEvent(this, "err", e1);
				}
			} catch (Exception e) {
				logEvent(this, "err", e);
			}
		}
		// Progress is set to 100% whether or not errors occurred.
		if (showProgress != null) {
			progress.setPercentComplete(100);
			showProgress.updateProgress(progress);
		}
	}

	/**
	 * Adds nothing to the superclass build step.
	 */
	public void build(WizardBuilderSupport builder) {
		super.build(builder);
	}

}
