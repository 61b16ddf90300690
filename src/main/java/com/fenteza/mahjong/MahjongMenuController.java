/*
 * Runs the game's menu and screen flow as a state machine over numbered states, including a title
 * screen, menus, forms, record lists and replays. The canvas forwards key and command events to
 * lookupKeyAction and lookupCommandAction, and these read one table keyed by the current state, so
 * the same key can mean different things in different states. handleAction carries out each
 * action, usually by calling leaveState to strip the old state's commands and enterState to add
 * new ones. Form screens push the previous state onto a history stack, and GO_BACK pops it. The
 * setters and initForms must run before any event arrives.
 */
package com.fenteza.mahjong;

import com.fenteza.game.GameConfig;
import com.fenteza.game.GameContext;
import com.fenteza.game.GameHandler;
import com.fenteza.game.TileListView;
import com.fenteza.game.PlayerRecord;
import com.fenteza.game.SaveData;
import com.fenteza.game.ScoreBoard;
import com.fenteza.util.Menu;

import java.util.Hashtable;
import java.util.Stack;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
 * State controller for the Mahjong game menu system.
 */
public class MahjongMenuController implements Runnable {
    // Commands
    private Command startCommand;
    private Command okCommand;
    private Command backCommand;
    private Command menuCommand;
    private Command viewCommand;
    private Command restartCommand;
    private Command exitCommand;
    private Command selectCommand;
    private Command continueCommand;
    private Command nextPageCommand;
    private Command prevPageCommand;

    // Canvas & forms
    private Canvas canvas;
    private Form aboutForm;
    private Form helpForm;
    private Form introForm;
    private Form resultForm;
    private BoardCanvas tilePreview;

    // State management
    private Stack historyStack = new Stack();
    /**
     * Holds the state number that both lookup tables are keyed by. NEW_GAME and BACK never stay
     * here because enterState returns before assigning them, and run() swaps in STATE_REPLAYING
     * while a replay blocks.
     */
    private int currentState;
    /**
     * Key events use Integer keys and commands use String keys. The two key types never compare
     * equal, so both mappings share this table without clashing.
     */
    private Hashtable commandMap = new Hashtable();
    /**
     * Only enterState assigns this, for the main, game and sub menus, and leaving a state does not
     * clear it.
     */
    private Menu activeBoard;
    private Menu mainBoard;
    private Menu optionBoard;
    private Menu tileBoard;

    // Game resources
    private Image splashImage;
    /**
     * Scratch image reused for every record; it is copied each time before it is added to the
     * form.
     */
    private Image boardImage;
    private MIDlet midlet;
    private ScoreBoard gameSession;
    private TileListView gameLogic;
    /**
     * Makes the first detail view repeat its refresh and display switch once; it is cleared
     * afterwards.
     */
    boolean firstRun = true;
    /**
     * Flipped by TOGGLE_HINTS in the settings state and read through isShowHints.
     */
    private boolean showHints = false;

    // Action constants
    public static final int EXIT_APP = -2;
    /**
     * Both lookups return this when no mapping exists, and handleAction then returns without
     * repainting.
     */
    public static final int NO_ACTION = -1;
    public static final int PREV_ITEM = 6;
    public static final int PREV_RECORD = 10;
    public static final int OPEN_MAIN_MENU = 14;
    public static final int RETURN_TO_START = 15;
    public static final int SHOW_PREVIEW = 13;
    public static final int START_WORKER = 12;
    public static final int NEXT_RECORD = 11;
    public static final int TOGGLE_HINTS = 5;
    public static final int NEXT_ITEM = 7;
    public static final int MOVE_DOWN = 2;
    public static final int MOVE_UP = 1;
    public static final int CONFIRM = 3;
    public static final int NEXT_PAGE = 18;
    public static final int PREV_PAGE = 17;
    public static final int OPEN_RESULT = 9;
    public static final int OPEN_OPTIONS = 8;
    public static final int GO_BACK = 4;
    public static final int RESUME_GAME = 16;

