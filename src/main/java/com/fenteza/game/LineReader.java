package com.fenteza.game;

import java.io.InputStream;

public class LineReader {
	InputStream	input;
	boolean firstRead,eolReached=false;
	public LineReader(InputStream pin){
		this.input=pin;
		firstRead=true;
		eolReached=false;
	}

	public String readLine(){
		StringBuffer buffer=new StringBuffer();
		try{
			byte[] bb=new byte[2];
			if(firstRead) {
				input.read(bb);
				firstRead=false;
			}
			eolReached=true;
			while(input.read(bb)!= -1){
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
				input.read(bb);
				firstRead=false;
			}
			eolReached=true;
			while(input.read(bb)!=-1){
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
			if(!line.equals("")) return line;
		}
	}
}
