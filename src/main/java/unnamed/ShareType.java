package unnamed;

/**
 * One row of the share_lib send list: the id (1 other apps, 7 email, the rest one app each), its
 * icon and label, and the package it targets.
 */
public final class ShareType {

    public int id;
    public int icon;
    public String label;
    public String target;

    public ShareType(int id, int icon, String label, String target) {
        this.id = id;
        this.icon = icon;
        this.label = label;
        this.target = target;
    }
}
