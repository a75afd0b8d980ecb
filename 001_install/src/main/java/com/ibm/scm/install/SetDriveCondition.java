/*
 * On Windows, takes the drive prefix of the resolved product install location and stores it in the
 * system property "SCM_Drive", falling back to "C:". Other systems set nothing. It always returns
 * true and logs any error.
 */
package com.ibm.scm.install;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;

public class SetDriveCondition extends WizardBeanCondition {

    public boolean evaluateTrueCondition() {
    	
        try {
            String osName = System.getProperty("os.name");
            if (osName.startsWith("Windows")) {
            	String absInstLoc = getWizardBean().getWizard().getServices().resolveString("$P(SCMProduct.absoluteInstallLocation)");
            	String drive = "C:";
            	// The drive is everything up to and including the first colon. Example:
            	// "D:\Program Files\SCM" gives index 1 and drive "D:".
            	int index = absInstLoc.indexOf(":");
            	// If there is no colon, or it is the first character, the value stays "C:".
            	if (index>0) {
            		drive = absInstLoc.substring(0, index+1);
            	}
            	System.setProperty("SCM_Drive", drive);
      
            }
        } catch (Exception x) {
        	logEvent(this,"err",x);
        }
        
        // The result does not depend on the work above, so failures never block the wizard.
        return true;
    }
    
    public String defaultName() {
        return "SetDriveCondition";
    }
    
    public String describe() {
        return "Sets variables used later by install. Always returns true.";
    }
    
    public void build(WizardBuilderSupport support) {
    	super.build(support);
    }
    
}
