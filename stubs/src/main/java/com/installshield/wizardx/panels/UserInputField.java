/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizardx.panels;

/** One input field: its caption, the value entered and the validator's data. */
public class UserInputField
{
  private final String caption;
  private final String value;
  private final String validatorData;

  public UserInputField(String caption, String value, String validatorData)
  {
    this.caption = caption;
    this.value = value;
    this.validatorData = validatorData;
  }

  public String getCaption() { return caption; }

  public String getValue() { return value; }

  public String getValidatorData() { return validatorData; }
}
