/*
 * Scores a Mahjong hand against rule tables held in static arrays, with tiles numbered 0–33: three
 * suits of nine ranks at 0–26, then tiles 27–30 and 31–33. scoreHand copies the concealed counts
 * and declared melds, and checkPartition then recursively splits the concealed tiles into
 * triplets, pairs and chows. Each complete split (one pair, or seven pairs) runs applyRules, which
 * marks fans in fanFlags while markFan blocks the fans they exclude. checkSpecialHands, the
 * single-wait check and addFlagFans add fans judged from the whole hand, the wait and the win
 * flags, and finishScoring lists the marked fans and sums their values. loadFanNames must run
 * before the other loaders because they look fans up by name, and chooseDiscard reuses the same
 * per-tile state and needs setRandom first.
 */
package com.fenteza.game;

import com.fenteza.util.Tokenizer;
import java.io.InputStream;
import java.util.Random;

public class MahjongScorer {
  
  /**
   * Concealed tiles in ascending order, one entry per copy, rebuilt from workingCounts.
   * checkPartition and collectWaits walk it by position, while the counts record which copies are
   * still unused.
   */
  byte[] workingTiles;
  byte workingTileCount, winTile, winFlags;
  /**
   * workingCounts holds only the concealed tiles being split and is lowered and restored around
   * each recursive step. handTileCounts holds the whole hand, declared melds included, and feeds
   * the count-based fan checks.
   */
  byte[] workingCounts, handTileCounts;
  /**
   * When false, a complete split only sets fanFound, which lets checkSingleWait test other tiles
   * without scoring them.
   */
  private boolean scoringMode;
  
  /**
   * Tile lists for the current split: triplets and kongs store their tile, chows their lowest
   * tile, and handSequence the tile of each pair. The exposed triplet and chow lists also take the
   * meld that a discarded winning tile completes.
   */
  byte[] exposedTriplets, concealedKongs, exposedKongs, chowsExposed, concealedTriplets, chowsConcealed, handSequence;
  /**
   * sequenceLength is the number of pairs; a finished split counts as a win only with 1 or 7.
   */
  byte exposedKongCount, exposedTripletCount, concealedKongCount, concealedTripletCount, chowsExposedCount, chowsConcealedCount, sequenceLength;
  /**
   * Indexed [rank 0–8][0 for all suits, 1–3 for one suit]. countMelds fills handSuitCounts from
   * chows by starting rank, and exposedSuitCounts from suit triplets and kongs, concealed ones
   * included.
   */
  byte[][] handSuitCounts, exposedSuitCounts;
  /**
   * Number of chows and triplets declared by the caller, kept apart from the counts that grow when
   * the discard completes a meld.
   */
  byte claimedChowCount, claimedTripletCount;
  
  /**
   * Fan tables indexed by fan id; slot 0 is never scored, since finishScoring and
   * resolveFanExclusions start at 1.
   */
  public static String[] fanNames = new String[82];
  public static byte[] fanValues = new byte[82];
  /**
   * Rows of [fan, meld-kind bits, tileMatches category, needed count, pair category or -1], read
   * by applyPatternRules.
   */
  static byte[][] patternRules = new byte[100][5];
  /**
   * Rows of [fan, 0 for chows or other for triplets, pattern kind, run length, rank step], read by
   * applySetRules.
   */
  static byte[][] setRules = new byte[100][5];
  /**
   * Suit assignments built by loadSetRules: kind 1 puts every position in one suit, kind 2 lists
   * the ascending pairs of distinct suits, and kind 3 lists all six orders of three suits.
   */
  static byte[][][] combinationPatterns;
  /**
   * Rows of [fan, tileMatches category]; the fan scores when every tile in the hand fits the
   * category.
   */
  static byte[][] alwaysRules = new byte[20][2];
  static byte patternRuleCount, setRuleCount, alwaysRuleCount;
  /**
   * One row per fan: entry 0 is the count and entries 1 onward are the fan ids it blocks.
   * resolveFanExclusions extends each list transitively, so a row holds at most 19 ids.
   */
  public static byte[][] fanExclusions = new byte[82][20];

  /**
   * winFlags layout: bit 0 is clear for a self-drawn win and set for a win on a discard, the low
   * three bits select the win kind in addFlagFans, and bits 8, 16 and 32 each add a further fan.
   */
  public final static byte FLAG_LAST_TILE = 8;
  public final static byte WIN_ROBBING_KONG = 5;
  final static int FAN_SLOTS = 82;
  public final static byte WIN_SELF_DRAWN = 0;
  final static int PAIR_SIZE = 2;
  public final static byte TRIPLET_SIZE = 3;
  final static int KONG_SIZE = 4;
  public final static byte WIN_ON_DISCARD = 1;
/**
 * Per fan: 0 not scored, 1 scored, -1 blocked by a fan already scored; cleared at the start of
 * each scoreHand.
 */
public   byte[] fanFlags = new byte[FAN_SLOTS];
  final static int FLAG_LAST_COPY = 32;
  final static int FLAG_AFTER_KONG = 16;
  /**
   * Set when the winning tile equals the first pair, then cleared by checkSingleWait if another
   * tile would also complete the hand.
   */
  private boolean singleWaitPending;
  public byte[] sortedTiles, fanIds;
  public byte fanCount, sortedCount;
  /**
   * Best discard set found so far is waitCandidates[0..waitCount); trialDiscards holds the tiles
   * set aside on the current search path.
   */
  private byte waitCount;
  private byte[] waitCandidates;
  private byte trialCount;
  private byte[] trialDiscards;
  public int fanTotal, tileTotal;
  public boolean fanFound;
  /**
   * True while a win on a discard still needs the winning tile's meld chosen; a split that ends
   * with it still set is dropped.
   */
  private boolean selfDrawnPending;
  Random random;
  /**
   * suitRunFlags[suit] holds in entry 0 the number of complete rank groups (0,3,6), (1,4,7),
   * (2,5,8), and in entries 1–3 a flag per group. meldScratch holds references to the rank rows a
   * set rule is testing.
   */
  private byte[][] suitRunFlags, meldScratch;
  private byte[] suitGroupCounts, positionGroupCounts;
  public byte[] handBuffer;
  private boolean[] suitFlags;
  
  public MahjongScorer() {
    workingCounts = new byte[34];
    handTileCounts = new byte[34];
    chowsExposed = new byte[4];
    exposedTriplets = new byte[4];
    exposedKongs = new byte[4];
    concealedKongs = new byte[4];
    handSequence =  new byte[7];
    chowsConcealed = new byte[4];
    concealedTriplets = new byte[4];
    workingTiles = new byte[14];
    handSuitCounts = new byte[9][4];
    exposedSuitCounts = new byte[9][4];
    // Room for 20 tiles: four kongs and a pair make 18.
    sortedTiles = new byte[20];
    fanIds = new byte[100];
    handBuffer = new byte[4];
    waitCandidates = new byte[14];
    waitCount = 0;
    trialDiscards = new byte[14];
    trialCount = 0;
    suitGroupCounts = new byte[3];
    positionGroupCounts = new byte[3];
    suitFlags = new boolean[3];
    suitRunFlags = new byte[3][4];
    meldScratch = new byte[9][];
  }
  
