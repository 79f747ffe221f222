package model;

/**
 * The setBadge arguments: the count shown on the app's icon.
 */
public class BadgeInfo {
    public int badge;
}
