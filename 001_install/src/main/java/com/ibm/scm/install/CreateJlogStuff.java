/*
 * Prepares the logs and ffdc directories under /var/ibm on systems other than Windows by running
 * shell commands one after another. Each command goes through exec(String), which drains the
 * child's output and waits for it to finish, so the steps run strictly in order. That overload
 * logs only exceptions, not exit codes.
 */
package com.ibm.scm.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.InputStreamReader;

/*
	This class will create some directories for
	the embedded jlog service.

	First, create directories
		/var/ibm/tivoli/common/HCV/logs
		/var/ibm/tivoli/common/HCV/ffdc

	Change mode of /var/ibm
		chmod -R 775 /var/ibm

	Give write access to owner of directories
		chmod -R +w /var/ibm/tivoli/common/HCV

	Change owner to bin
		chown -R bin:bin /var/ibm

*/

public class CreateJlogStuff extends WizardAction {
	/**
	 * Resource bundle named in the $L lookups built by the resolveL overloads.
	 */
	private static final String	bundleName = "com.ibm.jac.install.jacinstall";
	private String jacUserGroupName = "scmsrver";
	private boolean windowsPlatform = false;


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
     * Runs the argument array without a shell and discards standard output until read() returns
     * zero or less; then it waits and logs exceptions and nonzero exits as "err" events.
     */
    private void exec(String[] command) {
        try {
            Process process = Runtime.getRuntime().exec(command);
            BufferedReader stdout = new BufferedReader(new InputStreamReader(process.getInputStream()));
            try {
                while (stdout.read() > 0);
            }
            catch (Exception ex) {
                this.logEvent(this, "err", ex);
            }
            process.waitFor();
            int returnCode = process.exitValue();
            if (returnCode != 0) {
                this.logEvent(this, "err", "Return code from \"" + command[0] + "\" = " + returnCode);
            }
        } catch(Exception e) {
            this.logEvent(this, "err", e);
        }
    }

    /**
     * Writes the stdin string in the platform default encoding and flushes it before draining
     * output; unlike the overload above, only exceptions are logged here.
     */
    private void exec(String[] command, String stdin) {
        try {
            Process process = Runtime.getRuntime().exec(command);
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
                this.logEvent(this, "err", ex);
            }
            process.waitFor();
            int returnCode = process.exitValue();
            if (returnCode != 0) {
            }
        }
        catch (Exception e) {
            this.logEvent(this, "err", e);
        }
    }

    /**
     * Runtime.exec(String) splits the command at whitespace and runs it without a shell; the exit
     * value is read but not used, so a failing command leaves no log entry.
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
            process.exitValue();
        }
        catch (Exception e) {
            this.logEvent(this, "err", e);
        }
    }

	/**
	 * Does nothing on Windows. Ownership goes to bin before the group-writable chmod; mkdir -p
	 * makes repeat runs harmless.
	 */
	public void execute(WizardBeanEvent evt) {

		String osName = System.getProperty("os.name");
		if (osName.startsWith("Windows")) {
			return;
		}

		// With -p, mkdir also creates the missing parents up to /var/ibm/tivoli/common/HCV and
		// succeeds when the directory already exists.
		exec("mkdir -p /var/ibm/tivoli/common/HCV/logs");
		exec("mkdir -p /var/ibm/tivoli/common/HCV/ffdc");
		// Recursive, so ownership also covers every directory created above.
		exec("chown -R bin:bin /var/ibm");
		exec("chmod -R 775 /var/ibm");
		exec("chmod -R +w /var/ibm/tivoli/common/HCV");
	}

	public void build(WizardBuilderSupport support) { super.build(support); }

}
