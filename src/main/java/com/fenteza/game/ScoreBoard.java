/*
 * Keeps up to ten SaveData entries sorted by descending score, stores them in record 1 of the "mj"
 * RecordStore, and draws them as a scrolling table. The stored layout is a version byte, a count
 * byte, then each entry's own encoding, written into a fixed 1100-byte array. insert places a new
 * score and saves the list. Selection and scrollTop move together through keepSelectionVisible,
 * which, like rowAt and drawBoard, relies on the values passed to setLayout.
 */
package com.fenteza.game;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.rms.RecordStore;

public class ScoreBoard {
	public final static int VISIBLE_ROWS_MAX = 10;
	protected byte count = 0;
	protected byte selected = -1;
	protected int scrollTop;
	protected SaveData entries[];
	protected byte data[];
	protected byte version = 1;
	protected ByteArrayOutputStream buffer;
	private int visibleRows;
	private int rankX;
	private int winnerX;
	private int numberX;
	private int width;
	private int height;
	private int rowHeight;

	public ScoreBoard() {
		// The SaveData objects made here are reused by insert rather than reallocated.
		entries = new SaveData[VISIBLE_ROWS_MAX];
		// save copies the encoding into this array and always writes the full 1100 bytes.
		data = new byte[1100];
		scrollTop = 0;
		buffer = new ByteArrayOutputStream(1000);
		for (int i = 0; i < entries.length; i++) {
			entries[i] = new SaveData();
		}
		load();
	}

	/**
	 * For example, with visibleRows 5, scrollTop 0 and selected 6, scrollTop becomes 2 so rows 2
	 * to 6 are shown.
	 */
	private void keepSelectionVisible() {
		if (count <= 0)
			return;
		if (selected < scrollTop) {
			scrollTop = selected;
		}
		if (selected >= scrollTop + visibleRows) {
			scrollTop = selected - visibleRows + 1;
		}
	}

	public boolean insert(int tiles, byte result, int score, byte discardGrid, byte discards[], byte comboGrid, byte[] melds, byte winGrid, byte[] winningTiles) {
		int position;
		// position is the first entry whose score is at most the new one, so a tie goes above the
		// older entry; with scores 90, 70 and 50, a new 70 gets position 1.
		for (position = 0; position < count; position++) {
			if (entries[position].score <= score)
				break;
		}
		// A full board whose scores are all higher rejects the new score.
		if (position == VISIBLE_ROWS_MAX) return false;
		SaveData tmp;
		if (count < VISIBLE_ROWS_MAX) {
			// Takes the unused slot after the last entry, or, when the board is full, the last
			// entry, which drops off; that object is overwritten below.
			tmp = entries[count];
		} else {
			tmp = entries[count - 1];
		}
		// When full, shifting starts at index 8, so entries[9] is replaced and the old last entry
		// leaves the list.
		int index=count < VISIBLE_ROWS_MAX?count-1:VISIBLE_ROWS_MAX-2;
		while (index >= position) {
			entries[index + 1] = entries[index];
			index--;
		}
		entries[position] = tmp;
		tmp.setAll(tiles, result, score, discardGrid, discards, comboGrid, melds, winGrid, winningTiles);
		if (count < VISIBLE_ROWS_MAX) {
			count++;
		}
		// Selection moves to the top row, not to the inserted position, and the board is saved.
		selectIndex((byte) 0);
		save();
		return true;
	}

