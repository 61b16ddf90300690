/*
 * Tests the fan list (state 13) and a fan's form (state 14), reached from the main menu and from
 * the in-game menu, using keys, the paging commands and taps. openList brings the list back to its
 * first page and first row, so each test starts on 大四喜 whatever the previous test left. view opens
 * the selected fan's form, returns it and goes back, checking the list is the current screen
 * again. One test paints a one-record TileListView on its own.
 */
package com.fenteza.mahjong;

import static com.fenteza.mahjong.Phone.*;
import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;

import org.junit.BeforeClass;
import org.junit.Test;

import com.fenteza.game.TileListView;

/** The fan list (麻将番牌列表) and a fan's form. */
public class FanListTest {
    @BeforeClass
    public static void startGame() {
        // The game starts once for the class, and 开始 leaves the title for the main menu.
        start();
        command("开始");
    }

    /** Opens the list from the main menu (its third item). */
    static void openList() {
        // Five UPs reach the top of the main menu, and two DOWNs reach the third item.
        for (int i = 0; i < 5; i++) key(Canvas.UP);
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        fire();
        assertEquals(13, state());
        // Paging and row moves stop at the ends, so nine of each always land on the first page's
        // first row.
        for (int i = 0; i < 9; i++) command("上一页");
        for (int i = 0; i < 9; i++) key(Canvas.UP);
    }

    /** Opens the selected fan's form, returns it and comes back to the list. */
    static Form view() {
        command("查看");
        assertEquals(14, state());
        Form form = (Form) current();
        command("返回");
        assertEquals(13, state());
        assertSame(screen, current());
        return form;
    }

    static boolean hasPicture(Form form) {
        // A form with example tiles holds two items, the second an ImageItem. A fan without an
        // example gives a one-item form.
        return form.size() == 2 && form.get(1) instanceof ImageItem;
    }

    @Test
    public void listMovesPagesAndShowsAFan() {
        openList();
        assertTrue(labels().containsAll(java.util.Arrays.asList("查看", "返回", "上一页", "下一页")));
        Form form = view();
        assertEquals("大四喜", form.getTitle());
        assertTrue("example tiles", hasPicture(form));
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        assertEquals("绿一色", view().getTitle());
        key(Canvas.UP);
        assertEquals("大三元", view().getTitle());
        // Paging keeps the row, so 下一页 from the second row shows the next page's second row.
        command("下一页");
        assertEquals("a page below", "字一色", view().getTitle());
        command("上一页");
        assertEquals("大三元", view().getTitle());
        command("返回");
        assertEquals(3, state());
    }

    @Test
    public void pagingStopsAtBothEnds() {
        openList();
        command("上一页");
        assertEquals("大四喜", view().getTitle());
        // UP on the first row of the first page stays put.
        key(Canvas.UP);
        assertEquals("大四喜", view().getTitle());
        for (int i = 0; i < 8; i++) key(Canvas.DOWN);
        // Ten 下一页 run past the last page, and the row is held to the last fan.
        for (int i = 0; i < 10; i++) command("下一页");
        assertEquals("the last row stops at the last fan", "自摸", view().getTitle());
        key(Canvas.DOWN);
        assertEquals("自摸", view().getTitle());
        for (int i = 0; i < 10; i++) command("上一页");
        // Going back to the first page keeps row 8, which is 清幺九.
        assertEquals("the same row of the first page", "清幺九", view().getTitle());
        command("返回");
    }

    @Test
    public void fanWithoutExampleHasNoPicture() {
        openList();
        for (int i = 0; i < 4; i++) key(Canvas.DOWN);
        Form form = view();
        assertEquals("四杠", form.getTitle());
        assertEquals(1, form.size());
        assertFalse(hasPicture(form));
        command("返回");
    }

    @Test
    public void pointerPicksARowThenOpensIt() {
        openList();
        // This y lands in the sixth row. The first tap selects it and the second opens 连七对.
        tap(100, 22 * 2 + 5 + 22 * 5);
        assertEquals(13, state());
        tap(100, 22 * 2 + 5 + 22 * 5);
        assertEquals(14, state());
        assertEquals("连七对", current().getTitle());
        command("返回");
        command("返回");
    }

    @Test
    public void listFromTheGameMenuGoesBackThere() {
        for (int i = 0; i < 5; i++) key(Canvas.UP);
        fire();
        assertEquals(4, state());
        // The game menu is state 16, and its third item is the fan list.
        command("菜单");
        assertEquals(16, state());
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        fire();
        assertEquals(13, state());
        assertEquals("国士无双", viewAt(6));
        // Coming back from the list returns to the game menu, not the main menu.
        command("返回");
        assertEquals(16, state());
        // The menu keeps its selection on the list item, so one DOWN reaches 返回主菜单.
        key(Canvas.DOWN);
        fire();
        assertEquals("返回主菜单", 3, state());
    }

    /** A list of fewer records than a page paints its own rows alone. */
    @Test
    public void shortListPaintsItsOwnRows() throws Exception {
        TileListView list = new TileListView();
        // Sets a layout sized for more rows than this one record, so painting covers the
        // short-list case.
        list.setLayout(9, 22, 0, 100, 230, 240, 289);
        list.loadFromText(new ByteArrayInputStream("\ufeff1 大四喜 88\n四副风刻\n-1\n-1\n".getBytes("UTF-16LE")));
        list.paint(Image.createImage(240, 289).getGraphics());
        assertEquals("大四喜", list.getSelectedTile().title);
    }

    static String viewAt(int index) {
        // Goes to the page's first row, moves down index rows and returns the opened fan's title.
        for (int i = 0; i < 9; i++) key(Canvas.UP);
        for (int i = 0; i < index; i++) key(Canvas.DOWN);
        return view().getTitle();
    }
}
