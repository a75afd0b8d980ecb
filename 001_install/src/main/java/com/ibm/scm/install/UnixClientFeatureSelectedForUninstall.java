/*
 * Acts as a wizard condition that tells the uninstaller whether to treat the client feature as
 * chosen. It answers false on any Windows host. Elsewhere it reads the ClientFeature bean's active
 * and activeForUninstall properties from the product service and answers true only when both are
 * true. The build step registers that service as required so the lookup can find it.
 */
package com.ibm.scm.install;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;

public class UnixClientFeatureSelectedForUninstall extends WizardBeanCondition {
    public boolean evaluateTrueCondition() {
	    boolean returnVal = false;
	    Boolean activeVal = null;
	    Boolean activeForUninstall = null;
	    ProductService ps = null;
	    String beanId = "ClientFeature";
	    String osName = System.getProperty("os.name"); // get the os name

		// Windows os.name values begin with "Windows", so the product service is never consulted
		// there.
		if (osName.startsWith("Windows")) {
			return false;
		}
		
	    try {
            ps = (ProductService)getWizardBean().getServices().getService("productService");
            activeVal = (Boolean)ps.getProductBeanProperty("/product.xml", beanId, "active");
            activeForUninstall = (Boolean)ps.getProductBeanProperty("/product.xml", beanId, "activeForUninstall");
	    } catch (ServiceException e) {
	        // A failed service lookup is logged and read as the feature not being selected.
	        logEvent( this, "err", e );
	        return false;
	    }
	    if (activeVal.booleanValue() && activeForUninstall.booleanValue()) {
	        returnVal = true;
	    }
	    return returnVal;
	}

	public String describe() {
	    return "UNINSTALL Condition that UNIX checks to see if client feature is active.";
	}

	public String defaultName() {
	    return "UNINSTALL UNIX client feature selected condition";
	}

    public void build(WizardBuilderSupport support) {
	    support.putRequiredService("productService");
    }
}
