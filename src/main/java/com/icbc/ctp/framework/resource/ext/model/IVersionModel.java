package com.icbc.ctp.framework.resource.ext.model;

/**
 * A model whose definition file may carry a version; files without one are the old model.
 */
public interface IVersionModel extends IModel {

	String getVersion();

	boolean isOldModel();

}
