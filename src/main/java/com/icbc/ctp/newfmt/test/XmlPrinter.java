package com.icbc.ctp.newfmt.test;

import java.io.File;
import java.io.IOException;
import java.nio.charset.Charset;
import java.nio.file.Files;

/**
 * Reads sample messages for the demos.
 */
public class XmlPrinter {

	/**
	 * Returns the whole content of the file, read as UTF-8.
	 */
	public static String getXmlFromFile(String fileName) throws IOException {
		byte[] bytes = Files.readAllBytes(new File(fileName).toPath());
		return new String(bytes, Charset.forName("UTF-8"));
	}
}
