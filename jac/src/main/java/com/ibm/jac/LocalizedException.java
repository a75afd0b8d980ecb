package com.ibm.jac;

/**
 * An exception whose text is a message of a catalog: the id, the catalog (a ResourceBundle name),
 * the default text used when the catalog lacks the id, and the MessageFormat inserts.
 */
public class LocalizedException extends Exception
{
  private final String id;
  private final String catalog;
  private final String defaultText;
  private final Object[] inserts;

  public LocalizedException(String id, String catalog, String defaultText, Object[] inserts)
  {
    // The message is formatted through this class's loader. errorMessage(LocalizedException)
    // formats again from the stored parts with the collector's loader, which may reach more
    // catalogs.
    super(CollectorV2.format(id, catalog, defaultText, inserts, LocalizedException.class.getClassLoader()));
    this.id = id;
    this.catalog = catalog;
    this.defaultText = defaultText;
    this.inserts = inserts;
  }

  public String getId() { return id; }

  public String getCatalog() { return catalog; }

  public String getDefaultText() { return defaultText; }

  public Object[] getInserts() { return inserts; }
}
