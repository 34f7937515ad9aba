/*
 * Stand-in for the user-account ("usercore") client library, which can't be had here: one licence
 * of the user, for the book of its ISBN.
 */
package shdd.android.components.zanichelli.usercore.classes;

public class License {

    public final String isbn;

    public License(String isbn) {
        this.isbn = isbn;
    }
}
