/*
 * Base for entities: toJSON serializes through SerializableUnitl, and generateGUID returns a new
 * random upper-case UUID string.
 */
package com.selronex.entity;

import com.selronex.unitl.SerializableUnitl;

import java.util.UUID;

public class BaseEntity {
	public String toJSON() {
		return SerializableUnitl.doSerializer(this);
	}

	public String generateGUID() {
		return UUID.randomUUID().toString().toUpperCase();
	}
}
