package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.File;

/**
 * Removes the _jvm link created below the install location when the
 * product's files are no longer present.
 */

public class HPRemoveSymLink extends AsynchronousWizardAction {

	private static final String bundleName = "com.ibm.jac.install.jacinstall";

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

	/*
	 * Removes all subdirectories and all content below the given directory,
	 * then the directory itself.
	 */
	private void removeWindowsDirectory(String pathName) {

		try {
    		File fDir = new File(pathName);
    		if (fDir.exists() && fDir.isDirectory()) {
				File[] list = fDir.listFiles();
				// listFiles returns null on an I/O error, which throws here and is logged by the
				// catch, so the directory is left in place.
				for (int i=0;i<list.length;i++) {
					if (list[i].isDirectory()) {
						// Subdirectories are emptied first, because File.delete cannot remove a
						// directory that still has content.
						removeWindowsDirectory(list[i].getAbsolutePath());
					} else {
						list[i].delete();
					}
				}
				fDir.delete();
    		}
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
		}
	}
    /*
     * Removes every file in the directory of the given path whose name ends
     * with the extension (from the first dot) of the given file name.
     */
    private void windowsRemoveFilesMatching(String pathName) {
		try {
			// assume that the file name part exists
    		int ix = pathName.lastIndexOf("\\");
    		String fileName = pathName.substring(ix+1);
    		String dirName = pathName.substring(0,ix);
    		// Matching starts at the first dot, so for "C:\\x\\a.tar.gz" the suffix is ".tar.gz"
    		// and every file ending that way is deleted.
    		String suffixToMatch = fileName.substring(fileName.indexOf("."));
    		File fDir = new File(dirName);
    		if (fDir.exists() && fDir.isDirectory()) {
    			File[] list = fDir.listFiles();
    			for (int i=0;i<list.length;i++) {
    				String absPath = list[i].getAbsolutePath();
    				if (absPath.endsWith(suffixToMatch))
    					list[i].delete();
    			}
    		}
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
		}

    }

	private void exec(String[] cmd) {
		try {
			Process p = Runtime.getRuntime().exec(cmd);
			p.waitFor();
		} catch (Exception ioe) {
			logEvent(this, "err", ioe);
		}
	}
	private void removeFile(boolean isWindows, String dir, String fname) {
		String fname2 = dir + fname;
		if (isWindows)
			fname2 = fname2.replace('/','\\');

		if (fileExists(fname2)) {
			try {
				File f = new File(fname2);
				f.delete();
			} catch (Exception ioe) {
				logEvent(this, "err", ioe);
			}
		}
	}
	private void removeDir(boolean isWindows, String dir, String fname) {
		String fname2 = dir + fname;

		if (isWindows) {
			fname2 = fname2.replace('/','\\');
			removeWindowsDirectory(fname2);
		} else {
			// rm -rfR does not fail on a missing path, so this is harmless when the target is
			// already gone.
			exec(new String[] { "rm", "-rfR", fname2 });
		}
	}
	private void remove(boolean isWindows, String dir, String fname) {
		String fname2 = dir + fname;
		if (isWindows) {
			fname2 = fname2.replace('/','\\');
			windowsRemoveFilesMatching(fname2);
		} else {
			// On Unix the whole path is removed, link or directory, not only matching files.
			exec(new String[] { "rm", "-rfR", fname2 });
		}
	}

	/**
	 * Execute the action
	 * @param   evt    the bean event
	 */
	public void execute(WizardBeanEvent evt)  {
		// A trailing separator is added so names like "_jvm" can be appended directly.
		String dirPath = resolveP("SCMProduct.absoluteInstallLocation");
		if (!dirPath.endsWith(File.separator))
			dirPath += File.separator;

		// Only remove the JVM link when bin/wbindmsg is no longer present
		if (!fileExists(dirPath + "bin/wbindmsg")) {
			// The jre link inside _jvm is removed before _jvm itself, which leaves an empty
			// directory behind.
			remove(false,dirPath,"_jvm/jre");
			remove(false,dirPath,"_jvm");
		}
	}

/**
 * Builds the bean.
 *
 * @param   support  bean builder support
 */
    public void build(WizardBuilderSupport support) {
        super.build(support);
    }
}
