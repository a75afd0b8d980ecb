package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.File;

/**
 * Uninstall action that deletes the JRE and DB2 driver entries under the install location by
 * running rm -rf.
 */
public class RemoveSymLinks extends AsynchronousWizardAction {
	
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
    private void exec(String[] cmd) {
    	// No shell runs the command; each element is one argument.
    	try {		
        	Process p = Runtime.getRuntime().exec(cmd);
        	p.waitFor();
        	
    	} catch (Exception e) {
    		logEvent(this, "err", e);
    	}
    	
    }
    
    
    /**
     * Removes the JRE and DB2 driver links under the install location.
     * @param evt the bean event
     */
    public void execute(WizardBeanEvent evt) {

    	String absInstallLoc = resolveP("SCMProduct.absoluteInstallLocation");
    	
    	// The trailing separator lets the literal suffixes append directly: "/opt/scm" gives
    	// "/opt/scm/server/jre".
    	if (!absInstallLoc.endsWith(File.separator)) {
    		absInstallLoc = absInstallLoc+File.separator;
    	}
    	
    	// rm -rf on a path without a trailing slash removes a link itself rather than its target,
    	// and is silent when the path is absent. That is why these run unconditionally.
    	exec(new String[] { "rm", "-rf", absInstallLoc+"server/jre" });
    	exec(new String[] { "rm", "-rf", absInstallLoc+"jars/db2java.zip" });
    	// File.exists follows links, so a link whose target is gone is looked for as a link.
    	if (fileExists(absInstallLoc+"jars/db2jcc.jar") || java.nio.file.Files.isSymbolicLink(new File(absInstallLoc+"jars/db2jcc.jar").toPath())) {
    		exec(new String[] { "rm", "-rf", absInstallLoc+"jars/db2jcc.jar" });
    	}
    	
    }
    
    public void build(WizardBuilderSupport support) {
    	super.build(support);
    }
    
}