  /**
   * Rebuilds workingTiles from workingCounts in ascending order; for example, counts {0:2, 5:1}
   * give [0, 0, 5].
   */
  void expandTileCounts() {
    byte tile, count;
    
    workingTileCount = 0;
    for (tile = 0; tile < 34; ++tile) {
      for (count = 0; count < workingCounts[tile]; ++count)
        workingTiles[workingTileCount++] = tile;
    }
  }
  
  void finishScoring() {
    byte tile;
    int count;
    
    // sortedTiles lists the whole hand for the caller, declared melds included.
    sortedCount = 0;
    for (tile = 0; tile < 34; ++tile) {
      for (count = 0; count < handTileCounts[tile]; ++count)
        sortedTiles[sortedCount++] = tile;
    }
    
    fanCount = 0;
    fanTotal = 0;
    // Slot 0 is skipped, so fan id 0 never enters the list or the total.
    for (int i = 1; i < FAN_SLOTS; ++i) {
      if (fanFlags[i] == 1) {
        fanIds[fanCount++] = (byte)i;
        fanTotal += fanValues[i];
      }
    }
    
    // A winning hand with no marked fan still gets the fan named 无番和, so the list is never empty.
    if (fanCount == 0) {
      tile = findFanByName("无番和");
      markFan(tile);
      fanIds[fanCount++] = tile;
      fanTotal += fanValues[tile];
    }
  }
  
  /**
   * Depth-first search over the ways to split the concealed tiles into triplets, pairs and chows,
   * starting at the copy at pos with count copies left. Each branch removes tiles from
   * workingCounts, records the meld, recurses and then undoes both, so the state is unchanged on
   * return. Example: [0,0,1,2,3] takes the pair 0 and then the chow 1-2-3, ending with one pair
   * and count 0.
   */
  void checkPartition(int pos, int count) {
    byte tile;
    
    if (count == 0) {
      // The discarded winning tile was never placed in an exposed meld on this path, so the split
      // is not counted; only paths that placed it count.
      if (selfDrawnPending)
        return;

      // One pair means four melds plus the pair; seven means seven pairs, since four copies of a
      // tile can give two pairs.
      if (sequenceLength == 1 || sequenceLength == 7) {
        fanFound = true;
        if (scoringMode)
          applyRules();
      }

      return;
    } 
    
    if (workingCounts[workingTiles[pos]] > 0) {
      tile = workingTiles[pos];
      
      // Tiles are taken in ascending order, so once the current tile is three or more above
      // winTile, no meld starting here or later can contain winTile and the pending flag can never
      // clear.
      if (selfDrawnPending && tile - winTile >= TRIPLET_SIZE)
        return;
      
      // Triplets are tried only when exactly three copies remain; four copies are handled as two
      // pairs.
      if (workingCounts[tile] == TRIPLET_SIZE && count >= TRIPLET_SIZE) {
        // Form a triplet

        if (selfDrawnPending && winTile == tile) {
          // First tries the variant where this meld holds the discarded winning tile and counts as
          // exposed, then falls through to the concealed variant with the flag restored.
          selfDrawnPending = false;
          exposedTriplets[exposedTripletCount++] = tile;
          workingCounts[tile] -= TRIPLET_SIZE;
          
          checkPartition(pos + TRIPLET_SIZE, count - TRIPLET_SIZE); // Recurse
          
          workingCounts[tile] += TRIPLET_SIZE;
          exposedTripletCount--;
          
          selfDrawnPending = true;
        }
        
        concealedTriplets[concealedTripletCount++] = tile;
        workingCounts[tile] -= TRIPLET_SIZE;
        
        checkPartition(pos + TRIPLET_SIZE, count - TRIPLET_SIZE); // Recurse
        
        workingCounts[tile] += TRIPLET_SIZE;
        concealedTripletCount--;
      } 
      // This reads workingCounts after the triplet branch has restored them, so a tile with three
      // copies is tried both as a triplet and as a pair.
      if (workingCounts[tile] >= PAIR_SIZE && count >= PAIR_SIZE) {
        // Form a pair
        
        if (selfDrawnPending && winTile == tile) {
          selfDrawnPending = false;
          
          // A pair holding the winning tile is stored like any other pair; only the flag records
          // that the tile was placed.
          handSequence[sequenceLength++] = tile;
          workingCounts[tile] -= PAIR_SIZE;
          
          checkPartition(pos + PAIR_SIZE, count - PAIR_SIZE); // Recurse
          
          workingCounts[tile] += PAIR_SIZE;
          sequenceLength--;
          
          selfDrawnPending = true;
        }
        
        handSequence[sequenceLength++] = tile;
        workingCounts[tile] -= PAIR_SIZE;

        checkPartition(pos + PAIR_SIZE, count - PAIR_SIZE); // Recurse
        
        workingCounts[tile] += PAIR_SIZE;
        sequenceLength--;
      }
      // A chow needs a suit tile of rank index 0–6 so that tile+2 stays in the same suit; tile 7,
      // for example, would reach 9, which is in the next suit.
      if (tile < 27 && tile % 9 <= 6 && workingCounts[tile + 1] > 0 && workingCounts[tile + 2] > 0
          && count >= TRIPLET_SIZE) {
        // Form a chow
        
        if (selfDrawnPending && tile <= winTile && winTile - tile <= 2) {
          // Any chow covering winTile, that is, starting from winTile-2 up to winTile, can be the
          // one the discard completed.
          selfDrawnPending = false;
          
          chowsExposed[chowsExposedCount++] = tile;
          --workingCounts[tile];
          --workingCounts[tile + 1];
          --workingCounts[tile + 2];
          
          // pos moves by one only, because the chow's other two tiles lie further along and are
          // skipped once their counts reach zero.
          checkPartition(pos + 1, count - TRIPLET_SIZE); // Recurse
          
          ++workingCounts[tile];
          ++workingCounts[tile + 1];
          ++workingCounts[tile + 2];
          chowsExposedCount--;
          
          selfDrawnPending = true;
        }
        
        chowsConcealed[chowsConcealedCount++] = tile;
        --workingCounts[tile];
        --workingCounts[tile + 1];
        --workingCounts[tile + 2];
        
        checkPartition(pos + 1, count - TRIPLET_SIZE); // Recurse
        
        ++workingCounts[tile];
        ++workingCounts[tile + 1];
        ++workingCounts[tile + 2];
        chowsConcealedCount--;
      }
    } else if (workingCounts[workingTiles[pos]] == 0) {
      // Skips copies already used by a chow; if none remain, the path ends without a win.
      for (++pos; pos < workingTileCount && workingCounts[workingTiles[pos]] == 0; ++pos) {
        // Move to next tile
      }
      
      if (pos < workingTileCount)
        checkPartition(pos, count);
    }
  }
  
