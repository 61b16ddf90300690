package com.fenteza.game;

public abstract class FrameLoop {
	public static final int UPDATE_ALL= 7;
	public static final int UPDATE_LOGIC= 0x02;
	public static final int UPDATE_TIMER= 0x04;
	public static final int UPDATE_INPUT= 0x01;
	private boolean initialized=true;
	/**
	 * X coord of group of cells
	 */
	public int[] groupX;
	/**
	 * y coord of group of cells
	 */
	public int[] groupY;
	/**
	 * X coords of each cell
	 */
	public int[] rowX;
	/**
	 * y coords of each cell
	 */
	public int[] rowY;
	/**
	 * x position of each label
	 */
	public int[] labelX;
	/**
	 * y position of each label
	 */
	public int[] labelY;
	public int[] pieceX;
	public int[] pieceY;
	/**
	 * x position of each permanent marker
	 */
	public int[] markerX;
	/**
	 * y position of each permanent marker
	 */
	public int[] markerY;
	public int[] blockX;
	public int[] blockY;
	/**
	 * x coord of a drawn tile
	 */
	public int focusX;
	/**
	 * y coord of a drawn tile
	 */
	public int focusY;
	/**
	 * x cord for each tile
	 */
	public int[] slotX=new int[20];
	public int[] slotY=new int[20];
	public FrameLoop(){
		this.pieceX=new int[6];
		this.pieceY=new int[6];
		this.blockX=new int[30];
		this.blockY=new int[30];
		this.labelX=new int[20];
		this.labelY=new int[20];
		this.groupX=new int[6];
		this.groupY=new int[6];
		this.rowX=new int[30];
		this.rowY=new int[30];
		this.markerX=new int[10];
		this.markerY=new int[10];
	}
	public void onIdle(){}
	protected abstract void onStart();
	protected abstract void onRefresh();
	protected abstract void onLogic();	
	/**
	 * Runs onStart() once on the first call, then onInput() and onLogic()
	 * as selected by flags, and always onRefresh().
	 */
	public void update( int flags) {
		if (initialized == true) {
			onStart();
			initialized = false;
		}
		if ((flags & UPDATE_INPUT) == UPDATE_INPUT) {
			onInput();
		}
		if ((flags & UPDATE_LOGIC) == UPDATE_LOGIC) {
			onLogic();
		}
		onRefresh();
	}
	protected abstract void onInput();
}
