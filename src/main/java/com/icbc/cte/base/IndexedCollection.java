/*
 * Index-addressed data collection with the tag name "iColl". clone builds a fresh collection with
 * the same name and a clone of each element in order, and turns any failure into
 * CloneNotSupportedException.
 */
package com.icbc.cte.base;

/**
 * 
 * <p>Title: CTE</p>
 * <p>Description: Collection that allow access of element by index</p>
 *
 */

public class IndexedCollection extends IndexedDataCollection
{
	private final static long serialVersionUID = -1161510297366655594L;

	public IndexedCollection()
	{
		super();
		tagName = "iColl";
	}

	public Object clone() throws CloneNotSupportedException
	{
		try
		{

			IndexedCollection cloned = new IndexedCollection();
			cloned.setName(getName());
		
			for (int i = 0; i < getSize(); i++)
			{
				cloned.addElement((DataElement) getElementAt(i).clone());
			}
			return cloned;
		}
		catch (Exception e)
		{
			throw new CloneNotSupportedException(e.getMessage());
		}
	}
}