  /**
   * The same split search as checkPartition, except that any tile may also be set aside as a
   * discard and at most one pair is allowed. At a full split the set-aside tiles are copied to
   * waitCandidates when they are fewer than the best so far, so the search ends with a smallest
   * set of tiles that fit into no meld or pair.
   */
  void collectWaits(int pos, int count) {
    byte tile;
    
    if (count == 0) {
      // waitCount 0 means no set has been recorded yet; a full split with nothing set aside leaves
      // it at 0.
      if (waitCount == 0 || waitCount > trialCount) {
        waitCount = trialCount;
        for (int i = 0; i < trialCount; ++i)
          waitCandidates[i] = trialDiscards[i];
      }

      return;
    } 
    
    if (workingCounts[workingTiles[pos]] > 0) {
      tile = workingTiles[pos];
      
      if (workingCounts[tile] == TRIPLET_SIZE && count >= TRIPLET_SIZE) {
        // Form a triplet

        workingCounts[tile] -= TRIPLET_SIZE;
        
        collectWaits(pos + TRIPLET_SIZE, count - TRIPLET_SIZE); // Recurse
        
        workingCounts[tile] += TRIPLET_SIZE;
      }
      if (workingCounts[tile] >= PAIR_SIZE && count >= PAIR_SIZE) {
        // Only the first pair is allowed; any further copies must go into melds or be set aside.
        if (sequenceLength == 0) {
          // Form a pair
          
          handSequence[sequenceLength++] = tile;
          workingCounts[tile] -= PAIR_SIZE;
          
          collectWaits(pos + PAIR_SIZE, count - PAIR_SIZE); // Recurse
          
          workingCounts[tile] += PAIR_SIZE;
          sequenceLength--;
        }
      }
      if (tile < 27 && tile % 9 <= 6 && workingCounts[tile + 1] > 0 && workingCounts[tile + 2] > 0
          && count >= TRIPLET_SIZE) {
        // Form a chow
        
        --workingCounts[tile];
        --workingCounts[tile + 1];
        --workingCounts[tile + 2];
        
        collectWaits(pos + 1, count - TRIPLET_SIZE); // Recurse
        
        ++workingCounts[tile];
        ++workingCounts[tile + 1];
        ++workingCounts[tile + 2];
      }
      
      // Sets this copy aside. The branch is pruned once the path uses as many discards as the best
      // set already found.
      trialDiscards[trialCount++] = tile;
      --workingCounts[tile];
      if (waitCount == 0 || waitCount > trialCount)
        collectWaits(pos + 1, count - 1);
      ++workingCounts[tile];
      --trialCount;
    } else if (workingCounts[workingTiles[pos]] == 0) {
      for (++pos; pos < workingTileCount && workingCounts[workingTiles[pos]] == 0; ++pos) {
        // Move to next tile
      }
      
      if (pos < workingTileCount)
        collectWaits(pos, count);
    }
  }
  
  /**
   * Linear search of fanNames; returns -1 when no fan has that name.
   */
  static byte findFanByName(String name) {
    for (byte i = 0; i < FAN_SLOTS; ++i) {
      if (fanNames[i] != null && fanNames[i].equals(name))
        return i;
    }
    
    return -1;
  }
  
  /**
   * Runs for each complete split in scoring mode. fanFlags is not reset between splits, so the
   * final result combines the fans from every split found.
   */
  void applyRules() {
    applyPatternRules();
    applySetRules();
    checkSpecialFans();
    checkComboRules();
  }
  
  /**
   * For each pattern rule, counts the melds and pairs whose tiles fit category tile in the lists
   * that flags selects. The fan is marked when at least need match and the first pair fits extra,
   * or extra is -1. Example: flags 0x60, category 7 and need 3 count exposed and concealed
   * triplets of tiles 27–33 and require three of them.
   */
  void applyPatternRules() {
    byte fan, flags, tile, need, extra, matched;
    
    for (int j = 0; j < patternRuleCount; ++j) {
      fan = patternRules[j][0];
      // Skips fans already blocked; an id of 0 or below marks a row whose name was not found.
      if (fan <= 0 || fanFlags[fan] == -1)
        continue;
      
      flags = patternRules[j][1];
      tile = patternRules[j][2];
      need =  patternRules[j][3];
      extra = patternRules[j][4];
      matched = 0;
      
      if ((flags & 0x40) > 0) {
        for (int i = 0; i < exposedTripletCount; ++i) {
          if (tileMatches(tile, exposedTriplets[i]))
            ++matched;
        }
      }
      if ((flags & 0x20) > 0) {
        for (int i = 0; i < concealedTripletCount; ++i) {
          if (tileMatches(tile, concealedTriplets[i]))
            ++matched;
        }
      }
      if ((flags & 0x10) > 0) {
        for (int i = 0; i < exposedKongCount; ++i) {
          if (tileMatches(tile, exposedKongs[i]))
            ++matched;
        }
      }
      if ((flags & 0x08) > 0) {
        for (int i = 0; i < concealedKongCount; ++i) {
          if (tileMatches(tile, concealedKongs[i]))
            ++matched;
        }
      }
      if ((flags & 0x04) > 0) {
        for (int i = 0; i < chowsExposedCount; ++i) {
          // A chow counts only when all three of its tiles fit the category.
          if (tileMatches(tile, chowsExposed[i])
              && tileMatches(tile, (byte)(chowsExposed[i] + 1))
              && tileMatches(tile, (byte)(chowsExposed[i] + 2)))
            ++matched;
        }
      }
      if ((flags & 0x02) > 0) {
        for (int i = 0; i < chowsConcealedCount; ++i) {
          if (tileMatches(tile, chowsConcealed[i])
              && tileMatches(tile, (byte)(chowsConcealed[i] + 1))
              && tileMatches(tile, (byte)(chowsConcealed[i] + 2)))
            ++matched;
        }
      }
      if ((flags & 0x01) > 0) {
        for (int i = 0; i < sequenceLength; ++i) {
          if (tileMatches(tile, handSequence[i]))
            ++matched;
        }
      }
      
      if (matched >= need) {
        if (extra == -1 || tileMatches(extra, handSequence[0]))
          markFan(fan);
      }
    }
  }

