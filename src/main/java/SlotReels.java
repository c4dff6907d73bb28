import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

public final class SlotReels extends GameBase 
{
    public SlotReels() 
    {
        this.visibleSymbols = new int[3];
        this.reelStops = new int[3];
        this.previousStops = new int[3];
        this.initialSymbols = new int[3];
        this.lineStates = new boolean[3];
        this.init();
    }

	public void init() {
		this.betAmount = 0;
        this.creditAmount = 0;
        for(int i = 0; i < 3; ++i)
        {
            visibleSymbols[i] = reelStrips[initialStops[i]][i];
            initialSymbols[i] = visibleSymbols[i];
            reelStops[i] = initialStops[i];
            previousStops[i] = reelStops[i];
            lineStates[i] = false;
        }
	}

	public void onStart() {
		seedRandom();
        if(!lineStates[0])
            reelStops[0] = nextRandom(reelStrips.length);
        if(!lineStates[1])
            reelStops[1] = nextRandom(reelStrips.length);
        if(!lineStates[2])
            reelStops[2] = nextRandom(reelStrips.length);
        visibleSymbols[0] = reelStrips[reelStops[0]][0];
        visibleSymbols[1] = reelStrips[reelStops[1]][1];
        visibleSymbols[2] = reelStrips[reelStops[2]][2];
	}

	public void onStop() {
        // Check for line matches
        int chance = 100;
        if(getCount(1) == 0 && !lineStates[0] && !lineStates[1] && !lineStates[2])
        {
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

            betAmount = 0;
            creditAmount = 0;
            int x = nextRandom(chance);
            if (x < 60)
            {
                betAmount = 1;
            }
            if (x < 25)
            {
                betAmount = 2;
            }

            x = nextRandom(chance);
            if (x < 40)
            {
                creditAmount = 1;
            }
            if (x < 20)
            {
                creditAmount = 2;
            }
            if (x < 10)
            {
                creditAmount = 3;
            }
        } else
        {
            betAmount = 0;
            creditAmount = 0;
        }

        // Prepare for the next start
        for(int i = 0; i < 3; ++i)
        {
            previousStops[i] = reelStops[i];
            initialSymbols[i] = visibleSymbols[i];
            lineStates[i] = false;
        }
	}

    public int pickValue(int reel, int dir)
    {
        int symbol = reelStops[reel];
        if(dir == 0)
            return reelStrips[symbol][reel];

        symbol += dir;
        if(symbol >= reelStrips.length)
            symbol -= reelStrips.length;
        else
        if(symbol < 0)
            symbol += reelStrips.length;
        return reelStrips[symbol][reel];
    }

    public int pickOther(int reel, int n)
    {
        int pos = previousStops[reel];
        if(n == 0)
            return reelStrips[pos][reel];

        pos += n;
        if(pos >= reelStrips.length)
            pos -= reelStrips.length;
        else
        if(pos < 0)
            pos += reelStrips.length;
        return reelStrips[pos][reel];
    }

	public int getCount(int i) {
        for(int j = 0; j < payTable.length; j++)
        {
            if((payTable[j][0] & bitMasks[visibleSymbols[0]]) == bitMasks[visibleSymbols[0]] &&
                (payTable[j][1] & bitMasks[visibleSymbols[1]]) == bitMasks[visibleSymbols[1]] &&
                (payTable[j][2] & bitMasks[visibleSymbols[2]]) == bitMasks[visibleSymbols[2]])
                return payTable[j][3 + (i - 1)];
        }

		return 0;
	}

	public String getSubtitle() {
		return "/symbols/juicy";
	}

	public String getTitle() {
		return "";
	}

	public boolean isReady() {
		return this.locked ? false : true;
	}

	public boolean isActive() {
		return this.locked ? false : true;
	}

	public int getBet() {
		return this.locked ? 0 : this.betAmount;
	}

	public int getCredits() {
		return this.locked ? 0 : this.creditAmount;
	}

	public void setBet(int i) {
        if(lineStates[i])
        {
            lineStates[i] = false;
            betAmount++;
        } else
        if(betAmount > 0)
        {
            lineStates[i] = true;
            betAmount--;
        }
	}

	public boolean hasLine(int i) {
		return lineStates[i];
	}

	public boolean canBet(int i) {
        if(creditAmount > 0)
        {
            creditAmount--;
            int pos = reelStops[i];
            pos--;
            if(pos < 0)
                pos += reelStrips.length;
            reelStops[i] = pos;
            visibleSymbols[i] = reelStrips[pos][i];
            previousStops[i] = pos;
            return true;
        }
		return false;
	}

	public void setPaused(boolean b) {
		this.locked = b;
	}

	public void loadCredits() {
		try {
			if (RecordStorage.recordExists("hs_lucky")) {
				luckyWinnings = RecordStorage.readInt(RecordStorage.loadRecord("hs_lucky"));
				casinoWinnings = RecordStorage.readInt(RecordStorage.loadRecord("hs_lucky_casino"));
			}
		} catch (Exception e) {	}
	}

	public void reset() {
		try {
			RecordStorage.saveInt(luckyWinnings, "hs_lucky");
        	RecordStorage.saveInt(casinoWinnings, "hs_lucky_casino");
		} catch (Exception e) {}
	}

	public int getLevel() {
		return this.locked ? this.casinoWinnings : this.luckyWinnings;
	}

	public void setLevel(int level) {
		if(this.locked)
			this.casinoWinnings = level;
		else
			this.luckyWinnings = level;
	}

	public byte[] serialize() {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		DataOutputStream dos = new DataOutputStream(baos);
		try {
			for(int i = 0; i < 3; ++i)
	        {
				dos.writeInt(reelStops[i]);
				dos.writeInt(previousStops[i]);
				dos.writeBoolean(lineStates[i]);
	        }
			dos.writeInt(creditAmount);
			dos.writeInt(betAmount);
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
				lineStates[i] = dis.readBoolean();
				visibleSymbols[i] = reelStrips[reelStops[i]][i];
	        }
			creditAmount = dis.readInt();
			betAmount = dis.readInt();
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
    private boolean[] lineStates;
    private int creditAmount = 0;
    private int betAmount = 0;
    private boolean locked = true;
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
