/*
 * Formats and unformats an indexed collection by applying its single inner format to each element
 * in turn. In text mode the formatted elements are concatenated and wrapped by this element's
 * decorators. Text-mode unformat repeatedly uses the inner format's extract to cut one element off
 * the front of the string. In serialized mode the element count is written first as a String, then
 * each element's values, and unformat reads that count back to know how many elements follow.
 */
package com.icbc.cte.base;

import java.io.StringWriter;

public class IndexedCollectionFormat extends FormatElement
{
	private String times = "*";

	public String getTimes()
	{
		return times;
	}

	/**
	 * The most recent inner format. Decorators added after it are attached to it rather than to
	 * this collection, and a decorator arriving before any format is ignored.
	 */
	private FormatElement lastElement = null;

	/**
	 * While false, unformat refills existing elements by position before appending new ones.
	 */
	private boolean isAppend = false;

	public void addElement(Externalizable element)
	{

		if (element instanceof Decorator)
		{
			if (lastElement != null)
			{
				lastElement.addDecorator((Decorator) element);
			}
		}
		else if (element instanceof FormatElement)
		{
			formatElement = (FormatElement) element;
			lastElement = formatElement;
		}

	}

	/**
	 * dataElement must be an IndexedDataCollection; in text mode each element's output is
	 * concatenated in index order.
	 */
	public Object format(DataElement dataElement, Object outDataSource) throws CTEObjectNotFoundException
	{

		StringWriter writer = null;
		boolean iNS = !isSerialized();

		if (iNS)
		{
			writer = new java.io.StringWriter();
		}

		int size = ((IndexedDataCollection) dataElement).getSize();

		if (isSerialized())
		{
			// The count goes first, as a String, so unformatObjectSerial knows how many elements
			// to read back.
			writeObjectSerialValue(outDataSource, String.valueOf(size));
		}

		for (int i = 0; i < size; i++)
		{
			DataElement element = ((IndexedDataCollection) dataElement).getElement(i);
			// Nested collection output is written as returned; for an IndexedCollectionFormat it
			// already carries that format's decorators, added at the end of this method.
			if (formatElement instanceof KeyedCollectionFormat
					|| formatElement instanceof IndexedCollectionFormat)
			{
				Object tmp = formatElement.format(element, outDataSource);
				if (iNS)
				{
					writer.write((String) tmp);
				}
			}
			else
			{
				// A plain element's text gets the inner format's decorators here, so each entry is
				// wrapped before concatenation.
				Object tmp = formatElement.format(element, outDataSource);
				if (iNS)
				{
					writer.write(formatElement.addDecoration((String) tmp));
				}

			}

		}

		if (iNS)
		{
			String tmp = writer.toString();
			return addDecoration(tmp);
		}
		else
		{
			// In serialized mode the caller gets back the stream it passed in, now holding the
			// count and every element's values.
			return outDataSource;
		}
	}

	public void setTimes(String times)
	{
		this.times = times;
	}

	/**
	 * Requires an inner format; the class lock keeps the shared tabCount consistent while the
	 * nested element renders one level deeper.
	 */
	public String toString()
	{
		String tmp = "";
		String dataName = getDataName();
		synchronized (FormatElement.class)
		{

		for (int j = 0; j < tabCount; j++)
		{
			tmp += "\t";
		}

		if (dataName != null && dataName.length() > 0)
		{
			tmp += "<" + tagName + " dataName = \"" + dataName + "\">\n";
		}
		else
		{
			tmp += "<" + tagName + ">\n";
		}
		tabCount++;
		tmp += formatElement.toString();
		tabCount--;

		for (int j = 0; j < tabCount; j++)
		{
			tmp += "\t";
		}

		tmp += "</" + tagName + ">\n";
		tmp += getDecoratorString();
		}

		return tmp;

	}

