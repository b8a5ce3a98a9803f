/*
 * Base node of a format tree: it holds an ordered list of decorators and one inner format element,
 * and passes format and unformat calls down to that inner element. In serialized mode the root
 * creates an ObjectOutputStream over a byte buffer, or reads byte[] input through a class-filtered
 * ObjectInputStream. The inner elements then write or read field values through
 * writeObjectSerialValue and readObjectSerialValue. initStatus runs once before the first format
 * or unformat and pushes the serialized flag down the tree. A static reader, set by setXMLReader,
 * loads named format trees, and a static tab counter indents toString output.
 */
package com.icbc.cte.base;

import com.icbc.cte.logging.Log;
import com.icbc.cte.logging.LogFactory;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InvalidClassException;
import java.io.ObjectInput;
import java.io.ObjectInputStream;
import java.io.ObjectOutput;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Node;

public class FormatElement implements Externalizable
{
	private static Log oformatLog = LogFactory.getOformatLog();

	/**
	 * Applied in list order by addDecoration and undone in reverse order by extract.
	 */
	private Vector decorators = new Vector(10);

	private String dataName = null;

	private String classType = null;

	private String name = null;

	private String id = null;

	public String tagName = null;

	/**
	 * Indentation depth shared by all instances; the toString methods change it only while holding
	 * the FormatElement class lock.
	 */
	protected static int tabCount = 0;

	/**
	 * The single nested element that format and unformat delegate to; while it is null they return
	 * null.
	 */
	protected FormatElement formatElement = null;

	/**
	 * Shared by all instances; it must be set with setXMLReader before readObject or getXMLReader,
	 * which otherwise throw IOException.
	 */
	protected static XMLReader fmtReader = null;

	/**
	 * When true, values travel as Java serialized objects in a byte array instead of as decorated
	 * text.
	 */
	private boolean isSerialized = false;

	/**
	 * Cleared by the first initStatus, so flag propagation runs only once per instance.
	 */
	protected boolean needInit = true;

	/**
	 * Only these class names are resolved when reading serialized values. Number is needed because
	 * reading a boxed Integer, Long, BigDecimal and so on also resolves the descriptor of its
	 * serializable superclass, and "[B" is the JVM name of byte[].
	 */
	private static final Set<String> SERIAL_VALUE_CLASSES = new HashSet<String>(Arrays.asList("java.lang.String",
			"java.lang.Boolean", "java.lang.Character", "java.lang.Number", "java.lang.Byte", "java.lang.Short",
			"java.lang.Integer", "java.lang.Long", "java.lang.Float", "java.lang.Double", "java.math.BigInteger",
			"java.math.BigDecimal", "java.util.Date", "[B"));

	public FormatElement()
	{
		super();
	}

	public FormatElement(String name)
	{
		setName(name);
	}

	/**
	 * Feeds the text through each decorator in turn, the output of one becoming the input of the
	 * next; with no decorators the input is returned unchanged.
	 */
	public String addDecoration(String src)
	{

		if (decorators.size() > 0)
		{
			String tmp = src;
			int size = decorators.size();
			for (int k = 0; k < size; k++)
			{
				Decorator decorator = (Decorator) decorators.elementAt(k);
				tmp = decorator.format(tmp);
			}
			return tmp;
		}
		else
		{
			return src;
		}

	}

	protected void addDecorator(Decorator decorator)
	{
		decorators.addElement(decorator);
	}

	/**
	 * Adds a nested element: a decorator or the inner format element.
	 * 
	 * @param element
	 *            Externalizable
	 */
	public void addElement(Externalizable element) throws CTEException
	{
		if (element instanceof Decorator)
		{
			addDecorator((Decorator) element);
		}
		else if (element instanceof FormatElement)
		{
			// A later FormatElement replaces an earlier one, because only one inner element is
			// kept.
			formatElement = (FormatElement) element;
		}
		else
		{
			throw new CTEException("Exception in initialize format element: you can't add " + element.getName()
					+ " of class type: " + element.getClass() + " to Format " + tagName + "!");
		}

	}

