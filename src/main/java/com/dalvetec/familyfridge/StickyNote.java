/*
 * Holds a note's title, body text and family members. Each addMember holds both the instance lock
 * and the list's lock while it appends.
 */
package com.dalvetec.familyfridge;

import java.util.LinkedList;
import java.util.List;

public class StickyNote {
	public String title;
	public String note;
	public List<FamilyMember> members;
	
	public StickyNote(){
		members = new LinkedList<FamilyMember>();
	}
	
	public synchronized void addMember(FamilyMember m){
		synchronized(members){
			members.add(m);	
		}
	}
	
	public synchronized void addMember(String member){
		synchronized(members){
			members.add(new FamilyMember(member));	
		}
	}
}
