/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.product;

/** A version major.minor.maintenance.update; the parts compare as numbers. */
public class SoftwareVersion
{
  private String major;
  private String minor;
  private String maintenance;
  private String update;

  public String getMajor() { return major; }

  public void setMajor(String major) { this.major = major; }

  public String getMinor() { return minor; }

  public void setMinor(String minor) { this.minor = minor; }

  public String getMaintenance() { return maintenance; }

  public void setMaintenance(String maintenance) { this.maintenance = maintenance; }

  public String getUpdate() { return update; }

  public void setUpdate(String update) { this.update = update; }

  public int compareTo(SoftwareVersion other)
  {
    String[] mine = { major, minor, maintenance, update };
    String[] theirs = { other.major, other.minor, other.maintenance, other.update };
    for (int i = 0; i < mine.length; i++)
    {
      int c = Integer.compare(number(mine[i]), number(theirs[i]));
      if (c != 0) return c;
    }
    return 0;
  }

  private static int number(String part)
  {
    return part == null || part.trim().length() == 0 ? 0 : Integer.parseInt(part.trim());
  }
}
