package com.ibm.scm.install;

import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

import java.net.InetAddress;

/**
 * Condition that is true if the current product is already installed.
 */
public class AlreadyInstalledCondition extends WizardBeanCondition
{
	//-----------------------------------------------------------------------

	private void setLocalHostnameInfo()
	{
		// Get the name of the local host.

		String nameAndDomain = "localhost";

		// Any failure during lookup is swallowed, so the property falls back to "localhost" rather
		// than aborting the condition.
		try
		{
			InetAddress.getLocalHost();
			String thisComputerAddress = InetAddress.getLocalHost().getHostAddress();
			// Resolving the numeric address back through a name lookup yields the host name as the
			// resolver reports it, which may include the domain.
			InetAddress thisComputerName = InetAddress.getByName(thisComputerAddress);
			nameAndDomain = thisComputerName.getHostName();
		}

		catch(Exception e) {}

		// The name is published as a system property on every evaluation, before the registry
		// check, so it is set whether or not the product is found.
		System.setProperty("localHostName", nameAndDomain);
	}



	/**
	 * Returns true if the current product is already installed, that is, if the
	 * registry holds software objects under the bean's registry key.
	 *
	 * @return if the current product is already installed
	 */
	//-----------------------------------------------------------------------
	public boolean evaluateTrueCondition()
	{
		setLocalHostnameInfo();

		// Check to see if any registry entries exist with the bean's registry key
		int len = 0;
		try
		{
			WizardServices services = getWizardBean().getWizard().getServices();
			RegistryService registry =
				(RegistryService) services.getService("registryService");

			// The key is resolved at run time by the wizard services, so it follows whatever UID
			// the bean's key holds.
			String key = "$P($P(beanId).key.UID)";

			len = registry.getSoftwareObjects(services.resolveString(key)).length;
		}

		catch(ServiceException se)
		{
			// On a service failure the count stays 0 and the condition reports not installed.
			logEvent(this, "err", se);
		}

		return (len > 0);
	}





	//-----------------------------------------------------------------------
	public String defaultName()
	{
		return "Already Installed Condition";
	}

	//-----------------------------------------------------------------------
	public String describe()
	{
		return "Returns true if the current product is already installed.";
    }



	//-----------------------------------------------------------------------
	public void build( WizardBuilderSupport support )
	{
		// Declares the registry service so the builder includes it; the lookup by this same name
		// would otherwise fail.
		support.putRequiredService( "registryService" );
	}
}
