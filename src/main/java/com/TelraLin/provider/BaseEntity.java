package com.TelraLin.provider;

/**
 * A row of one of the provider's tables, known by its _id.
 */
public class BaseEntity {

	protected long id;

	public BaseEntity() {
	}

	public BaseEntity(long id) {
		this.id = id;
	}
}
