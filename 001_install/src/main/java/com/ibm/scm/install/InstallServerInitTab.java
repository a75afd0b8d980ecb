/*
 * Registers the server control script under the install location as a boot-time service on
 * Unix-like systems by running operating-system commands picked from the os.name property. execute
 * returns at once on Windows; on AIX it replaces an inittab entry, and on HP-UX, Solaris and Linux
 * it creates symbolic links in the run-level directories. Both exec helpers start a process,
 * discard its output, wait for it and return its exit code, or -1 if an exception is thrown. Each
 * command's result is only logged, so one failing command never stops the commands after it.
 */
package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;

public class InstallServerInitTab extends AsynchronousWizardAction
{
	/**
	 * Resource bundle name that resolveL puts first in every expression it passes to
	 * resolveString.
	 */
	final static private String bundleName = "com.ibm.jac.install.jacinstall";
	private String jacUser = null;


	private void debug( String s )
	{
	}
	
	/**
	 * Each resolveL overload joins the bundle name, key and arguments into one comma-separated
	 * $L(...) expression for resolveString.
	 */
	private String resolveL( String s )
	{
		return resolveString("$L("+bundleName+","+s+")");
	}
	private String resolveL( String s,String s1 )
	{
		return resolveString("$L("+bundleName+","+s+","+s1+")");
	}
	private String resolveL( String s,String s1,String s2 )
	{
		return resolveString("$L("+bundleName+","+s+","+s1+","+s2+")");
	}

	/**
	 * The debug call prints nothing because debug has an empty body.
	 */
	private String resolveW( String s )
	{
		String wv = resolveString("$W(" + s + ")");
		debug("resolveW: " + s +"  to " + wv);
		return(wv);
	}

	/**
	 * execute uses this to read the product's absolute install location.
	 */
	private String resolveP( String s )
	{
		return resolveString("$P(" + s + ")");
	}

	/*
	 * See if a file exists
	 */
	private boolean fileExists(String filename)
	{
		File file = new File(filename);
		if(file.exists())
		{
			return true;
		}
		return false;
	}


