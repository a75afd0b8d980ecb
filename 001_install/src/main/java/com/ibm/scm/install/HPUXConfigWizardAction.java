/*
 * Points _jvm/jre below the install location at the JRE directory entered on the hpuxJREPanel
 * wizard bean, by running mkdir, rm and ln in that order. Each command goes through an exec
 * overload that reads the child's standard output before waiting. A non-zero exit code or an
 * exception is logged rather than thrown, so the later commands still run after an earlier one
 * fails.
 */
package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Links the HP-UX JRE chosen on the hpuxJREPanel to _jvm/jre below the
 * install location.
 */

public class HPUXConfigWizardAction extends AsynchronousWizardAction {

	private static final String bundleName = "com.ibm.jac.install.jacinstall";
	private String jacUser = null;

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
    private String resolveP(String stringName) {
    	String value = resolveString("$P(" + stringName + ")");
    	return value;
    }



	/**
	 * The array form passes each element as one argument, so paths containing spaces stay whole.
	 */
	private void exec(String[] cmd) {
		try {
			int value = 0;
			Process p = Runtime.getRuntime().exec(cmd);		

			BufferedReader buffer_reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				// Reading output until read returns -1 at end of stream, or returns a zero
				// character, keeps the child from blocking on a full pipe before waitFor.
				while ((value = buffer_reader.read()) > 0){
				}
			} catch (Exception nse) {
				logEvent(this, "err", nse);
			}

			p.waitFor();

			value = p.exitValue();
			// Only cmd[0] goes into the log, so the message names the program but not its
			// arguments.
			if (value != 0)
				logEvent(this, "err", "Return code from \"" +cmd[0]+"\" = "+value);
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
		}
	}

	/**
	 * Writes stdin to the child in the platform default encoding and flushes it, then drains
	 * output like the other overload; a null stdin sends nothing.
	 */
	private void exec(String[] cmd, String stdin) {
		try {
			int value = 0;
			Process p = Runtime.getRuntime().exec(cmd);		
			BufferedOutputStream out = new BufferedOutputStream(p.getOutputStream());

			BufferedReader buffer_reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				if (stdin != null) {
					byte[] b = stdin.getBytes();
					out.write(b,0,b.length);
					out.flush();
				}
				while ((value = buffer_reader.read()) > 0){
				}
			} catch (Exception nse) {
				logEvent(this, "err", nse);
			}

			p.waitFor();

			value = p.exitValue();
			if (value != 0)
				logEvent(this, "err", "Return code from \"" +cmd[0]+"\" = "+value);
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
		}
	}
	/**
	 * Runtime.exec tokenizes this command at whitespace; read errors and the exit value are
	 * ignored here, and only an exception from starting or waiting is logged.
	 */
	private void exec(String cmd) {
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			int value = 0;

			BufferedReader buffer_reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
			try {
				while ((value = buffer_reader.read()) > 0){
				}
			} catch (Exception nse) {
				// output of the command is not needed
			}

			p.waitFor();

			p.exitValue();
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
		}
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
		String dirPath = resolveP("SCMProduct.absoluteInstallLocation");
		// Ensures that appending "_jvm" forms a child path: for example, /opt/scm becomes
		// /opt/scm/ and the link below becomes /opt/scm/_jvm/jre.
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;
		// Resolves the hpJRE property of the hpuxJREPanel bean, which becomes the link target
		// exactly as entered.
		String hpJrePath = resolveW("hpuxJREPanel.hpJRE");

		// With -p, mkdir creates any missing parents and does not fail when _jvm already exists.
		exec(new String[] { "mkdir", "-p", dirPath+"_jvm" });
		// A link left by an earlier install goes first, so ln does not put the new one inside it.
		exec(new String[] { "rm", "-f", dirPath+"_jvm/jre" });
		exec(new String[] { "ln", "-s", hpJrePath, dirPath+"_jvm/jre" });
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
