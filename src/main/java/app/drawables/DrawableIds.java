/*
 * Holds four fixed integer constants named for selected and unselected left and right segments.
 */
package app.drawables;

public final class DrawableIds {
    public static final int leftSegmentSelected = 2130837533;
    public static final int leftSegmentUnselected = 2130837534;
    public static final int rightSegmentSelected = 2130837535;
    public static final int rightSegmentUnselected = 2130837536;
}