    // State constants
    public static final byte STATE_NEW_GAME = 5;
    /**
     * These values are the state part of every lookup key, and menu items return them through
     * selectedId.
     */
    public static final byte STATE_RECORDS = 10;
    public static final byte STATE_REPLAY_VIEW = 11;
    public static final byte STATE_REPLAYING = 12;
    public static final byte STATE_SETTINGS = 9;
    public static final byte STATE_LOADING = 1;
    public static final byte STATE_EXIT = -1;
    public static final byte STATE_GAME_MENU = 16;
    public static final byte STATE_PLAYING = 4;
    public static final byte STATE_BACK = 19;
    public static final byte STATE_SUB_MENU = 18;
    public static final byte STATE_TITLE = 2;
    public static final byte STATE_MAIN_MENU = 3;
    public static final byte STATE_DETAIL = 14;
    public static final byte STATE_LIST = 13;
    public static final byte STATE_ABOUT = 6;
    public static final byte STATE_INTRO = 17;
    public static final byte STATE_HELP = 15;
    public static final byte STATE_NONE = 0;

    /**
     * Creates a new MenuController for the given canvas.
     */
    public MahjongMenuController(Canvas canvas) {
        // Initialize command objects
        selectCommand = new Command("选择", Command.OK, 1);
        // Only selectCommand and okCommand use the OK type; the rest are ITEM commands, and the
        // last argument is the priority the device uses to order them.
        okCommand = new Command("确认", Command.OK, 2);
        backCommand = new Command("返回", Command.ITEM, 0xa);
        menuCommand = new Command("菜单", Command.ITEM, 4);
        viewCommand = new Command("查看", Command.ITEM, 5);
        restartCommand = new Command("重放", Command.ITEM, 6);
        startCommand = new Command("开始", Command.ITEM, 7);
        exitCommand = new Command("退出", Command.ITEM, 8);
        continueCommand = new Command("继续", Command.ITEM, 0xa);
        nextPageCommand = new Command("下一页", Command.ITEM, 0xb);
        prevPageCommand = new Command("上一页", Command.ITEM, 0xc);

        // Every command listener set in initForms casts this canvas to GameScreen, so a canvas of
        // any other type makes initForms throw ClassCastException.
        this.canvas = canvas;
    }

    /**
     * Adds the "Continue" command to the current canvas.
     */
    public void showContinueCommand() {
        this.canvas.addCommand(this.continueCommand);
    }

