/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.product;

/** The key of a software object, which holds its version. */
public class SoftwareObjectKey
{
  private final SoftwareVersion version;

  public SoftwareObjectKey(SoftwareVersion version)
  {
    this.version = version;
  }

  public SoftwareVersion getVersion()
  {
    return version;
  }
}
