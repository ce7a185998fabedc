/*
 * Mutable record of a titled group with a subtitle, icon URL, URL and item list, tied to the
 * HierarchyHandler that creates it.
 */
package com.mivorio.dev260045.app472730;

import java.util.ArrayList;
import java.util.List;

final class EntryGroup {
    final HierarchyHandler owner;
    String title;
    String subtitle;
    String iconUrl;
    String url;
    List items;

    private EntryGroup(final HierarchyHandler hierarchyHandler) {
        owner = hierarchyHandler;
        // Strings and the list start empty rather than null, so readers can use them without null
        // checks until a field is reassigned.
        title = "";
        subtitle = "";
        iconUrl = "";
        url = "";
        items = new ArrayList<>();
    }

    EntryGroup(final HierarchyHandler hierarchyHandler, byte b) {
        this(hierarchyHandler);
    }
}
