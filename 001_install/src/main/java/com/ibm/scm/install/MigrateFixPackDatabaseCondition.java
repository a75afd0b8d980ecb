/*
 * Condition that reads the DBInstalledVersion system property and is true for any value except
 * "0".
 */
package com.ibm.scm.install;

import com.installshield.wizard.WizardBeanCondition;
import com.installshield.wizard.WizardBuilderSupport;

/*
 * True unless the DBInstalledVersion system property is "0".
 */
public class MigrateFixPackDatabaseCondition extends WizardBeanCondition
{
	public boolean evaluateTrueCondition()
	{
		boolean rc = false;
		String insVersion = null;
		
		try
		{
			insVersion = System.getProperty("DBInstalledVersion");
			// Calling equals on the literal means an unset property counts as not "0" and so gives
			// true, instead of throwing.
			if( !"0".equals(insVersion))
			{
				// Migrate
				rc = true;
			}	
		}
		catch(Exception e)
		{
			logEvent(this,"err",e);
		}
		return rc;
	}

	public String defaultName()
	{
		return "MigrateFixPackDatabaseCondition";
	}

	public String describe()
	{
		return "Returns true if SCMDatabaseConfig Component is installed.";
	}

	public void build(com.installshield.wizard.WizardBuilderSupport builder)
	{
		super.build(builder);
	}
}
