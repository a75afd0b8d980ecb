/*
 * Wizard condition that is true when the version of the first registry entry for a named software
 * object relates to a configured version as the operator "<", ">" or "=" says. The object name,
 * operator and four version parts are set through the bean properties. build declares the registry
 * service as required, and evaluateTrueCondition looks that service up at run time. A missing
 * object, any other operator or any exception makes the condition false. describe renders the same
 * settings as readable text.
 */
package com.ibm.scm.install;

import com.installshield.product.ProductBuilderSupport;
import com.installshield.product.SoftwareObject;
import com.installshield.product.SoftwareVersion;
import com.installshield.product.service.registry.RegistryService;
import com.installshield.wizard.WizardBeanCondition;


/**
*
* InstalledObjVersionCond compares the version of an installed software object
* in the registry against a given version
*/

public class InstalledObjVersionCond extends WizardBeanCondition
{
	private String installedSoftwareObject;
	private String compareOperator;
	/**
	 * The version parts are kept as strings and passed unchanged to the SoftwareVersion setters.
	 */
	private String compareVersMajor;
	private String compareVersMinor;
	private String compareVersMaintenance;
	private String compareVersUpdate;

	public InstalledObjVersionCond()
	{
		setImmutable(true);
	}


	public String getInstalledSoftwareObject()
	{
		return installedSoftwareObject;
	}


	public void setInstalledSoftwareObject(String installedSoftwareObject)
	{
		this.installedSoftwareObject = installedSoftwareObject;
	}


	public String getCompareOperator()
	{
		return compareOperator;
	}


	public void setCompareOperator(String compareOperator)
	{
		this.compareOperator = compareOperator;
	}


	public String getCompareVersMajor()
	{
		return compareVersMajor;
	}


	public void setCompareVersMajor(String compareVersMajor)
	{
		this.compareVersMajor = compareVersMajor;
	}


	public String getCompareVersMinor()
	{
		return compareVersMinor;
	}


	public void setCompareVersMinor(String compareVersMinor)
	{
		this.compareVersMinor = compareVersMinor;
	}


	public String getCompareVersMaintenance()
	{
		return compareVersMaintenance;
	}


	public void setCompareVersMaintenance(String compareVersMaintenance)
	{
		this.compareVersMaintenance = compareVersMaintenance;
	}


	public String getCompareVersUpdate()
	{
		return compareVersUpdate;
	}


	public void setCompareVersUpdate(String compareVersUpdate)
	{
		this.compareVersUpdate = compareVersUpdate;
	}


	public boolean evaluateTrueCondition()
	{
		SoftwareVersion objectVersion;
		int result;
		
		SoftwareVersion compareVersion = new SoftwareVersion();
		
		try
		{
			// Operators must match exactly, so something like "<=" skips this block and ends in
			// false. A null operator throws, and the catch returns false.
			if( compareOperator.equals("<") || compareOperator.equals(">") || compareOperator.equals("=") )
			{
				RegistryService rs = (RegistryService)getWizardBean().getServices().getService("registryService");
				SoftwareObject[] so = rs.getSoftwareObjects(installedSoftwareObject);
				logEvent(this,"dbg", "Checking registry for object : " + installedSoftwareObject );
				
				if( so.length == 0 )
				{
					return false;
				}
				
				// When the registry holds several matching objects, only the first one's version
				// is compared.
				objectVersion = so[0].getKey().getVersion();

				compareVersion.setMajor(compareVersMajor);
				compareVersion.setMinor(compareVersMinor);				
				compareVersion.setMaintenance(compareVersMaintenance);				
				compareVersion.setUpdate(compareVersUpdate);
				
				// The sign of the result picks the branch. For example, an installed version older
				// than the compare version gives a negative result, which is true only for "<".
				result = objectVersion.compareTo(compareVersion);
				
				if( result < 0 )
				{
					// Installed version is older than the compare
					if( compareOperator.equals("<"))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				else if( result > 0 )
				{
					// Installed version is newer than the compare
					if( compareOperator.equals(">"))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
				else
				{
					// Equal to the compare
					if( compareOperator.equals("="))
					{
						return true;
					}
					else
					{
						return false;
					}
				}
			}
		}
		
		catch(Exception e)
		{
			logEvent(this,"err", "Error getting registry service: " +e.getMessage() );
			// Any failure, including a missing service or an unparsable version part, makes the
			// condition false.
			return false;
		}
		return false;
	}
	
	
	public String defaultName()
	{
		return "Version";
	}


	public String describe()
	{
		String desc = "";
		String compareVersion;
		
		compareVersion  = compareVersMajor + "." +
				compareVersMinor + "." +
				compareVersMaintenance + "." +
				compareVersUpdate; 

		// An evaluate value of 1 gives the "must be" wording, and any other value gives "must not
		// be". Null version parts appear as "null" in the text.
		if( getEvaluate() == 1)
		{
			desc = "Installed software object " +
				installedSoftwareObject + " must be " +
				compareOperator + " " +
				compareVersion;
		}
		else
		{
			desc = "Installed software object " +
					installedSoftwareObject + " must not be " +
					compareOperator + " " +
					compareVersion;
		}
		return desc;
	}

	
	public void build( ProductBuilderSupport support )
	{
		try
		{
			// Declaring the service here lets getService("registryService") find it during
			// evaluation; a failure is only logged.
			support.putRequiredService("registryService");
		}
		catch(Exception e)
		{
			logEvent(this,"err","Error adding registry support:" +e.getMessage());
		}
	}
}
