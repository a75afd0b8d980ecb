/*
 * Registers the client start script under the install location with system startup on AIX, HP-UX,
 * Solaris and Linux, chosen by the os.name prefix, while Windows returns at once. AIX gets an
 * inittab entry that rmitab removes and mkitab then writes again. The other systems get symbolic
 * links in init.d and in run-level rc directories, with K names in the stop levels and S names in
 * the start levels. Each command runs through an exec overload that drains output, waits, and
 * returns the exit code, or -1 after an exception; execute ignores that result.
 */
package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Registers the SCM client start script with the system startup
 * (inittab or rc directories) on Unix platforms.
 */

public class InstallInitTab extends AsynchronousWizardAction {

	private static final String bundleName = "com.ibm.jac.install.jacinstall";
	private String jacUser = null;

	/**
	 * Does nothing, so the debug calls in resolveW and resolveP produce no output.
	 */
	private void debug(String s) {
	}
	private String resolveL(String stringName) {
		return resolveString("$L("+bundleName+"," + stringName +")");
	}
	private String resolveL(String stringName, String extraString) {
		return resolveString("$L("+bundleName+"," + stringName +"," + extraString + ")");
	}
	private String resolveL(String stringName, String extra1,String extra2) {
		return resolveString("$L("+bundleName+"," + stringName +"," + extra1 + "," + extra2 + ")");
	}
	private String resolveW(String stringName) {
		String value = resolveString("$W(" + stringName +")");
		debug("resolveW: "+stringName + "  to " + value);
		return value;
	}
    private String resolveP(String stringName) {
    	String value = resolveString("$P(" + stringName + ")");
		debug("resolveP: "+stringName + " = " + value);
    	return value;
    }
	private boolean fileExists(String fileName) {
    	boolean bRet = false;
    	File f = new File(fileName);
    	if (f.exists())
    		bRet = true;
    	f = null;
    	return bRet;
    }

