/*
 * Decides, on Windows only, whether the server feature is set to be removed during uninstall. It
 * reads the "active" and "activeForUninstall" properties of a product bean from the product
 * service and needs both to be true. When a relative file path is given, that file must also exist
 * under the product's absolute install location. Any service error is logged and makes the
 * condition false.
 */
package com.ibm.scm.install;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;

public class ServerFeatureSelectedForUninstallCondition extends WizardBeanCondition {
    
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
     * Returns true only when both bean flags are true and, if pathToFile is non-null, the file at
     * install location plus pathToFile exists.
     */
    protected boolean evaluateTrueCondition( String beanName, String pathToFile ) {
        
        ProductService productService=null;
        // Both flags default to false, but a service error returns before they are read.
        Boolean active = new Boolean(false);
        Boolean activeForUninstall = new Boolean(false);
        String serverLoc = null;
        String absInstLoc = null;
        
        try {
            productService = (ProductService) getWizardBean().getServices().getService("productService");
            active = (Boolean)productService.getProductBeanProperty("/product.xml", beanName, "active");
            activeForUninstall = (Boolean)productService.getProductBeanProperty("/product.xml", beanName, "activeForUninstall");
            
            // With a null pathToFile, serverLoc stays null and the file check below is skipped.
            if (pathToFile!=null) {
                //check for existence of selected file.
                absInstLoc = (String)productService.getProductBeanProperty("/product.xml","SCMProduct","absoluteInstallLocation");
            	// Adds a trailing separator so joining works. Example: "C:\SCM" becomes "C:\SCM\"
            	// and, with "server\scmserver.exe", gives "C:\SCM\server\scmserver.exe".
            	if (!absInstLoc.endsWith(File.separator)) {
            		absInstLoc = absInstLoc+File.separator;
            	}
                serverLoc = absInstLoc+pathToFile;
            }
            
        } catch (ServiceException e) {
            logEvent(this,"err",e);
            return false;
        }
        
        boolean cond = false;
        
        // The feature must be active and also marked for uninstall, so an active feature the user
        // kept gives false.
        if (active && activeForUninstall) {
            cond = true;
        }
        
        // The file is checked only once the flags pass. A missing server binary turns a true
        // result false.
        if (cond && (serverLoc!=null)) {
            if ( !fileExists(serverLoc) ) {
                cond = false;
            }
        }
        
        return cond;

    }

    public boolean evaluateTrueCondition() {
    	
        String osName = System.getProperty("os.name");
        
        // Any non-Windows system gives false without contacting the product service.
        if (!osName.startsWith("Windows")) return false;
    	
        return evaluateTrueCondition( "ServerFeatureBean", "server"+File.separator+"scmserver.exe");
        
    }
    
    public String describe(){
        return "UNINSTALL Windows Condition that checks to see if server feature is active.";
    }

    public String defaultName(){    
        return "UNINSTALL Windows SCM server feature selected condition";
    }
    
    public void build(WizardBuilderSupport support) {
        // Asks the wizard to provide the product service that evaluateTrueCondition looks up.
        support.putRequiredService("productService");
    }
}
