/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

/** The event handed to an action's execute. */
public class WizardBeanEvent
{
}
