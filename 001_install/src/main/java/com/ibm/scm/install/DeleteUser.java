/*
 * Removes the local user account and the group, both named scmsrver, on Unix hosts by running the
 * platform's account commands one after another, choosing them by the prefix of the os.name system
 * property. Each command goes through exec, which waits for the process and logs any exception
 * instead of throwing, so a failing command does not stop the next one.
 */
package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.File;

/**
 * Removes the SCM user and group accounts on Unix platforms.
 */

public class DeleteUser extends AsynchronousWizardAction {

	private static final String bundleName = "com.ibm.jac.install.jacinstall";
	/**
	 * Serves as both the user name and the group name in every command below.
	 */
	private String jacUserGroupName = "scmsrver";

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
		 return resolveString("$W(" + stringName +")");
	}

	/**
	 * Runtime.exec(String) splits the command at whitespace; waiting keeps the user and group
	 * commands in order, and the exit status is not looked at.
	 */
	private void exec(String cmd) {
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
		}
	}

    private String resolveP(String stringName) {
    	String value = resolveString("$P(" + stringName + ")");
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
	 * Execute the action
	 * @param   evt    the bean event
	 */
	public void execute(WizardBeanEvent evt)  {
		String osName = System.getProperty("os.name");

		// Windows returns at once, and an OS name that matches none of the prefixes below runs no
		// command either.
		if (osName.startsWith("Windows")) {
			return;
		}

		if (osName.startsWith("AIX")) {
			// On AIX, rmuser with -p also removes the user's password information, and the user
			// goes before the group it belongs to.
			exec("rmuser -p "+ jacUserGroupName);
			exec("rmgroup "+ jacUserGroupName);
		}

		// HP-UX matches this prefix; HP-UX, SunOS and Linux all use the same userdel then groupdel
		// pair.
		if (osName.startsWith("HP")) {
			exec("userdel "+ jacUserGroupName);
			exec("groupdel "+ jacUserGroupName);
		}

		if (osName.startsWith("SunOS")) {
			exec("userdel "+ jacUserGroupName);
			exec("groupdel "+ jacUserGroupName);
		}

		if (osName.startsWith("Linux")) {
			exec("userdel "+ jacUserGroupName);
			exec("groupdel "+ jacUserGroupName);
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
