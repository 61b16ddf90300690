/*
 * Splits a string into tokens separated by delimiter characters, and can build that string from a
 * UTF-16LE stream. hasMore skips delimiters and stores the start of the next token in scanPos,
 * which nextToken then reuses instead of scanning again; nextByte and nextInt parse the next
 * token. Stream input uses tab, newline, carriage return and form feed as delimiters, not space,
 * and gets a trailing tab.
 */
package com.fenteza.util;

import java.io.IOException;
import java.io.InputStream;
import java.util.NoSuchElementException;

public class Tokenizer {
	private int currentPos;
	private String delimiters;
	private boolean returnDelimiters;
	/**
	 * Characters above this value are known not to be delimiters, so the indexOf search is skipped
	 * for them.
	 */
	private char maxDelimiter;
	private String input;
	private int length;
	private boolean hasPeeked;
	private int scanPos;

	public Tokenizer() {
	}

	public Tokenizer(InputStream stream) throws IOException {
		StringBuffer sb = new StringBuffer();
		final int bufferLen = 2;
		byte[] buffer = new byte[bufferLen];
		// skip the byte-order mark, then read little-endian UTF-16 characters
		stream.read(buffer);
		while (stream.read(buffer) != -1) {
			// buffer[1] is the high byte and buffer[0] the low byte; for example, low 0x41 and
			// high 0x00 give 'A'.
			char c0 = (char) (buffer[1] * 256);
			char c1 = (char) (buffer[0] & 0xFF);
			sb.append((char) (c0 + c1));
		}
		stream.close();
		currentPos = 0;
		scanPos = -1;
		hasPeeked = false;
		// The trailing tab ensures the last token is followed by a delimiter.
		input = sb.append("\t").toString();
		length = input.length();
		delimiters = "\t\n\r\f";
		returnDelimiters = false;
		computeMaxDelimiter();
	}

	public Tokenizer(String input) {
		this(input, " \t\n\r\f", false);
	}

	public Tokenizer(String input, String delimiters) {
		this(input, delimiters, false);
	}

	public Tokenizer(String input, String delimiters, boolean returnDelimiters) {
		currentPos = 0;
		scanPos = -1;
		hasPeeked = false;
		this.input = input;
		length = input.length();
		this.delimiters = delimiters;
		this.returnDelimiters = returnDelimiters;
		computeMaxDelimiter();
	}

	public String getInput() {
		return input;
	}

	public boolean hasMore() {
		scanPos = scanTo(currentPos);
		return scanPos < length;
	}

	public byte nextByte() {
		return Byte.parseByte(nextToken());
	}

	public int nextInt() {
		return Integer.parseInt(nextToken());
	}

	public String nextToken() {
		
		// Reuses the start found by a preceding hasMore when one is pending; otherwise it scans
		// from currentPos.
		currentPos = (scanPos < 0 || hasPeeked == true) ? scanTo(currentPos)
				: scanPos;
		hasPeeked = false;
		scanPos = -1;
		if (currentPos < length) {
			int start = currentPos;
			currentPos = findTokenEnd(currentPos);
			return input.substring(start, currentPos);
		} else {
			// Thrown when only delimiters remain after currentPos.
			throw new NoSuchElementException();
		}
		
	}

	/**
	 * Rewinds to the start of the same input; delimiters and hasPeeked are left unchanged.
	 */
	public void reset() {
		currentPos = 0;
		scanPos = -1;
	}

	private int findTokenEnd(int currentPos) {
		int p = currentPos;
		while (p < length) {
			char c = input.charAt(p);
			if ((c <= maxDelimiter) && (delimiters.indexOf(c) >= 0)) {
				break;
			}
			p++;
		}
		// With returnDelimiters, a delimiter at the token start becomes a one-character token;
		// "a,b" with "," yields "a", "," and "b".
		if (returnDelimiters && (currentPos == p) && ((input.charAt(p) <= maxDelimiter) && (delimiters.indexOf(input.charAt(p)) >= 0))) {
			return (p + 1);
		}
		return p;
	}

	public void setInput(String input) throws IOException {
		this.currentPos = 0;
		scanPos = -1;
		hasPeeked = false;
		this.input = input;
		length = input.length();
		// Restores the stream's delimiter set and turns off returnDelimiters, whichever
		// constructor was used.
		delimiters = "\t\n\r\f";
		returnDelimiters = false;
		computeMaxDelimiter();
	}

	public void readInput(InputStream stream) throws IOException {
		StringBuffer sb = new StringBuffer();
		final int bufferLen = 2;
		byte[] buffer = new byte[bufferLen];
		// skip the byte-order mark, then read little-endian UTF-16 characters
		stream.read(buffer);
		while (stream.read(buffer) != -1) {
			char c0 = (char) (buffer[1] * 256);
			char c1 = (char) (buffer[0] & 0xFF);
			sb.append((char) (c0 + c1));
		}
		stream.close();
		currentPos = 0;
		scanPos = -1;
		hasPeeked = false;
		input = sb.append("\t").toString();
		length = input.length();
		delimiters = "\t\n\r\f";
		returnDelimiters = false;
		computeMaxDelimiter();
	}

	private void computeMaxDelimiter() {
		if (delimiters == null) {
			maxDelimiter = 0;
			return;
		}
		char m = 0;
		for (int i = 0; i < delimiters.length(); i++) {
			char ch = delimiters.charAt(i);
			if (m < ch) {
				m = ch;
			}
		}
		maxDelimiter = m;
	}

	private int scanTo(int currentPos) {
		int p = currentPos;
		if (delimiters == null) {
			throw new NullPointerException();
		}
		// Delimiters are skipped only when they are not being returned as tokens.
		while (!returnDelimiters && (p < length) && ((input.charAt(p) <= maxDelimiter) && (delimiters.indexOf(input.charAt(p)) >= 0))) {
			p++;
		}
		return p;
	}
}
