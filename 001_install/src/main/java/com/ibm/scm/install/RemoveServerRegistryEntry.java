package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;

import java.io.File;

/**
 * Uninstall action that deletes the server service's key from the Windows registry. Unlike the
 * client removal, it runs no service-removal command first.
 */
public class RemoveServerRegistryEntry extends AsynchronousWizardAction {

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
     * Runs a command line and waits for it to finish.
     * @param cmd
     */
    private void exec(String cmd) {
    	// The line is split on whitespace and run without a shell. The exit value is not checked.
    	try {		
        	Process p = Runtime.getRuntime().exec(cmd);
        	p.waitFor();
        	
    	} catch (Exception e) {
    		logEvent(this, "err", e);
    	}
    	
    }
    
    
    /**
     * Removes the server service's registry key.
     * @param evt the bean event
     */
    public void execute(WizardBeanEvent evt) {

    	String scmServer = "SCM_Server";
    	
    	try {
    		// The lookup relies on build() declaring win32RegistryService. Any failure is logged
    		// and the uninstall continues.
    		Win32RegistryService winService = (Win32RegistryService)getService("win32RegistryService");
        	// Addresses SYSTEM\CurrentControlSet\Services\SCM_Server. The first and last arguments
        	// match the client-key removal, so both keys are handled alike.
        	winService.deleteKey(4,
            		"SYSTEM",
            		"CurrentControlSet\\Services\\"+scmServer,
            		false);
    	} catch (Exception e) {
    		logEvent(this, "err", e);
    	}
    	
    }
    
    /**
     * Declaring the registry service here is what makes the getService call in execute resolvable.
     */
    public void build(WizardBuilderSupport support) {
    	super.build(support);
    	support.putRequiredService("win32RegistryService");
    }
    
}
