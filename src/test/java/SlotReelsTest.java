/*
 * Tests SlotReels alone, with no emulator. The reels helper writes bytes in the layout that
 * deserialize reads (two ints and a held flag for each of three reels, then nudges, then holds),
 * so a test can set chosen stops and counters. Each reel has its own strip: stop 0 is a Bell on
 * reels 0 and 2 but a Cherry on reel 1.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;

import org.junit.Test;

public class SlotReelsTest
{
	// Reels at these stops with these holds and nudges left, restored as a saved session is
	private static SlotReels reels(boolean held, int holds, int nudges, int... stops) throws Exception
	{
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		DataOutputStream data = new DataOutputStream(bytes);
		for (int i = 0; i < 3; i++)
		{
			// The stop fills both int slots of the reel.
			data.writeInt(stops[i]);
			data.writeInt(stops[i]);
			data.writeBoolean(held);
		}
		data.writeInt(nudges);
		data.writeInt(holds);
		SlotReels reels = new SlotReels();
		reels.setPaused(false);
		reels.deserialize(bytes.toByteArray());
		return reels;
	}

	@Test
	public void payoutGrowsWithTheCoinsBet()
	{
		// the reels start on three Lucky Sevens
		SlotReels reels = new SlotReels();
		// Payouts go 1:2:4 over one to three coins: 500, 1000, 2000, so the third coin doubles the
		// second.
		assertEquals(500, reels.getPayout(1));
		assertEquals(1000, reels.getPayout(2));
		assertEquals(2000, reels.getPayout(3));
	}

	@Test
	public void anySymbolColumnsPayCherryLines() throws Exception
	{
		assertEquals(10, reels(true, 0, 0, 3, 0, 1).getPayout(1)); // Cherry, Cherry, Cherry
		assertEquals(10, reels(true, 0, 0, 3, 0, 0).getPayout(2)); // Cherry, Cherry, Bell
		assertEquals(6, reels(true, 0, 0, 3, 1, 0).getPayout(3)); // Cherry, Diamond, Bell
		// A Cherry pays only from the first reel: Bell, Cherry, Bell pays 0 even at 3 coins.
		assertEquals(0, reels(true, 0, 0, 0, 0, 0).getPayout(3)); // Bell, Cherry, Bell
	}

	@Test
	public void holdsAreSpentAndRefusedWhenNoneAreLeft() throws Exception
	{
		// With one hold left, holding reel 0 spends it, a second hold is refused and releasing
		// reel 0 gives it back.
		SlotReels reels = reels(false, 1, 0, 0, 0, 0);
		reels.toggleHold(0);
		assertTrue(reels.isHeld(0));
		assertEquals(0, reels.getHolds());
		reels.toggleHold(1);
		assertFalse(reels.isHeld(1));
		reels.toggleHold(0);
		assertFalse(reels.isHeld(0));
		assertEquals(1, reels.getHolds());
	}

	@Test
	public void nudgesStepTheReelAndAreRefusedWhenNoneAreLeft() throws Exception
	{
		SlotReels reels = reels(false, 0, 1, 0, 0, 0);
		assertTrue(reels.nudge(0));
		assertEquals(1, reels.getSymbol(0, 0)); // stop 19, a Cherry
		assertEquals(0, reels.getNudges());
		assertFalse(reels.nudge(1));
		// The refused nudge leaves reel 1 at stop 0, still a Cherry.
		assertEquals(1, reels.getSymbol(1, 0));
	}

	@Test
	public void aLineClearsTheHoldsAndNudgesLeft() throws Exception
	{
		// Stops 3, 0, 1 make three Cherries, a paying line, so onStop clears the counters and
		// every held flag.
		SlotReels reels = reels(true, 2, 3, 3, 0, 1);
		reels.onStop();
		assertEquals(0, reels.getHolds());
		assertEquals(0, reels.getNudges());
		assertFalse(reels.isHeld(0));
	}

	@Test
	public void aLosingSpinKeepsNoHoldsOrNudgesItDidNotGive() throws Exception
	{
		SlotReels reels = reels(false, 2, 3, 0, 0, 0); // Bell, Cherry, Bell
		// A stop may leave counts above zero, so onStop runs up to 200 times; the asserts fail if
		// both counts never reach zero.
		for (int spins = 0; spins < 200 && reels.getHolds() + reels.getNudges() > 0; spins++)
			reels.onStop();
		assertEquals(0, reels.getHolds());
		assertEquals(0, reels.getNudges());
	}

	@Test
	public void serializeKeepsStopsHoldsAndCounters() throws Exception
	{
		SlotReels reels = reels(false, 2, 3, 5, 7, 11);
		reels.toggleHold(2);
		SlotReels copy = new SlotReels();
		copy.setPaused(false);
		copy.deserialize(reels.serialize());
		for (int i = 0; i < 3; i++)
		{
			assertEquals(reels.getSymbol(i, 0), copy.getSymbol(i, 0));
			assertEquals(reels.isHeld(i), copy.isHeld(i));
		}
		// Two holds less the one spent on reel 2 leave 1, and the copy keeps that count and the 3
		// nudges.
		assertEquals(1, copy.getHolds());
		assertEquals(3, copy.getNudges());
		assertEquals(0, copy.getPayout(1)); // Clover, Bell, Bar, not the Lucky Sevens it was made with
	}
}
