/*
 * Result entry identified by a string id that can be read and set.
 */
package com.icbc.ctp.jdbc.reader;

public interface IResult
{
    String getId();
    void setId(String id);
    

}
