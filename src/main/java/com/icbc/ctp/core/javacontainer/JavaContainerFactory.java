/*
 * Creates a Java container from its metadata without starting or registering it; the parser's
 * onAdd does both.
 */
package com.icbc.ctp.core.javacontainer;

public class JavaContainerFactory {
	public static DefaultJavaContainerImpl createJavaContainer(JavaContainerMetadata javaContainerMetadata){
		DefaultJavaContainerImpl container = new DefaultJavaContainerImpl(javaContainerMetadata);
		return container;
	}
}