	/**
	 * Text mode returns null when the inner format has no dataName; otherwise the filled
	 * dataElement is returned.
	 */
	public DataElement unformat(Object dataSource1, DataElement dataElement) throws
			CTEObjectNotFoundException, CTEInvalidRequestException
	{
		if (isSerialized())
		{
			return unformatObjectSerial(dataSource1, dataElement);
		}
		else
		{
			String dataName = formatElement.getDataName();
			String dataSource = (String) dataSource1;
			DataElement element;
			String tmpString = dataSource;
			String[] extractedData;
			if (dataName == null)
			{
				return null;
			}
			else
			{
				int idx = 0;
				// Each pass cuts one element off the front with extract and continues on the
				// remainder. A remainder of one character or less ends the loop, so if three
				// entries are followed by an empty tail, three elements are filled.
				while (tmpString.length() > 1)
				{

					element = null;
					// Existing entries are overwritten by position. Past the current size, a new
					// element of the kind matching the inner format is created, named after its
					// dataName and appended.
					if (!isAppend && ((IndexedDataCollection) dataElement).getSize() > idx)
					{
						element = ((IndexedDataCollection) dataElement).getElement(idx);
					}

					extractedData = formatElement.extract(tmpString);

					if (element != null)
					{
						formatElement.unformat(extractedData[0], element);
					}
					else
					{
						if (formatElement instanceof KeyedCollectionFormat)
						{
							KeyedCollection collection = new KeyedCollection();
							collection.setName(dataName);
							formatElement.unformat(extractedData[0], collection);
							((IndexedDataCollection) dataElement).addElement(collection);
						}
						else if (formatElement instanceof IndexedCollectionFormat)
						{
							IndexedCollection collection = new IndexedCollection();
							collection.setName(dataName);
							formatElement.unformat(extractedData[0], collection);
							((IndexedDataCollection) dataElement).addElement(collection);
						}
						else
						{
							DataElement aElement = new DataElement();
							aElement.setName(dataName);
							formatElement.unformat(extractedData[0], aElement);
							((IndexedDataCollection) dataElement).addElement(aElement);
						}
					}
					tmpString = extractedData[1];
					idx += 1;
				}
			}

			return dataElement;
		}
	}

	/**
	 * Reads the count written by format, then lets the inner format read each element's values
	 * from the same stream in order, reusing or appending elements as the text path does.
	 */
	private DataElement unformatObjectSerial(Object dataSource1, DataElement dataElement) throws
			CTEObjectNotFoundException, CTEInvalidRequestException
	{
		String dataName = formatElement.getDataName();
		DataElement element;

		if (dataName == null)
		{
			return null;
		}
		else
		{
			int idx = 0;
			// For example, a stream that starts with "3" makes the loop unformat exactly three
			// elements.
			int size = Integer.valueOf((String) readObjectSerialValue(dataSource1)).intValue();

			for (int i = 0; i < size; i++)
			{
				element = null;
				if (!isAppend && ((IndexedDataCollection) dataElement).getSize() > idx)
				{
					element = ((IndexedDataCollection) dataElement).getElement(idx);
				}

				if (element != null)
				{
					formatElement.unformat(dataSource1, element);
				}
				else
				{
					if (formatElement instanceof KeyedCollectionFormat)
					{
						KeyedCollection collection = new KeyedCollection();
						collection.setName(dataName);
						formatElement.unformat(dataSource1, collection);
						((IndexedDataCollection) dataElement).addElement(collection);
					}
					else if (formatElement instanceof IndexedCollectionFormat)
					{
						IndexedCollection collection = new IndexedCollection();
						collection.setName(dataName);
						formatElement.unformat(dataSource1, collection);
						((IndexedDataCollection) dataElement).addElement(collection);
					}
					else
					{
						DataElement aElement = new DataElement();
						aElement.setName(dataName);
						formatElement.unformat(dataSource1, aElement);
						((IndexedDataCollection) dataElement).addElement(aElement);
					}
				}
				idx += 1;
			}
		}

		return dataElement;
	}
}
