package com.ibm.scm.install;

import com.installshield.product.ProductBeanCondition;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardBuilderSupport;

/**
 * ObjectAlreadyInstalled: Condition bean to check whether a software object
 * is already installed.
 *
 */
public class ObjectAlreadyInstalled extends ProductBeanCondition {

    private String uid;
    private boolean installed;

    public ObjectAlreadyInstalled() {
    }
    
    /* Get and set the key of the software object to check for */
    public String getKey() {
        return uid;
    }
    public void setKey(String k) {
        uid = k;
    }

    /* Get the attribute that indicates whether the software object
       is installed or not. */
    public boolean getInstalled() {
        return installed;
    }

    public void build(WizardBuilderSupport support) {
        support.putRequiredService("registryService");
    }
    
    /* Determine whether the object is already installed. */
    public boolean evaluateTrueCondition() {
        // Reset on each call so a stale true from an earlier evaluation cannot be reported after a
        // failed lookup.
        installed = false;
        try {
            RegistryService registry = (RegistryService)getProductBean().getServices().getService("registryService");
            // Any registry failure, including a missing service, leaves installed false, so the
            // condition then reads as not installed.
            if (registry.getSoftwareObjects(uid).length != 0) {
                installed = true;
            }
        }
        catch (Exception e) {
            logEvent(this, "err", "Error getting RegistryService: " + e.getMessage());
        }
        return installed;
    }

    /* Default name of this bean. */
    public String defaultName() {
        return "InstalledObject";
    }

    public String describe() {
        String s;
        String key = getKey();
        // Evaluate value 1 means the condition is expected true; any other value is described as
        // the negation.
        if (getEvaluate() == 1) {
            s = key + " must be installed";
        }
        else {
            s = key + " must not be installed";
        }
        return(s);
    }
}
