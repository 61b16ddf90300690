/*
 * Drives the running game through its title, main menu and help menu by keys, taps and soft keys,
 * and checks a Menu directly for taps after scrolling. One game serves the whole class, so each
 * test starts wherever the last one left off; openMainMenu returns to the main menu with the first
 * item selected. States are checked by number: 2 title, 3 main menu, 18 help menu.
 */
package com.fenteza.mahjong;

import static com.fenteza.mahjong.Phone.*;
import static org.junit.Assert.*;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Form;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import com.fenteza.util.Menu;

/** The title, the main menu and the help menu, by keys, pointer and soft keys. */
public class MenuTest {
    @BeforeClass
    public static void startGame() {
        start();
    }

    @Before
    public void openMainMenu() {
        // A test that ends on the title, as the back test does, is left there; 开始 leads back to
        // the main menu.
        if (state() == 2) command("开始");
        assertEquals(3, state());
        assertTrue(labels().contains("选择"));
        assertTrue(labels().contains("返回"));
        // Selection stops at the first item, so five UPs reset it from anywhere.
        for (int i = 0; i < 5; i++) key(Canvas.UP);
    }

    static int selected() {
        return screen.controller.getActiveBoard().selectedId();
    }

    /** y of menu row i: the menu sits at y 50 with rows of 20 below its title row. */
    static int row(int i) {
        // For example, row(1) = 50 + 23 + 20 + 5 = 98.
        return 50 + 23 + 20 * i + 5;
    }

    @Test
    public void mainMenuMovesAndBackLeavesIt() {
        assertEquals(5, selected());
        key(Canvas.DOWN);
        key(Canvas.DOWN);
        assertEquals(13, selected());
        key(Canvas.UP);
        // Main menu ids from the top run 5, 18, 13, so UP from 13 lands on 18.
        assertEquals(18, selected());
        key(Canvas.UP);
        key(Canvas.UP);
        assertEquals("stops at the first item", 5, selected());
        command("返回");
        assertEquals(2, state());
        assertTrue(labels().contains("开始"));
    }

    @Test
    public void helpFormsOpenAndComeBackByKeys() {
        key(Canvas.DOWN);
        fire();
        assertEquals(18, state());
        for (int i = 0; i < 4; i++) key(Canvas.UP);
        String[] titles = {"游戏介绍", "操作帮助", "关于"};
        for (int i = 0; i < 3; i++) {
            // Help items from the top are 17, 15 and 6, then 19 for 返回.
            assertEquals(new int[] {17, 15, 6}[i], selected());
            fire();
            assertTrue(current() instanceof Form);
            assertEquals(titles[i], current().getTitle());
            command("返回");
            assertSame(screen, current());
            assertEquals(18, state());
            key(Canvas.DOWN);
        }
        assertEquals("返回 item", 19, selected());
        fire();
        assertEquals(3, state());
    }

    @Test
    public void pointerPicksARowThenOpensIt() {
        tap(120, row(1));
        assertEquals(3, state());
        assertEquals(18, selected());
        // The first tap only selected the row; a second tap on the selected row opens it.
        tap(120, row(1));
        assertEquals(18, state());
        tap(120, row(2));
        tap(120, row(2));
        assertEquals("关于", current().getTitle());
        command("返回");
        tap(120, row(3));
        tap(120, row(3));
        assertEquals(3, state());
        tap(10, 10);
        assertEquals("outside the menu nothing happens", 3, state());
    }

    /** In a menu of more items than rows, a tap picks the item shown on the row tapped. */
    @Test
    public void tapOnAScrolledMenuPicksTheItemOfThatRow() {
        Menu menu = new Menu();
        menu.setBounds(45, 50, 150, 20, 153);
        menu.setItems("菜单", 6, new String[] {"a", "b", "c", "d", "e", "f"}, new int[] {1, 2, 3, 4, 5, 6});
        for (int i = 0; i < 4; i++) menu.scroll(1);
        assertEquals(5, menu.selectedId());
        int shownSecond = menu.indexAt(120, row(1));
        // select returns false when it only moves the selection, and true when the item was
        // already selected.
        assertFalse(menu.select(shownSecond));
        assertEquals("the second row shows the fourth item", 4, menu.selectedId());
        assertTrue(menu.select(shownSecond));
    }
}
