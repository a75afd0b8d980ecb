package com.ibm.scm.install;

import com.installshield.util.GenericProgress;
import com.installshield.util.Progress;
import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.ProgressRenderer;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.util.StringTokenizer;

/**
 * This custom action migrates an existing JAC server installation
 * into the new install location.
 */
public class MigrateServerWizardAction extends AsynchronousWizardAction
  {
  private static final String bundleName = "com.ibm.jac.install.jacinstall";
  private String jacUserGroupName = "jac";
  private String newLine = "\n";
  private String oldIniFile = "/opt/IBM/JACserver/server.ini";
  private String oldInstDir = "/opt/IBM/JACserver/";
  ProgressRenderer showProgress = null;
  Progress progress = null;

//--------------------------------------------------------------------
// private methods
//--------------------------------------------------------------------

/**
 * private helper
 *
 * @param args a single $L value 
 * @return $L resolved values as a String
 */
private String resolveL(String args)
  { return resolveString("$L(" + bundleName + "," + args +")"); }


/**
 * private helper
 *
 * @param arg1 first $L value
 * @param arg2 second $L value
 * @return $L resolved values as a String
 */
private String resolveL(String arg1, String arg2)
  { return resolveString("$L(" + bundleName + "," + arg1 + "," + arg2 +")"); }

/**
 * private helper
 *
 * @param arg1 first $L value
 * @param arg2 second $L value
 * @param arg3 third $L value
 * @return $L resolved values as a String
 */
private String resolveL(String arg1, String arg2, String arg3)
  { return resolveString("$L(" + bundleName + "," + arg1 + "," + arg2 + "," + arg3 + ")"); }

/**
 * private helper, resolving a $W value
 *
 * @param field - bean field name
 * @return $W resolved values as a String
 */
private String resolveW(String field)
  { return resolveString("$W(" + field + ")"); }

/**
 * private helper, choosing String value via $P
 *
 * @param field - bean field name
 * @return $P resolved values as strings, as java.lang.String
 */
private String resolveP(String field)
  { return resolveString("$P(" + field + ")"); }


/**
 * private helper, execute an external command
 *
 * @param cmd - command to execute
 * @return the command's standard output
 */
private String exec(String [] cmd)
  {
  String ret = "";
  int ch;
  int rc = 0;
  try {
    Process process = Runtime.getRuntime().exec(cmd);
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    // read() returns -1 at end of stream, so this stops there; it also stops at a NUL character,
    // since the test is > 0 rather than != -1.
    try { while ((ch = out.read()) > 0) ret += (char)ch; }
    catch (Exception e) { logEvent(this, "err", e); }
    process.waitFor();
    rc = process.exitValue();
    // A non-zero exit code is only logged, never thrown, so callers always carry on and get
    // whatever output was gathered.
    if (rc != 0) logEvent(this, "err", "Return code from \"" +  cmd[0] + "\" = " + rc + "\n" + "***" + ret);
  } catch (Exception e) { logEvent(this, "err", e); }
  return ret;
  }

/**
 * private helper, execute an external command and come back 
 * to the caller as soon as the command finishes.
 *
 * @param cmd - command to execute
 * @param feedMe - text written to the command's standard input, may be null
 */
private void exec(String [] cmd, String feedMe)
  {
  int ch;
  int rc = 0;
  try {
    Process process = Runtime.getRuntime().exec(cmd);
    BufferedOutputStream in = new BufferedOutputStream(process.getOutputStream());
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    try {
      if (feedMe != null)                        // give input, if there is any
        {
        byte b[] = feedMe.getBytes();
        // String.getBytes uses the platform default charset, so non-ASCII input reaches the
        // command in that encoding.
        in.write(b, 0, b.length);
        in.flush();
        }
      while ((ch = out.read()) > 0) ;            // suck out the result, just to keep things clean
      }
    catch (Exception e) { logEvent(this, "err", e); }         // don't be bothered by this exception
    process.waitFor();
    rc = process.exitValue();
    if (rc != 0) logEvent(this, "err", "Return code from \"" +  cmd[0] + "\" = " + rc);
  } catch (Exception e) { logEvent(this, "err", e); }
  }

/**
 * private helper, execute an external command line and wait for it to finish.
 *
 * @param cmd - command to execute
 */
private void exec(String cmd)
  {
  try {
    // Runtime.exec(String) splits the line on whitespace and uses no shell, so pipes, redirection
    // and globs pass through as literal arguments.
    Process process = Runtime.getRuntime().exec(cmd);
    BufferedReader out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    try {
      while (out.read() > 0) ;            // suck out the result, just to keep things clean
      }
    catch (Exception e) { logEvent(this, "err", e); }         // don't be bothered by this exception
    process.waitFor();
    // The exit value is read and discarded, so a failing command here leaves no log entry at all.
    process.exitValue();
    } catch (Exception e) { logEvent(this, "err", e); }
  }

/**
 * private helper, execute an external command and write its output to a file.
 *
 * @param cmd - command to execute
 * @param feedMe - text written to the command's standard input, may be null
 * @param fileToRedirect - file receiving the command's standard output
 */
private void execToFile(String [] cmd, String feedMe, String fileToRedirect)
  {
  int rc = 0;
  int ch;
  Process process = null;
  BufferedReader out = null;
  FileWriter outFile = null;
  try {
    process = Runtime.getRuntime().exec(cmd);
    out = new BufferedReader(new InputStreamReader(process.getInputStream()));
    outFile = new FileWriter(new File(fileToRedirect));
    try {
      if (feedMe != null)                        // give input, if there is any
        {
        // Standard input is flushed but never closed, so a command that reads until end of input
        // will not see it end.
        BufferedOutputStream in = new BufferedOutputStream(process.getOutputStream());
        byte b[] = feedMe.getBytes();
        in.write(b, 0, b.length);
        in.flush();
        }
      while ((ch = out.read()) > 0) outFile.write((char)ch);            // capture the result into a file
      outFile.flush();
      outFile.close();
      }
    catch (Exception e) { logEvent(this, "err", e); }         // don't be bothered by this exception
    process.waitFor();
    rc = process.exitValue();
    if (rc != 0) logEvent(this, "err", "Return code from \"" +  cmd[0] + "\" = " + rc);
  } catch (Exception e) { logEvent(this, "err", e); }
  }

/**
 * private helper, test to see if a file exists on the hard disk
 *
 * @param sFile file's name
 * @return true if exists
 */
private boolean fileExists(String sFile)
  {
  boolean ret = false;
  File f = null;
  if ((f = new File(sFile)).exists()) ret = true;
  f = null;
  return ret;
  }

/**
 * private helper, get the pathname of a user's UNIX home directory.
 *
 * @param userid userid to lookup home pathname for
 * @return Unix home directory, as a String
 */
private String getUnixUserHome(String userid)
  {
  try {
    String homeDir = "";
    BufferedReader bi = null;
    String sBufIn = null;
    boolean bFound = false;
    File fPassFile = null;

    fPassFile = new File("/etc/passwd");
    bi = new BufferedReader(new FileReader(fPassFile));
    while (!bFound && (sBufIn = bi.readLine()) != null)
      {
      // startsWith narrows the candidates cheaply; the equals test below rules out a user whose
      // name is only a prefix, such as "db2" against "db2inst1".
      if (sBufIn.startsWith(userid))
        {
        String sId = sBufIn.substring(0, sBufIn.indexOf(":"));
        if (sId.equals(userid))
          {
          // This drops the last field, the login shell, so the final remaining field is the home
          // directory, the sixth colon-separated field of a passwd line.
          String withoutShell = sBufIn.substring(0, sBufIn.lastIndexOf(":"));
          homeDir = withoutShell.substring(withoutShell.lastIndexOf(":") + 1);
          bFound = true;
          }
        }
      }
    bi.close();
    // An empty string is returned when no line matches, so callers then build paths from the
    // filesystem root.
    return homeDir;
    }
  catch (Exception e) { logEvent(this, "err", e); }
  return "";
  }

/**
 * This function utilizes the 'su' command to run an arbitrary
 * command (generally, a db2 command) under the auspices of a db2
 * user-id.
 *
 * @param c      - command to run
 * @param pathnm - UNIX pathname to home dir
 * @param userid - user id to run command under
 */
private void db2exec(String c, String pathnm, String userid)
  {
  try {
    // The command is wrapped in a temporary script so that su - gives it the user's login
    // environment; the inner command must contain no double quotes, since it sits inside one.
    String cmd = "#!/bin/sh\n" +
       "su - " + userid + " -c \"" + c + "\"";
    File shellScript = File.createTempFile("install", ".scm");
    FileWriter fo = new FileWriter(shellScript);
    fo.write(cmd.toCharArray());
    fo.flush();
    fo.close();
    String shellScriptName = shellScript.getAbsolutePath();
    // The script must be executable before it is run, and it is deleted afterwards whatever it
    // returned.
    exec("chmod +x " + shellScriptName);
    exec(shellScriptName);
    exec("rm -f " + shellScriptName);
    }
  catch (Exception e) { logEvent(this, "err", e); }
  }

private String javaCommand(String installDir, String javaZip)
  {
  // The result is a colon-separated classpath, and installDir must end with a separator. For
  // example, "/x/" gives "/x/jars/server.jar:<zip>:/x/jars/jlog.jar:...".
  String sb = installDir + "jars/server.jar:";
  sb += javaZip + ":";
  sb += installDir + "jars/jlog.jar:";
  sb += installDir + "jars/serverPII.jar:";
  sb += installDir + "jars/boot/ibmjceprovider.jar:";
  sb += installDir + "jars/jacsecurity.jar";
  return sb;
  }

/**
 * The OS argument is not used; the path is always the bundled JVM under jacDir.
 */
private String getJavaPath(String jacDir, String OS)
  {
  StringBuffer sb = new StringBuffer();
  sb.append(jacDir);
  sb.append("_jvm/jre/bin/java");
  return sb.toString();
  }

private void replace(String src, String destn)
  {
  try {
    (new File(destn)).delete();
    BufferedReader fi = null;
    FileWriter fo = null;
    fi = new BufferedReader(new FileReader(new File(src)));
    fo = new FileWriter(new File(destn));
    String line = "";
    while ((line = fi.readLine()) != null)
      {
      // Each line is rewritten with "\n", so CRLF endings and a missing final newline are
      // normalised.
      fo.write(line + newLine);
      }
    fo.flush();
    fi.close();
    fo.close();
    fi = null;
    fo = null;
    (new File(src)).delete();
    } catch (Exception e) { logEvent(this, "err", e); }
  }

private void copyFiles(String src, String destn)
  {
  try {
    // Every file lands in the same destination, so the directory structure is flattened and files
    // with the same name overwrite one another.
    String cpCmd[] = { "cp", "-p", null, null };
    cpCmd[3] = destn;			// destination never changes
    String lsCmd[] = { "ls", "-R", null };
    lsCmd[2] = src;
    String result = exec(lsCmd);
    // The ls -R output also contains "dir:" header lines and names relative to subdirectories, and
    // names with spaces split into several tokens; tokens that match no file make cp fail, which
    // is only logged.
    StringTokenizer st = new StringTokenizer(result);
    String token;
    while (st.hasMoreTokens())
      {
      token = st.nextToken();
      if (new File(src + "/" + token).isDirectory())
        {
        copyFiles(src + "/" + token, destn);
        }
      else
        {
        cpCmd[2] = src + "/" + token;
        exec(cpCmd);
        }
      }
   } catch (Exception e) { logEvent(this, "err", e); }
  }

/**
 * This function finds a prefix on a line and replaces it. If the prefix
 * cannot be found, it appends it to the end of the file. 
 */
private void updateAsciiFile(String src, String prefix, String newVal)
  {
  try {
    File shellScript = File.createTempFile("install", ".scm");
    FileWriter fo = new FileWriter(shellScript);
    String fn = shellScript.getAbsolutePath();
    BufferedReader fi = new BufferedReader(new FileReader(new File(src)));
    boolean bDone = false;
    String line = "";
    while ((line = fi.readLine()) != null)
      {
      // Every line with the prefix is replaced, not only the first. When none match, newVal goes
      // at the end, so a prefix that cannot occur forces an append.
      if (line.startsWith(prefix))
        {
        fo.write(newVal + newLine);
        bDone = true;
        }
      else
        {
        fo.write(line + newLine);
        }
      }
    if (!bDone) fo.write(newVal + newLine);
    fo.flush();
    fi.close();
    fo.close();
    fi = null;
    fo = null;
    // The temporary file replaces src line by line, then is removed.
    replace(fn, src);
    } catch (Exception e) { logEvent(this, "err", e); }
  }

private String getValueFromFile(String sFileName, String sName)
  {
  try {
    String sToken = null;
    String sLine = "";
    BufferedReader fi = new BufferedReader(new FileReader(new File(sFileName)));
    StringTokenizer st = null;
    while (sToken == null && (sLine = fi.readLine()) != null)
      {
      // The line is split on '=' and only the second token is kept, so for "a=b=c" the value is
      // "b", and a key with spaces around it never matches.
      st = new StringTokenizer(sLine, "=");
      if (st.hasMoreTokens())
        {
        if (sName.equalsIgnoreCase(st.nextToken()))
          {
          if (st.hasMoreTokens())
            {
            sToken = st.nextToken().trim();
            }
          }
        }
      }
    fi.close();
    fi = null;
    return sToken;
    } catch (Exception e) { logEvent(this, "err", e); }
  return null;
  }

/**
 * Steps are 8 below 50, 5 below 80, then 2; from 98 the value is held at 99 so that 100 is reached
 * only at the end. For example 0 goes to 8, then 16.
 */
private int bumpPercent(int pct)
  {
  if (pct < 50) pct += 8;
  else if (pct < 80) pct += 5;
  else if (pct < 98) pct += 2;
  else pct = 99;
  return pct;
  }

  public void execute(WizardBeanEvent evt)
    {
    int percent = 0;
//
// Controls values
//
    String jacDir = resolveP("SCMProduct.absoluteInstallLocation");
    String jacAdminUser = null;
    String jacAdminPass = null;

    // Every path below is built by plain concatenation, so the trailing separator is needed.
    if (!jacDir.endsWith(File.separator)) jacDir += File.separator;
    showProgress = getProgressRenderer();
    if (showProgress != null)
      {
      showProgress.startProgress();
      progress = new GenericProgress();
      progress.setStatusDescription("Migrating From JAC Server");
      progress.setStatusDetail("Stopping JAC Server...");
      progress.setPercentComplete(percent);
      showProgress.updateProgress(progress);
      }
//
// shut down any running server...
//
    exec(new String[] { oldInstDir + "jacserver", "stop" } );
//
// Get prepared...
//
    if (showProgress != null)
      {
      percent = bumpPercent(percent);
      progress.setPercentComplete(percent);
      progress.setStatusDetail("Gathering information...");
      showProgress.updateProgress(progress);
      }
    String db2User = getValueFromFile(oldIniFile, "db.userid");
    String keystorePass = getValueFromFile(oldIniFile, "server.keystore.password");
    String db2UserHome = getUnixUserHome(db2User);
    String db2JavaZip = db2UserHome + "/sqllib/java12/db2java.zip";
    // The java12 driver location is preferred, with the older java directory as the fallback.
    if (!fileExists(db2JavaZip)) db2JavaZip = db2UserHome + "/sqllib/java/db2java.zip";
//
// symbolic links and configuration files
//
    if (showProgress != null)
      {
      percent = bumpPercent(percent);
      progress.setPercentComplete(percent);
      progress.setStatusDetail("Copying configuration files...");
      showProgress.updateProgress(progress);
      }
    exec("ln -s " + jacDir + "_jvm/jre " + jacDir + "server/jre");
    exec("chgrp -R " + jacUserGroupName + " " + jacDir + "server/jre");
    exec("ln -s " + db2JavaZip + " " + jacDir + "jars");
    updateAsciiFile("/etc/IBM/SCM/scmserver.conf", "SCMUSER=", "SCMUSER=" + jacUserGroupName);
    exec("chown " + jacUserGroupName + " /etc/IBM/SCM/scmserver.conf");
    exec("chmod 664 /etc/IBM/SCM/scmserver.conf");
    exec("chmod 554 " + jacDir + "server" + File.separator + "jacserver");
    exec("chgrp " + jacUserGroupName + " " + jacDir + "server" + File.separator + "jacserver");

    // The new server.ini and services are kept as .bak files before the old ones are copied in
    // over them.
    exec("mv " + jacDir + "server/server.ini " + jacDir + "server/server.ini.bak");
    exec("mv " + jacDir + "server/services " + jacDir + "server/services.bak");
    exec(new String[] { "cp", "-p", oldIniFile, jacDir + "server/server.ini" });
    exec(new String[] { "cp", "-p", "/opt/IBM/JACserver/services", jacDir + "server/services" });
//
// point server.ini at the new install location
//
    updateAsciiFile(jacDir + "server/server.ini", "jac.base_directory=",
          "jac.base_directory=" + jacDir + "server/");
    updateAsciiFile(jacDir + "server/server.ini", "keystore.directory=",
          "keystore.directory=" + jacDir + "server/keystores/");
//
// new pull info section
//
    updateAsciiFile(jacDir + "server/server.ini",
          "***********DOES NOT EXIST IN FILE- FORCE APPPEND**",
	  "\n\n" +
	  "# #####################\n" +
	  "# Pull Client Settings\n" +
	  "# #####################\n" +
	  "# pull.retry.base     - The starting interval, in seconds, between pull agent connection attempts (default: 60)\n" +
	  "# pull.retry.limit    - The maximum interval, in seconds, between pull agent connection attempts (default: 3600)\n" +
	  "# pull.retry.variance - The amount of randomization, in percent of pull retry interval, between connection attempts (default: 5)\n" +
	  "# pull.socket.timeout - How often to check, in seconds, if a pull socket should close (default: 660)\n" +
	  "\n" +
	  "pull.retry.base=60\n" +
	  "pull.retry.limit=3600\n" +
	  "pull.retry.variance=5\n" +
	  "pull.socket.timeout=660\n" +
	  "\n");
//
// update db2 settings and install location in server.ini.bak
//
    updateAsciiFile(jacDir + "server/server.ini.bak", "db.local.url=",
          "db.local.url=jdbc:db2:JAC");
    updateAsciiFile(jacDir + "server/server.ini.bak", "db.remote.url=",
          "db.remote.url=jdbc:db2://localhost/JAC_REM");
    updateAsciiFile(jacDir + "server/server.ini.bak", "jac.base_directory=",
          "jac.base_directory=" + jacDir + "server/");
    updateAsciiFile(jacDir + "server/server.ini.bak", "keystore.directory=",
          "keystore.directory=" + jacDir + "server/keystores/");
//
// the services list is one from the old server... mark the obsolete services as
// deprecated and add their successors and the new services
//
    updateAsciiFile(jacDir + "server/services", "com.ibm.jac.server.ClientServerPull",
          "# DEPRECATED com.ibm.jac.server.ClientServerPull");
    updateAsciiFile(jacDir + "server/services", "com.ibm.jac.server.ClientServerPush",
          "# DEPRECATED com.ibm.jac.server.ClientServerPush\n\n# Migrates legacy pull clients\ncom.ibm.jac.server.LegacyPullClientMigration\n");
    updateAsciiFile(jacDir + "server/services", "com.ibm.jac.server.ServerBackend",
          "com.ibm.jac.server.ServerBackend\n" +
          "com.ibm.jac.server.ClientToServer\n" +
          "com.ibm.jac.server.ClientServerPull2\n");
    updateAsciiFile(jacDir + "server/services", "com.ibm.jac.server.ClientDistributionService",
          "com.ibm.jac.server.ClientDistributionService\n" +
          "com.ibm.jac.server.ClientDistributionService2\n");
    updateAsciiFile(jacDir + "server/services", "com.ibm.jac.server.ScheduledQueries",
          "com.ibm.jac.server.ScheduledQueries\n\n" +
          "# Background service which executes compliance queries and mails the snapshots\n" +
          "com.ibm.jac.server.ScheduledPolicies\n");
//
// setup/copy/move various files and directories so the conversion will have everything it needs
//
    exec("chgrp -R " + jacUserGroupName + " " + jacDir + "server");
    exec("chgrp -R " + jacUserGroupName + " " + jacDir + "jars");
    exec("chgrp -R " + jacUserGroupName + " " + jacDir + "etc");
    exec("chmod 775 " + jacDir + "server");
    exec("chmod 664 " + jacDir + "server/server.ini");
    String classpath = javaCommand(jacDir, db2JavaZip);
//
// Copy the keystores, the message of the day and the license file from the old location
//
    if (showProgress != null)
      {
      percent = bumpPercent(percent);
      progress.setPercentComplete(percent);
      progress.setStatusDetail("Copying keystore files...");
      showProgress.updateProgress(progress);
      }
    // The trailing "/." requires the keystores directory to exist already; cp fails otherwise.
    exec(new String[] { "cp", "-f", "-p", oldInstDir + "keystores/master.jks", jacDir + "server/keystores/." });
    exec(new String[] { "cp", "-f", "-p", oldInstDir + "keystores/server.jks", jacDir + "server/keystores/." });
    exec(new String[] { "cp", "-f", "-p", oldInstDir + "motd.txt", jacDir + "server/." });
    exec(new String[] { "/bin/sh", "-c", "chmod -R 664 " + jacDir + "server/keystores/*.jks" });     // a shell expands the pattern
    exec("chgrp -R " + jacUserGroupName + " " + jacDir + "server/keystores");
    exec(new String[] { "cp", "-f", "-p", oldInstDir + "server.lic", jacDir + "server/." });
//
// Copy over the modules files.... all of them... tough luck if one is copied over and we didn't want it..
//
    if (showProgress != null)
      {
      percent = bumpPercent(percent);
      progress.setPercentComplete(percent);
      progress.setStatusDetail("Copying module files...");
      showProgress.updateProgress(progress);
      }
    copyFiles(oldInstDir + "modules", jacDir + "jars/modules/.");
//
// special-case check for SecurityLiveFeed - if it is in use, we should make sure to move the
// special feed file information over, etc.
//
    if (fileExists(oldInstDir + "modules/SecurityLiveFeed"))
      {
      exec(new String[] { "mkdir", "-p", jacDir + "server/modules/SecurityLiveFeed/feeds" });
      exec("chgrp -R " + jacUserGroupName + " " + jacDir + "server/modules");
      exec(new String[] { "cp", "-f", "-p", oldInstDir + "modules/SecurityLiveFeed/feeds.ini", jacDir + "server/modules/SecurityLiveFeed/." });
      exec(new String[] { "cp", "-f", "-p", oldInstDir + "modules/SecurityLiveFeed/feeds/aix.txt", jacDir + "server/modules/SecurityLiveFeed/feeds/." });
      exec(new String[] { "cp", "-f", "-p", oldInstDir + "modules/SecurityLiveFeed/feeds/windows.txt", jacDir + "server/modules/SecurityLiveFeed/feeds/." });
      }
    exec("chgrp -R " + jacUserGroupName + " " + jacDir + "jars/modules");
    exec("chmod -R 775 " + jacDir + "jars/modules");
//
// replace the old inittab entry with the new one
//
    if (keystorePass != null)
      {
      if (showProgress != null)
        {
        percent = bumpPercent(percent);
        progress.setPercentComplete(percent);
        progress.setStatusDetail("Creating init tab entry...");
        showProgress.updateProgress(progress);
        }
      exec(new String[] { "rmitab", "jacsrv" });
      String serverPathname = jacDir + "server" + File.separator + "jacserver";
      // The shell redirection is part of the inittab command field and is run by init, not by this
      // call.
      exec(new String[] { "mkitab", "ibmscmsrv:2:once:" + serverPathname + " start >/dev/console 2>&1 # Start Security Compliance Manager Server" });
      }
//
// Create an new admin user, if needed
//
    if (jacAdminUser != null)
      {
      if (showProgress != null)
        {
        percent = bumpPercent(percent);
        progress.setPercentComplete(percent);
        progress.setStatusDetail(resolveL("Building_Admin_SQL"));
        showProgress.updateProgress(progress);
        }
      execToFile( 
         new String [] { 
           getJavaPath(jacDir, "AIX"),
           "-classpath", 
           classpath,
           "com.ibm.jac.server.AdminIDSQL"
	   },
	 jacAdminUser + "\n" + jacAdminPass + "\n", 
	 jacDir + "sql/admin.sql");
      }
//
// Migrate the database
//
    if (fileExists(jacDir + "sql/jacmigrate.sql"))
      {
      if (showProgress != null)
        {
        percent = bumpPercent(percent);
        progress.setPercentComplete(percent);
        progress.setStatusDetail("Migrating JAC database tables...");
        showProgress.updateProgress(progress);
        }
      db2exec( "db2 -tvf " + jacDir + "sql/jacmigrate.sql", db2UserHome, db2User );
      }
//
// done
//
    if (showProgress != null)
      {
      // The final step sets 100 directly, since bumpPercent stops at 99.
      progress.setPercentComplete(100);
      showProgress.updateProgress(progress);
      }
    } //* method

  public void build(WizardBuilderSupport support)
    {
    super.build(support);
    }
  } //* class
