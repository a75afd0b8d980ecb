/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.wizard;

/** Where messages are shown to the user. */
public interface UserInterface
{
  void displayUserMessage(String title, String message, int type);
}
