/*
 * Removes the client's boot-time start entries from a Unix host. execute resolves the install
 * location, builds the inittab key and script suffix from an empty postfix, and calls doWork with
 * isClient true. doWork picks a branch by os.name prefix. On AIX it runs rmitab with the key
 * through the array form of exec, which drains output and returns the exit code. On HP, SunOS and
 * Linux it deletes the init.d script and its rc links through the string form, with one rm -f per
 * file; on Windows it does nothing.
 */
package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * RemoveInitTab.java: removes an entry from the /etc/inittab/init.d tables for the JAC Server or Client.
 *
 */
public class RemoveInitTab extends AsynchronousWizardAction {
    
    /**
     * Resource bundle named in the $L(...) lookups that resolveL builds.
     */
    private static final String bundleName = "com.ibm.jac.install.jacinstall";

    private String resolveL(String key) {
        return resolveString("$L("+bundleName+","+key+")");
    }
    
    private String resolveL(String key, String value) {
        return resolveString("$L("+bundleName+","+key+","+value+")");
    }    
    
    private String resolveL(String key, String value1, String value2) {
        return resolveString("$L("+bundleName+","+key+","+value1+","+value2+")");
    }    

    private String resolveW(String key) {
        return resolveString("$W("+key+")");
    }
    
    /**
     * $P(...) resolves a product bean property; execute uses it to get the install location.
     */
    private String resolveP(String key) {
        return resolveString("$P("+key+")");
    }
    
    private boolean fileExists(String fn) {
        boolean result = false;
        File    file = new File(fn);
        if (file.exists()) {
            result = true;
        }
        file = null;
        return result;
    }
    
    // Return the exit code of the command, or -1 if it could not be run.
    private int exec(String[] cmd) {
        try {
            int rc = 0;
            Process p = Runtime.getRuntime().exec(cmd);
            int inch;
            BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // Output is read and thrown away until end of stream or a zero character, so the
            // command can't stall on a full output pipe before waitFor.
            try {
                while ((inch = reader.read()) > 0);
            }
            catch (Exception e) {
          	    logEvent(this, "err", e);
            }
            p.waitFor();
            // A nonzero exit is logged only at debug level, not as an error.
            if ((rc = p.exitValue()) != 0) {
          	    logEvent(this, "dbg", "Return code from \"" + cmd[0] + "\" = " + rc);
            }
            return rc;
        }
        catch (Exception e) {
      	    logEvent(this, "err", e);
        }
        return -1;
    }

    /**
     * Runtime.exec(String) splits the line at whitespace and runs rm directly with no shell, so
     * paths get no glob expansion; the call waits for rm to end.
     */
    private void exec(String cmd) {
        try {
            Runtime.getRuntime().exec(cmd).waitFor();
        }
        catch (Exception e) {
            logEvent(this, "err", e);
        }
    }
    
    /** 
     * This method will:
     * 
     * (1) Remove the appropriate entry from the system inittab table (AIX).
     * (2) Remove the init.d script and its rc links (HP, SunOS, Linux).
     */
    private void doWork(String osName, boolean isClient, String clientPath, String k, String postfix) {

        String remove_fn;

        // Windows returns at once; each branch below is keyed on a Unix os.name prefix.
        if (osName.startsWith("Windows")) {
            return;
        }
        
        // The rmitab exit code is not acted on; a missing entry shows up only as a debug log line.
        if (osName.startsWith("AIX")) {
        	String cmd[] = new String[2];
        	cmd[0] = "rmitab";
        	cmd[1] = k;
        	exec(cmd);
        }
        
        // The ifs are independent, but each tests a different os.name prefix, so at most one
        // platform's block runs.
        if (osName.startsWith("HP")) {
            if (isClient) {
                // HP keeps its scripts under /sbin: the init.d script, a K100 kill link in rc1.d
                // and an S999 start link in rc2.d. With the empty postfix that execute passes, the
                // script is /sbin/init.d/IBMSCMclient.
                remove_fn = "rm -f /sbin/init.d/IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /sbin/rc1.d/K100IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /sbin/rc2.d/S999IBMSCMclient"+postfix;
                exec(remove_fn);
            }
            else {
                // Server names carry no postfix; these branches run only when doWork is given
                // isClient false.
                remove_fn = "rm -f /sbin/init.d/IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /sbin/rc1.d/K100IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /sbin/rc2.d/S999IBMSCMserver";
                exec(remove_fn);
            }
        }

        if (osName.startsWith("SunOS")) {
            if (isClient) {
                // SunOS: the script, plus kill links for levels 0, 1 and S and a start link for
                // level 2.
                remove_fn = "rm -f /etc/init.d/IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc0.d/K10IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc1.d/K10IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc2.d/S99IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rcS.d/K10IBMSCMclient"+postfix;
                exec(remove_fn);
            }
            else {
                remove_fn = "rm -f /etc/init.d/IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc0.d/K10IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc1.d/K10IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc2.d/S99IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rcS.d/K10IBMSCMserver";
                exec(remove_fn);
            }
        }    

        if (osName.startsWith("Linux")) {
            if (isClient) {
                // Linux: the script, plus start links for levels 2 to 5 and kill links for halt
                // (0), single user (1) and reboot (6).
                remove_fn = "rm -f /etc/init.d/IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc0.d/K10IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc1.d/K10IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc2.d/S99IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc3.d/S99IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc4.d/S99IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc5.d/S99IBMSCMclient"+postfix;
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc6.d/K10IBMSCMclient"+postfix;
                exec(remove_fn);
            }
            else {
                remove_fn = "rm -f /etc/init.d/IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc0.d/K10IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc1.d/K10IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc2.d/S99IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc3.d/S99IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc4.d/S99IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc5.d/S99IBMSCMserver";
                exec(remove_fn);
                remove_fn = "rm -f /etc/rc6.d/K10IBMSCMserver";
                exec(remove_fn);
            }
        }    
    }
    
    /**
     * This is the method that gets called when the class is added as a Wizard action.
     */
    public void execute(WizardBeanEvent wizardEvent) {

        String osName = System.getProperty("os.name");

        // The resolved value of $P(SCMProduct.absoluteInstallLocation) with a path separator appended.
        String hubLocation = resolveP("SCMProduct.absoluteInstallLocation");

        // Suffix appended to the client's script names.
        String postfix     = "";

        // ibmscmcli + postfix - this is the inittab key used by rmitab on AIX
        String k = "ibmscmcli" + postfix;
        
            
        if (!hubLocation.endsWith(File.separator)) {
            // Needed before the client path is built below: "/opt/scm" would otherwise give
            // "/opt/scmclient/jacclient".
            hubLocation += File.separator;
        }
            
        // Example: location "/opt/scm" gives client path "/opt/scm/client/jacclient" and key
        // "ibmscmcli".
        doWork(osName, true, hubLocation + "client" + File.separator + "jacclient" + postfix, k, postfix);
    }
    
    public void build(WizardBuilderSupport support) {
        // Adds nothing beyond the superclass build.
        super.build(support);
    }

}