  /**
   * Matches runs of melds across ranks. For each starting rank i it takes need rank rows, at i,
   * i+step and so on, from the chow table (flags 0) or the triplet table, and every row must hold
   * a meld. A suit pattern must then fit, giving each position a meld in the suit listed for it.
   * Example: need 3, step 1 and kind 3 accept chows starting at ranks 2, 3 and 4 in three
   * different suits.
   */
  void applySetRules() {
    byte fan, flags, kind, need, step;
    
    countMelds();
    
    for (int j = 0; j < setRuleCount; ++j) {
      fan = setRules[j][0];
      if (fan <= 0 || fanFlags[fan] == -1)
        continue;

      flags = setRules[j][1];
      kind = setRules[j][2];
      need =  setRules[j][3];
      step = setRules[j][4];
      
      byte[][] source = flags == 0? handSuitCounts : exposedSuitCounts;
      
      SCAN: for (int i = 0; i < 9; ++i) {
        if (i + step * (need - 1) < 9) {
          // The run of ranks must fit within the nine ranks
          
          boolean ok = true;
          byte offset = 0;
          for (int k = 0; k < need; ++k) {
            if (source[i + step * k][0] == 0) {
              ok = false;
              break;
            }
            meldScratch[offset++] = source[i + step * k];
          }
          if (!ok)
            continue;
          if (step == 0 && kind == 1) {
            // Same rank: a single suit must hold enough sets
            
            if (meldScratch[0][1] >= need || meldScratch[0][2] >= need || meldScratch[0][3] >= need) {
              markFan(fan);
              break;
            }
          } else {
            // Each pattern row has one suit per position, so need can be at most 7, 2 or 3 for
            // kinds 1, 2 and 3.
            for (int k = 0; k < combinationPatterns[kind - 1].length; ++k) {
              ok = true;
              for (int m = 0; m < need; ++m) {
                if (meldScratch[m][combinationPatterns[kind - 1][k][m]] == 0) {
                  ok = false;
                  break;
                }
              }
              if (ok) {
                markFan(fan);
                break SCAN;
              }
            }
          }
        }
      }
    }
  }
  
  /**
   * Checks fans that read the split and the whole-hand counts directly rather than a rule table; %
   * 9 gives a tile's rank index 0–8 within its suit.
   */
  void checkSpecialFans() {
    int j, k;
    
    // Marks a candidate single wait, which scoreHand confirms later.
    if (winTile == handSequence[0])
      singleWaitPending = true;
    
    // Every meld was declared or completed by the discard, and the hand has one pair.
    if (chowsConcealedCount == 0 && concealedTripletCount == 0 && concealedKongCount == 0
        && winFlags % 2 == WIN_ON_DISCARD && sequenceLength == 1)
      markFan(findFanByName("全求人"));
    
    // Requires no declared chows, triplets or exposed kongs; bit 0 of winFlags picks which of the
    // two fans applies.
    if (claimedChowCount == 0 && claimedTripletCount == 0 && exposedKongCount == 0) {
      if (winFlags % 2 == WIN_SELF_DRAWN)
        markFan(findFanByName("不求人"));
      else
        markFan(findFanByName("门前清"));
    }
    
    // Looks for four copies of one tile in the hand that were not declared as a kong.
    for (byte tile = 0; tile < 34; ++tile) {
      if (handTileCounts[tile] == 0x04) {
        boolean notFound = true;
        for (k = 0; k < exposedKongCount; ++k) {
          if (exposedKongs[k] == tile) {
            notFound = false;
            break;
          }
        }
        if (notFound) {
          for (k = 0; k < concealedKongCount; ++k) {
            if (concealedKongs[k] == tile) {
              notFound = false;
              break;
            }
          }
        }
        
        if (notFound) {
          markFan(findFanByName("四归一"));
          break;
        }
      }
    }
    
    j = 0;
    for (byte offset = 0; offset < 27; offset += 9) {
      // Ranks 0 and 8 at least three times each and ranks 1–7 at least once, all in one suit.
      if (handTileCounts[offset + 0x00] >= 3 && handTileCounts[offset + 0x01] >= 1
          && handTileCounts[offset + 0x02] >= 1 && handTileCounts[offset + 0x03] >= 1
          && handTileCounts[offset + 0x04] >= 1 && handTileCounts[offset + 0x05] >= 1
          && handTileCounts[offset + 0x06] >= 1 && handTileCounts[offset + 0x07] >= 1
          && handTileCounts[offset + 0x08] >= 3) {
        markFan(findFanByName("九莲宝灯"));
      }
    }
    
    // Chows starting at rank 2, 3 or 4 contain rank 4, as do triplets of rank 4. With the pair
    // also at rank 4, the sum reaches 5 only when all four melds and the pair hold rank 4.
    if (handSequence[0] < 27 && handSequence[0] % 9 == 4) {
      if (handSuitCounts[2][0] + handSuitCounts[3][0] + handSuitCounts[4][0]
          + exposedSuitCounts[4][0] + sequenceLength == 5)
        markFan(findFanByName("全带五"));
    }
    
    for (j = 0; j < 3; ++j) {
      // Two chows from rank 0 and two from rank 6 in suit j, with the pair being the rank 4 tile
      // of that suit.
      if (handSuitCounts[0][j + 1] >= 2 && handSuitCounts[6][j + 1] >= 2
          && handSequence[0] == (byte)(j * 9 + 4)) {
        markFan(findFanByName("一色双龙会"));
        break;
      }
    }
    
    // Two suits must hold equal, nonzero numbers of rank 0 and rank 6 chows, and the pair supplies
    // the third suit; all three flags set means every suit is covered.
    if (sequenceLength == 1 && handSequence[0] < 27 && handSequence[0] % 9 == 4) {
      for (j = 0; j < 3; ++j)
        suitFlags[j] = false;
      for (j = 1; j <= 3; ++j) {
        if (handSuitCounts[0][j] > 0 && handSuitCounts[0][j] == handSuitCounts[6][j])
          suitFlags[j - 1] = true;
      }
      
      suitFlags[handSequence[0] / 9] = true;
      if (suitFlags[0] && suitFlags[1] && suitFlags[2])
        markFan(findFanByName("三色双龙会"));
    }
    
    // ownChows extends the concealed chow list with that chow in the slot after the last concealed
    // one, without changing chowsConcealedCount.
    int ownChows = chowsConcealedCount;
    if (chowsExposedCount > claimedChowCount) // the chow the discard completed is the hand's own
      chowsConcealed[ownChows++] = chowsExposed[claimedChowCount];
    // Middle-tile wait: some own chow starts one below winTile, and none starts two below or at
    // winTile, which would let the tile sit at an end. Example: winTile 4 with a chow at 3 marks
    // the fan, but an added chow at 2 cancels it.
    if (winTile < 27 && winTile % 9 > 0 && winTile % 9 < 8) {
      j = 0;
      for (k = 0; k < ownChows; ++k) {
        if (chowsConcealed[k] == winTile - 1) {
          j = 1;
        } else if (chowsConcealed[k] == winTile - 2 || chowsConcealed[k] == winTile) {
          j = 0;
          break;
        }
      }
      if (j != 0) {
        markFan(findFanByName("坎张"));
      }
    }
    
    // Edge wait: winTile is rank 2 closing a chow 0-1-2, or rank 6 closing 6-7-8, and no own chow
    // could take it at the other end.
    if (winTile < 27 && (winTile % 9 == 2 || winTile % 9 == 6)) {
      j = 0;
      for (k = 0; k < ownChows; ++k) {
        if (winTile % 9 == 2 && chowsConcealed[k] == winTile - 2
            || winTile % 9 == 6 && chowsConcealed[k] == winTile) {
          j = 1;
        } else if (winTile % 9 == 2 && chowsConcealed[k] == winTile 
            || winTile % 9 == 6 && chowsConcealed[k] == winTile - 2) {
          j = 0;
          break;
        }
      }
      if (j != 0) {
        markFan(findFanByName("边张"));
      }
    }
    
    // j stays 1 only if each of the three suits has at least one tile.
    j = 1;
    for (int suit = 0; suit < 3; ++suit) {
      int sum = 0;
      for (int i = 0; i < 9; ++i) {
        if (handTileCounts[suit * 9 + i] > 0) {
          sum = 1;
          break;
        }
      }
      if (sum == 0) {
        j = 0;
        break;
      }
    }

    // Also needs a tile from 27–30 and one from 31–33.
    if (j != 0 && handTileCounts[27] + handTileCounts[28] + handTileCounts[29] + handTileCounts[30] > 0 && handTileCounts[31] + handTileCounts[32] + handTileCounts[33] > 0) {
      markFan(findFanByName("五门齐"));
    }
    
    byte first;
    // For each suit, finds which of the rank groups (0,3,6), (1,4,7), (2,5,8) are fully present.
    for (int suit = 0; suit < 3; ++suit) {
      first = (byte)(suit * 9);
      suitRunFlags[suit][0] = suitRunFlags[suit][1] = suitRunFlags[suit][2] = suitRunFlags[suit][3] = 0;
      if (handTileCounts[first] > 0 && handTileCounts[first + 3] > 0
          && handTileCounts[first + 6] > 0) {
        ++suitRunFlags[suit][0];
        suitRunFlags[suit][1] = 1;
      }
      if (handTileCounts[first + 1] > 0 && handTileCounts[first + 4] > 0
          && handTileCounts[first + 7] > 0) {
        ++suitRunFlags[suit][0];
        suitRunFlags[suit][2] = 1;
      }
      if (handTileCounts[first + 2] > 0 && handTileCounts[first + 5] > 0
          && handTileCounts[first + 8] > 0) {
        ++suitRunFlags[suit][0];
        suitRunFlags[suit][3] = 1;
      }
    }
    // Tries every ordering of the three suits; the fan needs each suit to hold a different
    // complete group.
    SUIT: for (j = 0; j < combinationPatterns[2].length; ++j) {
      int i;
      
      for (i = 0; i < 3; ++i) {
        if (suitRunFlags[i][combinationPatterns[2][j][i]] == 0)
          continue SUIT;
      }
      
      markFan(findFanByName("组合龙"));
      break;
    }

    // Chows from rank 0 or 6 and triplets or kongs of rank 0 or 8 each contain an end rank; four
    // of them plus an end-rank pair means every set does.
    if (handSuitCounts[0][0] + handSuitCounts[6][0] + exposedSuitCounts[0][0]
        + exposedSuitCounts[8][0] == 4 && tileMatches((byte)8, handSequence[0]))
      markFan(findFanByName("全带幺"));
    
    // Seven pairs on consecutive tiles within one suit; pairs are stored in ascending order
    // because the split walks the tiles upward.
    if (sequenceLength == 7 && handSequence[6] < 27 && handSequence[1] == handSequence[0] + 1
        && handSequence[2] == handSequence[0] + 2 && handSequence[3] == handSequence[0] + 3
        && handSequence[4] == handSequence[0] + 4 && handSequence[5] == handSequence[0] + 5
        && handSequence[6] == handSequence[0] + 6 && handSequence[0] / 9 == handSequence[6] / 9)
      markFan(findFanByName("连七对"));
  }
  
