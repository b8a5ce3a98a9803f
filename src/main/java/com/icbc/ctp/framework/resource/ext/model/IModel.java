package com.icbc.ctp.framework.resource.ext.model;

import com.icbc.ctp.framework.resource.IContributionResource;

/**
 * A model held by the model pool, e.g. an Operation, a PageFlow or an operation definition.
 */
public interface IModel {

	/**
	 * The contribution the model was read from.
	 */
	IContributionResource getResource();

	void setResource(IContributionResource resource);

}
