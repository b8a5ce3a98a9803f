package com.icbc.ctp.framework.resource;

/**
 * The contribution (a folder of definition files) a model was read from.
 */
public interface IContributionResource {

	/**
	 * Name of the contribution folder.
	 */
	String getName();

	/**
	 * Absolute path of the contribution folder.
	 */
	String getPath();

}
