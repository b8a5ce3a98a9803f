package com.icbc.ctp.core.impl;

import com.icbc.ctp.core.IDefinitionManager;
import com.icbc.ctp.core.exception.DefinitionFileNotFoundException;
import com.icbc.ctp.core.exception.DefinitionManagerInitException;
import com.icbc.ctp.core.exception.ParserOperationException;
import com.icbc.ctp.core.model.ComponentDefinition;
import com.icbc.ctp.core.reader.IOperationXmlReader;

import java.util.ArrayList;

/**
 * 
 * define what a OPDefManager may do
 * 
 */
public interface IOPDefManager extends IDefinitionManager {
	/**
	 * Prepares the manager; setup failures surface as DefinitionManagerInitException.
	 */
	public void init() throws DefinitionManagerInitException ;
	
	
	/**
	 * 
	 * <p> get OperationDefinition with specified name </p>
	 * 
	 * @param name operation name
	 * @return OperationDefinition object
	 * @throws DefinitionFileNotFoundException
	 * @throws ParserOperationException
	 */
	
	public  ComponentDefinition getDefinition(String name)
		throws DefinitionFileNotFoundException,ParserOperationException;
	/**
	 * 
	 * <p> judge whether a operation is maintained in this manager</p>
	 * 
	 * @param name operation name
	 * @return
	 */
	
	@Override
	public boolean isManaged(String name);
	
	/**
	 * get the definition repository path
	 * 
	 * @return Definition file path
	 */
	public String getRepositoryPath();

	/**
	 * set the definition repository path
	 * 
	 * @param repositoryPath
	 */
	public void setRepositoryPath(String repositoryPath);

	/**
	 * 
	 * @return definition file extensions
	 */
	public ArrayList<String> getFileExtList();

	/**
	 * Counterpart of getFileExtList; the list holds the definition file extensions.
	 */
	public void setFileExtList(ArrayList<String> fileExtList);

	/**
	 * set the reader which read definition from file
	 * 
	 * @param reader
	 */
	public void setReader(IOperationXmlReader reader);

	/**
	 * return the reader
	 * 
	 * @return
	 */
	public IOperationXmlReader getReader();

	/**
	 * 
	 * <p> judge whether the definition manager should keep reference in memory</p>
	 * 
	 * @return
	 */
	public boolean isEnableCache();

	/**
	 * enable cache the definition object
	 * 
	 * @param isCache
	 */
	public void setEnableCache(boolean isCache);
}
