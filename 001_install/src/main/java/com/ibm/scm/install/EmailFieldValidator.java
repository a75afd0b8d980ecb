package com.ibm.scm.install;

import com.installshield.wizardx.panels.UserInputFieldValidator;

/**
 * Validates that an e-mail field is not empty and contains a '@'
 * that is neither at its start nor at its end.
 */

public class EmailFieldValidator extends UserInputFieldValidator {

	private static final String bundleName = "com.ibm.jac.install.jacinstall";

     public boolean validate()
    {
        boolean bRet = true;
        boolean emptyField = false;
    	String fieldName = this.getField().getCaption();
    	String adminEmail = this.getField().getValue();

    	// check for empty field
    	// if okay, then check for proper email format (name@host.domain)
    	if (adminEmail == null || adminEmail.equals("")) {
    		bRet = false;
    		emptyField = true;
        } else if (-1 == adminEmail.indexOf("@") || adminEmail.endsWith("@") || adminEmail.startsWith("@"))  {
    		bRet = false;
    	}

    	// report the problem if we are given a UI
        if ( !bRet && getUserInterface() != null )
        {
			String panelTitle = resolveString("$L(com.ibm.jac.install.jacinstall,InvalidDataTitle)");
			String textMessage = null;
        	if ( emptyField )
                	textMessage = resolveString("$L(com.ibm.jac.install.jacinstall,EmptyField,"+fieldName+")");
        	else
                	textMessage = resolveString("$L(com.ibm.jac.install.jacinstall,BadEmail,"+fieldName+")");
            // The last argument is the message type passed to the wizard UI.
            getUserInterface().displayUserMessage( panelTitle, textMessage, 3 );
        }
        return bRet;
    }

}
