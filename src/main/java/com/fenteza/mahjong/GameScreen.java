/*
 * Runs the game's main canvas. The constructor builds three menus and a MahjongMenuController.
 * startLoading then runs a thread that shows a logo, loads the fan list view, the score board, the
 * scoring tables and the game world while a progress bar fills, and finally enters state 2. After
 * that, paint chooses what to draw from the controller's current state. Key and pointer events go
 * to the inherited GameCanvas handling in STATE_PLAYING and to the controller otherwise. The
 * GameConfig values set in onInit are shared by this drawing code and by TileLayout.
 */
package com.fenteza.mahjong;

import com.fenteza.MjN810.MahjongBoardRenderer;
import com.fenteza.game.GameCanvas;
import com.fenteza.game.GameConfig;
import com.fenteza.game.GameContext;
import com.fenteza.game.TileListView;
import com.fenteza.game.MahjongAgent;
import com.fenteza.game.MahjongScorer;
import com.fenteza.game.ScoreBoard;
import com.fenteza.game.ScreenEntry;
import com.fenteza.util.Menu;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class GameScreen extends GameCanvas implements CommandListener, Runnable {
    MahjongMenuController controller;

    private boolean commandPending;
    private Image coverImage;
    private TileListView fanView;
    private Image logoImage;
    private Image logoImageAlt;
    private String title;
    private int loadProgress;
    private String statusMessage;
    private ScoreBoard playView;
    private String[] mainMenuLabels;
    private int[] mainMenuIds;
    private String[] gameMenuLabels;
    private int[] gameMenuIds;
    private String[] helpMenuLabels;
    private int[] helpMenuIds;

    public GameScreen() {
        this.statusMessage = "";
        this.loadProgress = 0;
        // Labels pair by index with the ids on the next line, so both arrays must change together;
        // the last main-menu item, 退出游戏, carries id -1.
        this.mainMenuLabels = new String[]{"开始游戏", "帮助", "麻将番牌列表", "麻将英雄榜", "退出游戏"};
        this.mainMenuIds = new int[]{5, 18, 13, 10, -1};
        this.gameMenuLabels = new String[]{"继续游戏", "帮助", "麻将番牌列表", "返回主菜单"};
        this.gameMenuIds = new int[]{4, 18, 13, 3};
        this.helpMenuLabels = new String[]{"游戏简介", "操作说明", "关于", "返回"};
        this.helpMenuIds = new int[]{17, 15, 6, 19};
        this.commandPending = false;
        // Any exception here, such as a logo image that cannot be created, prints its trace and
        // calls MjMidlet.exitApp.
        try {
            this.logoImage = Image.createImage("/res/logo.png");
            this.logoImageAlt = Image.createImage("/res/logo1.png");
            setCommandListener(this);
            this.controller = new MahjongMenuController(this);
            this.controller.setMidlet(MjMidlet.getInstance());
            Menu mainMenu = new Menu();
            // All three menus get identical setBounds arguments, so whichever one is shown appears
            // in the same place.
            mainMenu.setBounds(45, 50, 150, 20, 153);
            mainMenu.setItems("主菜单", this.mainMenuLabels.length, this.mainMenuLabels, this.mainMenuIds);
            mainMenu.setVisibleCount(this.mainMenuLabels.length);
            Menu gameMenu = new Menu();
            gameMenu.setBounds(45, 50, 150, 20, 153);
            gameMenu.setItems("游戏菜单", this.gameMenuLabels.length, this.gameMenuLabels, this.gameMenuIds);
            gameMenu.setVisibleCount(this.gameMenuLabels.length);
            Menu helpMenu = new Menu();
            helpMenu.setBounds(45, 50, 150, 20, 153);
            helpMenu.setItems("帮助菜单", this.helpMenuLabels.length, this.helpMenuLabels, this.helpMenuIds);
            helpMenu.setVisibleCount(this.helpMenuLabels.length);
            this.controller.setBoards(mainMenu, gameMenu, helpMenu);
        } catch (Exception e2) {
            e2.printStackTrace();
            MjMidlet.exitApp();
        }
        GameContext.midlet = MjMidlet.getInstance();
    }

    public void onCommand(Command c) { }

    /** Fills buf up to the end of the stream: one read may give only part of a resource. */
    private static void readFully(InputStream is, byte[] buf) throws IOException {
        // Each pass asks only for the space still left. The loop stops once buf is full or read
        // returns -1 at end of stream, and an unfilled tail keeps zeros. A missing resource gives
        // a null stream, which throws NullPointerException here.
        for (int n = 0, r; n < buf.length && (r = is.read(buf, n, buf.length - n)) > 0; n += r) { }
    }

    /**
     * Builds the fan list view and the score board, gives both to the controller, then parses the
     * fan list; run must call it before setStateListener, which uses playView.
     */
    private void loadFanShow() throws IOException {
        this.controller.initForms();
        this.controller.setMidlet(MjMidlet.getInstance());
        this.fanView = new TileListView();
        this.fanView.setLayout(9, 22, 0, 100, 230, getWidth(), getHeight());
        this.controller.setGameLogic(this.fanView);
        this.playView = new ScoreBoard();
        this.playView.setLayout(9, 22, 0, 100, 180, getWidth(), getHeight());
        this.controller.setGameSession(this.playView);
        // Despite the .png name, this resource is read as raw bytes into a fixed-size buffer and
        // parsed with loadFromText; anything past the buffer size is cut off.
        InputStream is = getClass().getResourceAsStream("/res/FanShowPack.png");
        byte[] buf = new byte[6716];
        readFully(is, buf);
        is.close();
        ByteArrayInputStream in = new ByteArrayInputStream(buf);
        this.fanView.loadFromText(in);
        buf = null;
        in = null;
    }

    /**
     * Creates the renderer, the agent and a GameInputHandler bound to the controller, registers
     * them with index 0, then loads the rule tables; a failure while loading destroys the MIDlet
     * directly rather than through exitApp.
     */
    public void onRefresh() {
        MahjongBoardRenderer renderer = new MahjongBoardRenderer();
        setProgress(75);
        MahjongAgent agent = new MahjongAgent();
        agent.enableNotify();
        GameInputHandler gestureHandler = new GameInputHandler(this.controller);
        agent.setListener(gestureHandler);
        super.register(renderer, gestureHandler, agent, 0);
        try {
            loadResources();
        } catch (Exception e) {
            MjMidlet.getInstance().notifyDestroyed();
        }
    }

    /**
     * Applies onInit again, then for each registered screen entry calls onSetup, listener.reset
     * and prepareImages, in that order. Progress stages 85, 95 and 97 become 92, 97 and 98 on the
     * bar.
     */
    void loadResources() throws IOException {
        onInit();
        setCommandListener(this);
        for (int i = 0; i < this.screens.size(); i++) {
            ((ScreenEntry) this.screens.elementAt(i)).screen.onSetup();
            ((ScreenEntry) this.screens.elementAt(i)).listener.reset();
            ((ScreenEntry) this.screens.elementAt(i)).display.prepareImages();
        }
        // The fan-name and pattern tables are buffered to fixed sizes before parsing, while the
        // set and always rules below are read straight from their streams, which are not closed
        // here.
        byte[] data = new byte[2718];
        InputStream is = getClass().getResourceAsStream("/res/fanlist.png");
        readFully(is, data);
        is.close();
        is = null;
        ByteArrayInputStream in = new ByteArrayInputStream(data);
        data = null;
        MahjongScorer.loadFanNames(in);
        in = null;
        setProgress(85);
        data = new byte[1182];
        is = getClass().getResourceAsStream("/res/typeA.png");
        readFully(is, data);
        is.close();
        is = null;
        in = new ByteArrayInputStream(data);
        data = null;
        MahjongScorer.loadPatternRules(in);
        in = null;
        System.gc();
        setProgress(95);
        is = getClass().getResourceAsStream("/res/typeB.png");
        MahjongScorer.loadSetRules(is);
        is = null;
        setProgress(97);
        is = getClass().getResourceAsStream("/res/typeD.png");
        MahjongScorer.loadAlwaysRules(is);
        is = null;
    }

    public void onMenuCommand(Command cmd) {
        removeCommand(cmd);
    }

    /**
     * Sets the layout for a 240 by 289 screen; run calls this before drawLogo and drawLoading use
     * SCREEN_WIDTH and SCREEN_HEIGHT.
     */
    public void onInit() {
        GameConfig.altLayout = false;
        GameConfig.SCREEN_WIDTH = 240;
        GameConfig.SCREEN_HEIGHT = 289;
        GameConfig.wrapEnabled = false;
        GameConfig.HAND_TILE_HEIGHT = 32;
        GameConfig.HAND_TILE_WIDTH = 16;
        GameConfig.STRIPE_HEIGHT = 16;
        GameConfig.LINE_SPACING = 24;
        GameConfig.SCROLL_START = 0;
        GameConfig.BORDER = 8;
        GameConfig.HEADER_HEIGHT = 16;
        GameConfig.HAND_TOP = 28;
        GameConfig.BUTTON_WIDTH = 16;
        GameConfig.ITEM_GAP = 16;
        GameConfig.COL_INDEX_X = 0;
        GameConfig.COL_NAME_X = 1;
        GameConfig.FONT_SIZE = 15;
        GameConfig.BUTTON_HEIGHT = 25;
        GameConfig.TEXT_Y = 11;
        GameConfig.TEXT_X = 13;
        GameConfig.ITEM_MIN = 1;
        GameConfig.ITEM_BASE = 1;
        GameConfig.ORIGIN_Y = 0;
        GameConfig.TOP_OFFSET = -10;
        GameConfig.CARD_WIDTH = 7;
        GameConfig.LIST_OFFSET_X = 16;
        GameConfig.MARGIN = 15;
        GameConfig.CARD_GAP = 25;
        GameConfig.TEXT_OFFSET = 11;
        GameConfig.BAR_HEIGHT = 13;
        GameConfig.ACTION_MIN = 1;
        GameConfig.ACTION_BASE = 1;
        GameConfig.TEXT_SIZE = 15;
        GameConfig.ROW_HEIGHT = 25;
        GameConfig.BAR_WIDTH = 11;
        GameConfig.TEXT_LEFT = 13;
        GameConfig.SELECT_STEP = 1;
        GameConfig.MIN_SCROLL = 1;
        GameConfig.DRAW_X = 0;
        GameConfig.DRAW_OFFSET = -5;
        GameConfig.ORIGIN_X = 0;
        GameConfig.LEFT_OFFSET = -10;
        GameConfig.MARKER_HEIGHT = 16;
        GameConfig.MARKER_WIDTH = 20;
        GameConfig.ICON_SIZE = 16;
        GameConfig.SCROLL_STEP = 20;
        GameConfig.HIGHLIGHT_COLOR = 16776960;
        GameConfig.SELECT_COLOR = 0;
    }

    public void commandAction(Command cmd, Displayable disp) {
        this.commandPending = true;
        this.controller.handleAction(this.controller.lookupCommandAction(cmd));
    }

    public void onWait() {
        GameContext.world.screen.onLeave();
    }

    /**
     * Outside STATE_PLAYING, keys become game actions looked up by the controller. While playing,
     * the inherited handling applies unless the agent is in phase 4; then only key code -10000
     * passes, resent as the FIRE key's code, and every other key is ignored.
     */
    protected void keyPressed(int keyCode) {
        if (this.controller.getCurrentState() != MahjongMenuController.STATE_PLAYING) {
            this.controller.handleAction(this.controller.lookupKeyAction(getGameAction(keyCode)));
        } else if (GameContext.world.listener.getPhase() != 4) {
            super.keyPressed(keyCode);
        } else if (keyCode == -10000) {
            super.keyPressed(getKeyCode(FIRE));
        }
    }

    /**
     * Maps the loading stages onto the upper half of the 100-pixel bar: n 0 gives 50, n 40 gives
     * 70 and n 100 gives 100.
     */
    private void setProgress(int n) {
        this.loadProgress = 50 + (n / 2);
        GameContext.screen.onUpdate();
    }

    /**
     * Only moves the bar forward, on the scale n/2; from 0, n 60 sets 30. Once setProgress has set
     * 50 or more, n must reach 102 to change anything.
     */
    public void updateProgress(int n) {
        if (n / 2 > this.loadProgress) {
            this.loadProgress = n / 2;
            GameContext.screen.onUpdate();
        }
    }

    /**
     * State 0 shows the loading bar and state 1 the logo. States 2 and 3 show the cover, with the
     * active menu in state 3. States 4 and 12 use the inherited game drawing, and state 16 adds
     * the active board on top of it. States 9, 10, 13 and 18 show the sound toggle, the score
     * board, the fan list and help. Any other state draws nothing.
     */
    protected void paint(Graphics g) {
        switch (this.controller.getCurrentState()) {
        case 0:
            drawLoading(g);
            return;
        case 1:
            drawLogo(g);
            return;
        case 2:
            drawBackground(g);
            g.setColor(0, 0, 0);
            return;
        case 3:
            drawBackground(g);
            g.setColor(0, 0, 0);
            drawMenu(g);
            return;
        case 4:
            super.paint(g);
            return;
        case 9:
            drawSoundToggle(g);
            return;
        case 10:
            this.playView.drawBoard(g);
            return;
        case 12:
            super.paint(g);
            return;
        case 13:
            drawFanView(g);
            return;
        case 16:
            super.paint(g);
            drawGameView(g);
            return;
        case 18:
            drawBackground(g);
            g.setColor(0);
            drawHelpView(g);
            return;
        default:
            return;
        }
    }

    private void drawBackground(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
        // Anchor 3 is HCENTER|VCENTER, so the cover is centered on the clip area.
        g.drawImage(this.coverImage, g.getClipWidth() / 2, g.getClipHeight() / 2, 3);
    }

    private void drawFanView(Graphics g) {
        this.fanView.paint(g);
    }

    private void drawGameView(Graphics g) {
        this.controller.getActiveBoard().draw(g);
    }

    private void drawHelpView(Graphics g) {
        this.controller.getActiveBoard().draw(g);
    }

    private void drawLoading(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
        g.drawImage(this.logoImage, (GameConfig.SCREEN_WIDTH - this.logoImage.getWidth()) / 2, ((GameConfig.SCREEN_HEIGHT - this.logoImage.getHeight()) / 2) - 30, 20);
        g.setColor(0, 0, 0);
        // With SCREEN_WIDTH 240 the bar starts at x 70 and is 100 pixels wide, so loadProgress is
        // its red width in pixels, and the rest stays white.
        int x = (GameConfig.SCREEN_WIDTH / 2) - 50;
        int y = ((GameConfig.SCREEN_HEIGHT / 2) + (this.logoImage.getHeight() / 2)) - 30;
        g.setColor(255, 0, 0);
        g.fillRect(x, y, this.loadProgress, 20);
        g.setColor(255, 255, 255);
        g.fillRect(x + this.loadProgress, y, 100 - this.loadProgress, 20);
        g.setColor(0);
        g.drawRect(x, y, 100, 20);
    }

    private void drawLogo(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
        g.drawImage(this.logoImageAlt, (GameConfig.SCREEN_WIDTH - this.logoImageAlt.getWidth()) / 2, ((GameConfig.SCREEN_HEIGHT - this.logoImageAlt.getHeight()) / 2) - 30, 20);
    }

    private void drawMenu(Graphics g) {
        this.controller.getActiveBoard().draw(g);
    }

    /**
     * Highlights 开 when isShowHints is true and 关 otherwise. Each highlight starts 3 pixels left
     * of its label and is the glyph width plus 6 wide.
     */
    private void drawSoundToggle(Graphics g) {
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(18, 57, 148);
        if (this.controller.isShowHints()) {
            g.fillRect(61, (getHeight() / 2) - g.getFont().getHeight() - 3, g.getFont().stringWidth("开") + 6, g.getFont().getHeight() + 5);
        } else {
            g.fillRect(91, (getHeight() / 2) - g.getFont().getHeight() - 3, g.getFont().stringWidth("关") + 6, g.getFont().getHeight() + 5);
        }
        g.setColor(0, 0, 0);
        g.drawString("声音", 14, (getHeight() / 2) - g.getFont().getHeight(), 20);
        g.drawString("开", 64, (getHeight() / 2) - g.getFont().getHeight(), 20);
        g.drawString("关", 94, (getHeight() / 2) - g.getFont().getHeight(), 20);
    }

    /**
     * repaint followed by serviceRepaints paints the touch's effect before this returns.
     */
    protected void pointerPressed(int x, int y) {
        switch (this.controller.getCurrentState()) {
        case MahjongMenuController.STATE_PLAYING:
            super.pointerPressed(x, y);
            break;
        default:
            this.controller.handlePointer(x, y);
            break;
        }
        repaint();
        serviceRepaints();
    }

    /**
     * onInit comes first because the logo and loading screens read GameConfig sizes. The logo
     * shows for 1.5 seconds, and the full bar holds for one second. Any exception prints its trace
     * and calls exitApp.
     */
    public void run() {
        onInit();
        this.controller.enterState(1);
        repaint();
        serviceRepaints();
        try {
            Thread.sleep(1500);
            this.controller.enterState(0);
            repaint();
            serviceRepaints();
            setProgress(0);
            loadFanShow();
            setProgress(40);
            this.coverImage = Image.createImage("/res/cover.png");
            onRefresh();
            handleKey(0);
            ((MahjongAgent) GameContext.world.listener).setStateListener(this.playView);
            setProgress(100);
            Thread.sleep(1000);
        } catch (Exception e) {
            e.printStackTrace();
            MjMidlet.exitApp();
        }
        this.controller.enterState(2);
        // States 0 and 1 draw these logo images, so those states must not be painted again once
        // they are null.
        this.logoImage = null;
        this.logoImageAlt = null;
        repaint();
        serviceRepaints();
    }

    /**
     * MjMidlet.startApp calls this after showing the screen, so progress can be painted while run
     * loads on its own thread.
     */
    void startLoading() {
        new Thread(this).start();
    }
}
