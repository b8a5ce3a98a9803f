/*
 * Resolves a format tag name to the class that the XML reader builds for it. It checks the
 * ClassesContainer cache first, then maps "fmtDef" to FormatElement and any other tag through the
 * Settings format class table, and caches each class it resolves.
 */
package com.icbc.cte.base;

import java.util.List;

public class FormatDefXMLReader extends XMLReader
{
	public FormatDefXMLReader()
	{
	}

	public FormatDefXMLReader(String fileName) throws Exception
	{
		super(fileName);
		enableCache = true;
	}

	public FormatDefXMLReader(List<String> paths) throws Exception
	{
		super(paths);
		enableCache = true;
	}

	public Class getClass(String classType) throws com.icbc.cte.base.CTEException
	{
		try
		{

			Class cl = ClassesContainer.getFormatClass(classType);

			if (cl != null)
			{
				return cl;
			}

			if (classType.equals("fmtDef"))
			{
				cl = Class.forName("com.icbc.cte.base.FormatElement");
				ClassesContainer.addFormatClass(classType, cl);
				return cl;
			}

			String className = (String) Settings.getFormatClassTable().get(classType);

			if (className == null)
			{
				throw new com.icbc.cte.base.CTEException(
						"Format Element [" + classType + "] does not refer to any knowing class!");
			}

			cl = Class.forName(className);

			ClassesContainer.addFormatClass(classType, cl);

			return cl;

		}
		catch (Exception e)
		{
			// The unknown-tag CTEException thrown above is also caught here, so every failure
			// leaves as a CTEException with code FormatDefXMLReader001.
			throw new CTEException("FormatDefXMLReader001", "instantiation [" + classType + "] failed: " + e.toString(), e);
		}
	}
}