    /**
     * Initializes all forms and UI elements.
     */
    public void initForms() {
        // About form
        aboutForm = new Form("关于");
        aboutForm.addCommand(backCommand);
        aboutForm.append("示例公司-中国手机娱乐第一门户\n");
        aboutForm.append("www.mahjong-portal.example\n");
        aboutForm.append("客服电话:000-00000000\n");
        aboutForm.append("service@mahjong-portal.example");
        aboutForm.setCommandListener((GameScreen) canvas);

        // Help form
        helpForm = new Form("操作帮助");
        helpForm.addCommand(backCommand);
        helpForm.append("在打牌过程中，方向键上下左右或者直接点击控制选择所要操作的麻将牌，在可以吃、碰、杠、胡的时候会出现提示，再次点击完成确定操作。游戏中点击菜单按键可以调出菜单。");
        helpForm.setCommandListener((GameScreen) canvas);

        // Introduction form
        introForm = new Form("游戏介绍");
        introForm.addCommand(backCommand);
        introForm.append("   全彩色图形手机JAVA麻将游戏，获得中国移动无线   JAVA应用大赛大奖。示例麻将王根据真实麻将制作的精美图片，使用国家麻将竞技协会制定的80种标准算番，超越目前所有平台的麻将游戏，让您在游戏的同时了解到中国正宗麻将规则。一定会让您爱不释手，百玩不厌！\n");
        introForm.setCommandListener((GameScreen) canvas);

        // Result form
        resultForm = new Form("");
        // Created empty here; renderTileInfo replaces its title and items each time the detail
        // state opens.
        resultForm.addCommand(backCommand);
        resultForm.setCommandListener((GameScreen) canvas);

        // Tile preview canvas
        tilePreview = new BoardCanvas();
        // In state 11 this restart command starts a replay thread and back pops the history.
        tilePreview.addCommand(restartCommand);
        tilePreview.addCommand(backCommand);
        tilePreview.setCommandListener((GameScreen) canvas);

        // Set up command mappings
        mapCommandAction(2, startCommand, 14);
        // On the title screen, start opens the main menu and exit ends the MIDlet.
        mapCommandAction(2, exitCommand, -2);

        // Key mappings for selection
        mapKeyAction(3, 6, 2);
        // The key values 1, 6 and 8 equal Canvas.UP, DOWN and FIRE, and 53 equals Canvas.KEY_NUM5.
        // Up and down therefore move the cursor, and both fire and 5 confirm. States 16 and 18
        // repeat this set.
        mapKeyAction(3, 1, 1);
        mapKeyAction(3, 8, 3);
        mapKeyAction(3, 53, 3);
        mapCommandAction(3, selectCommand, 3);
        // Back from the main menu goes to the title through RETURN_TO_START rather than the
        // history, because entering the main menu pushes nothing.
        mapCommandAction(3, backCommand, 15);

        // Key mappings for state 16
        mapKeyAction(16, 6, 2);
        mapKeyAction(16, 1, 1);
        mapKeyAction(16, 8, 3);
        mapKeyAction(16, 53, 3);
        mapCommandAction(16, selectCommand, 3);

        // Key mappings for state 18
        mapKeyAction(18, 6, 2);
        mapKeyAction(18, 1, 1);
        mapKeyAction(18, 8, 3);
        mapKeyAction(18, 53, 3);
        mapCommandAction(18, selectCommand, 3);

        // State 9 mappings (left/right toggle hints, ok command goes back)
        mapKeyAction(9, 2, 5);
        // The values 2 and 5 equal Canvas.LEFT and RIGHT, and both flip showHints.
        mapKeyAction(9, 5, 5);
        // These two belong to state 4, playing. Menu opens the in-game menu and continue resumes.
        mapCommandAction(4, menuCommand, 8);
        mapCommandAction(4, continueCommand, 16);
        mapCommandAction(9, okCommand, 4);

        // State 13 (paged list) mappings
        mapKeyAction(13, 1, 6);
        mapKeyAction(13, 6, 7);
        mapCommandAction(13, backCommand, 4);
        mapCommandAction(13, viewCommand, 9);
        mapCommandAction(13, prevPageCommand, 17);
        mapCommandAction(13, nextPageCommand, 18);

        // State 10 (saved records) mappings
        mapKeyAction(10, 1, 10);
        mapKeyAction(10, 6, 11);
        mapCommandAction(10, backCommand, 4);
        mapCommandAction(10, viewCommand, 13);

        // State 11 (tile preview) mappings
        mapCommandAction(11, backCommand, 4);
        mapCommandAction(11, restartCommand, 12);

        // State 14 (result view) mappings
        mapCommandAction(14, backCommand, 4);

        // State 6 (about) mappings
        mapCommandAction(6, backCommand, 4);

        // State 15 (help) mappings
        mapCommandAction(15, backCommand, 4);

        // State 17 (intro) mappings
        mapCommandAction(17, backCommand, 4);
    }

    /**
     * Returns whether the hint option is enabled.
     */
    public boolean isShowHints() {
        return showHints;
    }

    /**
     * Sets the game logic controller.
     */
    public void setGameLogic(TileListView logic) {
        gameLogic = logic;
    }

    /**
     * Moves the active board cursor down (next selection).
     */
    protected void moveCursorDown() {
        if (activeBoard != null) {
            // The cursor moves by +1 and -1, so how it behaves at the list ends is left to
            // Menu.scroll.
            activeBoard.scroll(1);
        }
    }

