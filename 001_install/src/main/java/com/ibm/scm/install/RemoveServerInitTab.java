package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Uninstall action that removes the server's boot-time start entries on AIX, HP, SunOS and Linux
 * systems. It does nothing on Windows.
 */
public class RemoveServerInitTab extends AsynchronousWizardAction {
	
	private static final String bundleName = "com.ibm.jac.install.jacinstall";
    private String jacUser = null;
    
    /**
     * Resolves a localized string from the bundle.
     * @param key
     * @return
     */
    private String resolveL(String key) {
    	
    	return resolveString("$L("+bundleName+","+key+")");
    	
    }
    
    /**
     * Resolves a localized string from the bundle with one parameter.
     * @param key
     * @param p1
     * @return
     */
    private String resolveL(String key, String p1) {
    	
    	return resolveString("$L("+bundleName+","+key+","+p1+")");
    	
    }
    
    /**
     * Resolves a localized string from the bundle with two parameters.
     * @param key
     * @param p1
     * @param p2
     * @return
     */
    private String resolveL(String key, String p1, String p2) {
    	
    	return resolveString("$L("+bundleName+","+key+","+p1+","+p2+")");
    	
    }
    
    /**
     * Resolves a wizard bean property.
     * @param name
     * @return
     */
    private String resolveW(String name) {
    	
    	return resolveString("$W("+name+")");
    	
    }
    
    /**
     * Resolves a product bean property.
     * @param name
     * @return
     */
    private String resolveP(String name) {
    	
    	return resolveString("$P("+name+")");
    	
    }
    
    /**
     * Checks the existence of a file through a java.io.File.
     * @param name -Fully qualified file name
     * @return true if the file exists
     */
    private boolean fileExists(String name) {

    	boolean res = false;
    	
    	File f = new File(name);
    	if ( f.exists() ) {
    		
    		res = true;
    		
    	}
    	
    	f = null;
    	
    	return res;
    }
    
    
    /**
     * Runs a command, waits for it to finish and returns its exit value (-1 on failure).
     * @param cmd
     */
    private int exec(String[] cmd) {
    	// Returns the exit value, or -1 if the process could not be started or waited for.
    	// Non-zero exits are logged at debug level only, not as errors.
    	int ret = 0;
//    	Block until the process is finished.
    	try {
    		
        	Process p = Runtime.getRuntime().exec(cmd);
        	int c;

        	BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
        	
//      	Read the output from the command
        	try {
        		
        		while ((c = stdInput.read()) > 0) {
//        			drain the output so the process does not block
        		}
        		
        	} catch (Exception e) {
        		
        		logEvent(this,"err",e);
        		
        	}
        	
        	p.waitFor();
        	if ((ret = p.exitValue()) != 0) {
        		
        		logEvent(this, "dbg","Return code from \""+cmd[0]+"\" = "+ret);
        		
        	}
    		
    	} catch (Exception e) {
    		
    		logEvent(this, "err", e);
    		ret = -1;
    	}
    	return ret;
    	
    }
    
    /**
     * Runs a command line and waits for it to finish.
     * @param cmd
     */
    private void exec(String cmd) {
    	// Runtime.exec(String) splits the line on whitespace and runs it without a shell, so no
    	// globbing or redirection happens. Output is not read and the exit value is ignored.
    	try {		
        	Process p = Runtime.getRuntime().exec(cmd);
        	p.waitFor();
        	
    	} catch (Exception e) {
    		logEvent(this, "err", e);
    	}
    	
    }
    
    
    /**
     * Removes the server's start entries for the current platform.
     * @param os
     * @param serverPath
     * @param scmServer
     * @param scmClient
     */
    private void doWork(String os, String serverPath, String scmServer, String scmClient) {

    	// Only prefixes of os.name are matched. A name matching none of the prefixes below falls
    	// through, and nothing is removed.
    	if (os.startsWith("Windows")) {
    		return;
    	}
    	
       	if (os.startsWith("AIX")) {
    		
    		// rmitab takes the inittab entry identifier, so scmServer must be the entry name
    		// ("ibmscmsrv" from execute), not a path.
    		String [] rmitab = {"rmitab",scmServer};
    		exec(rmitab);
    		
    	}
       	
       	if (os.startsWith("HP")) {
    		
    		// Each rm -f runs on its own. -f keeps a missing file from failing, so the whole list
    		// can safely run again.
    		String hpRem = "rm -f /sbin/init.d/IBMSCMserver";
    		exec(hpRem);
    		hpRem = "rm -f /sbin/rc1.d/K100IBMSCMserver";
    		exec(hpRem);
    		hpRem = "rm -f /sbin/rc2.d/S999IBMSCMserver";
    		exec(hpRem);
    		
    	}
    	
    	
    	// Removes the init script and its kill/start links in each run-level directory.
    	if (os.startsWith("SunOS"))   {
    		
    		String solRem = "rm -f /etc/init.d/IBMSCMserver";
    		exec(solRem);
    		solRem = "rm -f /etc/rc0.d/K10IBMSCMserver";
    		exec(solRem);
    		solRem = "rm -f /etc/rc1.d/K10IBMSCMserver";
    		exec(solRem);
    		solRem = "rm -f /etc/rc2.d/S99IBMSCMserver";
    		exec(solRem);
    		solRem = "rm -f /etc/rcS.d/K10IBMSCMserver";
    		exec(solRem);
    		
    	}

       	if (os.startsWith("Linux")) {

       		// Systems with /etc/UnitedLinux-release have their links under /etc/init.d/rcN.d;
       		// the others under /etc/rcN.d, pointing at /etc/IBMSCMserver.
       		if (fileExists("/etc/UnitedLinux-release")) {

       			String linRem = "rm -f /etc/init.d/IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/init.d/rc0.d/K10IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/init.d/rc1.d/K10IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/init.d/rc2.d/S99IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/init.d/rc3.d/S99IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/init.d/rc4.d/S99IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/init.d/rc5.d/S99IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/init.d/rc6.d/K10IBMSCMserver";
       			exec(linRem);
       		}
       		else {

       			String linRem = "rm -f /etc/IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/rc0.d/K10IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/rc1.d/K10IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/rc2.d/S99IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/rc3.d/S99IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/rc4.d/S99IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/rc5.d/S99IBMSCMserver";
       			exec(linRem);
       			linRem = "rm -f /etc/rc6.d/K10IBMSCMserver";
       			exec(linRem);
       		}

       	}


    }
    
    
    /**
     * Removes the server's start entries.
     * @param evt the bean event
     */
    public void execute(WizardBeanEvent evt) {

    	// doWork picks its branch by prefix of this value, for example "AIX" or "SunOS".
    	String os = System.getProperty("os.name");
    	String cmd = "";
    	
    	String server = "scmserver";
    	String absInstallLoc = resolveP("SCMProduct.absoluteInstallLocation");
    	String serverService = "ibmscmsrv";
    	
    	if (!absInstallLoc.endsWith(File.separator)) {
    		absInstallLoc = absInstallLoc+File.separator;
    	}
    	
    	// The second argument is <install>/server/scmserver; "/opt/scm" gives
    	// "/opt/scm/server/scmserver". The service name goes in as scmServer and the empty cmd as
    	// scmClient.
    	doWork(os, absInstallLoc+"server"+File.separator+server, serverService, cmd);
    	
    }
    
    public void build(WizardBuilderSupport support) {
    	super.build(support);
    }
    
}
