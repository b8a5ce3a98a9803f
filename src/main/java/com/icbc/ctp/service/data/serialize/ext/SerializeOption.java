package com.icbc.ctp.service.data.serialize.ext;

/**
 * Options of {@link ExtendedXMLSerializer}.
 */
public class SerializeOption {

	/** How many levels of associated objects below the root are written; negative means all. */
	private int depth = -1;

	public int getDepth() {
		return depth;
	}

	public void setDepth(int depth) {
		this.depth = depth;
	}
}
