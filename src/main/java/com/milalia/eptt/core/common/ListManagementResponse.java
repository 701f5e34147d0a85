package com.milalia.eptt.core.common;

import java.util.Objects;

/**
 * The "success" body of a list management reply: the directory entries found (search and
 * contact-info requests), the total number of matches and the page they belong to. Requests that
 * only change the lists answer an empty body.
 */
public class ListManagementResponse {

    /**
     * One directory entry: a contact (user id, user name, first and last name) or a group (group
     * id and name).
     */
    public static class LmEntry {
        public int id;
        public String name;
        public String first;
        public String last;

        @Override
        public boolean equals(Object o) {
            if (this == o) {
                return true;
            }
            if (!(o instanceof LmEntry)) {
                return false;
            }
            LmEntry other = (LmEntry) o;
            return id == other.id && Objects.equals(name, other.name)
                    && Objects.equals(first, other.first) && Objects.equals(last, other.last);
        }

        @Override
        public int hashCode() {
            return Objects.hash(id, name, first, last);
        }
    }

    public int totalResults;
    public int pageNumber;
    public LmEntry[] results;
}
