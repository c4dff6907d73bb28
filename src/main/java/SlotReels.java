/*
 * Models a three-reel slot machine with holds and nudges. Each reel position is a row index into
 * reelStrips, and visibleSymbols caches the symbol at each reel's stop. onStart spins the unheld
 * reels, onStop may award holds and nudges, and toggleHold and nudge spend them before the next
 * onStart. getPayout matches the visible symbols against payTable rows by bit mask. The locked
 * flag, set by setPaused, hides holds and nudges and picks which best-winnings counter is used,
 * while serialize and deserialize save and restore the reel state.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SlotReels extends GameBase 
{
    /**
     * The arrays must exist before init runs, because init writes into them; reelStrips is already
     * set by its field initializer at this point.
     */
    public SlotReels() 
    {
        this.visibleSymbols = new int[3];
        this.reelStops = new int[3];
        this.previousStops = new int[3];
        this.initialSymbols = new int[3];
        this.heldReels = new boolean[3];
        this.init();
    }

	/**
	 * With initialStops {6, 3, 14}, the reels show reelStrips[6][0], reelStrips[3][1] and
	 * reelStrips[14][2], which are 0, 0 and 0. That matches the first payTable row.
	 */
	public void init() {
		this.holdCount = 0;
        this.nudgeCount = 0;
        for(int i = 0; i < 3; ++i)
        {
            visibleSymbols[i] = reelStrips[initialStops[i]][i];
            initialSymbols[i] = visibleSymbols[i];
            reelStops[i] = initialStops[i];
            previousStops[i] = reelStops[i];
            heldReels[i] = false;
        }
	}

	public void onStart() {
		// A held reel keeps its stop from the last stop or nudge, and only unheld reels draw a new
		// row bounded by the strip length.
		seedRandom();
        if(!heldReels[0])
            reelStops[0] = nextRandom(reelStrips.length);
        if(!heldReels[1])
            reelStops[1] = nextRandom(reelStrips.length);
        if(!heldReels[2])
            reelStops[2] = nextRandom(reelStrips.length);
        visibleSymbols[0] = reelStrips[reelStops[0]][0];
        visibleSymbols[1] = reelStrips[reelStops[1]][1];
        visibleSymbols[2] = reelStrips[reelStops[2]][2];
	}

	public void onStop() {
        // Check for line matches
        int chance = 100;
        holdCount = 0;
        nudgeCount = 0;
        // Holds and nudges are offered only after a losing spin in which no reel was held. The
        // counts are cleared first, so any unspent ones from the previous stop are lost.
        if(getPayout(1) == 0 && !heldReels[0] && !heldReels[1] && !heldReels[2])
        {
            // A near miss is a pay line where exactly two of the three columns match. Any near
            // miss raises the random bound from 100 to 150, and because the thresholds below stay
            // fixed, more draws fall outside every award.
            for(int i = 0; i < payTable.length; ++i)
            {
                int hit = 0;
                if((payTable[i][0] & bitMasks[visibleSymbols[0]]) == bitMasks[visibleSymbols[0]])
                    hit++;
                if((payTable[i][1] & bitMasks[visibleSymbols[1]]) == bitMasks[visibleSymbols[1]])
                    hit++;
                if((payTable[i][2] & bitMasks[visibleSymbols[2]]) == bitMasks[visibleSymbols[2]])
                    hit++;
                if (hit == 2)
                {
                    chance = 150;
                }
            }

            // The thresholds are nested. For example, x = 20 gives two holds, and x = 50 gives
            // one.
            int x = nextRandom(chance);
            if (x < 60)
            {
                holdCount = 1;
            }
            if (x < 25)
            {
                holdCount = 2;
            }

            x = nextRandom(chance);
            if (x < 40)
            {
                nudgeCount = 1;
            }
            if (x < 20)
            {
                nudgeCount = 2;
            }
            if (x < 10)
            {
                nudgeCount = 3;
            }
        }

        // Prepare for the next start
        for(int i = 0; i < 3; ++i)
        {
            previousStops[i] = reelStops[i];
            initialSymbols[i] = visibleSymbols[i];
            heldReels[i] = false;
        }
	}

    /**
     * The offset wraps once around the 20-row strip. Stop 19 with offset +1 gives row 0, and stop
     * 0 with offset -1 gives row 19.
     */
    public int getSymbol(int reel, int offset)
    {
        int symbol = reelStops[reel];
        if(offset == 0)
            return reelStrips[symbol][reel];

        symbol += offset;
        if(symbol >= reelStrips.length)
            symbol -= reelStrips.length;
        else
        if(symbol < 0)
            symbol += reelStrips.length;
        return reelStrips[symbol][reel];
    }

    public int getPreviousSymbol(int reel, int offset)
    {
        int pos = previousStops[reel];
        if(offset == 0)
            return reelStrips[pos][reel];

        pos += offset;
        if(pos >= reelStrips.length)
            pos -= reelStrips.length;
        else
        if(pos < 0)
            pos += reelStrips.length;
        return reelStrips[pos][reel];
    }

	/**
	 * The first matching row wins, so exact triples must come before the wildcard rows. For
	 * example, symbol 1 on every reel pays 10 from row 5, not 5 or 2 from the later rows. coins
	 * selects column 3, 4 or 5 for values 1 to 3.
	 */
	public int getPayout(int coins) {
        for(int j = 0; j < payTable.length; j++)
        {
            if((payTable[j][0] & bitMasks[visibleSymbols[0]]) == bitMasks[visibleSymbols[0]] &&
                (payTable[j][1] & bitMasks[visibleSymbols[1]]) == bitMasks[visibleSymbols[1]] &&
                (payTable[j][2] & bitMasks[visibleSymbols[2]]) == bitMasks[visibleSymbols[2]])
                return payTable[j][3 + (coins - 1)];
        }

		return 0;
	}

	public String getImagePath() {
		return "/symbols/juicy";
	}

	public String getTitle() {
		return "";
	}

	public boolean isReady() {
		return !this.locked;
	}

	public boolean isActive() {
		return !this.locked;
	}

	public int getHolds() {
		return this.locked ? 0 : this.holdCount;
	}

	public int getNudges() {
		return this.locked ? 0 : this.nudgeCount;
	}

	/**
	 * Releasing a held reel returns its hold to the pool. When no holds are left, an unheld reel
	 * stays unheld.
	 */
	public void toggleHold(int reel) {
        if(heldReels[reel])
        {
            heldReels[reel] = false;
            holdCount++;
        } else
        if(holdCount > 0)
        {
            heldReels[reel] = true;
            holdCount--;
        }
	}

	public boolean isHeld(int reel) {
		return heldReels[reel];
	}

	/**
	 * Each nudge moves the reel back one row, so stop 0 wraps to 19. It also moves previousStops,
	 * so getPreviousSymbol follows the nudged reel.
	 */
	public boolean nudge(int reel) {
        if(nudgeCount > 0)
        {
            nudgeCount--;
            int pos = reelStops[reel];
            pos--;
            if(pos < 0)
                pos += reelStrips.length;
            reelStops[reel] = pos;
            visibleSymbols[reel] = reelStrips[pos][reel];
            previousStops[reel] = pos;
            return true;
        }
		return false;
	}

	public void setPaused(boolean b) {
		this.locked = b;
	}

	public void loadHighestWinnings() {
		try {
			if (RecordStorage.recordExists("hs_lucky")) {
				luckyWinnings = RecordStorage.readInt(RecordStorage.loadRecord("hs_lucky"));
				casinoWinnings = RecordStorage.readInt(RecordStorage.loadRecord("hs_lucky_casino"));
			}
		} catch (Exception e) {	}
	}

	public void saveHighestWinnings() {
		try {
			RecordStorage.saveInt(luckyWinnings, "hs_lucky");
        	RecordStorage.saveInt(casinoWinnings, "hs_lucky_casino");
		} catch (Exception e) {}
	}

	public int getHighestWinnings() {
		return this.locked ? this.casinoWinnings : this.luckyWinnings;
	}

	public void setHighestWinnings(int winnings) {
		if(this.locked)
			this.casinoWinnings = winnings;
		else
			this.luckyWinnings = winnings;
	}

	/**
	 * Each reel writes an int, an int and a boolean (9 bytes), and the two counts follow, for 35
	 * bytes in all. deserialize must read them back in the same order.
	 */
	public byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for(int i = 0; i < 3; ++i)
	        {
				dos.writeInt(reelStops[i]);
				dos.writeInt(previousStops[i]);
				dos.writeBoolean(heldReels[i]);
	        }
			dos.writeInt(nudgeCount);
			dos.writeInt(holdCount);
        } catch(Exception exception) {}
		return baos.toByteArray();
	}

	public void deserialize(byte[] data) {
		DataInputStream dis;
		if (data == null) return;
		dis = new DataInputStream(new ByteArrayInputStream(data));
		try {
			for(int i = 0; i < 3; ++i)
	        {
				reelStops[i] = dis.readInt();
				previousStops[i] = dis.readInt();
				heldReels[i] = dis.readBoolean();
				// Visible symbols are rebuilt from the restored stops rather than stored. If the
				// data is cut short, the fields read before the failure keep their new values.
				visibleSymbols[i] = reelStrips[reelStops[i]][i];
	        }
			nudgeCount = dis.readInt();
			holdCount = dis.readInt();
        } catch(Exception exception) {}
	}
	
	private static final int[] initialStops;
    private final int[][] reelStrips = {
        { 3, 1, 3}, { 2, 5, 1}, { 5, 4, 5}, { 1, 0, 2}, { 5, 4, 4}, { 4, 3, 1}, { 0, 5, 3}, { 3, 3, 4}, { 4, 2, 3}, { 1, 4, 5}, 
        { 2, 3, 1}, { 5, 2, 7}, { 4, 5, 4}, { 3, 3, 3}, { 1, 1, 0}, { 5, 7, 4}, { 2, 4, 5}, { 3, 5, 4}, { 7, 4, 5}, { 1, 2, 4}
    };
    private int[] visibleSymbols;
    private int[] reelStops;
    private int[] previousStops;
    private int[] initialSymbols;
    private boolean[] heldReels;
    private int nudgeCount = 0;
    private int holdCount = 0;
    private boolean locked = true;
    /**
     * Each symbol index maps to a single bit. Any of these bits fits within the 24-bit wildcard,
     * so the AND test in getPayout always succeeds for that column.
     */
    private int bitMasks[] = { 1, 2, 4, 8, 16, 32, 64, 128, 256, 512, 1024, 2048, 4096 };
    // 0x00ffffff in a column matches any symbol
    private final int payTable[][] = {
        { bitMasks[0], bitMasks[0], bitMasks[0], 500, 1000, 2000 },
        { bitMasks[7], bitMasks[7], bitMasks[7], 100, 200, 300 },
        { bitMasks[2], bitMasks[2], bitMasks[2], 50, 100, 150 },
        { bitMasks[5], bitMasks[5], bitMasks[5], 20, 40, 60 },
        { bitMasks[3], bitMasks[3], bitMasks[3], 15, 30, 45 },
        { bitMasks[1], bitMasks[1], bitMasks[1], 10, 20, 30 },
        { bitMasks[1], bitMasks[1], 0x00ffffff, 5, 10, 15 },
        { bitMasks[1], 0x00ffffff, 0x00ffffff, 2, 4, 6 },
        { bitMasks[4], bitMasks[4], bitMasks[4], 1, 2, 3 }
    };
	public int luckyWinnings = 0;
	public int casinoWinnings = 0;
    
    static
    {
        String[] symbolNames = (new String[] {
            "Lucky Seven", "Cherry", "Double Bell", "Bell", "Clover", "Diamond", "Horseshoe", "Bar"
        });
        initialStops = (new int[] {
            6, 3, 14
        });
    }
}
