/*
 * Loads a model definition either from a file location given as a string or from an already open
 * input stream.
 */
package com.icbc.ctp.core;

import com.icbc.ctp.core.model.IDefinition;

import java.io.InputStream;

public interface IDefinitionReader {

	public IDefinition readDefinition(String fileUrl) throws Exception;
	
	public IDefinition readDefinition(InputStream input) throws Exception;
}
