/*
 * Wizard condition that is true only on AIX when lslpp reports the jacsrv.rte fileset at level
 * 1.0.1.5. evaluateTrueCondition runs lslpp through exec, which returns the command's standard
 * output as one string. It then cuts that output down to the fileset's own line and searches that
 * line for the level.
 */
package com.ibm.scm.install;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * MigratingServerCondition.java: Return true if, on AIX, the installed jacsrv.rte fileset is at level 1.0.1.5.
 *
 */
public class MigratingServerCondition extends WizardBeanCondition {

/**
 * Collects standard output one character at a time until end of stream or a zero character. On any
 * failure the text gathered so far is returned, so a command that can't start yields an empty
 * string.
 */
private String exec(String[] cmd) {
    String s = "";
    try {
        int rc = 0;
        Process p = Runtime.getRuntime().exec(cmd);
        int inch;
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        try {
            while ((inch = reader.read()) > 0) {
               s = s + (char)inch;
            }
        }
        catch (Exception e) {
      	    logEvent(this, "err", e);
        }
        p.waitFor();
        reader.close();
        // Exit codes 0 and 1 pass without a log entry; only higher codes are logged.
        if ((rc = p.exitValue()) > 1) {
      	    logEvent(this, "err", "exec " + cmd[0] + " rc = " + rc);
        }
    }
    catch (Exception e) {
  	    logEvent(this, "err", e);
    }
    return s;
}

public boolean evaluateTrueCondition() {

    boolean status = false;
    if (System.getProperty("os.name").startsWith("AIX")) {
        String cmd[] = new String[] { "lslpp", "-l", "jacsrv.rte" };
        String s = exec(cmd);
        // Now search for the line describing the jacsrv.rte fileset.
        int index0 = s.indexOf("jacsrv.rte");
        if (index0 > 0) {
            s = s.substring(index0);
            index0 = s.indexOf("\n");
            if (index0 > 0) {
                s = s.substring(0, index0);
            }
            if (s.indexOf("1.0.1.5") > 0) {
               status = true;
            }
        }
	}
    return status;
}

public String defaultName() {
    return "Migrating Server Condition";
}

public String describe() {
    return("Returns true if the old IGS server is being migrated");
}

/**
 * Declares registryService as a service this bean needs when the wizard is built.
 */
public void build(WizardBuilderSupport support) {
    support.putRequiredService("registryService");
}
}
