/*
 * Creates the service group and user account on Unix-like systems with the platform's own tools
 * and adds the account to the bin group as well; on Windows it does nothing. AIX uses mkgroup and
 * mkuser, while other systems use groupadd and useradd with bin's group ID read from /etc/group.
 */
package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

public class CreateUser extends AsynchronousWizardAction {
	private static final String	bundleName = "com.ibm.jac.install.jacinstall";
	/**
	 * Name used both for the group and for the user account created here.
	 */
	private String jacUserGroupName = "scmsrver";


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


    /**
     * Splits the command at whitespace via Runtime.exec(String), drains output and waits; the exit
     * status is not examined, so a command that fails, for example because the group already
     * exists, is not logged.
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
		}
        catch (Exception e) {
            this.logEvent(this, "err", e);
        }
    }

	private String resolveP(String arg) {
		return resolveString("$P(" + arg + ")");
	}

    private boolean fileExists(String file) {
		boolean found = false;
		File f = new File(file);
		if (f.exists()) found = true;
		f = null;
		return found;
	}

    /**
     * Returns the third field of the first /etc/group line starting with "bin:", its numeric group
     * ID: cutting "bin:x:2:root,daemon" at the last colon leaves "bin:x:2", and the text after
     * that string's last colon is "2". Returns null when no line matches or the file cannot be
     * read.
     */
    private String getBinGroup() {
		String group = null;
		try {
			BufferedReader in = new BufferedReader(new FileReader(new File("/etc/group")));
			String line = null;
			boolean found = false;
			while ((found == false) && ((line = in.readLine()) != null)) {
				if (line.startsWith("bin:")) {
					found = true;
					int colon = line.lastIndexOf(":");
					line = line.substring(0, colon);
					colon = line.lastIndexOf(":");
					line = line.substring(colon + 1);
					group = line;
				}
			}
			in.close();
			in = null;
		} catch(Exception e) {
			this.logEvent(this, "err", e);
		}

		return group;
	}

	public void execute(WizardBeanEvent evt) {
		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows")) {
			return;
		}
		String binGroup = getBinGroup();
		if (osName.startsWith("AIX")) {
			exec("mkgroup " + jacUserGroupName);
			// On AIX the new user gets the new group as primary group and bin, by name, as a
			// supplementary group.
			exec("mkuser pgrp=" + jacUserGroupName + " groups=" + jacUserGroupName + ",bin " + jacUserGroupName);
		} else {
			String command = "groupadd " + jacUserGroupName;
			exec(command);		// create the jac group
			command = "useradd -g " + jacUserGroupName;
			// -G is left out when the bin group was not found; with group ID 2 on Linux the final
			// command is "useradd -g scmsrver -G 2 -m scmsrver".
			if (binGroup != null) {
				command = command + " -G " + binGroup;
			}
			// On SunOS the home directory is set to "/" along with -m; elsewhere useradd picks its
			// default home and -m creates it.
			if (osName.startsWith("SunOS")) {
				command = command + " -d / -m";
			} else {
				command = command + " -m";
			}
			command = command + " " + jacUserGroupName;
			exec(command);
		}
	}

	public void build(WizardBuilderSupport support) { super.build(support); }

}
