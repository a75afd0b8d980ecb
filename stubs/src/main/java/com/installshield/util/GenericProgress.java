/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.util;

/** A plain progress record. */
public class GenericProgress implements Progress
{
  private String description;
  private String detail;
  private int percent;

  public void setStatusDescription(String description) { this.description = description; }

  public void setStatusDetail(String detail) { this.detail = detail; }

  public void setPercentComplete(int percent) { this.percent = percent; }

  public String getStatusDescription() { return description; }

  public String getStatusDetail() { return detail; }

  public int getPercentComplete() { return percent; }
}
