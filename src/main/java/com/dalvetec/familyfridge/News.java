/*
 * Holds one FamilyMember and the news strings linked to that member. add appends under the list's
 * monitor, contains looks for an exact match, and name and toString read from the member.
 */
package com.dalvetec.familyfridge;

import java.util.LinkedList;
import java.util.List;

public class News {

    public List<String> newsList = new LinkedList<String>();
    public FamilyMember member;

    public News() {
        member = new FamilyMember();
    }

    public News(String name) {
        member = new FamilyMember(name);
    }

    public int size() {
        return newsList.size();
    }

    public String name() {
        return member.name;
    }

    public synchronized void add(String content) {
        synchronized (newsList) {
            newsList.add(content);
        }
    }

    @Override
    public String toString() {
        // Guards against a member set to null through the public field.
        return member == null ? "member is null" : member.toString();
    }

    public boolean contains(String title) {
        for (String s : newsList) {
            // contentEquals compares characters exactly, so the match is case-sensitive.
            if (s.contentEquals(title)) {
                return true;
            }
        }
        return false;
    }
}
