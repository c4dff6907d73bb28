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
	abstract public int pickValue(int start, int max);	
	abstract public int pickOther(int start, int max);
	abstract public int getCount(int start);
	abstract public String getTitle();
	abstract public String getSubtitle();
	abstract public boolean isReady();
	abstract public boolean isActive();
	abstract public int getBet();
	abstract public int getCredits();
	abstract public void setBet(int bet);
	abstract public boolean canBet(int amt);
	abstract public boolean hasLine(int line);
	abstract public void setPaused(boolean paused);
	abstract public void reset();
	abstract public int getLevel();
	abstract public void setLevel(int level);
	abstract public byte[] serialize();
	abstract public void deserialize(byte[] data);
	
	public final void seedRandom()
	{
		if(this.random == null)
		{
			this.random = new Random();
		}
		else
		{
			this.random.setSeed(System.currentTimeMillis());
		}
	}
	
	public final int nextRandom(int min)
	{
		if(this.random == null)
		{
			this.random = new Random();
		}

		if(min == 0)
		{
			return 0;
		}
		else
		{
			return Math.abs(this.random.nextInt() % min);
		}
	}
}