	/**
	 * Peels the decorators off data, last-added first, and returns {content, remainder}. The
	 * content is what the innermost decorator leaves, and the remainder is the tail reported by
	 * the first, outermost extraction, that is, the text after this element.
	 */
	public String[] extract(String data) throws CTEInvalidRequestException
	{
		String[] tmp = null;
		String t1 = null;
		String t0 = data;
		if (decorators.size() > 0)
		{
			int size = decorators.size();

			// decorators are removed in reverse order of application
			for (int k = 0; k < size; k++)
			{
				Decorator decorator = (Decorator) decorators.elementAt(size - k - 1);
				tmp = decorator.extract(t0);
				if (t1 == null)
				{
					// Only the first extraction's remainder is kept, because later extractions
					// work on content inside it.
					t1 = tmp[1];
				}
				t0 = tmp[0];
			}
			tmp[1] = t1;
		}
		else
		{
			// Without decorators the whole input is the content and nothing remains.
			tmp = new String[2];
			tmp[0] = data;
			tmp[1] = "";
		}

		return tmp;
	}

	public Object format(Context context) throws CTEObjectNotFoundException
	{
		return format(context, null);
	}

	/**
	 * With serialization on and no stream passed in, a new ObjectOutputStream over a byte buffer
	 * is created and the inner element writes its values into it. Closing the stream flushes the
	 * bytes that are returned, and any failure is logged and gives null. Without serialization the
	 * inner element's result is returned as it is; this element's own decorators are not applied
	 * here.
	 */
	protected Object format(Context context, Object outDataSource) throws CTEObjectNotFoundException
	{
		initStatus();

		if (formatElement != null)
		{
			if (isSerialized)
			{
				try
				{
					ByteArrayOutputStream bos = null;
					if (outDataSource == null)
					{
						bos = new ByteArrayOutputStream();
						outDataSource = new ObjectOutputStream(bos);
					}
					outDataSource = formatElement.format(context, outDataSource);
					((ObjectOutput) outDataSource).close();
					return bos.toByteArray();
				}
				catch (Exception ee)
				{
					oformatLog.error("->oFormat", "format the serialize data failed", ee);
					return null;
				}
			}
			else
			{
				return formatElement.format(context, outDataSource);
			}
		}
		else
		{
			return null;
		}
	}

	public String getClassType()
	{
		return classType;
	}

	public String getDataName()
	{
		return dataName;
	}

	public Vector getDecorators()
	{
		return decorators;
	}

	public String getDecoratorString()
	{
		StringBuffer tmp = new StringBuffer();
		if (decorators.size() > 0)
		{
			for (int k = 0; k < decorators.size(); k++)
			{
				Decorator decorator = (Decorator) decorators.elementAt(k);
				for (int i = 0; i < tabCount; i++)
				{
					tmp.append("\t");
				}
				tmp.append(decorator.toString());
			}
		}
		return tmp.toString();
	}

	public String getName()
	{
		return name;
	}

	/**
	 * Returns null when the node has no attributes or lacks attrName, since the resulting
	 * NullPointerException is caught.
	 */
	public String getNodeAttributeValue(Node aNode, String attrName)
	{
		try
		{
			return aNode.getAttributes().getNamedItem(attrName).getNodeValue();
		}
		catch (Exception e)
		{
			return null;
		}
	}

	public static XMLReader getXMLReader() throws IOException
	{
		if (fmtReader == null)
		{
			throw new IOException("CTE Not initialized!");
		}
		return fmtReader;
	}

	/**
	 * Sets tagName from the node name and name from the id attribute, or else from the tag name.
	 * Serialization is turned on when isSeriate, after trimming, equals "true" in any letter case.
	 */
	public Object initializeFrom(Node aNode)
	{
		try
		{
			tagName = aNode.getNodeName();
			String dataName = getNodeAttributeValue(aNode, "dataName");
			setDataName(dataName);
			id = getNodeAttributeValue(aNode, "id");
			if (id != null)
			{
				setName(id);
			}
			else
			{
				setName(tagName);
			}
			String serl = getNodeAttributeValue(aNode, "isSeriate");
			if (serl != null && serl.trim().equalsIgnoreCase("true"))
			{
				setSerialized(true);
			}
		}
		catch (Exception e)
		{
		}

		return this;
	}

