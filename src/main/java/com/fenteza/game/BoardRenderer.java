/*
 * Draws the board from the agent state in GameContext.world.listener, placing each item at
 * coordinates kept in the loop's position arrays, and hit-tests pointer coordinates against those
 * same positions. Every tile painter draws a background image first and then a face that imageFor
 * picks from one of five image sets, each a grid indexed by tile%9 and tile/9. Subclasses must
 * fill the image fields and loop (prepareImages, refreshLayout) before any paint or hit method
 * runs, since those use them without null checks. The painters that walk meld lists share one
 * running column counter, so their groups take consecutive position slots.
 */
package com.fenteza.game;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public abstract class BoardRenderer {
	/**
	 * Selectors passed to imageFor; each single-tile painter uses one fixed set: paintSlot
	 * standard, paintHole alt, paintBox marker, paintTile select, paintShadow ghost.
	 */
	protected static final int IMAGE_SET_STANDARD=0;
	protected static final int IMAGE_SET_ALT=1;
	protected static final int IMAGE_SET_MARKER=2;
	protected static final int IMAGE_SET_SELECT=3;
	protected static final int IMAGE_SET_GHOST=4;
	/**
	 * Supplies the position arrays for every painter and receives update calls; the constructor
	 * leaves it null, so update does nothing until a subclass sets it.
	 */
	protected FrameLoop loop;
	protected Image boxImage;
	protected Image[][] markerImages=null;
	protected Image[][] selectImages=null;
	protected Image[][] standardImages=null;
	protected Image[][] altImages=null;
	protected Image rowImage;
	protected Image[][] ghostImages=null;
	protected Image slotImage;
	protected Image holeImage;
	protected Image shadowImage;
	protected Image cellImage;
	protected boolean dirty;
	/**
	 * overlay drawn over tiles whose flag is not set
	 */
	protected Image markImage;
	protected Image tileImage;
	protected Image pieceImage;
	public BoardRenderer(){
		pieceImage=null;
		tileImage=null;
		cellImage=null;
		shadowImage=null;
		markImage=null;
		dirty=false;
		loop=null;
		markerImages=null;
		selectImages=null;
		ghostImages=null;
		slotImage=null;
		holeImage=null;
		rowImage=null;
		boxImage=null;
	}
	public abstract void refreshLayout();
	public abstract void prepareImages();
	public void update(int flags){
		if(loop!=null) loop.update(flags);
	}
	/**
	 * Copies the w by h region of image1 that starts at (sx, sy) into a new mutable image:
	 * translating by (-sx, -sy) puts the source point (sx, sy) at the new image's origin, and
	 * everything outside w by h is clipped. For example sx=32, w=16 copies source columns 32 to
	 * 47.
	 */
	public static Image cropImage(Image image1,int sx,int sy,int w,int h){
		Image n= Image.createImage(w, h);
		Graphics g= n.getGraphics();
		g.translate(-sx, -sy);
		g.drawImage(image1, 0, 0, Graphics.TOP|Graphics.LEFT);
		return n;
	}
	/**
	 * Convenience fuction which tests whether (px, py) is in the rectangle
	 * defined by (x, y, w, h).
	 * @param x The x coordinate of the rectangle's upper left corner.
	 * @param y The y coordinate of the rectangle's upper left corner.
	 * @param w The width of the rectangle in pixels.
	 * @param h The height of the rectangle in pixels.
	 * @param px The x coordinate of the point to test.
	 * @param py The y coordinate of the point to test.
	 * @return true if (px, py) is in the rectangle, false otherwise.
	 */
	protected boolean contains(int x,int y,int w,int h,int px,int py) {
		// Left and top edges are inside, right and bottom edges outside: with x=10, w=5, px 10 to
		// 14 hit and 15 misses.
		return (px >= x) && (px < x + w) && (py >= y) && (py < y + h);
	}
	public abstract boolean hitSideAt(int side,int px,int py);
	/**
	 * Index -1 tests the drawn tile at focusX/focusY, any other index tests the hand slot at
	 * slotX/slotY. When paintSlots draws a tile raised, the same offset is subtracted from the
	 * pointer here rather than added to the rectangle, so the hit area follows the painted tile.
	 */
	public boolean hitCell(int cell_index,int x_coord,int y_coord){
		MahjongAgentBase agent= GameContext.world.listener;
		if(cell_index== -1){
			// With no drawn tile there is nothing at the focus position to hit.
			if(agent.drawnTile== -1) return false;
			// Same raised-tile condition paintSlots uses for the drawn tile; the two must stay in
			// step or taps will miss the tile where it is drawn.
			if((!agent.hasCandidate&&agent.pendingOp== -1)||(agent.stuckFlag)&&(agent.hasCandidate)){
				x_coord-=GameConfig.ORIGIN_Y;
				y_coord-=GameConfig.TOP_OFFSET;
			}
			return contains(loop.focusX,loop.focusY,GameConfig.HAND_TILE_WIDTH,GameConfig.HAND_TILE_HEIGHT,x_coord,y_coord);
		}else{
			// Same raised condition paintSlots uses for hand slots.
			if((agent.hasCandidate&&agent.actionFlags[cell_index])||(!agent.hasCandidate&&agent.pendingOp==cell_index)){
				x_coord-=GameConfig.ORIGIN_Y;
				y_coord-=GameConfig.TOP_OFFSET;
			}
			return contains(loop.slotX[cell_index],loop.slotY[cell_index],GameConfig.HAND_TILE_WIDTH,GameConfig.HAND_TILE_HEIGHT,x_coord,y_coord);
		}
	}
	public boolean hitMarker(int cell_index,int x_coord,int y_coord){
		// markerX/markerY have 10 entries, so cell_index must be 0 to 9.
		return contains(loop.markerX[cell_index],loop.markerY[cell_index],GameConfig.MARKER_WIDTH,GameConfig.MARKER_HEIGHT,x_coord,y_coord);
	}
	public abstract boolean hitAt(int line_number,int x_coord,int y_coord);
	public abstract void paint(Graphics graph);
	/**
	 * Groups are laid out as chows, then pongs, then kongDiscards groups, then kongTiles stacks;
	 * col keeps counting across the four loops, so their combined count must fit groupX (6
	 * entries).
	 */
	public void paintPieces(Graphics graph){
		int x,y,col=0;
		MahjongAgentBase agent= GameContext.world.listener;
		for(int i=0; i<agent.chowLowCount; i++){
			x=loop.groupX[col];
			y=loop.groupY[col];
			byte t=agent.chowLowStarts[i];
			// A chow is stored by its lowest tile: t=3 paints 3, 4 and 5.
			paintTriple(graph,x,y,t,(byte)(t+1),(byte)(t+2));
			col++;
		}
		for(int i=0; i<agent.pongDiscardCount; i++){
			x=loop.groupX[col];
			y=loop.groupY[col];
			byte t=agent.pongDiscards[i];
			paintTriple(graph,x,y,t,t,t);
			col++;
		}
		for(int i=0; i<agent.kongDiscardCount; i++){
			x=loop.groupX[col];
			y=loop.groupY[col];
			paintGroup(graph,x,y,agent.kongDiscards[i]);
			col++;
		}
		for(int i=0; i<agent.kongCount; i++){
			x=loop.groupX[col];
			y=loop.groupY[col];
			paintStack(graph,x,y,agent.kongTiles[i]);
			col++;
		}
	}
	/**
	 * Three cellImage frames spaced MARGIN apart, with one face painted at the second position,
	 * shifted by DRAW_X and DRAW_OFFSET.
	 */
	protected void paintStack(Graphics g,int x,int y,byte tile){
		int dx=GameConfig.MARGIN;
		for(int i=0; i<3; i++)
		{
			g.drawImage(cellImage,x+i*dx,y,Graphics.TOP|Graphics.LEFT);
		}
		paintTile(g,x+GameConfig.MARGIN+GameConfig.DRAW_X,y+GameConfig.DRAW_OFFSET,tile);
	}
	public void paintLabels(Graphics gr){
		MahjongAgentBase agent= GameContext.world.listener;
		// Hand tiles show their faces only once resultReady is set; until then each position gets
		// pieceImage.
		for(int i=0; i<agent.handSize; i++){
			if(agent.resultReady)
				paintTile(gr,loop.labelX[i],loop.labelY[i],agent.handTiles[i]);
			else
				gr.drawImage(pieceImage,loop.labelX[i],loop.labelY[i],Graphics.TOP|Graphics.LEFT);
		}
	}
	public void paintMarks(Graphics g){
		MahjongAgentBase agent= GameContext.world.listener;
		// Walks from the last entry to the first, so where positions overlap an earlier entry is
		// painted over a later one.
		for(int i=agent.discardCount-1; i>= 0; i--){
			{paintShadow(g,loop.rowX[i],loop.rowY[i],agent.discardHistory[i]);}
			// Unclaimed entries get markImage over the face, at the offset paintShadow uses for
			// the face.
			if(!agent.discardClaimed[i])
				g.drawImage(markImage,loop.rowX[i]+GameConfig.SELECT_STEP,loop.rowY[i]+GameConfig.MIN_SCROLL,Graphics.TOP|Graphics.LEFT);
		}
	}
	/**
	 * Three identical faces with a fourth painted over the second one.
	 */
	protected void paintGroup(Graphics g,int x,int y,byte tile){
		paintTriple(g,x,y,tile,tile,tile);
		paintTile(g,x+GameConfig.MARGIN+GameConfig.DRAW_X,y+GameConfig.DRAW_OFFSET,tile);
	}
	protected void paintTriple(Graphics g,int x,int y,byte t1,byte t2,byte t3){
		int ddx = GameConfig.MARGIN;
		paintTile(g, x, y, t1);
		x += ddx;
		paintTile(g, x, y, t2);
		x += ddx;
		paintTile(g, x, y, t3);
	}
	/**
	 * Frame first, then the face at a fixed offset; the other single-tile painters follow the same
	 * pattern with their own frame, image set and offset.
	 */
	public void paintShadow(Graphics g,int x,int y,byte tile){
		Image img=this.imageFor(tile,IMAGE_SET_GHOST);
		g.drawImage(this.shadowImage,x,y,Graphics.TOP|Graphics.LEFT);
		g.drawImage(img,x+GameConfig.SELECT_STEP,y+GameConfig.MIN_SCROLL,Graphics.TOP|Graphics.LEFT);
		img=null;
	}
	protected void paintTile(Graphics g,int x,int y,byte tile){
		Image img=this.imageFor(tile,IMAGE_SET_SELECT);
		g.drawImage(this.tileImage,x,y,Graphics.TOP|Graphics.LEFT);
		g.drawImage(img,x+GameConfig.ACTION_MIN,y+GameConfig.ACTION_BASE,Graphics.TOP|Graphics.LEFT);
		img=null;
	}
	public void paintBox(Graphics g,int x,int y,byte tile){
		Image img=this.imageFor(tile,IMAGE_SET_MARKER);
		g.drawImage(this.boxImage,x,y,Graphics.TOP|Graphics.LEFT);
		g.drawImage(img,x+GameConfig.ITEM_MIN,y+GameConfig.ITEM_MIN,Graphics.TOP|Graphics.LEFT);
		img=null;
	}
	public void paintSlot(Graphics g,int x,int y,byte tile){
		Image img=this.imageFor(tile,IMAGE_SET_STANDARD);
		g.drawImage(this.slotImage,x,y,Graphics.TOP|Graphics.LEFT);
		g.drawImage(img,x+GameConfig.SCROLL_START,y+GameConfig.BORDER,Graphics.TOP|Graphics.LEFT);
		img=null;
	}
	public void paintHole(Graphics g,int x,int y,byte tile){
		Image img=this.imageFor(tile,IMAGE_SET_ALT);
		g.drawImage(this.holeImage,x,y,Graphics.TOP|Graphics.LEFT);
		g.drawImage(img,x+GameConfig.COL_INDEX_X,y+GameConfig.COL_NAME_X,Graphics.TOP|Graphics.LEFT);
		img=null;
	}
	/**
	 * Counterpart of paintPieces using pieceX/pieceY and the hole and row images: chows, pongs,
	 * exposed kongs, then meldTiles stacks, with col shared across the loops so the total must fit
	 * pieceX (6 entries).
	 */
	public void paintRows(Graphics g){
		int i,col=0;
		int x,y;
		MahjongAgentBase agent= GameContext.world.listener;
		for(i=0; i<agent.claimedCount; i++){
			x=loop.pieceX[col];
			y=loop.pieceY[col];
			byte t=agent.claimedTiles[i];
			paintRow(g,x,y,t,(byte)(t+1),(byte)(t+2));
			col++;
		}
		for(i=0; i<agent.pongCount; i++){
			x=loop.pieceX[col];
			y=loop.pieceY[col];
			byte t=agent.pongTiles[i];
			paintRow(g,x,y,t,t,t);
			col++;
		}
		for(i=0; i<agent.exposedKongCount; i++){
			x=loop.pieceX[col];
			y=loop.pieceY[col];
			paintGhost(g,x,y,agent.exposedKongTiles[i]);
			col++;
		}
		for(i=0; i<agent.meldCount; i++){
			x=loop.pieceX[col];
			y=loop.pieceY[col];
			paintSelect(g,x,y,agent.meldTiles[i]);
			col++;
		}
	}
	/**
	 * Like paintStack but with rowImage frames spaced HEADER_HEIGHT apart and the face drawn
	 * through paintHole.
	 */
	protected void paintSelect(Graphics g,int x,int y,byte tile){
		int dx = GameConfig.HEADER_HEIGHT;
		for (int i = 0; i < 3; i++) {
			g.drawImage(rowImage, x + i * dx, y, Graphics.TOP | Graphics.LEFT);
		}
		paintHole(g, x + GameConfig.HEADER_HEIGHT+ GameConfig.ORIGIN_X, y
				+ GameConfig.LEFT_OFFSET, tile);
	}
	public void paintSlots(Graphics g){
		MahjongAgentBase agent= GameContext.world.listener;
		for(int i=0; i<agent.sortedHandCount; i++){
			// A highlighted candidate, or the cursor position when there are no candidates, is
			// drawn shifted by ORIGIN_Y and TOP_OFFSET; hitCell undoes the same shift.
			if((agent.hasCandidate&&agent.actionFlags[i])||(!agent.hasCandidate&&agent.pendingOp==i)){
				this.paintSlot(g,loop.slotX[i]+GameConfig.ORIGIN_Y,loop.slotY[i]+GameConfig.TOP_OFFSET,agent.sortedHand[i]);
			}else
				this.paintSlot(g,loop.slotX[i],loop.slotY[i],agent.sortedHand[i]);
		}
		// The drawn tile is painted only in phases 1 and 4, and only when one exists.
		if(agent.phase==1||agent.phase==4)if(agent.drawnTile!= -1){
			if((!agent.hasCandidate&&agent.pendingOp== -1)||(agent.stuckFlag)&&(agent.hasCandidate)){
				this.paintSlot(g,loop.focusX+GameConfig.ORIGIN_Y,loop.focusY+GameConfig.TOP_OFFSET,agent.drawnTile);
			}else
				this.paintSlot(g,loop.focusX,loop.focusY,agent.drawnTile);
		}
	}
	public void paintBlocks(Graphics g){
		int i;
		MahjongAgentBase agent= GameContext.world.listener;
		for(i=0; i<agent.turnCount; i++){
			this.paintBox(g,loop.blockX[i],loop.blockY[i],agent.placedTiles[i]);
			// Entries whose turnFlags entry is false get markImage over the face.
			if(!agent.turnFlags[i]){
				g.drawImage(markImage,loop.blockX[i]+GameConfig.ITEM_MIN,loop.blockY[i]+GameConfig.ITEM_BASE,Graphics.TOP|Graphics.LEFT);
			}
		}
	}
	protected void paintGhost(Graphics g,int x,int y,byte tile){
		paintRow(g,x,y,tile,tile,tile);
		paintHole(g,x+GameConfig.HEADER_HEIGHT+GameConfig.ORIGIN_X,y+GameConfig.LEFT_OFFSET,tile);
	}
	protected void paintRow(Graphics g,int x,int y,byte t1,byte t2,byte t3){
		int ddx=GameConfig.HEADER_HEIGHT;
		this.paintHole(g, x, y, t1);
		this.paintHole(g,x+=ddx,y,t2);
		this.paintHole(g,x+=ddx,y,t3);
	}
	/**
	 * Splits the tile code into grid indices: tile 10 gives row 1, column 1, and tile 8 gives row
	 * 8, column 0. An unknown setProp returns null.
	 */
	protected Image imageFor(byte tile,int setProp){
		Image img=null;
		int tx=0,ty=0;
		int row=tile%9;
		int column=tile/9;
		switch(setProp){
			case IMAGE_SET_STANDARD:
				img=this.standardImages[row][column];
				break;
			case IMAGE_SET_ALT:
				img=this.altImages[row][column];
				break;
			case IMAGE_SET_MARKER:
				img=this.markerImages[row][column];
				break;
			case IMAGE_SET_SELECT:
				img=this.selectImages[row][column];
				break;
			case IMAGE_SET_GHOST:
				img=this.ghostImages[row][column];
				break;
		}
		return img;
	}
	public abstract void onReset();
}
