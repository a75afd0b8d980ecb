/*
 * Acts as a wizard condition that tells the uninstaller whether to treat the server feature as
 * chosen on a non-Windows host. The public no-argument check rejects Windows and passes fixed
 * arguments to a helper. The helper needs the named bean's active and activeForUninstall
 * properties both true. When a relative path is given, it also needs that file to exist under the
 * product's install location. A ServiceException from the product service is logged and gives
 * false.
 */
package com.ibm.scm.install;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

import java.io.File;

public class UnixServerFeatureSelectedForUninstall extends WizardBeanCondition {
    private boolean fileExists(String file) {
	    boolean returnVal = false;
	    File f = new File(file);
	    if (f.exists()) {
	        returnVal = true;
	    }
	    f = null;
	    return returnVal;
	}

	/**
	 * Passing null for filePath skips the file check, so only the two bean properties decide.
	 */
	protected boolean evaluateTrueCondition(String beanId, String filePath) {
	    boolean returnVal = false;
	    Boolean activeVal = null;
	    Boolean activeForUninstall = null;
	    String installLocation = null;
	    String checkFile = null;
	    ProductService ps;

	    try {
            ps = (ProductService)getWizardBean().getServices().getService("productService");
            activeVal = (Boolean)ps.getProductBeanProperty("/product.xml", beanId, "active");
            activeForUninstall = (Boolean)ps.getProductBeanProperty("/product.xml", beanId, "activeForUninstall");
            
            if (filePath != null) {
            	installLocation = (String)ps.getProductBeanProperty("/product.xml", "SCMProduct", "absoluteInstallLocation");
                // The install location is joined to filePath directly, so a trailing separator is
                // added first; for example "/opt/scm" with "server/scmserver" becomes
                // "/opt/scm/server/scmserver".
                if (installLocation.endsWith(File.separator) == false) {
                	installLocation = installLocation + File.separator;
                }
                
                checkFile = installLocation + filePath;
            }
	    } catch(ServiceException e) {
	        logEvent( this, "err", e );
		    return false;
	    }

	    if (activeVal.booleanValue() && activeForUninstall.booleanValue()) {
	        returnVal = true;
	        if (checkFile != null) {
		        if (fileExists(checkFile) == false) {
		        	returnVal = false;
		        }
	        }
	    }
	    return returnVal;
	}

    public boolean evaluateTrueCondition() {
		String osName = System.getProperty("os.name"); // get the os name
	
		if (osName.startsWith("Windows")) {
			return false;
		}
		 
    	// The server counts as selected only when its server/scmserver file is present in the
    	// installed tree.
    	return evaluateTrueCondition("ServerFeatureBean", "server/scmserver");
	}

	public String describe() {
	    return "UNINSTALL UNIX Condition that checks to see if server feature is active.";
	}

	public String defaultName() {
	    return "UNINSTALL UNIX SCM server feature selected condition";
	}

    public void build(WizardBuilderSupport support) {
	    support.putRequiredService("productService");
    }
}