  /**
   * For each always-rule, marks the fan when every tile in the whole hand, declared melds
   * included, fits its tileMatches category; category 1, for example, scores only hands made
   * entirely of tiles 0–8.
   */
  void checkComboRules() {
    byte fan, tile;
    boolean ok;
    
    for (int i = 0; i < alwaysRuleCount; ++i) {
      fan = alwaysRules[i][0];
      tile = alwaysRules[i][1];
      
      ok = true;
      for (int j = 0; j < 34; ++j) {
        if (handTileCounts[j] > 0 && !tileMatches(tile, (byte)j)) {
          ok = false;
          break;
        }
      }

      if (ok)
        markFan(fan);
    }
  }

  /**
   * Tests hands that do not split into melds, using handTileCounts alone. Because markFan sets
   * fanFound, a match here makes scoreHand report a win even when no split was found.
   */
  void checkSpecialHands() {
    int k;
    
    boolean flag = true;
    int confirmed = 0;
    // Every tile of category 26 (the end ranks of each suit and tiles 27–33) must be present and
    // together make 14 tiles, so exactly one of them appears twice and nothing else is held.
    for (int i = 0; i < 34; ++i) {
      if (tileMatches((byte)26, (byte)i)) {
        if (handTileCounts[i] == 0) {
          flag = false;
          break;
        }
        confirmed += handTileCounts[i];
      }
    }
    if (flag && confirmed == 14) {
      markFan(findFanByName("国士无双"));
    }
    
    // Count honour tiles while checking that no tile appears twice
    int i = 0;
    flag = true;
    for (k = 0; k < 34; ++k) {
      if (handTileCounts[k] >= 2) {
        flag = false;
        break;
      }
      if (k >= 27)
        i += handTileCounts[k];
    }
    
    if (flag) {
      for (int j = 0; j < 3; ++j) {
        suitGroupCounts[j] = positionGroupCounts[j] = 0;
      }
      // Each suit may use at most one of the rank groups (0,3,6), (1,4,7), (2,5,8), and each group
      // may be used by at most one suit.
      for (int j = 0; j < 3; ++j) {
        int position = j * 9;
        if (handTileCounts[position] > 0 || handTileCounts[position + 3] > 0
            || handTileCounts[position + 6] > 0) {
          ++suitGroupCounts[j];
          ++positionGroupCounts[0];
        }
        if (handTileCounts[position + 1] > 0 || handTileCounts[position + 4] > 0
            || handTileCounts[position + 7] > 0) {
          ++suitGroupCounts[j];
          ++positionGroupCounts[1];
        }
        if (handTileCounts[position + 2] > 0 || handTileCounts[position + 5] > 0
            || handTileCounts[position + 8] > 0) {
          ++suitGroupCounts[j];
          ++positionGroupCounts[2];
        }
      }
      if (suitGroupCounts[0] < 2 && suitGroupCounts[1] < 2 && suitGroupCounts[2] < 2
          && positionGroupCounts[0] < 2 && positionGroupCounts[1] < 2 && positionGroupCounts[2] < 2) {
        // i counts tiles 27–33; seven of them, each held at most once, means all seven are
        // present.
        if (i == 7)
          markFan(findFanByName("七星不靠"));
        markFan(findFanByName("全不靠"));
      }
    }
  }

