/*
 * Looks up the newest registered "SCMDatabaseConfig" software object in the install registry. It
 * stores that object's version as a dotted four-part string in the JVM system property
 * "DBInstalledVersion", or "0" when none is registered. Other code running in the same JVM can
 * then read the value from the system properties. It always returns true, so it can sit on a
 * wizard bean just for this side effect.
 */
package com.ibm.scm.install;

import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;

public class SetDBVerInstalledCondition extends WizardBeanCondition {



    public boolean evaluateTrueCondition() {
    	
    	boolean res = true;
    	
        // "0" marks that no database configuration is registered.
        String v = "0";
        SoftwareVersion sv = new SoftwareVersion();
        
        try {
            RegistryService regService = (RegistryService)getWizardBean().getServices().getService("registryService");
            SoftwareObject swo = regService.getNewestSoftwareObject( "SCMDatabaseConfig" );
            if (swo!=null) {
            	sv = swo.getKey().getVersion();
            	v = sv.getMajor() + "." + sv.getMinor() + "." + sv.getMaintenance() + "." + sv.getUpdate();
            } else {
            	v = "0";
            }

            System.setProperty( "DBInstalledVersion", v );

        } catch (Exception e) {
        	// If the lookup throws, the property is not set here, yet the condition still returns
        	// true.
        	logEvent(this,"err",e);
        }    

        return res;
    }
    
    public String defaultName() {
        return "SetDBVerInstalledCondition";
    }
    
    public String describe() {
        return "Sets variables used later by install. Always returns true.";
    }
    
    
    public void build(WizardBuilderSupport support) {
    	super.build(support);
    	support.putRequiredService("registryService");
    }
}
