/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.util;

/** The progress of an action. */
public interface Progress
{
  void setStatusDescription(String description);

  void setStatusDetail(String detail);

  void setPercentComplete(int percent);

  String getStatusDescription();

  String getStatusDetail();

  int getPercentComplete();
}