  /**
   * Adds fans that depend only on how the hand was won. flags % 8 picks the win kind, with kind 1
   * adding nothing, and the three higher bits each add one fan independently.
   */
  void addFlagFans(byte flags) {
    switch (flags % 8) {
      case WIN_SELF_DRAWN:
        markFan(findFanByName("自摸"));
        break;
      case 3:
        markFan(findFanByName("海底捞月"));
        break;
      case WIN_ROBBING_KONG:
        markFan(findFanByName("抢杠和"));
        break;
    }
    
    if ((flags & FLAG_LAST_TILE) > 0) {
      markFan(findFanByName("妙手回春"));
    }
    
    if ((flags & FLAG_AFTER_KONG) > 0) {
      markFan(findFanByName("杠上开花"));
    }
    
    if ((flags & FLAG_LAST_COPY) > 0) {
      markFan(findFanByName("和绝张"));
    }
  }

  /**
   * Reads two sections, each ended by a line starting with -1. Lines in the first are "index name
   * [value]"; a missing value reuses the previous one, or -1 on the first line. Lines in the
   * second are "name blocked-name ..." and are filled into fanExclusions by name, so the first
   * section must list every name used. Errors are printed and swallowed, which can leave the
   * tables partly loaded.
   */
  public static void loadFanNames(InputStream ins) {
    try {
      LineReader in = new LineReader(ins);
      byte points = -1;
      
      while (true) {
        Tokenizer t = new Tokenizer(in.readLine());
        String op = t.nextToken();
        int index = Integer.parseInt(op);
        if (index == -1)
          break;
        fanNames[index] = t.nextToken();
        if (t.hasMore())
          points = Byte.parseByte(t.nextToken());
        fanValues[index] = points;
      }
      
      while (true) {
        Tokenizer t = new Tokenizer(in.readLine());
        String op = t.nextToken();
        if (op.equals("-1"))
          break;
        byte fan = findFanByName(op);
        int i = 0;
        while (t.hasMore()) {
          // An unknown name stores -1, which resolveFanExclusions skips.
          fanExclusions[fan][1 + i++] = findFanByName(t.nextToken());
        }
        fanExclusions[fan][0] = (byte)i;
      }
      resolveFanExclusions();
      
      ins.close();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }
  
  /**
   * Reads lines of "fanName flags category need extra" into patternRules until -1, replacing any
   * earlier rules; fan names must already be loaded, and at most 100 rows fit.
   */
  public static void loadPatternRules(InputStream ins) {
    patternRuleCount = 0;
    
    try {
      LineReader in = new LineReader(ins);
      
      while (true) {
        Tokenizer t = new Tokenizer(in.readLine());
        String op = t.nextToken();
        if (op.equals("-1"))
          break;
        patternRules[patternRuleCount][0] = findFanByName(op);
        patternRules[patternRuleCount][1] = t.nextByte();
        patternRules[patternRuleCount][2] = t.nextByte();
        patternRules[patternRuleCount][3] = t.nextByte();
        patternRules[patternRuleCount][4] = t.nextByte();
        ++patternRuleCount;
      }
      
      ins.close();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }
  
  /**
   * Builds combinationPatterns, then reads lines of "fanName flags kind need step" into setRules
   * until -1. It must run before scoring even when there are no rules, because checkSpecialFans
   * reads combinationPatterns[2].
   */
  public static void loadSetRules(InputStream ins) {
    combinationPatterns = new byte[3][][];
    combinationPatterns[0] = new byte[3][7];
    for (int suit = 0; suit < 3; ++suit) {
      for (int value = 0; value < 7; ++value)
        combinationPatterns[0][suit][value] = (byte)(suit + 1);
    }
    combinationPatterns[1] = new byte[3][2];
    combinationPatterns[1][0][0] = 1;
    combinationPatterns[1][0][1] = 2;
    combinationPatterns[1][1][0] = 1;
    combinationPatterns[1][1][1] = 3;
    combinationPatterns[1][2][0] = 2;
    combinationPatterns[1][2][1] = 3;
    combinationPatterns[2] = new byte[6][3];
    int row = 0;
    // Fills the six rows with every order of suits 1, 2 and 3.
    for (int s1 = 1; s1 <= 3; ++s1) {
      for (int s2 = 1; s2 <= 3; ++s2) {
        if (s2 != s1) {
          for (int s3 = 1; s3 <= 3; ++s3) {
            if (s3 != s1 && s3 != s2) {
              combinationPatterns[2][row][0] = (byte)s1;
              combinationPatterns[2][row][1] = (byte)s2;
              combinationPatterns[2][row][2] = (byte)s3;
              ++row;
            }
          }
        }
      }
    }
    
    setRuleCount = 0;
    
    try {
      LineReader in = new LineReader(ins);
      
      while (true) {
        Tokenizer t = new Tokenizer(in.readLine());
        String op = t.nextToken();
        if (op.equals("-1"))
          break;
        setRules[setRuleCount][0] = findFanByName(op);
        setRules[setRuleCount][1] = t.nextByte();
        setRules[setRuleCount][2] = t.nextByte();
        setRules[setRuleCount][3] = t.nextByte();
        setRules[setRuleCount][4] = t.nextByte();
        ++setRuleCount;
      }
      
      ins.close();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }

  /**
   * Reads lines of "fanName category" until -1. alwaysRuleCount is not reset, so each call appends
   * to the rules already loaded, up to 20 in all.
   */
  public static void loadAlwaysRules(InputStream ins) {
    try {
      LineReader in = new LineReader(ins);
      
      while (true) {
        Tokenizer t = new Tokenizer(in.readLine());
        String op = t.nextToken();
        if (op.equals("-1"))
          break;
        alwaysRules[alwaysRuleCount][0] = findFanByName(op);
        alwaysRules[alwaysRuleCount][1] = t.nextByte();
        ++alwaysRuleCount;
      }
      
      ins.close();
    } catch (Exception x) {
      x.printStackTrace();
    }
  }
  
  /**
   * Tests a tile against a numbered category used by the rule tables: 0 any tile, 1–3 one suit, 4
   * any suit tile, 5 tiles 27–30, 6 tiles 31–33, 7 tiles 27–33, 8 ranks 0 and 8 of each suit, 9–15
   * rank ranges within the suits, 16 and 17 fixed tile lists, 18 end ranks or 27–33, 19–21 one
   * suit plus 27–33, 22–25 the complements of 18 and 1–3, 26 either 8 or 7. Unknown codes match
   * nothing.
   */
  boolean tileMatches(byte op, byte tile) {
    switch (op) {
      case 0:
        return tile >= 0;
      case 1:
        return tile >= 0 && tile < 9;
      case 2:
        return tile >= 9 && tile < 18;
      case 3:
        return tile >= 18 && tile < 27;
      case 4:
        return tile >= 0 && tile < 27;
      case 5:
        return tile >= 27 && tile < 31;
      case 6:
        return tile >= 31 && tile < 34;
      case 7:
        return tile >= 27 && tile < 34;
      case 8:
        return tile == 0 || tile == 8 || tile == 9 || tile == 9 + 8 || tile == 18
            || tile == 18 + 8;
      case 9:
        // Rank index 1, 3, 5 or 7 within a suit.
        return tile >= 0 && tile < 27 && tile % 9 % 2 == 1;
      case 10:
        return tile >= 0 && tile < 27 && tile % 9 >= 6;
      case 11:
        return tile >= 0 && tile < 27 && tile % 9 >= 3 && tile % 9 <= 5;
      case 12:
        return tile >= 0 && tile < 27 && tile % 9 >= 0 && tile % 9 <= 2;
      case 13:
        return tile >= 0 && tile < 27 && tile % 9 == 4;
      case 14:
        return tile >= 0 && tile < 27 && tile % 9 >= 5;
      case 15:
        return tile >= 0 && tile < 27 && tile % 9 < 4;
      case 16:
        return (tile >= 9 + 9 && tile <= 9 + 13) || (tile == 25) || (tile == 26)
            || (tile == 10) || (tile == 12) || (tile == 13) || (tile == 10 + 4)
            || (tile == 10 + 6) || (tile == 10 + 7) || (tile == 32 + 1);
      case 17:
        return tile == 10 || tile == 11 || tile == 12 || tile == 10 + 4 || tile == 10 + 6
            || tile == 32;
      case 18:
        return (tile >= 27 && tile < 34) || (tile % 9 == 0) || (tile % 9 == 8);
      case 19:
        return tileMatches((byte)1, tile) || tileMatches((byte)7, tile);
      case 20:
        return tileMatches((byte)2, tile) || tileMatches((byte)7, tile);
      case 21:
        return tileMatches((byte)3, tile) || tileMatches((byte)7, tile);
      case 22:
        return !tileMatches((byte)18, tile);
      case 23:
        return !tileMatches((byte)1, tile);
      case 24:
        return !tileMatches((byte)2, tile);
      case 25:
        return !tileMatches((byte)3, tile);
      case 26:
        return tileMatches((byte)8, tile) || tileMatches((byte)7, tile);
      default:
        return false;
    }
  }

  /**
   * Rebuilds both rank tables from the current split; triplets and kongs of tiles 27 and up are
   * left out.
   */
  void countMelds() {
    byte tile;
    
    for (int i = 0; i < 9; ++i) {
      for (int j = 0; j < 4; ++j)
        handSuitCounts[i][j] = exposedSuitCounts[i][j] = 0;
    }
    for (int i = 0; i < chowsExposedCount; ++i) {
      tile = chowsExposed[i];
      ++handSuitCounts[tile % 9][0];
      ++handSuitCounts[tile % 9][tile / 9 + 1];
    }
    for (int i = 0; i < chowsConcealedCount; ++i) {
      tile = chowsConcealed[i];
      ++handSuitCounts[tile % 9][0];
      ++handSuitCounts[tile % 9][tile / 9 + 1];
    }
    for (int i = 0; i < exposedTripletCount; ++i) {
      tile = exposedTriplets[i];
      if (tile < 27) {
        ++exposedSuitCounts[tile % 9][0];
        ++exposedSuitCounts[tile % 9][tile / 9 + 1];
      }
    }
    for (int i = 0; i < concealedTripletCount; ++i) {
      tile = concealedTriplets[i];
      if (tile < 27) {
        ++exposedSuitCounts[tile % 9][0];
        ++exposedSuitCounts[tile % 9][tile / 9 + 1];
      }
    }
    for (int i = 0; i < exposedKongCount; ++i) {
      tile = exposedKongs[i];
      if (tile < 27) {
        ++exposedSuitCounts[tile % 9][0];
        ++exposedSuitCounts[tile % 9][tile / 9 + 1];
      }
    }
    for (int i = 0; i < concealedKongCount; ++i) {
      tile = concealedKongs[i];
      if (tile < 27) {
        ++exposedSuitCounts[tile % 9][0];
        ++exposedSuitCounts[tile % 9][tile / 9 + 1];
      }
    }
  }

  /**
   * fanFound is set even when the fan is blocked. Scoring a fan sets -1 on every fan in its
   * resolved exclusion list, overwriting any already marked 1, so a fan marked later can remove
   * one marked earlier.
   */
  void markFan(byte fan) {
    fanFound = true;
    
    if (fanFlags[fan] == -1) {
      // This fan was eliminated by another
      
      return;
    }
    
    fanFlags[fan] = 1;
    byte count = fanExclusions[fan][0];
    for (int i = 1; i <= count; ++i)
      fanFlags[fanExclusions[fan][i]] = -1;
  }
  
  /**
   * Makes each exclusion list transitive by appending every blocked fan's own list; because count
   * grows, the loop also visits the appended entries. Fans run from high id to low, so a higher-id
   * list is already expanded when it is copied. Example: if fan 5 blocks 7 and fan 7 blocks 9, fan
   * 5 ends up blocking both 7 and 9.
   */
  static void resolveFanExclusions() {
    int count, i, j;
    byte fan, comp;
    
    for (fan = FAN_SLOTS - 1; fan >= 1; --fan) {
      count = fanExclusions[fan][0];
      for (j = 1; j <= count; ++j) {
        comp = fanExclusions[fan][j];
        if (comp < 1)
          continue;
        int subCount = fanExclusions[comp][0];
        for (i = 1; i <= subCount; ++i)
          fanExclusions[fan][1 + count++] = fanExclusions[comp][i];
      }
      fanExclusions[fan][0] = (byte)count;
    }
  }

  /**
   * Confirms a single wait. With one copy of winTile removed, it tries each other tile that would
   * not become a fifth copy, rebuilding workingTiles and running the split search in non-scoring
   * mode. If any of them completes the hand, the wait was not single and singleWaitPending is
   * cleared. The winning tile is put back and workingTiles rebuilt before returning; scoringMode
   * stays false until the next scoreHand.
   */
  private void checkSingleWait() {
    byte tile;
    
    --workingCounts[winTile];
    scoringMode = false;
    
    for (tile = 0; tile < 34; ++tile) {
      if (handTileCounts[tile] + 1 <= 4 && tile != winTile) {
        fanFound = false;
        ++workingCounts[tile];
        
        expandTileCounts();
        checkPartition(0, workingTileCount);
        
        --workingCounts[tile];
        if (fanFound) {
          singleWaitPending = false;
          break;
        }
      }
    }
    
    ++workingCounts[winTile];
    expandTileCounts();
  }

  /**
   * Scores one winning hand. counts holds the concealed tiles, win the winning tile and flags the
   * win kind plus extra bits; the remaining counts and arrays give the declared chows (by lowest
   * tile), triplets, exposed kongs and concealed kongs. Returns whether the hand won, after which
   * fanIds[0..fanCount) and fanTotal hold the result and sortedTiles the full hand.
   */
  public boolean scoreHand(byte[] counts, byte win, byte flags,
      byte chowsExp, byte tripletsExp, byte kongsExp, byte kongsConc,
      byte[] chowTiles, byte[] tripletTiles, byte[] kongTiles, byte[] kongConcTiles) {
    scoringMode = true;
    workingTileCount = 0;
    fanFound = false;
    
    sortedCount = 0;
    fanCount = 0;
  
    winTile = win;
    winFlags = flags;
    
    for (byte tile = 0; tile < 34; ++tile)
      workingCounts[tile] = handTileCounts[tile] = counts[tile];
    
    // An odd win kind means the winning tile came from a discard: it is added here, and the split
    // must place its meld as exposed. For a self-drawn win the tile is not added, so counts must
    // already hold it.
    if (winFlags % 2 == WIN_ON_DISCARD) {
      ++workingCounts[winTile];
      ++handTileCounts[winTile];
      
      selfDrawnPending = true;
    } else
      selfDrawnPending = false;
    
    // Does the same as expandTileCounts.
    for (byte tile = 0; tile < 34; ++tile) {
      for (int count = 0; count < workingCounts[tile]; ++count)
        workingTiles[workingTileCount++] = tile;
    }

    for (int i = 0; i < FAN_SLOTS; ++i)
      fanFlags[i] = 0;
    
    // Declared melds go into the exposed lists and into handTileCounts only; they take no part in
    // the split.
    chowsExposedCount = claimedChowCount = chowsExp;
    for (byte i = 0; i < chowsExp; ++i) {
      chowsExposed[i] = chowTiles[i];
      ++handTileCounts[chowTiles[i]];
      ++handTileCounts[chowTiles[i] + 1];
      ++handTileCounts[chowTiles[i] + 2];
    }
    exposedTripletCount = claimedTripletCount = tripletsExp;
    for (byte i = 0; i < tripletsExp; ++i) {
      exposedTriplets[i] = tripletTiles[i];
      handTileCounts[tripletTiles[i]] += TRIPLET_SIZE;
    }
    exposedKongCount = kongsExp;
    for (byte i = 0; i < kongsExp; ++i) {
      exposedKongs[i] = kongTiles[i];
      handTileCounts[kongTiles[i]] += KONG_SIZE;
    }
    concealedKongCount = kongsConc;
    for (byte i = 0; i < kongsConc; ++i) {
      concealedKongs[i] = kongConcTiles[i];
      handTileCounts[kongConcTiles[i]] += KONG_SIZE;
    }

    // The concealed lists start empty, while the exposed lists keep the declared melds and the
    // split appends after them.
    sequenceLength = chowsConcealedCount = 0;
    fanFound = false;
    singleWaitPending = false;
    
    checkPartition(0, workingTileCount);
    
    // Runs whether or not a split was found.
    checkSpecialHands();
    
    if (singleWaitPending) {
      // Runs only when there are exactly two concealed copies of winTile, the pair itself, and the
      // single-wait fan is not blocked.
      if (workingCounts[winTile] == 2 && fanFlags[findFanByName("单钓将")] != -1) {
        checkSingleWait();
        // checkSingleWait overwrites fanFound. singleWaitPending is set only inside applyRules
        // after a complete split, so the hand had already been found a win.
        fanFound = true;
        if (singleWaitPending) markFan(findFanByName("单钓将"));
      }
    }
    
    if (fanFound) {
      addFlagFans(flags);
      finishScoring();
    }

    return fanFound;
  }
  
  /**
   * Picks a tile to discard from the concealed counts. Tiles held once with no neighbouring rank
   * in the same suit come first, and tiles 27 and up never have a neighbour. Only if there are
   * none does collectWaits search for the smallest set of tiles left out of a split into melds and
   * one pair. One candidate is then chosen with the Random passed to setRandom.
   */
  public byte chooseDiscard(byte[] counts) {
    byte tile;
    
    workingTileCount = 0;
    
    for (tile = 0; tile < 34; ++tile)
      workingCounts[tile] = handTileCounts[tile] = counts[tile];
    
    for (tile = 0; tile < 34; ++tile) {
      for (int count = 0; count < workingCounts[tile]; ++count)
        workingTiles[workingTileCount++] = tile;
    }
    
    sequenceLength = 0;
    waitCount = 0;
    
    // Isolated single tiles with no neighbour in the same suit are discard candidates
    for (int i = 0; i < workingTileCount; ++i) {
      tile = workingTiles[i];
      if (workingCounts[tile] == 0)
        continue;
      if (workingCounts[tile] >= PAIR_SIZE)
        continue;
      // tile % 9 > 0 and < 8 keep the neighbour in the same suit; tile 9, for example, does not
      // look at tile 8.
      if (!(tile < 27 && tile % 9 > 0 && workingCounts[tile - 1] > 0)
          && !(tile < 27 && tile % 9 < 8 && workingCounts[tile + 1] > 0))
        waitCandidates[waitCount++] = tile;
    }
    
    if (waitCount == 0) {
      trialCount = 0;
      collectWaits(0, workingTileCount);
    }
    
    if (waitCount == 1)
      return waitCandidates[0];
    
    // The remainder lies in (-waitCount, waitCount), so negating it gives a valid index; for
    // example, -7 % 3 = -1 gives 1.
    int i = random.nextInt() % waitCount;
    if (i < 0)
      i = -i;
    
    return waitCandidates[i];
  }

  /**
   * Must be called before chooseDiscard, which reads random.
   */
  public void setRandom(Random r) {
    random = r;
  }
}
