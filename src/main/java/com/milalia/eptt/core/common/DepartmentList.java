/*
 * Stores a fixed-size array of department records, each with an id, a name and a parent id;
 * together they form a tree whose roots have parent id 0. Lookups scan the array and skip null
 * slots, and getRootDepartments is simply getDepartmentsOf(0).
 */
package com.milalia.eptt.core.common;

import app.core.DebugLog;

public class DepartmentList {
    public static class Department {
        public int dId = 0;
        public String name = null;
        public int parentId = 0;
    }

    public Department[] departments = null;

    /**
     * Every slot starts null and the array never grows; callers fill the slots directly.
     */
    public DepartmentList(int size) {
        departments = new Department[size];
    }

    public void dump() {
        if (departments != null) {
            for (int i = 0; i < departments.length; ++i) {
                if (departments[i] != null) {
                    DebugLog.debug5(32, "DL: ",
                            departments[i].name, "(", departments[i].dId, "), parent=", departments[i].parentId);
                }
            }
        }
    }

    /**
     * Returns the first department with a matching dId, or null when none matches; each call is
     * logged under category 8.
     */
    public Department getDepartment(int depId) {
        DebugLog.debug1(8, "DL: getDepartment=", depId);
        for (int i = 0; i < departments.length; ++i) {
            if (departments[i] != null && departments[i].dId == depId) {
                return departments[i];
            }
        }
        return null;
    }

    /**
     * Counts the matches, then copies them into an array of exact size in array order. Returns
     * null, not an empty array, when no department has this parent.
     */
    public Department[] getDepartmentsOf(int parentId) {
        int nmatches = 0;
        for (int i = 0; i < departments.length; ++i) {
            if (departments[i] != null && departments[i].parentId == parentId) {
                ++nmatches;
            }
        }
        if (nmatches == 0) {
            return null;
        }

        Department[] pruned = new Department[nmatches];
        int index = 0;
        for (int i = 0; i < departments.length; ++i) {
            if (departments[i] != null && departments[i].parentId == parentId) {
                pruned[index] = departments[i];
                ++index;
            }
        }
        return pruned;
    }

    public Department[] getRootDepartments() {
        return getDepartmentsOf(0);
    }

    @Override
    public DepartmentList clone() {
        // Copies only the array: the new list holds the same Department objects, so changing a
        // department's fields through the copy also changes the original. Returns null when
        // departments is null.
        if (departments != null) {
            DepartmentList list = new DepartmentList(departments.length);
            System.arraycopy(departments, 0, list.departments, 0, departments.length);
            return list;
        }
        return null;
    }
}
