/*
 * Reads text lines from a stream of two-byte chars stored low byte first, so bytes 0x41, 0x00 give
 * 'A'. The first call to either read method discards the first two bytes. readLine stops at '\n',
 * readLineAny also at '\r'; eolReached ends true only when the stream ran out before a terminator.
 * readNonEmptyLine skips lines that trim to empty, but returns an empty string once the stream is
 * exhausted.
 */
package com.fenteza.game;

import java.io.IOException;
import java.io.InputStream;

public class LineReader {
	InputStream	input;
	boolean firstRead,eolReached=false;
	public LineReader(InputStream pin){
		this.input=pin;
		firstRead=true;
		eolReached=false;
	}

	/** Reads one two-byte char, a byte at a time: a stream may give fewer bytes than asked. */
	private int readChar(byte[] bb) throws IOException{
		return input.read(bb,0,1)== -1? -1: input.read(bb,1,1);
	}

	public String readLine(){
		StringBuffer buffer=new StringBuffer();
		try{
			byte[] bb=new byte[2];
			if(firstRead) {
				readChar(bb);
				firstRead=false;
			}
			eolReached=true;
			while(readChar(bb)!= -1){
				char c= (char)((char)(bb[1]*256) + (char)(bb[0]&0xff));
				if(c=='\n') {
					eolReached=false;
					break;
				}
				buffer.append(c);
			}
		}catch(Exception ex) {
			ex.printStackTrace();
		}
		return buffer.toString();
	}
	public String readLineAny(){
		StringBuffer buffer=new  StringBuffer();
		try{
			byte[]  bb=new byte[2];
			if(firstRead) {
				readChar(bb);
				firstRead=false;
			}
			eolReached=true;
			while(readChar(bb)!=-1){
				char  c=(char)((char)(bb[1]*256) + (char)(bb[0] & 0xff));
				if(c=='\n'||c=='\r') {
					eolReached=false;
					break;
				}
				buffer.append(c);
			}
		}catch(Exception  ex) {
			ex.printStackTrace();
		}

		return buffer.toString();
	}
	public String readNonEmptyLine(){
		String line;
		while(true)
		{
			line= readLineAny().trim();
			if(!line.equals("")||eolReached) return line;
		}
	}
}
