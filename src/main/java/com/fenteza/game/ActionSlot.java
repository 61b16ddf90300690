/*
 * Describes one player action as a type code from the ACTION_ constants plus up to four tile
 * bytes, where tileCount tells how many entries of tiles are in use. Each set method overwrites
 * type and tileCount but leaves unused tiles entries with their earlier values. getLabel turns the
 * type into display text by indexing ACTION_NAMES.
 */
package com.fenteza.game;

public class ActionSlot {
    public static final int ACTION_CONCEALED_KONG = 4;
    public byte[] tiles = new byte[4];
    public static final int ACTION_CHOW = 2;
    public static final int ACTION_DISCARD = 1;
    public static final int ACTION_QUIT = 8;
    public static final int ACTION_KONG = 3;
    public static final int ACTION_MELD_KONG = 7;
    public static final int ACTION_HU = 0;
    public static final int ACTION_DRAW = 6;
    public static final int ACTION_PONG = 5;
    /**
     * Indexed directly by type, so its order must match codes 0 to 8; codes 3 and 7 map to the
     * same text.
     */
    private static final String[] ACTION_NAMES = new String[] { "和", "出牌", "吃", "杠", "暗杠", "碰", "摸", "杠", "退出" };
    public int tileCount;
    public byte extraTile;
    public int type;
    public static final String[] NUMBER_NAMES = new String[] { "一", "二", "三", "四", "五", "六", "七", "八", "九" };
    public static final String[] SUIT_NAMES = new String[] { "万", "条", "筒" };

    public String getLabel() {
        if (this.type != 2) {
            return ACTION_NAMES[this.type];
        }
        // For type 2 the label starts with the two tile numbers. Tiles 3 and 13 give
        // NUMBER_NAMES[3] and NUMBER_NAMES[13 % 9 = 4]. A negative tile gives a negative remainder
        // and throws.
        StringBuffer label = new StringBuffer();
        label.append(NUMBER_NAMES[this.tiles[0] % 9]);
        label.append(NUMBER_NAMES[this.tiles[1] % 9]);
        label.append("吃");
        return label.toString();
    }

    public int getType() {
        return this.type;
    }

    /**
     * Fills all four tiles with the same value and reports tileCount 4.
     */
    public void setConcealedKong(byte tile) {
        this.type = 4;
        this.tileCount = 4;
        this.tiles[3] = tile;
        this.tiles[2] = tile;
        this.tiles[1] = tile;
        this.tiles[0] = tile;
    }

    /**
     * extraTile is kept outside tiles and is not counted in tileCount.
     */
    public void setChowPair(byte first, byte second, byte extra) {
        this.type = 2;
        this.tileCount = 2;
        this.tiles[0] = first;
        this.tiles[1] = second;
        this.extraTile = extra;
    }

    public void setDiscard() {
        this.type = 1;
        this.tileCount = 0;
    }

    public void setQuit() {
        this.type = 8;
        this.tileCount = 0;
    }

    public void setKong(byte tile) {
        this.type = 3;
        this.tileCount = 3;
        this.tiles[2] = tile;
        this.tiles[1] = tile;
        this.tiles[0] = tile;
    }

    /**
     * Stores type 7 and three tiles while tileCount stays 2, so getLabel returns ACTION_NAMES[7]
     * rather than the number form used for type 2.
     */
    public void setAddedKong(byte first, byte second, byte third) {
        this.type = 7;
        this.tileCount = 2;
        this.tiles[0] = first;
        this.tiles[1] = second;
        this.tiles[2] = third;
    }

    public void setHu() {
        this.type = 0;
        this.tileCount = 0;
    }

    public void setDraw() {
        this.type = 6;
        this.tileCount = 0;
    }

    public void setPong(byte tile) {
        this.type = 5;
        this.tileCount = 2;
        this.tiles[1] = tile;
        this.tiles[0] = tile;
    }
}
