/*
 * Wizard action that deletes files the client leaves under the product install location:
 * keystores, id, lock and shutdown markers, the events, classes and scripts directories, jars and
 * collectors. execute resolves the location, makes it end with a separator and hands each relative
 * path to removeFile, removeDir or remove. On Windows these turn '/' into '\' and work through
 * java.io.File. Elsewhere, directories and patterns go to exec, which runs an rm command through
 * /bin/sh with the location passed as $1.
 */
package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.File;

/**
 * RemoveClientCreatedFiles.java: removes any files created by the operation of the JAC client.
 *
 */
public class RemoveClientCreatedFiles extends AsynchronousWizardAction {
    
    /**
     * Resource bundle named in the $L(...) lookups that resolveL builds.
     */
    private static final String bundleName = "com.ibm.jac.install.jacinstall";

    private String resolveL(String key) {
        return resolveString("$L("+bundleName+","+key+")");
    }
    
    private String resolveL(String key, String value) {
        return resolveString("$L("+bundleName+","+key+","+value+")");
    }    
    
    private String resolveL(String key, String value1, String value2) {
        return resolveString("$L("+bundleName+","+key+","+value1+","+value2+")");
    }    

    private String resolveW(String key) {
        return resolveString("$W("+key+")");
    }
    
    /**
     * $P(...) resolves a product bean property; execute uses it to get the install location.
     */
    private String resolveP(String key) {
        return resolveString("$P("+key+")");
    }
    
    /**
     * True for an existing file or directory.
     */
    private boolean fileExists(String fn) {
        boolean result = false;
        File    file = new File(fn);
        if (file.exists()) {
            result = true;
        }
        file = null;
        return result;
    }

    // Deletes the files in the pattern's directory whose paths end with the
    // part of the pattern from its first "." on (or with the whole name if it has no ".").
    private void windowsRemoveFilesMatching(String fnPattern) {
        try {
            // Splits at the last backslash: C:\scm\client\*.jar gives directory C:\scm\client and
            // pattern *.jar, which is trimmed below to .jar. With no backslash, substring(0, -1)
            // throws and the catch logs it, so nothing is deleted.
            int    index = fnPattern.lastIndexOf("\\");
            String filePattern = fnPattern.substring(index+1);
            String fileDir = fnPattern.substring(0, index);
            if (filePattern.indexOf(".") >= 0) {
                filePattern = filePattern.substring(filePattern.indexOf("."));
            }
            File dir = new File(fileDir);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0;i < files.length; i++) {
                    if (files[i].getAbsolutePath().endsWith(filePattern)) {
                        files[i].delete();        
                    }
                }
            }
        }
        catch (Exception e) {
         	logEvent(this, "err", e);        
        }
    }
    
    /**
     * Deletes depth first, children before the directory, because File.delete removes only an
     * empty directory.
     */
    private void removeWindowsDirectory(String fn) {
        try {
            File dir = new File(fn);
            if (dir.exists() && dir.isDirectory()) {
                File[] files = dir.listFiles();
                for (int i = 0;i < files.length; i++) {
                    if (files[i].isDirectory()) {
                        removeWindowsDirectory(files[i].getAbsolutePath());
                    }
                    else {
                        files[i].delete();        
                    }
                }
                dir.delete();
            }
        }
        catch (Exception e) {
         	logEvent(this, "err", e);        
        }
    }

    /**
     * Waits for the shell to end, so each removal finishes before execute starts the next; output
     * and exit status are not checked.
     */
    private void exec(String cmd, String dir) {
        try {
            // A shell runs the line so that patterns such as client/*.jar are expanded; the
            // install location reaches it as its argument $1, never as part of the line.
            Runtime.getRuntime().exec(new String[] { "/bin/sh", "-c", cmd, "sh", dir }).waitFor();
        }
        catch (Exception e) {
            logEvent(this, "err", e);
        }
    }
    
    /**
     * Deletes through java.io.File on every platform, so no pattern expansion happens; on Windows
     * only the separators change. A missing path is skipped.
     */
    private void removeFile(boolean isWindows, String dir, String fn) {
        String remove_fn = dir + fn;
        if (isWindows) {
            remove_fn = remove_fn.replace('/','\\');
        }
        if (fileExists(remove_fn)) {
            try {
                (new File(remove_fn)).delete();
            }
            catch (Exception e) {
                logEvent(this, "err", e);
            }
        }
    }
    
    private void removeDir(boolean isWindows, String dir, String fn) {
        String remove_fn = dir + fn;
        if (isWindows) {
            removeWindowsDirectory(remove_fn.replace('/','\\'));
        }
        else {
            // Example: location "/opt/IBM SCM/" and "client/events" run rm -rfR "$1"client/events.
            // The shell joins these into the single word /opt/IBM SCM/client/events despite the
            // space.
            exec("rm -rfR \"$1\"" + fn, dir);
        }
    }
    
    private void remove(boolean isWindows, String dir, String fn) {
        String remove_fn = dir + fn;
        if (isWindows) {
            windowsRemoveFilesMatching(remove_fn.replace('/','\\'));
        }
        else {
            exec("rm -rfR \"$1\"" + fn, dir);
        }
    }
    
    /**
     * This is the method that gets called when the class is added as a Wizard action
     */
    public void execute(WizardBeanEvent wizardEvent) {

        String osName = System.getProperty("os.name");

        String hubLocation = resolveP("SCMProduct.absoluteInstallLocation");

        boolean isWindows     = false;
        
        if (osName.startsWith("Windows")) {
            isWindows     = true;
        }
        
        // This always needs to end in a separator!
        if (!hubLocation.endsWith(File.separator)) {
            // Paths are built by plain concatenation; without this step, "/opt/scm" plus
            // "client/lock" would give "/opt/scmclient/lock".
            hubLocation += File.separator;
        }
        
        removeFile(isWindows, hubLocation, "client/client.jks");
        removeFile(isWindows, hubLocation, "client/public.jks");
        removeFile(isWindows, hubLocation, "client/client.id");
        removeFile(isWindows, hubLocation, "client/client.pref.OLD");
        removeFile(isWindows, hubLocation, "client/lock");
        removeFile(isWindows, hubLocation, "client/client.security");

        removeFile(isWindows, hubLocation, "shutdown");
        removeFile(isWindows, hubLocation, "client/shutdown");
        removeFile(isWindows, hubLocation, "client/shutdown.daemon");
        removeDir(isWindows, hubLocation, "client/events");

        removeDir(isWindows, hubLocation, "client/classes");
        removeDir(isWindows, hubLocation, "client/scripts");
        remove(isWindows, hubLocation, "client/*.jar");
        remove(isWindows, hubLocation, "client/collectors/*");
        if (!isWindows) {
            remove(isWindows, hubLocation, "client/jacclient.log");
        }

        // Runs after the pattern pass over its contents; the directory removal on both platforms
        // also deletes whatever is still inside.
        removeDir(isWindows, hubLocation, "client/collectors");

    }
    
    public void build(WizardBuilderSupport support) {
        super.build(support);
    }

}
