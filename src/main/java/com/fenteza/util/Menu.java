/*
 * Draws a titled list box and tracks which item is selected and on which window row it sits.
 * setBounds and setItems must run before draw: setItems copies labels and ids and sizes the window
 * to at most lineSpacing rows, and setBounds sets the row height. top is the highlighted window
 * row and selected the item index, so the window shows items from selected - top on. indexAt turns
 * a tap into a window row, and select moves there or confirms on a second tap.
 */
package com.fenteza.util;

import javax.microedition.lcdui.Graphics;

public class Menu {

	protected String[] labels;
	protected int bgColor;
	protected int x, y, width;
	protected int rowHeight;
	protected int height;
	protected int selected;
	protected int top;
	protected static int lineSpacing = 4;
	protected int highlightColor = 0xFE6E01;
	protected String title;
	protected int itemCount;
	protected int visibleCount;
	protected int[] drawOrder;
	protected int[] itemIds;
	protected boolean visible;

	public Menu(String title, int x, int y, int width, int height, int bgColor) {
		this();
		this.title = title;
		setBounds(x, y, width, height, bgColor);
	}

	public Menu() {
		this.title = "";
	}

	public int selectedId() {
		return itemIds[selected];
	}


	public int indexAt(int x, int y) {
		int _x = x - this.x;
		int _y = y - this.y;
		if (_x < 0 || _x > width || _y < 0 || _y > height) {
			return -1;
		}
		// Removes the title row and 3 px of margin; with rowHeight 20, _y 50 gives (50 - 23) / 20
		// = 1, and since division truncates toward zero, _y 10 also gives row 0.
		return (_y - rowHeight - 3) / rowHeight;
	}

	public void setItems(String title, int count, String[] items, int ids[]) {
		this.title = title;
		labels = new String[count];
		itemIds = new int[count];
		drawOrder = new int[count];
		itemCount = count;
		System.arraycopy(items, 0, this.labels, 0, count);
		System.arraycopy(ids, 0, itemIds, 0, count);
		// The window shows lineSpacing rows, or fewer if there are fewer items.
		setVisibleCount(lineSpacing);
	}

	public void setBounds(int _x, int _y, int _width, int _height, int _bgColor) {
		x = _x;
		y = _y;
		width = _width;
		// The height argument becomes the row height; the total height is computed in
		// setVisibleCount.
		rowHeight = _height;
		bgColor = _bgColor;
		resetScroll();
	}

	public boolean isVisible() {
		return visible;
	}

	/**
	 * Moves the selection and the highlight row by direction, each clamped to its range; the
	 * highlight is kept off the last window row while more items follow. For example, with 6 items
	 * and 4 rows, top 2 and selected 2, scroll(1) gives selected 3 and top 3, then top is set back
	 * to 2.
	 */
	public void scroll(int direction) {
		selected += direction;
		if (selected >= itemCount) {
			selected = itemCount - 1;
		}
		if (selected < 0) {
			selected = 0;
		}
		top += direction;
		if (top >= visibleCount) {
			top = visibleCount - 1;
		}
		if (top < 0) {
			top = 0;
		}
		if (top == visibleCount - 1 && visibleCount > 1 && selected < itemCount - 1) {
			top = visibleCount - 2;
		}
	}

	public void draw(Graphics g) {
		int offsetX = g.getTranslateX();
		int offsetY = g.getTranslateY();
		g.translate(x, y);
		for (int i = 0; i < visibleCount; i++) {
			// drawOrder maps each window row to the item index shown on it.
			drawOrder[i] = selected - top + i;
		}
		int margin = 1;
		// bgColor is passed as the red component here and as the blue component below, not as a
		// packed RGB value.
		g.setColor(bgColor, 0, 0);
		g.fillRect(0, 0, width, height);
		g.setColor(0xFF, 0xFF, bgColor);
		g.fillRect(margin, rowHeight + margin * 2, width - margin * 2, height - rowHeight - margin * 3);
		g.setColor(highlightColor);
		g.fillRect(margin * 2, rowHeight + margin * 2 + top * rowHeight + margin, width - margin * 4, rowHeight - 2);
		g.setColor(0xFF, 0xFF, bgColor);
		g.drawString(title, width / 2, 2, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0xFF, 0xFF, 0xFF);
		g.drawString(labels[drawOrder[top]], width / 2, margin + rowHeight + margin + (top) * rowHeight + margin + margin, Graphics.HCENTER | Graphics.TOP);
		g.setColor(0x00, 0x00, 0x00);
		for (int i = 0; i < visibleCount; i++) {
			if (i != top) {
				g.drawString(labels[drawOrder[i]], width / 2, margin + rowHeight + margin + (i) * rowHeight + margin + margin, Graphics.HCENTER | Graphics.TOP);
			}
		}
		// Undoes the translate so the caller's origin is the same as on entry.
		g.translate(offsetX - g.getTranslateX(), offsetY - g.getTranslateY());
	}

	public void resetScroll() {
		top = 0;
		selected = 0;
	}

	public void setVisibleCount(int count) {
		visibleCount = itemCount >= count ? count : itemCount;
		// Adds one row for the title and 3 px of margin; for example, 4 rows of 20 give 103.
		height = (visibleCount + 1) * rowHeight + 3;
		resetScroll();
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/** row is a row of the window, as indexAt gives it. */
	public boolean select(int row) {
		// The window row is turned into an item index; a different row moves the selection and
		// highlight there and returns false, while the highlighted row returns true.
		int index = selected - top + row;
		if (index >= itemCount || index < 0) {
			return false;
		} else if (selected != index) {
			top = row;
			selected = index;
			return false;
		} else {
			return true;
		}
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}
}
