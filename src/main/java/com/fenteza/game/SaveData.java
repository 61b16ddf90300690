/*
 * Holds one fixed-size record: readFrom and writeTo use the same field order (int, byte, int,
 * byte, 20 bytes, byte, 20 bytes, byte, 50 bytes), 102 bytes in all, and any change to one must be
 * made to the other. I/O errors are printed and swallowed, so after a failed read the fields read
 * so far are updated and the rest keep their old values. setAll takes its arguments in that same
 * order and copies arrays element by element, so the passed arrays need at least 20, 20 and 50
 * entries.
 */
package com.fenteza.game;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class SaveData{
	public int timestamp;
	public byte mode;
	public int score;
	public byte level;
	public byte[] gridA=new byte[20];
	public byte count;
	public byte[] gridB=new byte[20];
	public byte flags;
	public byte[] gridC=new byte[50];
	public SaveData() {
	}
	public void readFrom(DataInputStream stream)
	{
		try{
			timestamp= stream.readInt();
			mode= stream.readByte();
			score= stream.readInt();
			level= stream.readByte();
			stream.read(gridA,0,gridA.length);
			count= stream.readByte();
			stream.read(gridB,0,gridB.length);
			flags= stream.readByte();
			stream.read(gridC,0,gridC.length);
		}catch(IOException  ex){
			ex.printStackTrace();
		}
	}
	public void setAll(int ports, byte status, int sessionId, byte command, byte[] statsA, byte connections, byte[] input, byte result, byte[] statsB) {
		this.mode=status;
		this.timestamp=ports;
		this.score=sessionId;
		this.level=command;

		for(int i=0;i<gridA.length;i++){
			gridA[i]=statsA[i];
		}
		this.count=connections;
		for(int i=0;i<gridB.length;i++){
			gridB[i]=input[i];
		}
		flags= result;
		for(int i=0;i<gridC.length;i++){
			gridC[i]=statsB[i];
		}
	}
	public void writeTo(DataOutputStream stream)
	{
		try{
			stream.writeInt(timestamp);
			stream.writeByte(mode);
			stream.writeInt(score);
			stream.writeByte(level);
			stream.write(gridA,0,gridA.length);
			stream.writeByte(count);
			stream.write(gridB,0,gridB.length);
			stream.writeByte(flags);
			stream.write(gridC,0,gridC.length);
		}catch(IOException ex){
			ex.printStackTrace();
		}
	}
}
