package com.ixralin.android.ringtones.model;

/**
 * A ringtone category, {"id":"12","name":"Pop"} in the server lists. The id is a numeric string.
 */
public class Category {
    private String id = "";
    private String name = "";

    public static Category newCategory(String id, String name) {
        Category category = new Category();
        category.id = id;
        category.name = name;
        return category;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        return name;
    }
}
