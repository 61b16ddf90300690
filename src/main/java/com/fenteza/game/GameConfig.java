/*
 * Holds global layout metrics, colours and feature flags as public static fields that any class
 * can read without an instance. The fields are not final, so code may reassign them at runtime,
 * and readers see the current value rather than a compile-time constant. Only the screen size is
 * set at declaration; every other field is assigned in the static initializer when the class is
 * first initialized.
 */
package com.fenteza.game;

public class GameConfig {
    public static int ROW_HEIGHT;
    public static int TEXT_SIZE;
    public static int LIST_OFFSET_X;
    public static int CARD_WIDTH;
    public static int CARD_GAP;
    public static int MARGIN;
    public static int BUTTON_HEIGHT;
    public static int FONT_SIZE;
    public static int HAND_TILE_HEIGHT;
    public static int HAND_TILE_WIDTH;
    public static int HAND_TOP;
    public static int HEADER_HEIGHT;
    public static int TEXT_LEFT;
    public static int BAR_WIDTH;
    public static int BAR_HEIGHT;
    public static int TEXT_OFFSET;
    public static int TEXT_X;
    public static int TEXT_Y;
    public static int LINE_SPACING;
    public static int STRIPE_HEIGHT;
    public static int ITEM_GAP;
    public static int BUTTON_WIDTH;
    public static int MARKER_HEIGHT;
    public static int MARKER_WIDTH;
    public static int SCROLL_START;
    public static int BORDER;
    public static int ICON_SIZE;
    public static int SELECT_STEP;
    public static int MIN_SCROLL;
    public static int ORIGIN_X;
    public static int LEFT_OFFSET;
    public static int ACTION_MIN;
    public static int ACTION_BASE;
    public static int SELECT_COLOR;
    public static int WARNING_COLOR;
    public static int HIGHLIGHT_COLOR;
    /**
     * Default screen of 240 by 320 pixels; these two run before the static block because
     * initializers execute in textual order.
     */
    public static int SCREEN_WIDTH = 240;
    public static int SCREEN_HEIGHT = 320;
    public static int DRAW_X;
    public static int DRAW_OFFSET;
    public static int TOP_OFFSET;
    public static int ITEM_MIN;
    public static int ITEM_BASE;
    public static int SCROLL_STEP;
    public static boolean SOUND_ENABLED;
    public static boolean QUIT_SLOT_ENABLED;
    public static boolean DEBUG_MODE;
    public static boolean altLayout;
    public static boolean wrapEnabled;
    public static int COL_NAME_X;
    public static int COL_INDEX_X;
    public static int ORIGIN_Y;
    static {
        HAND_TILE_HEIGHT = 32;
        HAND_TILE_WIDTH = 16;
        STRIPE_HEIGHT = 16;
        LINE_SPACING = 24;
        SCROLL_START = 0;
        BORDER = 8;
        HEADER_HEIGHT = 16;
        HAND_TOP = 28;
        BUTTON_WIDTH = 16;
        ITEM_GAP = 16;
        COL_INDEX_X = 0;
        COL_NAME_X = 1;
        FONT_SIZE = 14;
        BUTTON_HEIGHT = 25;
        TEXT_Y = 11;
        TEXT_X = 13;
        ITEM_MIN = 1;
        ITEM_BASE = 1;
        ORIGIN_Y = 0;
        TOP_OFFSET = -10;
        CARD_WIDTH = 11;
        LIST_OFFSET_X = 22;
        MARGIN = 14;
        CARD_GAP = 25;
        TEXT_OFFSET = 11;
        BAR_HEIGHT = 13;
        ACTION_MIN = 1;
        ACTION_BASE = 1;
        TEXT_SIZE = 14;
        ROW_HEIGHT = 25;
        BAR_WIDTH = 11;
        TEXT_LEFT = 13;
        SELECT_STEP = 1;
        MIN_SCROLL = 1;
        DRAW_X = 0;
        DRAW_OFFSET = -5;
        ORIGIN_X = 0;
        LEFT_OFFSET = -10;
        MARKER_HEIGHT = 16;
        MARKER_WIDTH = 48;
        ICON_SIZE = 15;
        SCROLL_STEP = 16;
        // HIGHLIGHT_COLOR matches the literal that TileListView.paint uses, but changing one does
        // not change the other. SELECT_COLOR and WARNING_COLOR share one value.
        HIGHLIGHT_COLOR = 2716939;
        SELECT_COLOR = 16776960;
        WARNING_COLOR = 16776960;
        // Sound, vibration and debug mode all start disabled.
        QUIT_SLOT_ENABLED = false;
        DEBUG_MODE = false;
        SOUND_ENABLED = false;
    }

    /**
     * The private constructor stops other classes from creating instances, since only the static
     * fields matter.
     */
    private GameConfig() {
    }
}
