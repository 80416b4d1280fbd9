/*
 * Wraps one member name that may be null; toString shows a fixed message instead of null.
 */
package com.dalvetec.familyfridge;

public class FamilyMember {
	public String name;

	public FamilyMember(String name) {
		this.name = name;
	}
	
	public FamilyMember() {
		name = null;
	}
	
	@Override
	public String toString() {
		return name == null ? "name is null" : name;
	}
}
