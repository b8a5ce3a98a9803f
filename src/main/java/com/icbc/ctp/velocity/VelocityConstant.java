/*
 * Property keys handed to Velocity at start-up, plus the context key under which the template name
 * is stored.
 */
package com.icbc.ctp.velocity;

public interface VelocityConstant {
	String TEMPLATE_NAME = "_template_name";
	String INPUT_ENCODING = "input.encoding";
	String OUTPUT_ENCODING = "output.encoding";
	String RESOURCE_PATH = "file.resource.loader.path";
	String RESOURCE_CACHE = "file.resource.loader.cache";
	String RESOURCE_MOD_CHECK_INTERVAL = "file.resource.loader.modificationCheckInterval";
}
