/*
 * Holds up to 80 records and shows them as a paged, scrolling list on an MIDP Graphics canvas.
 * Records come either from a line-based text format (loadFromText) or a binary DataInputStream
 * format (loadFromStream). Both loaders reset the count, cursor and page. cursor marks the
 * selected record and topIndex the first visible one. selectNext, selectPrevious and selectIndex
 * move the cursor and then call clampScroll, which uses pageUp or pageDown to move the window
 * whenever the cursor leaves it. setLayout must supply row height and column positions before
 * paint or indexAtY run, and a loader must fill the records before paint or getSelectedTile read
 * them.
 */
package com.fenteza.game;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;

import com.fenteza.util.Tokenizer;

public class TileListView {
    /**
     * The position in this array is the integer code that parseTileIndexes stores: w1 to w9 become
     * 0 to 8, t1 becomes 9, b1 becomes 18, dong becomes 27, and the last name becomes 33.
     */
    static final String[] TILE_NAMES = new String[] {
        "w1", "w2", "w3", "w4", "w5", "w6", "w7", "w8", "w9",
        "t1", "t2", "t3", "t4", "t5", "t6", "t7", "t8", "t9",
        "b1", "b2", "b3", "b4", "b5", "b6", "b7", "b8", "b9",
        "dong", "nan", "xi", "bei", "zhong", "fa", "bai"
    };
    protected int viewHeight;
    protected int viewWidth;
    public static final int MAX_TILES = 80;
    protected int cursor;
    protected int rowHeight;
    protected int pageSize = 5;
    int tileCount;
    protected int topIndex = 0;
    protected int colX;
    protected int nameX;
    protected int countX;
    PlayerRecord[] tiles;

    /**
     * tileCount starts at full capacity while every slot is still null; both loaders overwrite it
     * with the number of records actually read.
     */
    public TileListView() throws IOException {
        this.cursor = 0;
        this.tiles = new PlayerRecord[80];
        this.tileCount = 80;
    }

    /**
     * Example with pageSize 5: at topIndex 5, cursor 4, pageUp gives topIndex 0 and the cursor
     * becomes 0 + 5 - 1 = 4, the last row. At topIndex 0, cursor 5, pageDown gives topIndex 5 and
     * the cursor becomes 5, the first row.
     */
    private void clampScroll() {
        if (this.cursor < this.topIndex) {
            pageUp();
            this.cursor = (this.topIndex + this.pageSize) - 1;
        }
        if (this.cursor >= this.topIndex + this.pageSize) {
            pageDown();
            this.cursor = this.topIndex;
        }
    }

    public void selectNext() {
        if (this.cursor != -1 && this.cursor + 1 < this.tileCount) {
            this.cursor++;
        }
        clampScroll();
    }

    /**
     * Moves both the window and the cursor by one page, but only when another page starts below
     * tileCount. With pageSize 5 and tileCount 12, topIndex goes 0, 5, 10 and then stays, because
     * 15 is not below 12.
     */
    public void pageDown() {
        if (this.topIndex + this.pageSize < this.tileCount) {
            this.topIndex += this.pageSize;
            this.cursor += this.pageSize;
            if (this.cursor >= this.tileCount) {
                this.cursor = this.tileCount - 1;
            }
        }
    }

    /**
     * topIndex and cursor are each floored at 0, so stepping back from a page that does not sit on
     * a pageSize boundary still lands on row 0.
     */
    public void pageUp() {
        if (this.topIndex > 0) {
            this.topIndex -= this.pageSize;
            this.cursor -= this.pageSize;
            if (this.cursor < 0) {
                this.cursor = 0;
            }
            if (this.topIndex < 0) {
                this.topIndex = 0;
            }
        }
    }

    public void selectPrevious() {
        if (this.cursor != -1 && this.cursor > 0) {
            this.cursor--;
        }
        clampScroll();
    }

    /**
     * Returns true only when index already equals the cursor. Otherwise it moves the cursor if
     * index lies in 0..tileCount-1, re-pages, and returns false.
     */
    public boolean selectIndex(byte index) {
        if (index == this.cursor) {
            return true;
        } else {
            if (index >= 0 && index < this.tileCount) {
                this.cursor = index;
            }

            clampScroll();
            return false;
        }
    }

    /**
     * Linear search that returns -1 for a name missing from TILE_NAMES; parseTileIndexes relies on
     * this to drop the token.
     */
    private int indexOfTileName(String name) {
        for(int i = 0; i < TILE_NAMES.length; ++i) {
            if(TILE_NAMES[i].equals(name)) {
                return i;
            }
        }

        return -1;
    }

    /**
     * Slots that no loader has filled are null, so this can return null.
     */
    public PlayerRecord getSelectedTile() {
        return this.tiles[this.cursor];
    }

    /**
     * x is not used. With rowHeight 25, y = 60 gives 60 / 25 - 2 = 0, which is topIndex; y = 40
     * gives -1. The result is not capped at the page or at tileCount, but selectIndex range-checks
     * it.
     */
    public int indexAtY(int x, int y) {
        // the first two rows hold the title and the column headers
        int row = y / this.rowHeight - 2;
        return row < 0?-1:row + this.topIndex;
    }

