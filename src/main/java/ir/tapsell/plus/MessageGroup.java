/*
 * Groups string entries under one owner. The first entry is added in the constructor, so a group
 * is never empty. getEntries returns the live list, so changes made through it alter the group.
 */
package ir.tapsell.plus;

import java.util.ArrayList;

public final class MessageGroup {
    private final EntryOwner owner;
    private final ArrayList entries;

    public MessageGroup(EntryOwner owner, String first) {
        this.owner = owner;
        this.entries = new ArrayList();
        this.entries.add(first);
    }

    public final EntryOwner getOwner() {
        return this.owner;
    }

    public final ArrayList getEntries() {
        return this.entries;
    }

    public final void addEntry(String entry) {
        this.entries.add(entry);
    }

}
