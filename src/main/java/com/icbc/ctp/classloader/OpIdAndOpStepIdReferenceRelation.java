package com.icbc.ctp.classloader;

import com.icbc.ctp.core.model.IDefinition;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Which operation steps use which step class, filled by OperationFactory when
 * enableDynamicUpdate is on: class name to the keys "&lt;model path&gt;$&lt;step id&gt;" (e.g.
 * "a/b/pay.opg$s1"), and each such key to the step definition. A class refresh uses it to find
 * the operations to rebuild.
 */
public class OpIdAndOpStepIdReferenceRelation {

	private static final OpIdAndOpStepIdReferenceRelation INSTANCE = new OpIdAndOpStepIdReferenceRelation();

	private final Map<String, List<String>> classAndOpRelation = new ConcurrentHashMap<String, List<String>>();

	private final Map<String, IDefinition> opAndJavaStepDefinition = new ConcurrentHashMap<String, IDefinition>();

	private OpIdAndOpStepIdReferenceRelation() {
	}

	public static OpIdAndOpStepIdReferenceRelation getInstance() {
		return INSTANCE;
	}

	public Map<String, List<String>> getClassAndOpRelation() {
		return classAndOpRelation;
	}

	public Map<String, IDefinition> getOpAndJavaStepDefinition() {
		return opAndJavaStepDefinition;
	}

}