    /**
     * Each record is one line of "score title level", then a name line, then up to three tile-name
     * lines. A record starting with -1 ends the input.
     */
    public void loadFromText(InputStream stream) throws IOException {
        this.tileCount = 0;
        this.topIndex = 0;
        this.cursor = 0;
        LineReader reader = new LineReader(stream);

        while(true) {
            String line = reader.readNonEmptyLine();
            Tokenizer tokenizer = new Tokenizer(line);
            String token = tokenizer.nextToken();
            // a leading "-1" ends the list
            if(token.equals("-1")) {
                break;
            }

            this.tiles[this.tileCount] = new PlayerRecord();
            PlayerRecord record = this.tiles[this.tileCount];
            // The count is raised before parseInt runs, so a bad number throws with the new,
            // half-filled record already counted.
            ++this.tileCount;
            record.score = Integer.parseInt(token);
            record.title = tokenizer.nextToken();
            record.level = tokenizer.nextInt();
            record.name = reader.readNonEmptyLine();
            // Any of the three tile lists can be replaced by a -1 line, which skips the remaining
            // lists. After a full third list, one more line is read and dropped.
            token = reader.readNonEmptyLine();
            if(!token.equals("-1")) {
                this.parseTileIndexes(token, record.cardIds);
                token = reader.readNonEmptyLine();
                if(!token.equals("-1")) {
                    this.parseTileIndexes(token, record.cardCounts);
                    token = reader.readNonEmptyLine();
                    if(!token.equals("-1")) {
                        this.parseTileIndexes(token, record.pairs);
                        reader.readNonEmptyLine();
                    }
                }
            }
        }

        stream.close();
    }

    /**
     * Layout is an int count, then per record: byte score, byte level, title string, name string,
     * and three byte lists.
     */
    public void loadFromStream(InputStream stream) throws IOException {
        DataInputStream input = new DataInputStream(stream);
        this.tileCount = input.readInt();
        this.topIndex = 0;
        this.cursor = 0;

        for(int i = 0; i < this.tileCount; ++i) {
            this.tiles[i] = new PlayerRecord();
            this.readTile(input, this.tiles[i]);
        }

        stream.close();
    }

    public void paint(Graphics g) {
        // Colours are 24-bit RGB ints passed to setColor; highlight has the same value as
        // GameConfig.HIGHLIGHT_COLOR.
        int background = 0;
        int highlight = 2716939;
        int foreground = 16777215;
        g.setColor(background);
        g.fillRect(0, 0, this.viewWidth, this.viewHeight);
        g.setColor(foreground);
        int y = 0;
        // Anchor 17 is HCENTER|TOP, 20 is LEFT|TOP and 24 is RIGHT|TOP, so the count column is
        // right-aligned at countX.
        g.drawString("麻将番牌列表", this.viewWidth / 2, y, 17);
        y += this.rowHeight;
        g.drawString("编号", this.colX, y, 20);
        g.drawString("名称", this.nameX + g.getFont().charWidth('你'), y, 20);
        g.drawString("番数", this.countX, y, 24);
        // The title and header take two rows before the records, which is why indexAtY subtracts
        // 2.
        y += this.rowHeight;

        // The selected row gets a full-width highlight bar drawn first, and its text is then drawn
        // over the bar.
        for(int index = this.topIndex; index < this.topIndex + this.pageSize && index < this.tileCount; ++index) {
            if(index == this.cursor) {
                g.setColor(highlight);
                g.fillRect(0, y, this.viewWidth, this.rowHeight);
                g.setColor(foreground);
            }

            g.drawString(String.valueOf(this.tiles[index].score), this.colX, y, 20);
            g.drawString(this.tiles[index].title, this.nameX, y, 20);
            g.drawString(String.valueOf(this.tiles[index].level), this.countX, y, 24);
            y += this.rowHeight;
        }

    }

    /**
     * Example: "w1 zz b9" gives 0, 26 and then -1 in every other slot. Tokens after the array is
     * full are ignored.
     */
    private void parseTileIndexes(String line, int[] indexes) {
        Tokenizer tokenizer = new Tokenizer(line);

        for(int i = 0; i < indexes.length; ++i) {
            indexes[i] = -1;
        }

        // unknown tile names are skipped without taking a slot
        int count = 0;
        while(count < indexes.length && tokenizer.hasMore()) {
            int tileIndex = this.indexOfTileName(tokenizer.nextToken());
            if(tileIndex != -1) {
                indexes[count++] = tileIndex;
            }
        }

    }

    /**
     * Reads signed bytes until a -1, which is stored, or until the array is full. Slots after the
     * -1 keep their earlier values.
     */
    private void readByteArray(DataInputStream input, int[] values) throws IOException {
        for(int i = 0; i < values.length; ++i) {
            values[i] = input.readByte();
            if(values[i] == -1) {
                break;
            }
        }

    }

    private void readTile(DataInputStream input, PlayerRecord record) throws IOException {
        record.score = input.readByte();
        record.level = input.readByte();
        record.title = this.readString(input);
        record.name = this.readString(input);
        this.readByteArray(input, record.cardIds);
        this.readByteArray(input, record.cardCounts);
        this.readByteArray(input, record.pairs);
    }

    /**
     * Reads an int length and then that many two-byte chars via readChar; a negative length throws
     * NegativeArraySizeException.
     */
    private String readString(DataInputStream input) throws IOException {
        int length = input.readInt();
        char[] chars = new char[length];

        for(int i = 0; i < length; ++i) {
            chars[i] = input.readChar();
        }

        return new String(chars);
    }

    /**
     * rowHeight starts at 0, so indexAtY divides by zero until this has been called.
     */
    public void setLayout(int pageSize, int rowHeight, int colX, int nameX, int countX, int viewWidth, int viewHeight) {
        this.pageSize = pageSize;
        this.rowHeight = rowHeight;
        this.colX = colX;
        this.nameX = nameX;
        this.countX = countX;
        this.viewWidth = viewWidth;
        this.viewHeight = viewHeight;
    }
}
