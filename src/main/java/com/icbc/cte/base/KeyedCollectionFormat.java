package com.icbc.cte.base;

import java.util.Vector;

/**
 * Format of a keyed collection: its format elements are applied in order, each to the data element
 * named by its dataName inside the collection, and their texts are joined. A dataName starting
 * with "$" means the collection itself; a collection element without dataName works on the
 * collection itself too.
 */
public class KeyedCollectionFormat extends FormatElement
{
	/**
	 * The nested format elements, in the order of the record.
	 */
	protected Vector formatElements = new Vector(10);

	public KeyedCollectionFormat()
	{
		super();
	}

	public KeyedCollectionFormat(String name)
	{
		super(name);
	}

	public Vector getFormatElements()
	{
		return formatElements;
	}

	/**
	 * A decorator decorates the whole collection; a format element is appended to the record.
	 */
	public void addElement(Externalizable element) throws CTEException
	{
		if (element instanceof Decorator)
		{
			addDecorator((Decorator) element);
		}
		else if (element instanceof FormatElement)
		{
			formatElements.addElement(element);
		}
		else
		{
			throw new CTEException("Exception in initialize format element: you can't add " + element.getName()
					+ " of class type: " + element.getClass() + " to Format " + tagName + "!");
		}
	}

	/**
	 * The collection is this format's dataName in the context, or the context's own collection
	 * when the dataName is missing or starts with "$".
	 */
	private DataElement getCollection(Context context) throws CTEObjectNotFoundException
	{
		String dataName = getDataName();
		if (dataName == null || dataName.startsWith("$"))
		{
			return context.getKeyedCollection();
		}
		return context.getElementAt(dataName);
	}

	protected Object format(Context context, Object outDataSource) throws CTEObjectNotFoundException
	{
		return format(getCollection(context), outDataSource);
	}

	public DataElement unformat(Object dataSource, Context context)
			throws CTEObjectNotFoundException, CTEInvalidRequestException
	{
		return unformat(dataSource, getCollection(context));
	}

	/**
	 * The data element a nested format works on: the collection itself for "$" names and for
	 * collection formats without dataName, null for other formats without dataName.
	 */
	private DataElement getChildElement(DataElement kColl, FormatElement formatElement)
			throws CTEObjectNotFoundException
	{
		String dataName = formatElement.getDataName();
		boolean isColl = formatElement instanceof KeyedCollectionFormat
				|| formatElement instanceof IndexedCollectionFormat;
		if (dataName == null)
		{
			return isColl ? kColl : null;
		}
		if (dataName.startsWith("$"))
		{
			return kColl;
		}
		return ((DataCollection) kColl).getElementAt(dataName);
	}

	/**
	 * Formats each element in turn. Without serialization each plain field is wrapped in its own
	 * decoration, collections decorate themselves, and the joined text gets this format's
	 * decoration. In serialized mode the elements write into outDataSource, which is returned.
	 */
	public Object format(DataElement dataElement, Object outDataSource) throws CTEObjectNotFoundException
	{
		boolean isNS = !isSerialized();
		StringBuffer buf = new StringBuffer();
		for (int i = 0; i < formatElements.size(); i++)
		{
			FormatElement formatElement = (FormatElement) formatElements.elementAt(i);
			DataElement element = getChildElement(dataElement, formatElement);
			Object tmp = formatElement.format(element, outDataSource);
			if (isNS)
			{
				if (formatElement instanceof KeyedCollectionFormat || formatElement instanceof IndexedCollectionFormat)
				{
					buf.append((String) tmp);
				}
				else
				{
					buf.append(formatElement.addDecoration((String) tmp));
				}
			}
		}
		if (isNS)
		{
			return addDecoration(buf.toString());
		}
		return outDataSource;
	}

	/**
	 * Without serialization each element extracts its part of the text, left to right, and
	 * unformats it; missing elements of the collection are created. In serialized mode every
	 * element reads from the same source in turn.
	 */
	public DataElement unformat(Object source, DataElement dataElement)
			throws CTEObjectNotFoundException, CTEInvalidRequestException
	{
		boolean isNS = !isSerialized();
		String tmpString = isNS ? (String) source : null;
		KeyedDataCollection kColl = (KeyedDataCollection) dataElement;
		for (int i = 0; i < formatElements.size(); i++)
		{
			FormatElement formatElement = (FormatElement) formatElements.elementAt(i);
			Object data = source;
			if (isNS)
			{
				String[] extractedData = formatElement.extract(tmpString);
				data = extractedData[0];
				tmpString = extractedData[1];
			}
			String dataName = formatElement.getDataName();
			DataElement element = null;
			if (dataName == null || dataName.startsWith("$"))
			{
				element = getChildElement(kColl, formatElement);
			}
			else
			{
				try
				{
					element = kColl.getElementAt(dataName);
				}
				catch (CTEObjectNotFoundException e)
				{
					if (formatElement instanceof KeyedCollectionFormat)
					{
						element = new KeyedCollection(dataName);
					}
					else if (formatElement instanceof IndexedCollectionFormat)
					{
						element = new IndexedCollection();
						element.setName(dataName);
					}
					else
					{
						element = new DataElement(dataName);
					}
					kColl.addElement(element);
				}
			}
			if (formatElement instanceof NullCheckFormat && dataName != null && !dataName.startsWith("$"))
			{
				// an empty field keeps the value already in the collection
				((NullCheckFormat) formatElement).unformatDataElement(data, dataName, kColl);
			}
			else
			{
				formatElement.unformat(data, element);
			}
		}
		return dataElement;
	}

	/**
	 * Passes the serialized mode on to the nested format elements.
	 */
	public void initStatus()
	{
		if (needInit)
		{
			for (int i = 0; i < formatElements.size(); i++)
			{
				FormatElement formatElement = (FormatElement) formatElements.elementAt(i);
				formatElement.setSerialized(isSerialized());
				formatElement.initStatus();
			}
			needInit = false;
		}
	}

	/**
	 * Splits off this collection's text. With decorators of its own they mark the text; otherwise
	 * each element takes its part in turn and the parts, decorated again, make up the text.
	 */
	public String[] extract(String data) throws CTEInvalidRequestException
	{
		if (getDecorators().size() > 0)
		{
			return super.extract(data);
		}
		StringBuffer own = new StringBuffer();
		String rest = data;
		for (int i = 0; i < formatElements.size(); i++)
		{
			FormatElement formatElement = (FormatElement) formatElements.elementAt(i);
			String[] part = formatElement.extract(rest);
			own.append(formatElement.addDecoration(part[0]));
			rest = part[1];
		}
		return new String[] { own.toString(), rest };
	}

	public String toString()
	{
		StringBuffer tmp = new StringBuffer();
		synchronized (FormatElement.class)
		{
		for (int i = 0; i < tabCount; i++)
		{
			tmp.append("\t");
		}
		tmp.append("<").append(tagName);
		if (getName() != null)
		{
			tmp.append(" id=\"").append(getName()).append("\"");
		}
		if (getDataName() != null)
		{
			tmp.append(" dataName=\"").append(getDataName()).append("\"");
		}
		tmp.append(">\n");
		tabCount++;
		for (int i = 0; i < formatElements.size(); i++)
		{
			tmp.append(formatElements.elementAt(i).toString()).append("\n");
		}
		tabCount--;
		for (int i = 0; i < tabCount; i++)
		{
			tmp.append("\t");
		}
		tmp.append("</").append(tagName).append(">\n");
		tmp.append(getDecoratorString());
		}
		return tmp.toString();
	}
}
