package com.ibm.scm.install;

import com.installshield.product.service.product.ProductService;
import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;
import com.installshield.wizard.service.ServiceException;
import com.installshield.wizard.service.WizardServices;

/**
 * Condition that is true if the client feature is active and selected
 * for uninstall.
 */
public class ClientFeatureSelectedForUninstallCondition extends WizardBeanCondition
{
	//-----------------------------------------------------------------------


	/**
	 * Returns true if the client feature is active and active for uninstall.
	 * Always false on systems other than Windows.
	 *
	 * @return true if the client feature is active and active for uninstall.
	 */
	//-----------------------------------------------------------------------
	public boolean evaluateTrueCondition()
	{
		boolean status = false;
		boolean originalValue;
		boolean newValue;

		String feature = "ClientFeature";

		// The client feature is only checked on Windows.

		String os_name = System.getProperty( "os.name" );
		// Throws if "os.name" is unset; any name not starting with "Windows" gives false without
		// touching the product service.
		if (os_name.startsWith("Windows") == false)
		{
			return status;
		}

		try
		{
			WizardServices services = getWizardBean().getServices();
			ProductService service =
				(ProductService) services.getService( "productService" );

			// Read the "active" and "activeForUninstall" properties

			originalValue = ((Boolean) service.getProductBeanProperty(
				"/product.xml", feature, "active")).booleanValue();

			// Both properties are unboxed directly, so a missing or non-Boolean value throws
			// rather than being caught here.
			newValue =  ((Boolean) service.getProductBeanProperty(
				"/product.xml", feature, "activeForUninstall")).booleanValue();

			// True only when the feature is installed and also marked for removal.
			status = originalValue && newValue;
		}

		catch(ServiceException se)
		{
			// A service failure leaves the result false.
			logEvent( this, "err", se );
		}

		return status;
	}


	//-----------------------------------------------------------------------
	public String describe()
	{
		return "UNINSTALL Condition that checks to see if client feature is active.";
	}


	//-----------------------------------------------------------------------
	public String defaultName()
	{
		return "UNINSTALL client feature selected condition";
	}

	//-----------------------------------------------------------------------
	public void build( WizardBuilderSupport support )
	{
		// Must match the name passed to getService above.
		support.putRequiredService( "productService" );
	}
}
