/*
 * Validates a wizard input field by checking that its value names an existing operating-system
 * account. On Windows it runs NET USER with the name and takes a zero exit code as existence.
 * Elsewhere it scans /etc/passwd for a line whose first colon-separated field equals the name. A
 * null or empty value counts as not existing. When the check fails and a user interface is
 * attached, a localized error naming the value and the field caption is shown before false is
 * returned.
 */
package com.ibm.scm.install;

import com.installshield.wizardx.panels.UserInputFieldValidator;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.InputStreamReader;

public class UserExistsValidator extends UserInputFieldValidator {
    private static final String bundleName = "com.ibm.jac.install.jacinstall";

    /**
     * Runs the command and reads its standard output until the loop ends, then waits for it and
     * returns its exit code. Any exception is logged and reported as 1, which the caller reads as
     * failure.
     */
    private int exec(String[] command) {
        try {
            // Trigger a specified command
            Process process = Runtime.getRuntime().exec(command);

            // Keep in mind the command might be hung up waiting for input

            // Get the output stream
                BufferedReader outputReader = new BufferedReader(
            	    new InputStreamReader(process.getInputStream()));
                try {
                int c = 0;

            	while ((c = outputReader.read()) > 0) {
            	}
                } catch (Exception ex) {
                }

            process.waitFor();
            outputReader.close();
            process.getErrorStream().close();
            process.getOutputStream().close();

               return process.exitValue();
            } catch (Exception e) {
            	logEvent( this, "err", e );
                return 1;
            }
    }


    private boolean windowsUserExists(String user) {
        int ret_code = 1;
        boolean user_exists = false;
        String[] command = { "NET", "USER", user };

        // Only a zero exit code is taken as proof that the account exists; any other code,
        // including the 1 returned when launching fails, means not found.
        ret_code = exec(command);
        if (ret_code == 0) {
            user_exists = true;
        }
        return user_exists;
    }

    private boolean userExists(String user) {
    	try {
            String userHomeLine = "";
            boolean looking = true;
            boolean found = false;
            String tmp;
            File passwdFile = null;
            BufferedReader reader = null;
            passwdFile = new File("/etc/passwd");

            reader = new BufferedReader(new FileReader(passwdFile));
            while (looking == true) {
                if ((userHomeLine = reader.readLine()) != null) {
		                // The prefix test is only a quick filter: a user "ab" would match a line
		                // for "abc", so the text before the first colon must also equal the name
		                // exactly.
		                if (userHomeLine.startsWith(user)) {
		                        tmp = userHomeLine.substring(0, userHomeLine.indexOf(":"));
		                        if (tmp.equals(user)) {
		                            looking = false;
		                            found = true;
		                        }
		                }
                } else {
		            looking = false;
		    	}
            }
            reader.close();

            return found;
        } catch (Exception e) {
        	// An unreadable passwd file, or a matching line with no colon, ends up here and is
        	// treated as the user not existing.
        	logEvent( this, "err", e );
            return false;
        }
    }

    public boolean validate() {
        String osName = null;
        String value = null;
        String prompt = null;

        osName = System.getProperty("os.name");
        value = getField().getValue();
        prompt = getField().getCaption();
        resolveString(getField().getValidatorData());

        if (value == null) value = "";

        boolean userExists = false;

        if (value.equals("") == false) {
            if (osName.startsWith("Windows")) userExists = windowsUserExists(value);
 	        else userExists = userExists(value);
        }

        if (!userExists) {
            if (getUserInterface() != null) {
                String title = resolveString("$L(" + bundleName + ",InvalidDataTitle)");
            	String message = resolveString("$L(" + bundleName + ",UserDoesNotExist," + value + "," + prompt + ")");

              // display error message
              getUserInterface().displayUserMessage(title, message, 3);
            }
          }
        return userExists;
    }
}
