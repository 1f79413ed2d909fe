/*
 * Holds one menu entry's fixed values: an id reported as the row id, and a title shown under an
 * icon drawn from a resource id.
 */
package app.adapter;

/**
 * One entry of the menu grid.
 */
public class MenuItem {
    public final int id;
    public final String title;
    public final String description;
    public final int icon;

    public MenuItem(int id, String title, String description, int icon) {
        this.id = id;
        this.title = title;
        this.description = description;
        this.icon = icon;
    }
}
