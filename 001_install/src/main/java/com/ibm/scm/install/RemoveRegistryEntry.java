package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

/**
 * Uninstall action that runs the client service's removal command, then deletes the client service
 * key from the Windows registry.
 */
public class RemoveRegistryEntry extends AsynchronousWizardAction {
	
	private static final String bundleName = "com.ibm.jac.install.jacinstall";
    private String jacUser = null;
    
    /**
     * Resolves a localized string from the bundle.
     * @param key
     * @return
     */
    private String resolveL(String key) {
    	
    	// Parameters are concatenated into the $L expression as they are, with no escaping.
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
     * Runs a command and waits for it to finish.
     * @param cmd
     */
    private void exec(String[] cmd) {

    	// Failures to start or wait for the command are logged and swallowed, so execute carries
    	// on. A non-zero exit is logged as an error but never returned.
    	try {
    		
        	int ret = 0;
//          Block until the process is finished.

        	Process p = Runtime.getRuntime().exec(cmd);
        	int c;

        	BufferedReader stdInput = new BufferedReader(new InputStreamReader(p.getInputStream()));
        	
//      	Read the output from the command
        	try {
        		
        		// Output has to be read before waitFor, because a child that fills its output pipe
        		// would stall and waitFor would never return.
        		while ((c = stdInput.read()) > 0) {
//        			drain the output so the process does not block
        		}
        		
        	} catch (Exception e) {
        		
        		logEvent(this,"err",e);
        		
        	}
        	
        	p.waitFor();
        	stdInput.close();
        	p.getErrorStream().close();
        	p.getOutputStream().close();
        	if ((ret = p.exitValue()) != 0) {
        		
        		logEvent(this, "err","Return code from \""+cmd[0]+"\" = "+ret);
        		
        	}
    		
    	} catch (Exception e) {
    		
    		logEvent(this, "err", e);
    		
    	}
    	
    	
    }
    
    
    /**
     * Removes the client service and its registry key.
     * @param evt the bean event
     */
    public void execute(WizardBeanEvent evt) {

    	String absInstallLoc = resolveP("SCMProduct.absoluteInstallLocation");
    	// Forces a trailing backslash so the relative path joins cleanly: "C:\SCM" becomes
    	// "C:\SCM\", giving "C:\SCM\client\jacservice.exe".
    	if (!absInstallLoc.endsWith("\\")) {
    		absInstallLoc = absInstallLoc+"\\";
    	}
    	String scmClient = "SCM_Client";
    	
    	// The service is removed first. If that fails, the failure is only logged and the registry
    	// key below is still deleted.
    	String[] removeService = {absInstallLoc+"client\\jacservice.exe","-remove"};
    	exec(removeService);
    	
    	try {
    		// This lookup relies on build() having declared win32RegistryService. A lookup or
    		// delete failure is logged and the uninstall continues.
    		Win32RegistryService winService = (Win32RegistryService)getService("win32RegistryService");
        	// The root name and subkey together address
        	// SYSTEM\CurrentControlSet\Services\SCM_Client.
        	winService.deleteKey(4,
            		"SYSTEM",
            		"CurrentControlSet\\Services\\"+scmClient,
            		false);
    	} catch (Exception e) {
    		logEvent(this, "err", e);
    	}
    	

    	
    }
    
    /**
     * Declaring the service here is what lets getService in execute find it.
     */
    public void build(WizardBuilderSupport support) {
    	super.build(support);
    	support.putRequiredService("win32RegistryService");
    }
    
}
