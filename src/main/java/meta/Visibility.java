/*
 * Lists four visibility levels and caches them as Kotlin enum entries.
 */
package meta;

public enum Visibility {
    PUBLIC, PROTECTED, INTERNAL, PRIVATE;

    private static final kotlin.enums.EnumEntries entries = kotlin.enums.EnumEntriesKt.enumEntries(values());
}
