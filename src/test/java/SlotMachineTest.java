/*
 * Plays the slot machine by key presses in the shared emulator and reads SlotMachine's private
 * fields through MidletDriver.value and the reel state through slots.gameSave. Most tests begin
 * with newGame, which goes back to the Main Menu, confirms when a game is in progress and waits
 * for a machine with 100 credits and a bet of 1. Outcomes are random, so spinUntil spins again and
 * again, up to 40 times, until a hold, a nudge or a win turns up.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class SlotMachineTest extends MidletDriver
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
	}

	@Test
	public void spinTakesTheBetAndPaysTheLine() throws Exception
	{
		newGame();
		assertEquals(100, value("credits"));
		assertEquals(1, value("betValue"));
		keys(FIRE);
		waitForReels();
		// Credits are the start less the bet plus the line's payout; three Lucky Sevens at one
		// coin would give 100 - 1 + 500 = 599.
		assertEquals(100 - 1 + slots.gameSave.getPayout(1), value("credits"));
	}

	@Test
	public void betCyclesTheCoinsAndMaxBetSpinsThree() throws Exception
	{
		newGame();
		// RIGHT moves to the bet control, where each FIRE steps the bet 1, 2, 3 and back to 1.
		keys(RIGHT, FIRE);
		assertEquals(2, value("betValue"));
		keys(FIRE);
		assertEquals(3, value("betValue"));
		keys(FIRE);
		assertEquals(1, value("betValue"));
		// A second RIGHT reaches max bet, which sets 3 and spins, hence the wait for the reels.
		keys(RIGHT, FIRE);
		assertEquals(3, value("betValue"));
		waitForReels();
		assertEquals(100 - 3 + slots.gameSave.getPayout(3), value("credits"));
	}

	@Test
	public void holdKeepsTheReelOnTheNextSpin() throws Exception
	{
		newGame();
		spinUntil("hold", () -> slots.gameSave.getHolds() > 0);
		int symbol = slots.gameSave.getSymbol(0, 0);
		// DOWN and FIRE hold reel 0; UP and FIRE go back to spin, after which the hold is gone but
		// the symbol stayed.
		keys(DOWN, FIRE);
		assertTrue(slots.gameSave.isHeld(0));
		keys(UP, FIRE);
		waitForReels();
		assertEquals(symbol, slots.gameSave.getSymbol(0, 0));
		assertFalse(slots.gameSave.isHeld(0));
	}

	@Test
	public void nudgeMovesTheReelOneStepAndPays() throws Exception
	{
		newGame();
		spinUntil("nudge", () -> slots.gameSave.getNudges() > 0);
		int cash = value("credits");
		int above = slots.gameSave.getSymbol(0, -1);
		// Two steps down reach reel 0's nudge, which brings the symbol from above the line (offset
		// -1) onto it and pays the new line at the 1-coin bet.
		keys(DOWN, DOWN, FIRE);
		waitForReels();
		assertEquals(above, slots.gameSave.getSymbol(0, 0));
		assertEquals(cash + slots.gameSave.getPayout(1), value("credits"));
	}

	@Test
	public void payoutTableScrollsAndCloses() throws Exception
	{
		// Starts from the machine already on screen; machineShown fails after 20 seconds if it is
		// not current.
		machineShown();
		// The left softkey opens Options; DOWN and FIRE choose its second entry, the payout table.
		keys(LEFT_SOFTKEY, DOWN, FIRE);
		assertEquals(1, value("paytableShown"));
		keys(DOWN);
		// waitFor polls until the index reaches its end value: screenHeight minus 400 at the
		// bottom and 0 at the top.
		waitFor("the bottom of the table", () -> value("currentScrollIndex") == BaseCanvas.screenHeight - 400);
		keys(UP);
		waitFor("the top of the table", () -> value("currentScrollIndex") == 0);
		keys(RIGHT_SOFTKEY);
		assertEquals(0, value("paytableShown"));
	}

	@Test
	public void mainMenuSavesTheSessionAndResumeGameReturns() throws Exception
	{
		newGame();
		// The bet goes up to 2 without a spin; leaving the machine then puts Resume Game at index
		// 1, ahead of the sound entry.
		keys(RIGHT, FIRE, LEFT);
		assertEquals("Resume Game", toMainMenu().getString(1));
		assertTrue(RecordStorage.recordExists("session_data"));
		choose(menu(), "Resume Game");
		machineShown();
		// With no spin the credits are still 100, and the bet of 2 came back with the session.
		assertEquals(100, value("credits"));
		assertEquals(2, value("betValue"));
	}

	@Test
	public void newGameInProgressAsksFirst() throws Exception
	{
		newGame();
		keys(FIRE);
		waitForReels();
		choose(toMainMenu(), "New Game");
		// "No" keeps the game, so New Game asks again.
		press(shown("New Game"), "No");
		choose(menu(), "New Game");
		press(shown("New Game"), "Yes");
		machineShown();
		// "Yes" starts over at 100 credits, whatever the earlier spin left.
		assertEquals(100, value("credits"));
	}

	@Test
	public void highestWinningsAfterAWinningSession() throws Exception
	{
		newGame();
		spinUntil("win", () -> slots.gameSave.getHighestWinnings() > 0);
		int highest = slots.gameSave.getHighestWinnings();
		choose(toMainMenu(), "Highest Winnings");
		assertEquals("Your highest winnings are $" + highest, ((StringItem) ((Form) shown("Highest Winnings")).get(0)).getText());
		// The same sum is stored as an int in the "hs_lucky" record.
		assertEquals(highest, RecordStorage.readInt(RecordStorage.loadRecord("hs_lucky")));
		press(current(), "Back");
		menu();
	}
}
