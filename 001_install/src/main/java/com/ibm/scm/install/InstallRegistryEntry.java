/*
 * Records the working directory of the client or server Windows service in the registry, under
 * SYSTEM\CurrentControlSet\Services\SCM_Client or SCM_Server at registry root 4 of the registry
 * service. The setup type chosen on setupTypeSelectionPanel picks the key, and the value is the
 * install location followed by client or server. build declares win32RegistryService as required,
 * which is how execute can fetch it through getService.
 */
package com.ibm.scm.install;

import com.installshield.wizard.WizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.platform.win32.Win32RegistryService;

import java.io.File;

/**
 * Writes the WorkingDirectory registry value of the SCM client or server
 * service, depending on the selected setup type.
 */

public class InstallRegistryEntry extends WizardAction {

	private static final String bundleName = "com.ibm.jac.install.jacinstall";
	private String jacUser = null;

	private String resolveL(String stringName) {
		return resolveString("$L("+bundleName+"," + stringName +")");
	}
	private String resolveL(String stringName, String extraString) {
		return resolveString("$L("+bundleName+"," + stringName +"," + extraString + ")");
	}
	private String resolveL(String stringName, String extra1,String extra2) {
		return resolveString("$L("+bundleName+"," + stringName +"," + extra1 + "," + extra2 + ")");
	}
	private String resolveW(String stringName) {
		 return resolveString("$W(" + stringName +")");
	}
    private String resolveP(String stringName) {
    	String value = resolveString("$P(" + stringName + ")");
    	return value;
    }
	private boolean fileExists(String fileName) {
    	boolean bRet = false;
    	File f = new File(fileName);
    	if (f.exists())
    		bRet = true;
    	f = null;
    	return bRet;
    }
	private void debug(String s) {
	}
	private void exec(String cmd) {
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
		}
	}

	/**
	 * Execute the action
	 * @param   evt    the bean event
	 */
	public void execute(WizardBeanEvent evt)  {
		String setupType = resolveW("setupTypeSelectionPanel.selectedSetupTypeId");		
		String dirPath = resolveP("SCMProduct.absoluteInstallLocation");
		boolean isClient = false;
		
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;

		// The comparison ignores case; any setup type other than clientSetup or serverSetup
		// returns without touching the registry.
		if (setupType.equalsIgnoreCase("clientSetup"))
			isClient = true;
		else if (setupType.equalsIgnoreCase("serverSetup"))
			isClient = false;
		else
			return;

		String subkey = "";
		String keyVal = "";
		if (isClient) {
			subkey = "CurrentControlSet\\Services\\SCM_Client";
			// For example, C:\SCM becomes C:\SCM\ above, giving C:\SCM\client here.
			keyVal = dirPath + "client";
		} else {
			subkey = "CurrentControlSet\\Services\\SCM_Server";
			keyVal = dirPath + "server";
		}

		try {
			// A missing service, a failed cast or a registry error is logged and not thrown, so
			// the installation carries on without the value.
			Win32RegistryService rsvc = (Win32RegistryService)getService("win32RegistryService"); 
			// The key is created, under SYSTEM with the relative subkey, only when it does not
			// already exist, so an existing service key is kept.
			if (! rsvc.keyExists(4,"SYSTEM\\"+subkey))
				rsvc.createKey(4,"SYSTEM",subkey);
			// Stores keyVal as the WorkingDirectory string value of the service key.
			rsvc.setStringValue(4,"SYSTEM\\"+subkey,"WorkingDirectory",true,keyVal);
		} catch (Exception e) {
			logEvent( this, "err", e );
		}

	}

/**
 * Builds the bean and declares the registry service it needs.
 *
 * @param   support  bean builder support
 */
    public void build(WizardBuilderSupport support) {
        super.build(support);
        // Declaring the service here is what makes getService("win32RegistryService") usable in
        // execute.
        support.putRequiredService("win32RegistryService");
    }
}
