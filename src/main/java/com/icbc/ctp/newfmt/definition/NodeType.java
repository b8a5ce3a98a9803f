/*
 * Kinds of definition node, each with a lowercase name held in type.
 */
package com.icbc.ctp.newfmt.definition;

public enum NodeType {
	NORMAL("normal") ,
	ATTR("attr"),
	TEXT("text"),
	LOOP("loop"),
	OBJECT("object"),
	FILLENGTH("fixlength");
	
	public final String type;
	private NodeType(String type){
		this.type = type;
	}
	
}
