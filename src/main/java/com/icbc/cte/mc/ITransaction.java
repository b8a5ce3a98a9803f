package com.icbc.cte.mc;

/**
 * Read-only view of a transaction's codes and error message.
 */
public interface ITransaction {

  public String getTranCode();

  
  public String getEventCode(); 
  
  
  /**
   * Gets the errorMsg of the transaction
   * 
   * @return The transaction Error Message
   */
  public String getErrorMsg();

}
