/*
 * Declares what a slot game must implement: start and stop hooks, reel symbol lookup, payouts,
 * holds and nudges, pausing, best-winnings storage and byte serialization. It also owns one shared
 * random generator, which subclasses reach only through the two final methods.
 */
import java.util.Random;

/*
	Game abstracts
*/

public abstract class GameBase {
	 
	// Random Numbers Object
	private Random random = null;

	abstract public void init();
	abstract public void onStart();
	abstract public void onStop();	
	abstract public int getSymbol(int reel, int offset);	
	abstract public int getPreviousSymbol(int reel, int offset);
	abstract public int getPayout(int coins);
	abstract public String getTitle();
	abstract public String getImagePath();
	abstract public boolean isReady();
	abstract public boolean isActive();
	abstract public int getHolds();
	abstract public int getNudges();
	abstract public void toggleHold(int reel);
	abstract public boolean nudge(int reel);
	abstract public boolean isHeld(int reel);
	abstract public void setPaused(boolean paused);
	abstract public void saveHighestWinnings();
	abstract public int getHighestWinnings();
	abstract public void setHighestWinnings(int winnings);
	abstract public byte[] serialize();
	abstract public void deserialize(byte[] data);
	
	public final void seedRandom()
	{
		// The first call creates the generator, and every later call reseeds it with the current
		// time in milliseconds.
		if(this.random == null)
		{
			this.random = new Random();
		}
		else
		{
			this.random.setSeed(System.currentTimeMillis());
		}
	}
	
	public final int nextRandom(int max)
	{
		// The generator is created lazily, so callers do not need to run seedRandom first.
		if(this.random == null)
		{
			this.random = new Random();
		}

		if(max == 0)
		{
			return 0;
		}
		else
		{
			// For a positive max the result is in 0 to max-1. For example, nextInt -17 with max 5
			// gives -2, which is returned as 2.
			return Math.abs(this.random.nextInt() % max);
		}
	}
}
