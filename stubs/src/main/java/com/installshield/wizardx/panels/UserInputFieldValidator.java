/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizardx.panels;

import com.installshield.wizard.UserInterface;
import com.installshield.wizard.WizardBean;

/** Checks the value of one input field of a panel. */
public abstract class UserInputFieldValidator extends WizardBean
{
  private UserInputField field;

  public void setField(UserInputField field)
  {
    this.field = field;
  }

  public UserInputField getField()
  {
    return field;
  }

  public UserInterface getUserInterface()
  {
    return getServices();
  }

  public abstract boolean validate();
}
