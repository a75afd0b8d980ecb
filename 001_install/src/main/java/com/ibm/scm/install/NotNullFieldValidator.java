/*
 * Wizard input check that rejects an empty field and, when the field's validator data is an
 * integer, a value shorter than that number. On rejection it shows a localized message from the
 * jacinstall bundle that names the field.
 */
package com.ibm.scm.install;

import com.installshield.wizardx.panels.UserInputFieldValidator;

/**
 * UserInputFieldValidator that requires a value.
 */
public class NotNullFieldValidator extends UserInputFieldValidator {    
    private static final String bundleName = "com.ibm.jac.install.jacinstall";
    
    /**
     * Validate that a value was entered and, if the validator data gives a
     * minimum length, that the value is at least that long.
     */
    public boolean validate() {
        boolean result = true;
        boolean truncated_value = false;
        String fieldCaption = getField().getCaption();
        String value = getField().getValue();
        String num = getField().getValidatorData();
        if ((value == null) || value.equals("")) {
            result = false;
        }
        else if (num != null) {
            try {
                // Validator data that isn't an integer is ignored, so the value passes. Example:
                // data "8" with value "abc" fails, since 3 < 8, and selects the TooShortValue
                // message.
                int min = Integer.parseInt(num);
                if (value.length() < min) {
                    result = false;
                    truncated_value = true;
                } 
            }
            catch (Exception e) {}
        }
        // Without a user interface the result is returned with no message.
        if (!result && (getUserInterface() != null)) {
            String  title_text = resolveString("$L("+bundleName+",InvalidDataTitle)");
            String  text = null;
            if (!truncated_value) {
            	text = resolveString("$L("+bundleName+",EmptyField," + fieldCaption + ")");
            }
            else {
            	text = resolveString("$L("+bundleName+",TooShortValue," + fieldCaption + "," + num + ")");
            }

            getUserInterface().displayUserMessage(title_text, text, 3);
        }
        return result;
    }
}
