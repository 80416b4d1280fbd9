/*
 * A plain holder for one to-do list: a title, its checked entries and its family members. Both
 * lists start empty, so the add methods work on a new instance.
 */
package com.dalvetec.familyfridge;

import java.util.LinkedList;
import java.util.List;

public class ToDoItem {

	public String title;
	public List<CheckedItem> items;
	public List<FamilyMember> members;

	public ToDoItem() {
		members = new LinkedList<FamilyMember>();
		items = new LinkedList<CheckedItem>();
	}

	public void addItem(String s, boolean c) {
		this.items.add(new CheckedItem(s, c));
	}

	public void addItem(CheckedItem checkedItem) {
		this.items.add(checkedItem);
	}
	
	public void addMember(String s) {
		this.members.add(new FamilyMember(s));
	}
	
	public void addMember(FamilyMember fm) {
		this.members.add(fm);
	}

}
