/*
 * Maps each id to "#" followed by its decimal digits, so 5 gives "#5" and distinct ids always give
 * distinct strings.
 */
package unnamed;

/**
 * Stand-in for the project's hidden-string table, which is not in the repository and is not to be
 * recovered. Each id maps to a placeholder made from the id alone ("#" + id): distinct for every id,
 * with no table and no plain text behind it.
 */
public final class StringLookup {
    public static String get(long id) {
        return "#" + id;
    }
}
