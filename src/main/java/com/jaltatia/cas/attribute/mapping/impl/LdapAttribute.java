/*
 * Holds one directory attribute mapping: a label, the value it maps to, a searchable flag, the
 * owning directory id and an optional modification timestamp. Fields are set only by the
 * constructors and read through getters, and no setters exist, so a caller changes a mapping by
 * building a new instance.
 */
package com.jaltatia.cas.attribute.mapping.impl;

/**
 * Class to represent a LDAP attribute.
 */
public class LdapAttribute {

	/**
	 * Attribute label
	 */
	private String attrLabel;

	/**
	 * Attribute value
	 */
	private String attrValue;

	/**
	 * Flag to say attribute is searchable or not.
	 */
	private boolean isSearchable;

	/**
	 * Directory id
	 */
	private final String dirId;

	/**
	 * Modified timestamp .
	 */
	private Long modifiedTimestamp;

	public LdapAttribute(final String attrLabel, final String attrValue,final boolean isSearchable, final String dirId) {
		this.attrLabel = attrLabel;
		this.attrValue = attrValue;
		this.isSearchable = isSearchable;
		this.dirId = dirId;
	}

	/**
	 * Same as the four-argument constructor but also records modifiedTimestamp, which otherwise
	 * stays null.
	 */
	public LdapAttribute(final String attrLabel, final String attrValue,final boolean isSearchable, final String dirId,final Long modifiedTimestamp) {
		this.attrLabel = attrLabel;
		this.attrValue = attrValue;
		this.isSearchable = isSearchable;
		this.dirId = dirId;
		this.modifiedTimestamp = modifiedTimestamp;
	}

	
	/**
	 * Return attribute label.
	 */
	public String getAttrLabel() {
		return this.attrLabel;
	}

	/**
	 * Return attribute value.
	 */
	public String getAttrValue() {
		return this.attrValue;
	}

	/**
	 * Retrun attribute searchable character.
	 */
	public boolean isSearchable() {
		return this.isSearchable;
	}

	/**
	 * Returns directory id.
	 */
	public String getDirectoryId() {
		return this.dirId;
	}

	@Override
	public String toString() {
		// Produces a multi-line dump with one "name:- value" pair per line, each ending in a
		// newline; a null label, value or timestamp prints as "null" through StringBuilder.append.
		final StringBuilder attrDtls = new StringBuilder();
		attrDtls.append(" Attribute Label:- ");
		attrDtls.append(this.getAttrLabel());
		attrDtls.append("\n");
		attrDtls.append(" Attribute Value:- ");
		attrDtls.append(this.getAttrValue());
		attrDtls.append("\n");
		attrDtls.append(" Is Attribute Searchable :- ");
		attrDtls.append(this.isSearchable());
		attrDtls.append("\n");
		attrDtls.append(" Dir Id :- ");
		attrDtls.append(this.dirId);
		attrDtls.append("\n");
		attrDtls.append(" Modified Timestamp :- ");
		attrDtls.append(this.modifiedTimestamp);
		attrDtls.append("\n");
		return attrDtls.toString();
	}

	/**
	 * getting timestamp .
	 */
	public Long getModifiedTimestamp() {
		// Returns null when the instance came from the four-argument constructor, so callers
		// unboxing to long must check first.
		return this.modifiedTimestamp;
	}

}
