/*
 * Draws a J2ME mahjong table screen from the shared game state in GameContext.world.listener,
 * placing tiles at the positions held by the TileLayout in loop. prepareImages must run before
 * painting: it cuts the tile faces out of one atlas, loads the base images and sets dirty so that
 * later calls skip the work. paint uses the listener's pending choice and phase to choose what to
 * draw: the board with action slot labels, the hu image, the quit dialog, or the result screen
 * with the hand and the fan list. onReset slides the hu image down by moving progressY and forcing
 * a repaint on each frame, and hitSideAt tests touches against the quit dialog's two buttons.
 */
package com.fenteza.MjN810;

import com.fenteza.game.BoardRenderer;
import com.fenteza.game.FrameLoop;
import com.fenteza.game.GameConfig;
import com.fenteza.game.GameContext;
import com.fenteza.game.MahjongAgent;
import com.fenteza.game.MahjongAgentBase;
import com.fenteza.game.MahjongScorer;
import com.fenteza.mahjong.TileLayout;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class MahjongBoardRenderer extends BoardRenderer {
   /**
    * Drawn centred at progressY while choice 0 is pending; it stays null if loading throws before
    * it is read.
    */
   protected Image huImage;
   protected Font font;
   /**
    * Top y of the hand row on the result screen. paintResult sets it from computeHeight, and
    * paintHandRow then reads it.
    */
   private int scoreOffset;
   protected int progressY = 0;

   public MahjongBoardRenderer() {
      this.font = Font.getFont(0, 0, 0);
      this.huImage = null;
      this.loop = new TileLayout();
   }

   public void refreshLayout() {
   }

   public void prepareImages() {
      // dirty works as a loaded flag. It is set even when loading throws, so a failed load is not
      // tried again.
      if (!this.dirty) {
         this.standardImages = new Image[9][4];
         this.altImages = new Image[9][4];
         this.markerImages = new Image[9][4];
         // ghostImages and selectImages are one shared array, so the mirrored crops below fill
         // both.
         this.ghostImages = this.selectImages = new Image[9][4];

         try {
            Image atlas = Image.createImage("/res/allCard.png");

            // Atlas cells are 16 wide and 24 high. Rows 0–3 give the standard faces, 4–7 the alt
            // faces and 8–11 the markers. Select crops are read mirrored, so rank 0 of face 0
            // comes from column 8 of row 15.
            for(int face = 0; face < 4; ++face) {
               for(int rank = 0; rank < 9; ++rank) {
                  this.standardImages[rank][face] = cropImage(atlas, 16 * rank, 24 * face, GameConfig.STRIPE_HEIGHT, GameConfig.LINE_SPACING);
                  this.altImages[rank][face] = cropImage(atlas, 16 * rank, 24 * (face + 4), GameConfig.BUTTON_WIDTH, GameConfig.ITEM_GAP);
                  this.markerImages[rank][face] = cropImage(atlas, 16 * rank, 24 * (face + 8), GameConfig.TEXT_Y, GameConfig.TEXT_X);
                  this.selectImages[rank][face] = cropImage(atlas, 16 * (8 - rank), 24 * (15 - face), GameConfig.TEXT_Y, GameConfig.TEXT_X);
               }
            }

            // Clearing the atlas reference lets System.gc below reclaim it if nothing else holds
            // it.
            atlas = null;
            this.markImage = Image.createImage("/res/mask11_13.png");
            this.slotImage = Image.createImage("/res/base/1.png");
            this.holeImage = Image.createImage("/res/base/2.png");
            this.rowImage = Image.createImage("/res/base/3.png");
            this.tileImage = Image.createImage("/res/base/4.png");
            this.cellImage = Image.createImage("/res/base/5.png");
            this.pieceImage = Image.createImage("/res/base/6.png");
            this.huImage = Image.createImage("/res/hu.png");
         } catch (Exception ex) {
            ex.printStackTrace();
         }

         this.boxImage = this.shadowImage = this.tileImage;
         this.dirty = true;
         System.gc();
      }
   }

   // Height of the fan list: short names share a row in pairs, long names take a row of their own.
   private int computeHeight(int count, byte[] names) {
      // Worked example: names of length 2, 2 and 6 give y = 17 → 34 (the second short name closes
      // the pair) → 51 (the long name) → 66 after the closing 15.
      int y = 17;
      int gap = 17;
      int x = 0;

      for(int i = 0; i < count; ++i) {
         // A short name of at most 4 characters opens a half row, unless one is already open at x
         // 60; in that case it closes the row.
         if (x != 60 && MahjongScorer.fanNames[names[i]].length() <= 4) {
            x = 60;
         } else {
            y += gap;
            x = 0;
         }
      }

      // A half row that is still open takes a full line.
      if (x == 60) {
         y += gap;
      }

      y += 15;
      return y;
   }

   /**
    * Inputs 0 and 1 are the 50x20 boxes that paintQuitDialog draws at (45,180) and (135,180). Any
    * other input never hits.
    */
   public boolean hitSideAt(int input, int x, int y) {
      switch(input) {
      case 0:
         return this.contains(45, 180, 50, 20, x, y);
      case 1:
         return this.contains(135, 180, 50, 20, x, y);
      default:
         return false;
      }
   }

   public boolean hitAt(int x, int y, int slot) {
      return false;
   }

   public void paint(Graphics g) {
      MahjongAgentBase game = GameContext.world.listener;
      g.setFont(this.font);
      this.paintBackground(g);
      // Any requestedIndex other than 0 or 1 leaves only the background.
      if (game.choicePending) {
         switch(game.requestedIndex) {
         case 0:
            this.paintBoard(g);
            // Anchor 17 is HCENTER|TOP, so the image's top edge sits at progressY, centred across
            // the screen.
            g.drawImage(this.huImage, GameConfig.SCREEN_WIDTH / 2, this.progressY, 17);
            break;
         case 1:
            this.paintState(g);
            this.paintQuitDialog(g);
         }
      } else {
         this.paintState(g);
      }

   }

   /**
    * Later calls draw over earlier ones, so the slots end up on top.
    */
   protected void paintBoard(Graphics g) {
      this.paintLabels(g);
      this.paintPieces(g);
      this.paintMarks(g);
      this.paintBlocks(g);
      this.paintRows(g);
      this.paintSlots(g);
   }

   protected void paintBackground(Graphics g) {
      int theme = 16448;
      g.setColor(GameConfig.SELECT_COLOR);
      // The fill uses theme, because it is the last colour set.
      g.setColor(theme);
      g.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
   }

   protected void paintSlotLabels(Graphics g) {
      MahjongAgentBase game = GameContext.world.listener;
      // In phase 5 with the quit slot enabled, only the last slot is drawn, with its full label.
      // It gets a box only when it is the current slot.
      if (GameConfig.QUIT_SLOT_ENABLED && game.getPhase() == 5) {
         if (game.currentSlot == game.slotsUsed - 1) {
            g.setColor(GameConfig.HIGHLIGHT_COLOR);
            g.drawRect(this.loop.markerX[game.slotsUsed - 1], this.loop.markerY[game.slotsUsed - 1], GameConfig.MARKER_WIDTH, GameConfig.MARKER_HEIGHT);
         } else {
            // Non-current slots get black. The label text is drawn in the same colour as the box.
            g.setColor(0);
         }

         g.drawString(game.actionSlots[game.slotsUsed - 1].getLabel(), this.loop.markerX[game.slotsUsed - 1] + 1 + GameConfig.MARKER_WIDTH / 2, this.loop.markerY[game.slotsUsed - 1] + 1, 17);
      } else {
         for(int slot = 0; slot < game.slotsUsed; ++slot) {
            if (slot == game.currentSlot) {
               g.setColor(GameConfig.HIGHLIGHT_COLOR);
               g.drawRect(this.loop.markerX[slot], this.loop.markerY[slot], GameConfig.MARKER_WIDTH, GameConfig.MARKER_HEIGHT);
            } else {
               g.setColor(0);
            }

            String text = game.actionSlots[slot].getLabel();
            // Labels are cut to one character: a 3-character label keeps its third, any other
            // keeps its first, e.g. "ABC" → "C" and "AB" → "A".
            if (text.length() == 3) {
               text = text.substring(2);
            } else {
               text = text.substring(0, 1);
            }

            g.drawString(text, this.loop.markerX[slot] + GameConfig.MARKER_WIDTH / 2, this.loop.markerY[slot], 17);
         }

      }
   }

   public void paintLabels(Graphics g) {
      MahjongAgentBase game = GameContext.world.listener;

      for(int i = 0; i < game.handSize; ++i) {
         // While resultReady is set, each tile's face is drawn and loop is updated before every
         // tile. Otherwise the back image is drawn at anchor 20 (TOP|LEFT).
         if (game.resultReady) {
            this.loop.update(FrameLoop.UPDATE_LOGIC);
            this.paintTile(g, this.loop.labelX[i], this.loop.labelY[i], game.handTiles[i]);
         } else {
            g.drawImage(this.pieceImage, this.loop.labelX[i], this.loop.labelY[i], 20);
         }
      }

   }

   // Short fan names are laid out two per row, long ones on a row of their own.
   protected void paintFanNames(Graphics g, int count, byte[] which) {
      // Entries sit at x 4 or 124 in rows 17 apart from y 27, using the same pairing rule as
      // computeHeight.
      g.setColor(255, 255, 255);
      int x = 4;
      int y = 27;
      int rowStep = 17;

      int i;
      for(i = 0; i < count; ++i) {
         g.drawString(MahjongScorer.fanNames[which[i]] + ":" + MahjongScorer.fanValues[which[i]], x, y, 20);
         if (x != 124 && MahjongScorer.fanNames[which[i]].length() <= 4) {
            x = 124;
         } else {
            y += rowStep;
            x = 4;
         }
      }

   }

   protected void paintState(Graphics g) {
      MahjongAgentBase game = GameContext.world.listener;
      // Phases -1 and 0 draw nothing over the background. 1–3, 5 and unknown phases draw the
      // board, 4 draws the score or the idle hook, and 6 draws the extra hook.
      switch(game.getPhase()) {
      case -1:
      case 0:
         break;
      case 1:
      case 2:
      case 3:
      default:
         this.paintBoard(g);
         this.paintSlotLabels(g);
         break;
      case 4:
         if (game.enabled) {
            this.paintScore(g);
         } else {
            this.paintIdle(g);
         }
         break;
      case 5:
         this.paintBoard(g);
         this.paintSlotLabels(g);
         break;
      case 6:
         this.paintExtra(g);
      }

   }

   protected void paintExtra(Graphics g) {
   }

   public void paintScore(Graphics g) {
      // The listener must be a MahjongAgent or the cast throws. outcome becomes who, the sorted
      // tiles become the hand row, and fanTotal, fanCount and fanIds become the fan list.
      MahjongAgent agent = (MahjongAgent)GameContext.world.listener;
      g.setColor(GameConfig.WARNING_COLOR);
      this.paintResult(g, agent.outcome, agent.evaluator.sortedCount, agent.evaluator.sortedTiles, agent.evaluator.fanTotal, agent.evaluator.fanCount, agent.evaluator.fanIds);
   }

   public void paintResult(Graphics g, int who, int count, byte[] ids, int scoreX100, int wCount, byte[] wTiles) {
      g.setColor(0, 0, 0);
      g.fillRect(0, 0, GameConfig.SCREEN_WIDTH, GameConfig.SCREEN_HEIGHT);
      g.setColor(255, 255, 255);
      // who -1 shows only two lines of text. Otherwise 0 picks the first label and any other value
      // picks the second.
      if (who == -1) {
         g.drawString("流局........", GameConfig.SCREEN_WIDTH / 2, 65, 17);
         g.drawString("都要加油哦!", GameConfig.SCREEN_WIDTH / 2, 85, 17);
      } else {
         // This must come before paintHandRow, which reads scoreOffset.
         this.scoreOffset = this.computeHeight(wCount, wTiles);
         this.paintHandRow(g, count, ids);
         g.setColor(255, 255, 255);
         String label = who == 0 ? "你赢了！" : "电脑获胜 ";
         g.drawString(label + "番数:" + scoreX100, 4, 10, 20);
         this.paintFanNames(g, wCount, wTiles);
      }
   }

   protected void paintHandRow(Graphics g, int total, byte[] ids) {
      int cx = 5;
      int cy = this.scoreOffset;

      for(int i = 0; i < total; ++i) {
         // The hand splits at total/2. With 14 tiles, tiles 0–6 run from x 5 and tile 7 starts a
         // row 30 px lower at x 1. With 13 tiles, the first row holds 6.
         if (i == total / 2) {
            cx = 1;
            cy += 30;
         }

         this.paintHole(g, cx, cy, ids[i]);
         cx += GameConfig.HAND_TILE_HEIGHT;
      }

   }

   protected void paintIdle(Graphics g) {
   }

   protected void paintQuitDialog(Graphics g) {
      g.setColor(50, 50, 100);
      // The box is MARKER_WIDTH*8/3 wide and 54 high, with its top 40 px above mid-screen. The
      // extra 10 in the centring shifts it 5 px left.
      g.fillRoundRect((GameConfig.SCREEN_WIDTH - GameConfig.MARKER_WIDTH * 8 / 3 - 10) / 2, GameConfig.SCREEN_HEIGHT / 2 - 40, GameConfig.MARKER_WIDTH * 8 / 3, 54, 8, 8);
      if (GameConfig.QUIT_SLOT_ENABLED) {
         // The button centres are 45+25=70 and 135+25=160, where the labels below are drawn with
         // anchor 17.
         g.fillRoundRect(45, 180, 50, 20, 4, 4);
         g.fillRoundRect(135, 180, 50, 20, 4, 4);
      }

      g.setColor(255, 255, 0);
      // Anchor 33 is HCENTER|BOTTOM, so the text sits just above mid-screen.
      g.drawString("真的确定退出吗？", GameConfig.SCREEN_WIDTH / 2, GameConfig.SCREEN_HEIGHT / 2, 33);
      if (GameConfig.QUIT_SLOT_ENABLED) {
         g.drawString("确定", 70, 182, 17);
         g.drawString("取消", 160, 182, 17);
      }

   }

   public void onReset() {
      this.progressY = 0;
      // 20 steps of SCREEN_HEIGHT/40 take progressY to about half the height, e.g. 8 per step
      // reaches 160 on a 320 screen. At 200 ms per frame this blocks the caller for about 4 s.
      int step = GameConfig.SCREEN_HEIGHT / 40;

      for(int frame = 0; frame < 20; ++frame) {
         this.progressY += step;
         GameContext.screen.onUpdate();

         try {
            Thread.sleep(200L);
         } catch (InterruptedException ignored) {
         }
      }

   }
}
