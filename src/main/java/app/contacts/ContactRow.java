/*
 * Row markers for a contact list that carry no data; Divider and Heading are each used through one
 * shared INSTANCE.
 */
package app.contacts;

public abstract class ContactRow {
    public static final class Divider extends ContactRow {
        public static final Divider INSTANCE = new Divider();
    }

    public static final class Heading extends ContactRow {
        public static final Heading INSTANCE = new Heading();
    }
}
