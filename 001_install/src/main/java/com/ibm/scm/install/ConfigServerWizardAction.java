/*
 * Configures an installed server at the end of the wizard, using panel answers fetched through
 * resolveW and resolveP. execute first rewrites two directory keys in server.ini. On Unix-like
 * systems it then finds the DB2 instance home in /etc/passwd, picks a JDBC jar, creates the jre
 * and jar symlinks, and sets group ownership and modes through shell commands before running a
 * Java keystore bootstrap that is fed through standard input. On Windows only the keystore
 * bootstrap follows the ini edits. Helpers report failures through log, which counts them in
 * errorsEncountered, and execute turns a nonzero count into an exit code and a user message.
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
import java.io.InputStreamReader;

public class ConfigServerWizardAction extends AsynchronousWizardAction {
	/**
	 * Resource bundle named in the $L lookups built by the resolveL overloads; all user-visible
	 * text is fetched from it by key.
	 */
	private static final String	bundleName = "com.ibm.jac.install.jacinstall";
	/**
	 * Group and owner given to the server tree and keystores by the chown and chgrp commands;
	 * CreateUser creates an account and group of this same name.
	 */
	private String jacUserGroupName = "scmsrver";
	private boolean windowsPlatform = false;
	/**
	 * Line ending written by updateAsciiFile and replace; execute switches it to CRLF on Windows
	 * before it edits server.ini, so that order of steps matters.
	 */
	private String newLine = "\n";

	/**
	 * Both are set in execute, and progress is created only when a renderer exists, which is why
	 * every later progress update checks showProgress for null first.
	 */
	ProgressRenderer showProgress = null;
	Progress progress = null;
	/**
	 * Number of "err" events logged so far; any nonzero value makes execute set a failing exit
	 * code and show an error message.
	 */
	private int errorsEncountered = 0;

	/**
	 * Builds a $L(bundle,key) expression for resolveString to look up; the next two overloads
	 * append one or two substitution arguments the same way.
	 */
	private String resolveL(String id) {
		return resolveString("$L(" + bundleName + "," + id + ")");
	}

	private String resolveL(String id, String arg) {
		return resolveString("$L(" + bundleName + "," + id + "," + arg + ")");
	}

	private String resolveL(String id, String arg1, String arg2) {
		return resolveString("$L(" + bundleName + "," + id + "," + arg1 + "," + arg2+ ")");
	}

	private String resolveW(String arg) {
		return resolveString("$W(" + arg + ")");
	}

	private String resolveP(String arg) {
		return resolveString("$P(" + arg + ")");
	}

	/**
	 * Each "err" entry also increments errorsEncountered, so helpers report a failure simply by
	 * logging it.
	 */
	private void log(String type, Object msg) {
		logEvent(this, type, msg);
		if (type.equals("err")) errorsEncountered++;
	}

    /**
     * Runs the argument array without a shell and discards standard output until read() returns
     * zero or less, normally at end of stream, so the child is not held up by a full output pipe;
     * it then waits and logs a nonzero exit status as an error.
     */
    private void exec(String[] command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                while (stdout.read() > 0);
            }
            catch (Exception ex) {
                log("err", ex);
            }
            process.waitFor();
            int returnCode = process.exitValue();
            if (returnCode != 0) {
                log("err", "Return code from \"" + command[0] + "\" = " + returnCode);
            }
        } catch(Exception e) {
            log("err", e);
        }
    }

    /**
     * Writes the whole stdin string, encoded with the platform default charset, and flushes it
     * before draining output; a null stdin sends nothing.
     */
    private void exec(String[] command, String stdin) {
        try {
            // Standard error joins standard output, which is drained, so neither pipe can fill up.
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            BufferedOutputStream out = new BufferedOutputStream(process.getOutputStream());
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                if (stdin != null) {
                    byte b[] = stdin.getBytes();
                    out.write(b, 0, b.length);
                    out.flush();
                }
                while (stdout.read() > 0);
            }
            catch (Exception ex) {
                log("err", ex);
            }
            process.waitFor();
            int returnCode = process.exitValue();
            if (returnCode != 0) {
                log("err", "Return code from \"" + command[0] + "\" = " + returnCode);
            }
        }
        catch (Exception e) {
            log("err", e);
        }
    }

    /**
     * Runtime.exec(String) splits the command at whitespace and runs it without a shell, so each
     * word becomes one argument; read errors while draining are ignored, but exceptions and
     * nonzero exits are logged.
     */
    private void exec(String command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                while (stdout.read() > 0);
            }
            catch (Exception ex) {
            }
            process.waitFor();
            int returnCode = process.exitValue();
            if (returnCode != 0) {
                log("err", "Return code from \"" + command + "\" = " + returnCode);
            }
        }
        catch (Exception e) {
            log("err", e);
        }
    }

    /**
     * True when the path exists, whether it is a file or a directory.
     */
    private boolean fileExists(String file) {
		boolean found = false;
		File f = new File(file);
		if (f.exists()) found = true;
		f = null;
		return found;
	}

    /**
     * Scans /etc/passwd for the entry whose first field equals id exactly, not merely as a prefix,
     * and returns its home field; returns "" when no entry matches or reading fails.
     */
    private String getUnixUserHome(String id) {
		try {
			String userHome = "";
			boolean detected = false;
			BufferedReader in = null;
			File passwd = null;
			String line = null;
			int position = 0;
			passwd = new File("/etc/passwd");
			in = new BufferedReader(new FileReader(passwd));
			while ((detected == false) && ((line = in.readLine()) != null)) {
				if (line.startsWith(id)) {
					position = line.indexOf(":");
					String firstHalf = line.substring(0, position);
					if (firstHalf.equals(id)) {
						// Home is the second-to-last colon field: cutting
						// "abc:x:100:100::/home/abc:/bin/ksh" at its last colon leaves
						// "abc:x:100:100::/home/abc", and the text after that string's last colon
						// is "/home/abc".
						String withoutShell = line.substring(0, line.lastIndexOf(":"));
						userHome = withoutShell.substring(withoutShell.lastIndexOf(":") + 1);
						detected = true;
					}
				}
			}
			in.close();
			return userHome;
		} catch (Exception e) {
			log("err", e);
			return "";
		}
	}

    private void db2exec(String command, String home) {
        exec(". " + home + "/sqllib/db2profile;db2 " + command);
    }

    /**
     * Unix classpath, ":"-separated; installDir must end with a separator.
     */
    private String javaCommand(String installDir, String jdbc) {
		// Entries are searched in this order, so classes in server.jar take precedence over the
		// JDBC jar and over every jar listed after it.
		return installDir + "jars/server.jar:" +
					    jdbc + ":" +
					    installDir + "jars/jlog.jar:" +
					    installDir + "jars/serverPII.jar:" +
					    installDir + "jars/boot/ibmjceprovider.jar:" +
					    installDir + "jars/jacsecurity.jar";
    }

    /**
     * Windows form of javaCommand: backslash paths joined with ";" in the same order; installDir
     * must again end with a separator.
     */
    private String javaWindowsCommand(String installDir, String jdbc) {
		return installDir + "jars\\server.jar;" +
					    jdbc + ";" +
					    installDir + "jars\\jlog.jar;" +
					    installDir + "jars\\serverPII.jar;" +
					    installDir + "jars\\boot\\ibmjceprovider.jar;" +
					    installDir + "jars\\jacsecurity.jar";
    }

    /**
     * An os.name of "SunOS" in any letter case gives installDir + "_jvm/bin/java" and anything
     * else gives "_jvm/jre/bin/java", matching the jre symlink targets chosen in execute.
     */
    private String getJavaPath(String installDir, String osName) {
		if (osName.toLowerCase().equals("sunos")) {
			return installDir + "_jvm/bin/java";
		} else {
			return installDir + "_jvm/jre/bin/java";
		}
    }


	/**
	 * Copies inFile to outFile line by line, ending each line with newLine, then deletes inFile.
	 * Any existing outFile is deleted first; on an exception the error is logged and inFile may
	 * remain.
	 */
	private void replace(String inFile, String outFile) {
		try {
			File out = null;
			File in = null;
			BufferedReader reader = null;
			FileWriter writer = null;
			String line = "";

			out = new File(outFile);
			out.delete();
			out = null;
			reader = new BufferedReader(new FileReader(new File(inFile)));
			writer = new FileWriter(new File(outFile));
			while ((line = reader.readLine()) != null) {
				writer.write(line + newLine);
			}
			writer.flush();
			reader.close();
			writer.close();
			reader = null;
			writer = null;
			in = new File(inFile);
			in.delete();
		} catch(Exception e) {
			log("err", e);
		}
	}

	/**
	 * Rewrites inFile so that every line starting with the prefix replace becomes exactly with and
	 * all other lines stay as they are. Output goes to a temp file first, which replace then
	 * copies over inFile and deletes.
	 */
	private void updateAsciiFile(String inFile, String replace, String with) {
		try {
			File temp = null;
			FileWriter out = null;
			BufferedReader in = null;
			String line = "";
			String path= "";

			temp = File.createTempFile("install", ".scm");
			out = new FileWriter(temp);
			path = temp.getAbsolutePath();
			in = new BufferedReader(new FileReader(new File(inFile)));
			while ((line = in.readLine()) != null) {
				if (line.startsWith(replace)) {
					out.write(with + newLine);
				} else {
					out.write(line + newLine);
				}
			}
			out.flush();
			in.close();
			out.close();
			out = null;
			in = null;
			temp = null;
			replace(path, inFile);
		} catch(Exception e) {
			log("err", e);
		}
	}

	private void updateBat(String file, String line) {
	}

	public void execute(WizardBeanEvent evt) {
		String certificate = resolveW("securityInfoConfigPanel.certificateSystem");
		String masterKS = resolveW("securityInfoConfigPanel.masterPassword");
		String serverKS = resolveW("securityInfoConfigPanel.serverKeystorePassword");
		String osName = System.getProperty("os.name");
		// Stays "" until a branch below sets it: on Windows from a panel, on Unix from the remote
		// panel or the DB2 instance home.
		String jdbc = "";
		boolean local = false;
		int onWindows = 0;

		if (resolveW("databaseLocalRemoteChoicePanel.dbLocalRemoteChoice").equals("local")) {
			local = true;
		}
		String installDir = resolveP("SCMProduct.absoluteInstallLocation");
		showProgress = this.getProgressRenderer();
		if (showProgress != null) {
			showProgress.startProgress();
			progress = new GenericProgress();
			progress.setStatusDescription(resolveL("Server_Progress_Title"));
			progress.setStatusDetail(resolveL("ConfigureServer_Start"));
			progress.setPercentComplete(0);
			showProgress.updateProgress(progress);
		}
		// Later paths are built by plain concatenation, so installDir must end with a separator.
		if (!installDir.endsWith(File.separator)) {
			installDir += File.separator;
		}

		if (osName.startsWith("Windows")) {
			onWindows = 1;
			newLine = "\r\n";
			jdbc = resolveW("windowsDatabaseConfigPanel.JDBCJarFile");
		}

		// Both keys are pointed at the server directory below installDir; for example installDir
		// "/opt/app/" gives the line "jac.base_directory=/opt/app/server/".
		updateAsciiFile(installDir + "server" + File.separator + "server.ini",
						"jac.base_directory=",
						"jac.base_directory=" + installDir + "server" + File.separator);

		updateAsciiFile(installDir + "server" + File.separator + "server.ini",
						"jac.server_directory=",
						"jac.server_directory=" + installDir + "server" + File.separator);

		// onWindows is 0 for every non-Windows OS.
		if (onWindows == 0) {
			String id, home, java;

			// The DB2 instance account comes from the local or the remote database panel,
			// depending on the choice read above; its home directory locates the DB2 JDBC jars.
			if (local) {
				id = resolveW("UnixLocalDatabaseConfigPanel.db2instance");
			} else {
				id = resolveW("UnixRemoteDBConfigPanel.instanceId");
			}
			home = getUnixUserHome(id);
			if (!local) {
				jdbc = resolveW("UnixRemoteDBConfigPanel.jdbcJarFile");
			} else {
				jdbc = home + "/sqllib/java12/db2java.zip";
				if (!fileExists(jdbc)) {
					jdbc = home + "/sqllib/java/db2java.zip";
				}
			}

			// Creates server/jre as a symlink only if it does not already exist: SunOS links _jvm
			// itself, HP systems link the JRE path entered in a panel, and all others link
			// _jvm/jre.
			if (!fileExists(installDir + "server/jre")) {
				if (!osName.startsWith("HP")) {
					if (osName.startsWith("SunOS")) {
						exec("ln -s " + installDir + "_jvm " + installDir + "server/jre");
					} else {
						exec("ln -s " + installDir + "_jvm/jre " + installDir + "server/jre");
					}
				} else {
					java = resolveW("hpuxJREPanel.hpJRE");
					exec("ln -s " + java + " " + installDir + "server/jre");
				}
			}
			if (!fileExists(installDir + "jars/db2java.zip")) {
				exec("ln -s " + jdbc + " " + installDir + "jars");
			}
			if (!fileExists(installDir + "jars/db2jcc.jar")) {
				// Looks for db2jcc.jar in the same directory as the chosen JDBC jar; a jdbc without
				// a separator names a jar in the current directory.
				StringBuffer sb = new StringBuffer(jdbc);
				int n = sb.lastIndexOf(File.separator);
				String jdbcDir = n < 0 ? "." : sb.substring(0, n);
				if (!jdbcDir.endsWith(File.separator)) {
					jdbcDir += File.separator;
				}
				String db2jccJar = jdbcDir + "db2jcc.jar";
				if (!fileExists(db2jccJar)) {
				} else {
					// The link is made only when db2jcc.jar exists next to the chosen JDBC jar;
					// otherwise nothing is done.
					exec("ln -s " + db2jccJar + " " + installDir + "jars");
				}
			}
			// Gives the service group ownership of jacserver and group access to the server, jars
			// and etc trees; the modes then make the server directory and server.ini
			// group-writable.
			exec("chown " + jacUserGroupName + ":" + jacUserGroupName + " " + installDir + "server" + File.separator + "jacserver");
			exec("chgrp -R " + jacUserGroupName + " " + installDir + "server");
			exec("chgrp -R " + jacUserGroupName + " " + installDir + "jars");
			exec("chgrp -R " + jacUserGroupName + " " + installDir + "etc");
			exec("chmod 775 " + installDir + "server");
			exec("chmod 664 " + installDir + "server/server.ini");
			// 20 percent marks the start of keystore creation; the Windows branch reports the same
			// step.
			if (showProgress != null) {
				progress.setPercentComplete(20);
				progress.setStatusDetail(resolveL("ConfigureServer_Keystores"));
				showProgress.updateProgress(progress);
			}
			String classpath = javaCommand(installDir, jdbc);
			// Sends four newline-ended lines on standard input in this order: keystore directory,
			// certificate system value, master password, server keystore password, so they must
			// stay in the order JACKeyStoreBootstrap reads them.
			exec(new String[] {
								getJavaPath(installDir, osName),
								"-classpath",
								classpath,
								"com.ibm.jac.security.JACKeyStoreBootstrap"
			}, installDir + "server/keystores" + "\n" +
					certificate + "\n" +
					masterKS + "\n" +
					serverKS + "\n");

			// These run after the bootstrap has created the keystore files, and make them group
			// read-write for the service group.
			exec("chmod 664 " + installDir + "server/keystores/server.jks");
			exec("chmod 664 " + installDir + "server/keystores/master.jks");
			exec("chgrp -R " + jacUserGroupName + " " + installDir + "server/keystores");
		} else {
			if (showProgress != null) {
				progress.setPercentComplete(20);
				progress.setStatusDetail(resolveL("ConfigureServer_Keystores"));
				showProgress.updateProgress(progress);
			}
			String classpath = javaWindowsCommand(installDir, jdbc);
			// Windows uses the bundled JVM at _jvm\bin\java and sends the same four stdin lines,
			// still separated by "\n" rather than newLine.
			exec(new String[] { installDir + "_jvm\\bin\\java",
								"-classpath",
								classpath,
								"com.ibm.jac.security.JACKeyStoreBootstrap" },
					installDir + "server\\keystores" + "\n" +
					certificate + "\n" +
					masterKS + "\n" +
					serverKS + "\n");
		}
		// Any error counted during configuration, nonzero command exits included, sets exit code
		// 1005 and shows a message that points to the install log; execute still reports 100
		// percent afterwards.
		if (errorsEncountered != 0) {
			try {
				ExitCodeService exitCodeService = (ExitCodeService)getService("exitCodeService");
				if (exitCodeService != null) {
					exitCodeService.setExitCode(1005);
				} else {
					log("err", "Unable to set exit code...");
				}
				try {
					getServices().displayUserMessage(resolveL("ErrorDuringConfig"),
														resolveL("ConsultInstallLog"),
														3);
				} catch (Exception e) {
					log("err", e);
				}
			} catch(Exception e) {
				log("err", e);
			}
		}
		if (showProgress != null) {
			progress.setPercentComplete(100);
			showProgress.updateProgress(progress);
		}
	}

	public void build(WizardBuilderSupport support) { super.build(support); }

}
