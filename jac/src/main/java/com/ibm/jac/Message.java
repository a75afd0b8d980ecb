package com.ibm.jac;

import java.util.Vector;

/**
 * The result of a collector for one table: element 0 of the data vector is the String[] of column
 * names, each further element one Object[] row. An error message carries a text instead of a table.
 */
public class Message
{
  private final String tableName;
  private final Vector dataVector = new Vector();
  private String errorText;

  public Message(String tableName)
  {
    this.tableName = tableName;
  }

  public String getTableName() { return tableName; }

  /**
   * The live vector, which collectors fill with the header row first.
   */
  public Vector getDataVector() { return dataVector; }

  /** The text of an error message, or null for a table. */
  public String getErrorText() { return errorText; }

  /**
   * Package access, so error messages come only from CollectorV2.errorMessage.
   */
  void setErrorText(String errorText) { this.errorText = errorText; }
}