	/**
	 * Returns the exit code, or -1 when starting or waiting throws; a non-zero code is logged at
	 * "dbg" level rather than "err".
	 */
	private int exec(String[] cmd) {
		int ret = -1;
		try {
			int value = 0;
			Process p = Runtime.getRuntime().exec(cmd);		
			BufferedReader buffer_reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				while ((value = buffer_reader.read()) > 0){
				}
			} catch (Exception nse) {
				logEvent(this, "err", nse);
			}

			p.waitFor();

			value = p.exitValue();
			if (value != 0)
				logEvent(this, "dbg", "Return code from \"" +cmd[0]+"\" = "+value);
			ret = value;
		} catch (Exception ioe) {
			ret = -1;
			logEvent(this, "err", ioe);
		}
		return ret;
	}
	/**
	 * Runtime.exec splits this command string at whitespace into program and arguments.
	 */
	private int exec(String cmd) {
		int ret = -1;
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			int value = 0;

			BufferedReader buffer_reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				while ((value = buffer_reader.read()) > 0){
				}
			} catch (Exception nse) {
				logEvent(this, "err", nse);
			}

			p.waitFor();

			value = p.exitValue();
			if (value != 0)
				logEvent(this, "dbg", "Return code from \"" +cmd+"\" = "+value);
			ret = value;
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
			ret = -1;
		}
		return ret;
	}

	/**
	 * Execute the action
	 * @param   evt    the bean event
	 */
	public void execute(WizardBeanEvent evt)  {
		String osName = System.getProperty("os.name");
		String suffix = "";
		String dirPath = resolveP("SCMProduct.absoluteInstallLocation");
		// suffix is appended to the inittab id, the script path and every link name, so all of
		// them change together.
		String itabName = "ibmscmcli" + suffix;
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		// For an install location of /opt/scm, this gives /opt/scm/client/jacclient followed by
		// suffix.
		String clientScript = dirPath+"client"+File.separator+"jacclient"+suffix;

		if (osName.startsWith("Windows")) {
			return;
		}

		// Removing the id first lets mkitab add it again on a reinstall; the array form keeps the
		// whole entry, spaces included, as one argument.
		if (osName.startsWith("AIX")) {
			String[] s = new String[2];
			s[0] = "rmitab";
			s[1] = itabName;
			exec(s);
			s[0] = "mkitab";
			// The entry follows the inittab layout id:runlevel:action:command, so the script runs
			// once on entering run level 2, with output sent to the console; the text after # is a
			// comment.
			s[1] = itabName+":2:once:"+clientScript+" start "+">/dev/console"+" 2>&1 "+
					"# Start Security Compliance Manager Client";
			exec(s);
		}

		if (osName.startsWith("HP")) {
			// Here ln -f replaces any existing link, so no separate removal is needed.
			exec("ln -fs "+clientScript+" "+"/sbin/init.d/IBMSCMclient"+suffix);
			exec("ln -fs "+clientScript+" "+"/sbin/rc1.d/K100IBMSCMclient"+suffix);
			exec("ln -fs "+clientScript+" "+"/sbin/rc2.d/S999IBMSCMclient"+suffix);
		}

		if (osName.startsWith("SunOS")) {
			
			// Old links are removed first because the plain ln -s used below fails when the link
			// name already exists.
			exec("rm -f /etc/init.d/IBMSCMclient"+suffix);
			exec("rm -f /etc/rc0.d/K10IBMSCMclient"+suffix);
			exec("rm -f /etc/rc1.d/K10IBMSCMclient"+suffix);
			exec("rm -f /etc/rc2.d/S99IBMSCMclient"+suffix);
			exec("rm -f /etc/rcS.d/K10IBMSCMclient"+suffix);

			exec("ln -s "+clientScript + " /etc/init.d/IBMSCMclient"+suffix);
			exec("ln -s " + clientScript + " /etc/rc0.d/K10IBMSCMclient"+suffix);
			exec("ln -s "+clientScript + " /etc/rc1.d/K10IBMSCMclient"+suffix);
			exec("ln -s "+clientScript + " /etc/rc2.d/S99IBMSCMclient"+suffix);
			exec("ln -s "+clientScript + " /etc/rcS.d/K10IBMSCMclient"+suffix);
		}

		if (osName.startsWith("Linux")) {
			// When this release file is present, the rc directories are taken to live under
			// /etc/init.d, and every link points straight at the script.
			if (fileExists("/etc/UnitedLinux-release")) {
				exec("ln -fs "+clientScript+" "+"/etc/init.d/IBMSCMclient"+suffix);
				exec("ln -fs "+clientScript+" "+"/etc/init.d/rc0.d/K10IBMSCMclient"+suffix);
				exec("ln -fs "+clientScript+" "+"/etc/init.d/rc1.d/K10IBMSCMclient"+suffix);
				exec("ln -fs "+clientScript+" "+"/etc/init.d/rc2.d/S99IBMSCMclient"+suffix);
				exec("ln -fs "+clientScript+" "+"/etc/init.d/rc3.d/S99IBMSCMclient"+suffix);
				exec("ln -fs "+clientScript+" "+"/etc/init.d/rc4.d/S99IBMSCMclient"+suffix);
				exec("ln -fs "+clientScript+" "+"/etc/init.d/rc5.d/S99IBMSCMclient"+suffix);
				exec("ln -fs "+clientScript+" "+"/etc/init.d/rc6.d/K10IBMSCMclient"+suffix);
			} else {

				// In this layout, rc links are relative (../init.d/...) and resolve through the
				// init.d link to the script; levels 0, 1 and 6 get K10 and levels 2 to 5 get S99.
				exec("ln -fs "+clientScript+" /etc/init.d/IBMSCMclient"+suffix);
				exec("ln -fs ../init.d/IBMSCMclient"+suffix+" /etc/rc0.d/K10IBMSCMclient"+suffix);
				exec("ln -fs ../init.d/IBMSCMclient"+suffix+" /etc/rc1.d/K10IBMSCMclient"+suffix);
				exec("ln -fs ../init.d/IBMSCMclient"+suffix+" /etc/rc2.d/S99IBMSCMclient"+suffix);
				exec("ln -fs ../init.d/IBMSCMclient"+suffix+" /etc/rc3.d/S99IBMSCMclient"+suffix);
				exec("ln -fs ../init.d/IBMSCMclient"+suffix+" /etc/rc4.d/S99IBMSCMclient"+suffix);
				exec("ln -fs ../init.d/IBMSCMclient"+suffix+" /etc/rc5.d/S99IBMSCMclient"+suffix);
				exec("ln -fs ../init.d/IBMSCMclient"+suffix+" /etc/rc6.d/K10IBMSCMclient"+suffix);

			}
		}
	}

/**
 * Builds the bean.
 *
 * @param   support  bean builder support
 */
    public void build(WizardBuilderSupport support) {
        super.build(support);
    }
}