	/**
	 * The array form starts the program directly, with each element as one argument and no shell,
	 * so the inittab entry string reaches mkitab as one argument.
	 */
	private int exec( String[] cmdAr )
	{
		int rc;
		try 
		{
			Process process = Runtime.getRuntime().exec(cmdAr);
			int ch_in = 0;
			BufferedReader data_in_stream = new BufferedReader(new InputStreamReader(process.getInputStream()));
	
			try
			{
				//loop to read the process output
				while ((ch_in = data_in_stream.read()) > 0)
				{
					;
				}			
			} 
			catch (Exception e)
			{
				logEvent(this,"err",e);
			}
	
			process.waitFor();
			rc = process.exitValue();
			if (rc != 0)
			{
				logEvent(this,"dbg","Return code from \""+cmdAr[0]+"\" = "+rc );
			}
			return rc;
		}
		catch(Exception e)
		{
			logEvent(this,"err",e);
			// Failure to start or an interrupted wait is reported as -1; execute ignores the
			// return value.
			return -1;
		}
	}

	
	/**
	 * Runtime.exec splits this single string on whitespace with no shell, so an install path
	 * containing spaces would be split into separate ln arguments.
	 */
	private int exec( String cmd  )
	{
		int rc;
		try 
		{
			Process process = Runtime.getRuntime().exec(cmd);
			int ch_in = 0;
			BufferedReader data_in_stream = new BufferedReader(new InputStreamReader(process.getInputStream()));
	
			try
			{
				//loop to read the process output
				while ((ch_in = data_in_stream.read()) > 0);
			} 
			catch (Exception e)
			{
				logEvent(this,"err",e);
			}
	
			process.waitFor();
			rc = process.exitValue();
			if (rc != 0)
			{
				logEvent(this,"dbg","Return code from \""+cmd+"\" = "+rc );
			}
			return rc;
		}
		catch(Exception e)
		{
			logEvent(this,"err",e);
			return -1;
		}
	}

	
	public void execute(WizardBeanEvent evt)
	{
		String os = System.getProperty("os.name");
		String installPath = resolveP("SCMProduct.absoluteInstallLocation");
		String serviceName = "ibmscmsrv";
		String[] cmdAr = null;
		String cmd = "";
		String fullPath;
		
		// Adds a trailing separator so the concatenation below works, e.g. "/opt/scm" becomes
		// "/opt/scm/server/scmserver".
		if( !installPath.endsWith(File.separator))
		{
			installPath += File.separator;
		}
		
		fullPath = installPath + "server" + File.separator + "scmserver";
				
		if( os.startsWith("Windows"))
		{
			// Nothing to set up on Windows
			return;
		}
		
		// The operating-system checks are separate ifs rather than else-ifs, so each block depends
		// only on its own prefix test. Removing the entry first lets a rerun replace it.
		if( os.startsWith("AIX"))
		{
			cmdAr = new String[2];
			cmdAr[0] = "rmitab";
			cmdAr[1] = serviceName;
			exec(cmdAr);
        			
			cmdAr[0] = "mkitab";
			// The inittab fields are identifier, run level 2, action once and the command, with
			// output sent to /dev/null.
			cmdAr[1] = serviceName + ":2:once:" + fullPath + " start >/dev/null 2>&1 # Start Security Compliance Manager Server";
			exec(cmdAr);
		}
		
		// ln -fs overwrites existing links, so no removal step is needed here.
		if( os.startsWith("HP"))
		{
			cmd = "ln -fs " + fullPath + " /sbin/init.d/IBMSCMserver";
 			exec(cmd);

			cmd = "ln -fs " + fullPath + " /sbin/rc1.d/K100IBMSCMserver" ;
 			exec(cmd);

			cmd = "ln -fs " + fullPath + " /sbin/rc2.d/S999IBMSCMserver" ;
 			exec(cmd);
		}
		
		// These links use ln -s without -f, which fails when the link already exists, so the old
		// links are deleted first.
		if( os.startsWith("SunOS") )
		{
			cmd = "rm -f /etc/init.d/IBMSCMserver" ;
 			exec(cmd);
			cmd = "rm -f /etc/rc0.d/K10IBMSCMserver" ;
 			exec(cmd);
			cmd = "rm -f /etc/rc1.d/K10IBMSCMserver" ;
 			exec(cmd);
			cmd = "rm -f /etc/rc2.d/S99IBMSCMserver" ;
 			exec(cmd);
			cmd = "rm -f /etc/rcS.d/K10IBMSCMserver" ;
 			exec(cmd);
			
			cmd = "ln -s " + fullPath + " /etc/init.d/IBMSCMserver" ;
 			exec(cmd);		
 			cmd = "ln -s " + fullPath + " /etc/rc0.d/K10IBMSCMserver" ;
 			exec(cmd);		
 			cmd = "ln -s " + fullPath + " /etc/rc1.d/K10IBMSCMserver" ;
 			exec(cmd);
 			cmd = "ln -s " + fullPath + " /etc/rc2.d/S99IBMSCMserver" ;
 			exec(cmd);
 			cmd = "ln -s " + fullPath + " /etc/rcS.d/K10IBMSCMserver" ;
 			exec(cmd);
		}
		
				
		// The presence of the UnitedLinux release file decides whether the links go under
		// /etc/init.d or directly under /etc.
		if( os.startsWith("Linux") )
		{
			if( fileExists("/etc/UnitedLinux-release"))
			{
				cmd = "ln -fs " + fullPath + " /etc/init.d/IBMSCMserver";
 				exec(cmd);		

				// The relative target ../IBMSCMserver is resolved from each rcN.d directory, so it
				// points at the link created one level up.
				cmd = "ln -fs ../IBMSCMserver /etc/init.d/rc0.d/K10IBMSCMserver";
 				exec(cmd);
 				cmd = "ln -fs ../IBMSCMserver /etc/init.d/rc1.d/K10IBMSCMserver";
 				exec(cmd);
 				cmd = "ln -fs ../IBMSCMserver /etc/init.d/rc2.d/S99IBMSCMserver";
 				exec(cmd);
 				cmd = "ln -fs ../IBMSCMserver /etc/init.d/rc3.d/S99IBMSCMserver";
 				exec(cmd);
 				cmd = "ln -fs ../IBMSCMserver /etc/init.d/rc4.d/S99IBMSCMserver";
 				exec(cmd);
 				cmd = "ln -fs ../IBMSCMserver /etc/init.d/rc5.d/S99IBMSCMserver";
 				exec(cmd);
 				cmd = "ln -fs ../IBMSCMserver /etc/init.d/rc6.d/K10IBMSCMserver";
 				exec(cmd);
			} 
			else 
			{
				cmd = "ln -fs " + fullPath + " /etc/IBMSCMserver";
 				exec(cmd);		
				
				cmd = "ln -fs ../IBMSCMserver /etc/rc0.d/K10IBMSCMserver";
 				exec(cmd);
 				cmd = "ln -fs ../IBMSCMserver /etc/rc1.d/K10IBMSCMserver";
 				exec(cmd);
				cmd = "ln -fs ../IBMSCMserver /etc/rc2.d/S99IBMSCMserver";
				exec(cmd);
				cmd = "ln -fs ../IBMSCMserver /etc/rc3.d/S99IBMSCMserver";
 				exec(cmd);
				cmd = "ln -fs ../IBMSCMserver /etc/rc4.d/S99IBMSCMserver";
 				exec(cmd);
				cmd = "ln -fs ../IBMSCMserver /etc/rc5.d/S99IBMSCMserver";
 				exec(cmd);
				cmd = "ln -fs ../IBMSCMserver /etc/rc6.d/K10IBMSCMserver";
 				exec(cmd);
			}
		}
	}

	public void build(WizardBuilderSupport support)
	{
		super.build(support);
	}
}