	/**
	 * Synchronized on the class, so concurrent loads through the shared reader run one at a time.
	 */
	public static synchronized FormatElement readObject(String name) throws CTEException, java.io.IOException, Exception
	{

		return (FormatElement) getXMLReader().readObject(name);
	}

	public void setClassType(String classType)
	{
		this.classType = classType;
	}

	public void setDataName(String dataName)
	{
		this.dataName = dataName;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public static void setXMLReader(XMLReader aReader)
	{
		fmtReader = aReader;
	}

	/**
	 * Renders the element as an XML-like tag with its classType, id and dataName attributes, then
	 * the inner element one tab deeper, then the decorator strings. The class lock guards the
	 * shared tabCount across nested and concurrent calls.
	 */
	public String toString()
	{
		StringBuffer tmp = new StringBuffer();
		synchronized (FormatElement.class)
		{

		for (int i = 0; i < tabCount; i++)
		{
			tmp.append("\t");
		}
		tmp.append("<");
		tmp.append(tagName);
		if (getClassType() != null)
		{
			tmp.append(" classType = \"");
			tmp.append(getClassType());
			tmp.append("\"");
		}
		if (id != null)
		{
			tmp.append(" id=\"");
			tmp.append(getName());
			tmp.append("\"");
		}
		if (dataName != null)
		{
			tmp.append(" dataName=\"");
			tmp.append(dataName);
			tmp.append("\"");
		}

		// Raising the shared depth before recursing makes the inner element's lines and decorators
		// indent one tab further.
		tabCount++;

		if (formatElement != null)
		{

			tmp.append(">\n");
			tmp.append(formatElement.toString());
			tmp.append("\n</");
			tmp.append(tagName);
			tmp.append(">");
		}
		else
		{
			tmp.append("/>\n");
		}

		tabCount--;
		tmp.append(getDecoratorString());
		}

		return tmp.toString();
	}

	/**
	 * In serialized mode dataSource must be a byte[]. It is read through valueInput, and the inner
	 * element fills dataElement from the object stream; failures are logged and give null.
	 */
	public DataElement unformat(Object dataSource, DataElement dataElement)
			throws CTEObjectNotFoundException, CTEInvalidRequestException
	{
		initStatus();

		if (formatElement != null)
		{
			if (isSerialized)
			{
				try
				{
					ByteArrayInputStream bis = new ByteArrayInputStream((byte[]) dataSource);
					ObjectInput in = valueInput(bis);

					DataElement el = formatElement.unformat(in, dataElement);
					in.close();
					bis.close();
					return el;
				}
				catch (Exception ee)
				{
					oformatLog.error("->oFormat", "unformat the serialize data failed", ee);
					return null;
				}
			}
			else
			{
				if (!(dataSource instanceof String))
				{
					// new String(byte[]) decodes with the platform default charset.
					dataSource = new String((byte[]) dataSource);
				}
				return formatElement.unformat(dataSource, dataElement);
			}
		}

		else
		{
			return null;
		}
	}

	/**
	 * Same paths as the DataElement variant, but the inner element unformats into the context.
	 */
	public DataElement unformat(Object dataSource, Context context)
			throws CTEObjectNotFoundException, CTEInvalidRequestException
	{
		initStatus();

		if (formatElement != null)
		{
			if (isSerialized)
			{
				try
				{
					ByteArrayInputStream bis = new ByteArrayInputStream((byte[]) dataSource);
					ObjectInput in = valueInput(bis);

					DataElement el = formatElement.unformat(in, context);
					in.close();
					bis.close();
					return el;
				}
				catch (Exception ee)
				{
					oformatLog.error("->oFormat", "unformat the serialize data failed", ee);
					return null;
				}
			}
			else
			{
				if (!(dataSource instanceof String))
				{
					dataSource = new String((byte[]) dataSource);
				}

				return formatElement.unformat(dataSource, context);
			}
		}
		else
		{
			return null;
		}
	}

	/**
	 * Same buffer, close and return steps as the Context variant of format, taking the values from
	 * dataElement.
	 */
	protected Object format(DataElement dataElement, Object outDataSource) throws CTEObjectNotFoundException
	{
		initStatus();
		if (formatElement != null)
		{
			if (isSerialized)
			{
				try
				{
					ByteArrayOutputStream bos = null;
					if (outDataSource == null)
					{
						bos = new ByteArrayOutputStream();
						outDataSource = new ObjectOutputStream(bos);
					}
					outDataSource = formatElement.format(dataElement, outDataSource);
					((ObjectOutput) outDataSource).close();
					return bos.toByteArray();
				}
				catch (Exception ee)
				{
					oformatLog.error("->oFormat", "format the serialize data failed", ee);
					return null;
				}
			}
			else
			{
				return formatElement.format(dataElement, outDataSource);
			}
		}
		else
		{
			return null;
		}
	}

	public boolean isSerialized()
	{
		return isSerialized;
	}

	/**
	 * Copies this element's serialized flag to the inner element and, for a KeyedCollectionFormat,
	 * to each of its listed elements, recursing so the whole tree agrees.
	 */
	public void initStatus()
	{
		if (needInit)
		{
			if (formatElement != null)
			{
				formatElement.setSerialized(isSerialized());
				formatElement.initStatus();
				if (formatElement instanceof KeyedCollectionFormat)
				{
					Vector tmpV = ((KeyedCollectionFormat) formatElement).formatElements;
					for (int i = 0; i < tmpV.size(); i++)
					{
						((FormatElement) tmpV.elementAt(i)).setSerialized(isSerialized());
						((FormatElement) tmpV.elementAt(i)).initStatus();
					}

				}
			}
			needInit = false;
		}
	}

	/**
	 * Pushes the flag down the inner chain at once, so setting it on the root reaches every nested
	 * inner element.
	 */
	public void setSerialized(boolean b)
	{
		this.isSerialized = b;
		if (formatElement != null)
		{
			formatElement.setSerialized(b);
		}
	}

	/**
	 * Reads serialized field values: only the classes of the values that the serialized formats
	 * write are resolved, any other class in the message is refused.
	 */
	private static ObjectInput valueInput(InputStream in) throws IOException
	{
		return new ObjectInputStream(in)
		{
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException
			{
				// Called for every class descriptor in the stream, superclasses included, so a
				// value whose class or serializable ancestor is outside the set fails with
				// InvalidClassException before any instance is built.
				if (!SERIAL_VALUE_CLASSES.contains(desc.getName()))
				{
					throw new InvalidClassException(desc.getName(), "not a serialized value");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Writes one value and returns the same stream, so callers keep passing it along as
	 * outDataSource; failures become RuntimeException.
	 */
	public Object writeObjectSerialValue(Object objectOutputStream, Object value)
	{
		try
		{
			((ObjectOutput) objectOutputStream).writeObject(value);
		}
		catch (Exception ee)
		{
			throw new RuntimeException("write serial value failed", ee);
		}
		return objectOutputStream;
	}

	/**
	 * Reads the next value in write order, so readers must consume values in exactly the order the
	 * matching format wrote them.
	 */
	public Object readObjectSerialValue(Object objectInputStream)
	{
		try
		{
			return ((ObjectInput) objectInputStream).readObject();
		}
		catch (Exception ee)
		{
			throw new RuntimeException("read serial value failed", ee);
		}
	}

	public Object format(DataElement dataElement) throws CTEObjectNotFoundException
	{
		return format(dataElement, null);
	}


	/**
	 * The operation overloads forward to the Context variants through operation.getContext().
	 */
	protected Object format(CTEOperation operation, Object outDataSource) throws CTEObjectNotFoundException
	{
		return format(operation.getContext(), outDataSource);
	}

	public Object format(CTEOperation operation) throws CTEObjectNotFoundException
	{
		return format(operation.getContext(), null);
	}

	public DataElement unformat(Object dataSource, CTEOperation operation)
			throws CTEObjectNotFoundException, CTEInvalidRequestException
	{
		return unformat(dataSource, operation.getContext());
	}
}
