/*
 * Holds one fixed public integer constant, iconId, and nothing else.
 */
package app.ids;

public final class ResourceIds {
    public static final int iconId = 2131231308;
}
