/*
 * Operation definition that sets its operation type to Operation.OLD_OPERATION when constructed
 * and carries a KeyedCollection of data. The data is created on first read, so getData never
 * returns null.
 */
package com.icbc.ctp.core.model;

import com.icbc.cte.base.KeyedCollection;
import com.icbc.ctp.core.impl.Operation;

public class CTEOperationDefinition extends OperationDefinition
{
    private KeyedCollection data;

    public CTEOperationDefinition()
    {
        this.setOpType(Operation.OLD_OPERATION);
    }
    
    /**
     * @param data 要设置的 data
     */
    public void setData(KeyedCollection data)
    {
        this.data = data;
    }

    /**
     * @return data
     */
    public KeyedCollection getData()
    {
        if(data == null)
            data = new KeyedCollection();
        return data;
    }

}
