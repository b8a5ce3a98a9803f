package com.icbc.ctp.framework.dtp;

import java.io.Serializable;
import java.util.UUID;

/**
 * Identifies a business activity: a random UUID text, equal by value.
 */
public class Xid implements Serializable {

	private static final long serialVersionUID = -5349873512894128543L;

	private final String id;

	/** A new, unique id. */
	public Xid() {
		this(UUID.randomUUID().toString());
	}

	/** The Xid of an id already known, e.g. one read back from the data store. */
	public Xid(String id) {
		if (id == null) {
			throw new IllegalArgumentException("id must not be null");
		}
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean equals(Object obj) {
		return this == obj || (obj instanceof Xid && id.equals(((Xid) obj).id));
	}

	public int hashCode() {
		return id.hashCode();
	}

	public String toString() {
		return id;
	}
}
