/*
 * Plain holder for a note's id, title and type, where the guid accessors read and write id, and
 * debug prints all three fields between two Debugger border lines.
 */
package com.dalvetec.familyfridge;

public class NoteMetadata {

    public String id, title, noteType;

    public String getGuid() {
        return id;
    }

    public void setGuid(String guid) {
        this.id = guid;
    }

    public String getTitle() {
        return title;
    }

    public void debug() {
        Debugger.printBorder();
        Debugger.print("id: " + id);
        Debugger.print("title: " + title);
        Debugger.print("type: " + noteType);
        Debugger.printBorder();
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setType(String type) {
        noteType = type;
    }
}
