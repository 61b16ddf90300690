package com.fenteza.game;

/**
 * Holds one player's name, title, score and level, plus arrays of 8 card ids, 8 card counts and 2
 * pairs, all starting at -1.
 */
public class PlayerRecord {
    public int cardIds[];
    public int cardCounts[];
    public int pairs[];
    public int score;
    public int level;
    public String name;
    public String title;

    public PlayerRecord(){
        cardIds=new int[8];
        for(int i=0;i<cardIds.length;i++)cardIds[i]=-1;
        cardCounts=new int[8];
        for(int i=0;i<cardCounts.length;i++)cardCounts[i]=-1;
        pairs=new int[2];
        for(int i=0;i<pairs.length;i++)pairs[i]=-1;
    }
}
