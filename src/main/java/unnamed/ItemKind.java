/*
 * The four kinds an item can take: null, a single value, a list or an object.
 */
package unnamed;

public enum ItemKind {
    NULL,
    SINGLE,
    LIST,
    OBJECT
}
