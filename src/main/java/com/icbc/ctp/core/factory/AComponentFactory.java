/*
 * Base for factories that turn an IDefinition into a runtime component; the facade factory lets a
 * subclass hand nested definitions back to a dispatcher.
 */
package com.icbc.ctp.core.factory;

import com.icbc.ctp.core.model.IDefinition;

public abstract class AComponentFactory
{
    private AComponentFactory facadeFactory = null;
    
    public abstract Object createComponent(IDefinition definition)
        throws Exception;

    public AComponentFactory getFacadeFactory()
    {
        return facadeFactory;
    }

    public void setFacadeFactory(AComponentFactory facadeFactory)
    {
        this.facadeFactory = facadeFactory;
    }
    

	
}
