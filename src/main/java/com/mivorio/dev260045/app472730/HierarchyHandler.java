package com.mivorio.dev260045.app472730;

/**
 * The owner an EntryGroup names. Nothing creates an EntryGroup, and no member of its owner is used.
 */
final class HierarchyHandler {
}