    /**
     * Confirms the currently selected item and enters the corresponding state.
     */
    protected void confirmSelection() {
        if (activeBoard != null) {
            // leaveState has to run while currentState still names the old state so that its
            // commands are removed. The selected item's id is then used directly as the next
            // state; for example, id 6 opens the about form.
            leaveState();
            enterState(activeBoard.selectedId());
        }
    }

    /**
     * Moves the active board cursor up (previous selection).
     */
    protected void moveCursorUp() {
        if (activeBoard != null) {
            activeBoard.scroll(-1);
        }
    }

    /**
     * Maps a command to a state action.
     */
    public void mapCommandAction(int state, Command cmd, int action) {
        // The key joins the state number with the command's string form. lookupCommandAction
        // rebuilds the same string, so a command resolves only in states where it was mapped.
        commandMap.put(state + cmd.toString(), new Integer(action));
    }

    /**
     * Maps a key to a state action.
     */
    public void mapKeyAction(int state, int key, int action) {
        // Packs state and key into one number; for example, state 3 with key 6 gives 3*128+6 =
        // 390. Keys from 0 to 127 stay unique within a state.
        commandMap.put(new Integer(state * 128 + key), new Integer(action));
    }

    /**
     * Fills the result form with the current record.
     */
    protected void refreshBoard() {
        // A null record would throw NullPointerException inside renderTileInfo.
        PlayerRecord record = gameLogic.getSelectedTile();
        renderTileInfo(record);
    }

    /**
     * Renders tile information to the result form.
     */
    private void renderTileInfo(PlayerRecord record) {
        // Clear existing items
        for (int i = resultForm.size() - 1; i >= 0; i--) {
            // Deleting from the last index down keeps the indices of the remaining items valid.
            resultForm.delete(i);
        }

        resultForm.setTitle(record.title);
        resultForm.append(record.name + "\n");

        // Created once, as wide as the screen and tall enough for three rows of hand tiles.
        if (boardImage == null) {
            boardImage = Image.createImage(GameConfig.SCREEN_WIDTH, GameConfig.HAND_TILE_HEIGHT * 3);
        }

        // When the first card id is -1, the form shows only the title and name, with no image.
        if (record.cardIds[0] != -1) {
            Graphics g = boardImage.getGraphics();
            g.setColor(0);
            // Fills the reused image with black so tiles from an earlier record do not show
            // through.
            g.fillRect(0, 0, boardImage.getWidth(), boardImage.getHeight());

            int yPos = 0;
            // The three rows are drawn top to bottom: card ids, then card counts, then pairs, each
            // one HAND_TILE_HEIGHT lower than the last.
            drawTiles(g, yPos, GameConfig.HAND_TILE_WIDTH, record.cardIds);
            yPos += GameConfig.HAND_TILE_HEIGHT;
            drawTiles(g, yPos, GameConfig.HAND_TILE_WIDTH, record.cardCounts);
            yPos += GameConfig.HAND_TILE_HEIGHT;
            drawTiles(g, yPos, GameConfig.HAND_TILE_WIDTH, record.pairs);
            yPos += GameConfig.HAND_TILE_HEIGHT;

            // Image.createImage(Image) returns an immutable copy, which Form.append needs, so
            // later drawing into boardImage does not change images already on the form.
            resultForm.append(Image.createImage(boardImage));
        }
    }

    /**
     * Repaints the tile preview with the selected record.
     */
    private void repaintPreview() {
        // serviceRepaints makes the preview finish painting before this returns.
        tilePreview.setModel(gameSession.getSelected());
        tilePreview.repaint();
        tilePreview.serviceRepaints();
    }

