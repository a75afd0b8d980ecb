/*
 * Checks that a wizard input field matches a comparison value taken from the field's own validator
 * data, which is passed through the wizard's string resolution first. Null and empty strings count
 * as the same "no value", so two blanks match but a blank never matches a non-blank. On a mismatch
 * it shows a localized message naming the field's caption, and only when a user interface is
 * present.
 */
package com.ibm.scm.install;

import com.installshield.wizardx.panels.UserInputFieldValidator;

/**
 * Validates that the field value equals the resolved validator data.
 */
public class SameValueFieldValidator extends UserInputFieldValidator {
    
    private static final String bundleName = "com.ibm.jac.install.jacinstall";
    
    /**
     * Treats null and "" alike, so blanks compare equal whatever form each side arrives in.
     */
    private boolean isItNull(String value) {
        if (value == null) return true;
        if (value.equals("")) return true;
        return false;
    }
    
    public boolean validate(){
            
        boolean                isValid = false;
       
        String dataValue = getField().getValue();
        String field = getField().getCaption();
        // The validator data is resolved first, so it may hold an expression instead of a literal.
        String compValue = resolveString(getField().getValidatorData());
        boolean nullDataValue = isItNull(dataValue);
        boolean nullCompValue = isItNull(compValue);
        
        // Example: value "" and comparison null gives true; "abc" and "" gives false; "abc" and
        // "abc" gives true.
        if (nullDataValue && nullCompValue) {
            isValid = true;
        } else if (!nullDataValue && !nullCompValue) {
            if (dataValue.equals(compValue)) {
                isValid = true;
            }
        }
        
        // Without a user interface, as in a silent run, the result is returned with no message.
        if (!isValid && (getUserInterface()!=null)) {
            String dialogTitle = resolveString("$L("+bundleName+",InvalidDataTitle)");
            String msg = resolveString("$L("+bundleName+",NotSameValue,"+field+")");
            getUserInterface().displayUserMessage(dialogTitle,msg,3);
        }
    
        return isValid;
    
    }
    
}
