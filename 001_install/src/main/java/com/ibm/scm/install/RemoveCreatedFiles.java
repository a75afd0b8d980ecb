/*
 * Wizard action that deletes files the server leaves under the product install location: database
 * driver jars, generated SQL, scratch, exception and audit data, logs, the license and shutdown
 * markers. The server keystores are deleted too, but only when the user answered yes on the
 * keystore confirmation panel. execute resolves the location, makes it end with a separator and
 * hands each relative path to removeFile, removeDir or remove. On Windows these work through
 * java.io.File; elsewhere, directories and patterns go to an rm command run by /bin/sh with the
 * location as $1.
 */
package com.ibm.scm.install;

import com.installshield.wizard.AsynchronousWizardAction;
import com.installshield.wizard.WizardBeanEvent;
import com.installshield.wizard.WizardBuilderSupport;

import java.io.File;

/**
 * RemoveCreatedFiles.java: removes any files created by the operation of the JAC server.
 *
 */
public class RemoveCreatedFiles extends AsynchronousWizardAction {
    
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
    // part of a "*" pattern from its first "." on, or the file that a plain name names.
    private void windowsRemoveFilesMatching(String fnPattern) {
        try {
            int    index = fnPattern.lastIndexOf("\\");
            String filePattern = fnPattern.substring(index+1);
            String fileDir = fnPattern.substring(0, index);
            // Only a "*" pattern matches by the suffix from its first "."; a plain name matches
            // only the file of that name.
            if (filePattern.startsWith("*")) {
                // Example: *.log becomes .log, which matches every file in the directory whose
                // name ends in .log. A * pattern without a "." makes substring(-1) throw, and the
                // catch logs it.
                filePattern = filePattern.substring(filePattern.indexOf("."));
            } else {
                // The leading backslash anchors the match to a whole name: \server.log matches
                // C:\scm\server\server.log but not a file named myserver.log.
                filePattern = "\\" + filePattern;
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
            // A shell runs the line so that patterns such as server/*.log are expanded; the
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
            // Example: location "/opt/IBM SCM/" and "server/scratch" run rm -rfR
            // "$1"server/scratch. The shell joins these into the single word /opt/IBM
            // SCM/server/scratch despite the space.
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
        boolean removeKeyFlag = false;
        
        // The keystores are removed only when the user confirmed it.
        String removeKey = resolveW("keystoreConfirmPanel.removeKeystores");
        // Any other answer, in any letter case, or a null result leaves the keystores in place.
        if ((removeKey != null) && removeKey.equalsIgnoreCase("yes")) {
            removeKeyFlag = true;
        }
        
        if (osName.startsWith("Windows")) {
            isWindows     = true;
        }
        
        // This always needs to end in a separator!
        if (!hubLocation.endsWith(File.separator)) {
            // Paths are built by plain concatenation; without this step, "/opt/scm" plus
            // "sql/admin.sql" would give "/opt/scmsql/admin.sql".
            hubLocation += File.separator;
        }
        
        remove(isWindows, hubLocation, "jars/db2java.zip");
        remove(isWindows, hubLocation, "jars/db2jcc.jar");
        removeFile(isWindows, hubLocation, "sql/admin.sql");
        removeDir(isWindows, hubLocation, "server/client_files");
        removeDir(isWindows, hubLocation, "server/scratch");
        removeDir(isWindows, hubLocation, "server/exceptions");
        removeFile(isWindows, hubLocation, "server/server.dump");
        // The audit logs are matched first, then the .audit directory itself is removed, both
        // under server and at the install root.
        remove(isWindows, hubLocation, "server/.audit/*.log");
        removeDir(isWindows, hubLocation, "server/.audit");
        removeDir(isWindows, hubLocation, ".audit");
        if (removeKeyFlag) {
            removeFile(isWindows, hubLocation, "server/keystores/server.jks");
            removeFile(isWindows, hubLocation, "server/keystores/master.jks");
        }
        // On Windows server.log is matched by its exact name, and the *.log pass that follows
        // catches the other logs.
        remove(isWindows, hubLocation, "server/server.log");
        remove(isWindows, hubLocation, "server/*.log");
        remove(isWindows, hubLocation, "server/*.txt");
        // This pattern covers text files directly in the install directory, not those in server.
        remove(isWindows, hubLocation, "*.txt");
        remove(isWindows, hubLocation, "server/server.lic");
        removeFile(isWindows, hubLocation, "shutdown");
        removeFile(isWindows, hubLocation, "server/shutdown");
        removeFile(isWindows, hubLocation, "server/shutdown.daemon");
    }
    
    public void build(WizardBuilderSupport support) {
        super.build(support);
    }

}