    /**
     * Handles an action command.
     */
    public void handleAction(int action) {
        if (action == NO_ACTION) {
            return;
        }

        switch (action) {
            case EXIT_APP:
                midlet.notifyDestroyed();
                break;
            case MOVE_UP:
                moveCursorUp();
                break;
            case MOVE_DOWN:
                moveCursorDown();
                break;
            case CONFIRM:
                confirmSelection();
                break;
            case GO_BACK:
                leaveState();
                // This relies on an earlier push by enterState; with an empty stack, pop throws
                // EmptyStackException.
                enterState(((Integer) historyStack.pop()).intValue());
                break;
            case TOGGLE_HINTS:
                showHints = !showHints;
                break;
            case PREV_ITEM:
                gameLogic.selectPrevious();
                break;
            case NEXT_ITEM:
                gameLogic.selectNext();
                break;
            case OPEN_OPTIONS:
                leaveState();
                enterState(STATE_GAME_MENU);
                break;
            case OPEN_RESULT:
                leaveState();
                enterState(STATE_DETAIL);
                break;
            case PREV_RECORD:
                gameSession.selectPrevious();
                break;
            case NEXT_RECORD:
                gameSession.selectNext();
                break;
            // run() executes on a new thread, so this call returns at once while the replay
            // proceeds.
            case START_WORKER:
                (new Thread(this)).start();
                break;
            case SHOW_PREVIEW:
                // Without a selected record the state stays as it is.
                if (gameSession.getSelected() != null) {
                    leaveState();
                    enterState(STATE_REPLAY_VIEW);
                }
                break;
            case OPEN_MAIN_MENU:
                leaveState();
                enterState(STATE_MAIN_MENU);
                break;
            case RETURN_TO_START:
                leaveState();
                enterState(STATE_TITLE);
                break;
            // Passes the fixed key code -10000 to GameScreen.keyPressed, then removes the continue
            // command.
            case RESUME_GAME:
                ((GameScreen)canvas).keyPressed(-10000);
                canvas.removeCommand(continueCommand);
                break;
            case PREV_PAGE:
                gameLogic.pageUp();
                break;
            case NEXT_PAGE:
                gameLogic.pageDown();
                break;
            default:
                break;
        }

        // Every action except NO_ACTION ends with a synchronous canvas repaint, including actions
        // that switched the display to a form.
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Enters a new state.
     */
    protected void enterState(int state) {
        // Each case adds the commands that exitState later removes for the same state; screens
        // that are not the canvas are shown with Display.setCurrent.
        switch (state) {
            case STATE_EXIT:
                midlet.notifyDestroyed();
                break;
            case STATE_TITLE:
                canvas.addCommand(startCommand);
                canvas.addCommand(exitCommand);
                break;
            case STATE_MAIN_MENU:
                activeBoard = mainBoard;
                canvas.addCommand(selectCommand);
                canvas.addCommand(backCommand);
                break;
            case STATE_PLAYING: {
                // Continue is offered only when the listener reports phase 4; menu is always
                // added.
                int phase = GameContext.world.listener.getPhase();
                if (phase == 4) {
                    canvas.addCommand(continueCommand);
                }
                canvas.addCommand(menuCommand);
                break;
            }
            case STATE_NEW_GAME:
                // Calls onLeave on the world screen, then enters PLAYING recursively and returns,
                // so currentState ends as PLAYING.
                GameContext.world.screen.onLeave();
                enterState(STATE_PLAYING);
                return;
            case STATE_ABOUT:
                // Form states always push the state they were opened from, so GO_BACK returns to
                // it.
                historyStack.push(new Integer(currentState));
                Display.getDisplay(midlet).setCurrent(aboutForm);
                break;
            case STATE_SETTINGS:
                historyStack.push(new Integer(currentState));
                canvas.addCommand(okCommand);
                break;
            case STATE_RECORDS:
                // Coming back from a preview or a replay does not push again, so there is still
                // only one entry to pop back past the records list.
                if (currentState != STATE_REPLAY_VIEW && currentState != STATE_REPLAYING) {
                    historyStack.push(new Integer(currentState));
                }
                canvas.addCommand(viewCommand);
                canvas.addCommand(backCommand);
                break;
            case STATE_REPLAY_VIEW:
                // The push and the preview redraw happen only on arrival from the records list;
                // after a replay the preview is just shown again.
                if (currentState == STATE_RECORDS) {
                    historyStack.push(new Integer(currentState));
                    repaintPreview();
                }
                Display.getDisplay(midlet).setCurrent(tilePreview);
                break;
            case STATE_LIST:
                // Returning from the detail form leaves the history as it is, since the detail
                // form's own push has already been popped.
                if (currentState != STATE_DETAIL) {
                    historyStack.push(new Integer(currentState));
                }
                canvas.addCommand(viewCommand);
                canvas.addCommand(backCommand);
                canvas.addCommand(prevPageCommand);
                canvas.addCommand(nextPageCommand);
                break;
            case STATE_DETAIL:
                historyStack.push(new Integer(currentState));
                refreshBoard();
                Display.getDisplay(midlet).setCurrent(resultForm);
                // On the first entry only, the refresh and display switch are done a second time.
                if (firstRun) {
                    refreshBoard();
                    Display.getDisplay(midlet).setCurrent(resultForm);
                    firstRun = false;
                }
                break;
            case STATE_HELP:
                historyStack.push(new Integer(currentState));
                Display.getDisplay(midlet).setCurrent(helpForm);
                break;
            case STATE_GAME_MENU:
                activeBoard = optionBoard;
                canvas.addCommand(selectCommand);
                break;
            case STATE_INTRO:
                historyStack.push(new Integer(currentState));
                Display.getDisplay(midlet).setCurrent(introForm);
                break;
            case STATE_SUB_MENU:
                // Pushes only when arriving from the main or game menu, so moves within the sub
                // menu do not grow the history.
                if (currentState == STATE_MAIN_MENU || currentState == STATE_GAME_MENU) {
                    historyStack.push(new Integer(currentState));
                }
                activeBoard = tileBoard;
                canvas.addCommand(selectCommand);
                break;
            case STATE_BACK:
                // Hands the step to GO_BACK and returns, so the popped state, not 19, becomes
                // current.
                handleAction(GO_BACK);
                return;
            default:
                break;
        }

        // Assigned last, so the cases above still see the state being left through currentState.
        currentState = state;
    }

    /**
     * Looks up a command for the current state.
     */
    public int lookupCommandAction(Command cmd) {
        // States with no mapping for the command, such as STATE_REPLAYING, return NO_ACTION.
        Integer action = (Integer) commandMap.get(currentState + cmd.toString());
        return action != null ? action.intValue() : NO_ACTION;
    }

    /**
     * Looks up a key action for the current state.
     */
    public int lookupKeyAction(int key) {
        // Uses the same packing as mapKeyAction, so key 6 in state 13 looks up 13*128+6 = 1670.
        Integer action = (Integer) commandMap.get(new Integer(currentState * 128 + key));
        return action != null ? action.intValue() : NO_ACTION;
    }

    /**
     * Gets the active board.
     */
    public Menu getActiveBoard() {
        return activeBoard;
    }

    /**
     * Gets the current state.
     */
    public int getCurrentState() {
        return currentState;
    }

    /**
     * Leaves the current state and performs cleanup.
     */
    protected void leaveState() {
        // Leaves currentState unchanged; the caller must enter the next state.
        exitState(currentState);
    }

    /**
     * Exits a state and performs cleanup.
     */
    protected void exitState(int state) {
        switch (state) {
            case STATE_TITLE:
                canvas.removeCommand(startCommand);
                canvas.removeCommand(exitCommand);
                break;
            case STATE_MAIN_MENU:
                canvas.removeCommand(selectCommand);
                canvas.removeCommand(backCommand);
                break;
            case STATE_PLAYING:
                canvas.removeCommand(menuCommand);
                canvas.removeCommand(continueCommand);
                break;
            case STATE_ABOUT:
            case STATE_REPLAY_VIEW:
            case STATE_DETAIL:
            case STATE_HELP:
            case STATE_INTRO:
                // Leaving any form or preview state puts the canvas back on the display.
                Display.getDisplay(midlet).setCurrent(canvas);
                break;
            case STATE_SETTINGS:
                canvas.removeCommand(okCommand);
                break;
            case STATE_RECORDS:
                canvas.removeCommand(backCommand);
                canvas.removeCommand(viewCommand);
                break;
            case STATE_LIST:
                canvas.removeCommand(backCommand);
                canvas.removeCommand(viewCommand);
                canvas.removeCommand(prevPageCommand);
                canvas.removeCommand(nextPageCommand);
                break;
            case STATE_GAME_MENU:
                canvas.removeCommand(selectCommand);
                break;
            case STATE_SUB_MENU:
                canvas.removeCommand(selectCommand);
                break;
            default:
                break;
        }
    }

    /**
     * Draws tile images at the specified position.
     */
    void drawTiles(Graphics g, int yPos, int spacing, int[] cardIds) {
        int xOffset = 0;
        // Stops at the first -1 or at the end of the array; for example, {3, 7, -1} draws two
        // tiles at x 0 and x = spacing.
        for (int i = 0; i < cardIds.length && cardIds[i] != -1; i++) {
            // The id is narrowed to a byte, so ids must fit in -128 to 127.
            GameContext.world.display.paintSlot(g, xOffset, yPos, (byte) cardIds[i]);
            xOffset += spacing;
        }
    }

    /**
     * Handles pointer (touch/click) events.
     */
    public void handlePointer(int x, int y) {
        // A tap that finds a row or item selects it and then runs the same step a key confirm
        // would.
        switch (currentState) {
            case STATE_MAIN_MENU:
            case STATE_GAME_MENU:
            case STATE_SUB_MENU:
                if (activeBoard != null) {
                    int idx = activeBoard.indexAt(x, y);
                    // The item is confirmed only when the index is valid and select accepts it.
                    if (idx != -1 && activeBoard.select(idx)) {
                        confirmSelection();
                    }
                }
                break;
            case STATE_RECORDS:
                // The row is narrowed to a byte before the -1 check, so rows must fit in a byte.
                byte line = (byte) gameSession.rowAt(x, y);
                if (line != -1 && gameSession.selectIndex(line)) {
                    handleAction(SHOW_PREVIEW);
                }
                break;
            case STATE_LIST:
                // A valid tap selects that list entry and opens its detail form.
                int tileIdx = gameLogic.indexAtY(x, y);
                if (tileIdx != -1 && gameLogic.selectIndex((byte) tileIdx)) {
                    handleAction(OPEN_RESULT);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Replays the selected record, then returns to the state that was active before.
     */
    public void run() {
        // With no selected record the thread ends at once and the state is left unchanged.
        SaveData data = gameSession.getSelected();
        if (data == null) {
            return;
        }

        // leaveState puts the canvas back on the display if a preview was showing; currentState
        // still names the old state afterwards, which is why it can be saved on the next line.
        leaveState();
        int previousState = currentState;
        // While the replay runs, no key or command mapping exists for this state, so input
        // resolves to NO_ACTION.
        currentState = STATE_REPLAYING;
        // The flag is raised before playSequence, which blocks this thread until the replay ends.
        GameHandler.running = true;
        ((GameHandler) GameContext.world.screen).playSequence(data.timestamp, data.flags, data.gridC);
        canvas.removeCommand(continueCommand);
        // Re-enters the saved state, normally the preview; because currentState is REPLAYING,
        // nothing is pushed and the preview is shown again as it was.
        enterState(previousState);
        canvas.repaint();
        canvas.serviceRepaints();
    }

    /**
     * Sets the MIDlet reference.
     */
    public void setMidlet(MIDlet mid) {
        midlet = mid;
    }

    /**
     * Sets the boards for different states.
     */
    public void setBoards(Menu mainMenu, Menu optionsMenu, Menu tilesMenu) {
        // These menus must be set before the main, game or sub menu states are entered, or
        // activeBoard stays null and cursor actions do nothing.
        mainBoard = mainMenu;
        optionBoard = optionsMenu;
        tileBoard = tilesMenu;
    }

    /**
     * Sets the game session (save data).
     */
    public void setGameSession(ScoreBoard session) {
        gameSession = session;
    }
}