	public void load() {
		try {
			RecordStore rs = RecordStore.openRecordStore("mj", true);
			// An empty store gets a first record holding version 1 and count 0; as the first
			// record its id is 1, which getRecord and setRecord use.
			if (rs.getNumRecords() == 0) {
				count = 0;
				version = 1;
				data[0] = version;
				data[1] = count;
				rs.addRecord(data, 0, data.length);
			} else {
				rs.getRecord(1, data, 0);
				ByteArrayInputStream input = new ByteArrayInputStream(data);
				DataInputStream decoder = new DataInputStream(input);
				version = decoder.readByte();
				count = decoder.readByte();
				// A stored count outside 0 to 10 is read as an empty board.
				if (count < 0 || count > VISIBLE_ROWS_MAX) count = 0;
				for (int i = 0; i < count; i++) {
					entries[i].readFrom(decoder);
				}
				decoder.close();
				input.close();
			}
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// This runs even after a failure, so selection follows whatever count was read.
		selected = count > 0 ? (byte) 0 : (byte) -1;
	}

	public void selectNext() {
		// Stops at the last entry and does nothing while nothing is selected.
		if (selected != -1 && selected + 1 < count) {
			selected++;
			keepSelectionVisible();
		}
	}

	public void selectPrevious() {
		if (selected != -1 && selected > 0) {
			selected--;
			keepSelectionVisible();
		}
	}

	public void save() {
		try {
			RecordStore rs = RecordStore.openRecordStore("mj", true);
			// If the store is empty, count is reset to 0 before encoding, so no entries are
			// written.
			if (rs.getNumRecords() == 0) {
				count = 0;
				version = 1;
				data[0] = version;
				data[1] = count;
				rs.addRecord(data, 0, data.length);
			}
			buffer.reset();
			DataOutputStream output = new DataOutputStream(buffer);
			byte bytes[] = null;
			output.writeByte(version);
			output.writeByte(count);
			for (int i = 0; i < count; i++) {
				entries[i].writeTo(output);
			}
			bytes = buffer.toByteArray();
			// Bytes after the new encoding keep their earlier contents in data.
			for (int i = 0; i < bytes.length; i++) {
				data[i] = bytes[i];
			}
			bytes = null;
			rs.setRecord(1, data, 0, data.length);
			rs.closeRecordStore();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only if index was already selected; otherwise an index from 0 to count-1 is
	 * selected and false is returned.
	 */
	public boolean selectIndex(byte index) {
		if (index == selected) {
			return true;
		}
		if (index >= 0 && index < count) {
			selected = index;
			keepSelectionVisible();
		}
		return false;
	}

	public SaveData getSelected() {
		return selected != -1 ? entries[selected] : null;
	}

	public int rowAt(int x, int y) {
		// The title and column-head rows take the top two rows; for example, rowHeight 20 and y 65
		// give 3 - 2 = 1, then scrollTop is added without checking count.
		int row = y / rowHeight - 2;
		if (row < 0) return -1;
		return row += scrollTop;
	}

	public void drawBoard(Graphics g) {
		int bgColor = 0x000000;
		int highlightColor = 0x29750B;
		int boardColor = 0xFFFFFF;
		g.setColor(bgColor);
		g.fillRect(0, 0, width, height);
		g.setColor(boardColor);
		int y = 0;
		g.drawString("\u9ebb \u5c06 \u82f1 \u96c4 \u699c", width / 2, y, Graphics.HCENTER | Graphics.TOP);
		y += rowHeight;
		g.drawString("\u6392\u540d", rankX, y, Graphics.LEFT | Graphics.TOP);
		g.drawString("\u83b7\u80dc\u8005", winnerX, y, Graphics.LEFT | Graphics.TOP);
		g.drawString("\u756a\u6570", numberX, y, Graphics.LEFT | Graphics.TOP);
		y += rowHeight;
		// Draws at most visibleRows entries from scrollTop on, highlighting the selected one.
		for (int i = scrollTop; i < scrollTop + visibleRows && i < count; i++) {
			if (i == selected) {
				g.setColor(highlightColor);
				g.fillRect(0, y, width, rowHeight);
				g.setColor(boardColor);
			}
			g.drawString(String.valueOf(i + 1), rankX, y + 1, Graphics.LEFT | Graphics.TOP);
			// Mode 0 shows the first label, and any other mode the second.
			g.drawString(entries[i].mode == 0 ? "\u73a9\u5bb6" : "\u7535\u8111", winnerX, y + 1, Graphics.LEFT | Graphics.TOP);
			g.drawString(String.valueOf(entries[i].score), numberX, y + 1, Graphics.LEFT | Graphics.TOP);
			y += rowHeight;
		}
	}

	public void setLayout(int visibleRows, int rowHeight, int rankColumnX, int winnerColumnX, int numberColumnX, int width, int height) {
		this.visibleRows = visibleRows;
		this.rowHeight = rowHeight;
		this.rankX = rankColumnX;
		this.winnerX = winnerColumnX;
		this.numberX = numberColumnX;
		this.width = width;
		this.height = height;
	}
}
