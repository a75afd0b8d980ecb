/* Stand-in for the installer host API (com.installshield): only the members that the beans call. */
package com.installshield.product;

/** An installed software object, known by its key. */
public class SoftwareObject
{
  private final SoftwareObjectKey key;

  public SoftwareObject(SoftwareObjectKey key)
  {
    this.key = key;
  }

  public SoftwareObjectKey getKey()
  {
    return key;
  }
}
