/*
 * Keeps a list of member names; add and contains synchronize on the instance, and contains matches
 * by exact string comparison.
 */
package com.dalvetec.familyfridge;

import java.util.LinkedList;
import java.util.List;

public class Family {
	public List<String> members;

	public Family() {
		members = new LinkedList<String>();
	}

	public Family(List<String> members) {
		this.members = members;
	}

	public int size() {
		return members.size();
	}
	
	public synchronized void add(String e) {
		synchronized(members) {
			members.add(e);
		}
	}
	
	public synchronized boolean contains(String e) {
		for(String member : members) {
			// Throws NullPointerException when e is null; zero means equal strings.
			if(e.compareTo(member)==0) {
				return true;
			}
		}
		return false;
	}
}
