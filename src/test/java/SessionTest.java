/*
 * Checks what outlives an exit and a restart in the same emulator, whose record store is kept in
 * memory: the sound setting, the session of a game and a session record written by hand. restart
 * runs the MIDlet again with its start-up statics reset.
 */
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.util.Arrays;

import org.junit.BeforeClass;
import org.junit.Test;

public class SessionTest extends MidletDriver
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
	}

	@Test
	public void exitEndsTheMidletWithItsSoundSettingSaved() throws Exception
	{
		// Sound goes off here and is switched back on at the end, on the restarted menu.
		choose(toMainMenu(), "Sound: On");
		exit();
		// The "slots_sound" record holds the int 1 once sound is off.
		assertEquals(1, RecordStorage.readInt(RecordStorage.loadRecord("slots_sound")));
		assertTrue(Arrays.asList(strings(restart().menuScreen)).contains("Sound: Off"));
		choose(menu(), "Sound: Off");
	}

	@Test
	public void restartResumesTheSavedSession() throws Exception
	{
		newGame();
		// Two steps right reach the max bet control, which sets 3 coins and spins in one press.
		keys(RIGHT, RIGHT, FIRE);
		waitForReels();
		// The credits after the spin are kept, so the resumed game must show exactly this sum.
		int cash = value("credits");
		exit();
		assertTrue(Arrays.asList(strings(restart().menuScreen)).contains("Resume Game"));
		choose(menu(), "Resume Game");
		machineShown();
		assertEquals(cash, value("credits"));
		assertEquals(3, value("betValue"));
	}

	@Test
	public void betBeyondTheCashIsRefused() throws Exception
	{
		// A saved session of a player left with $2 and a bet of 3 coins
		ByteArrayOutputStream session = new ByteArrayOutputStream();
		// The fields follow the order the session record is read in: a boolean, four ints, then
		// the length and bytes of fresh reels.
		DataOutputStream data = new DataOutputStream(session);
		data.writeBoolean(false);
		data.writeInt(0);
		data.writeInt(2);
		data.writeInt(3);
		data.writeInt(0);
		byte[] reels = new SlotReels().serialize();
		data.writeInt(reels.length);
		data.write(reels);
		// The machine is left first, which saves its own session, so the record written next is
		// the one that stays.
		toMainMenu();
		RecordStorage.saveRecord(session.toByteArray(), "session_data");
		exit();
		restart();
		choose(menu(), "Resume Game");
		machineShown();
		// FIRE on the spin control with too little cash opens the refusal message, whose wrapped
		// lines are joined here.
		keys(FIRE);
		assertEquals("Sorry, you don't have enough money to place that bet", String.join(" ", (String[]) field("msgLines")));
		keys(RIGHT_SOFTKEY);
		waitFor("the message to close", () -> value("msgVisible") == 0);
		// Firing another control also opens a message and takes no cash.
		keys(LEFT, FIRE);
		assertEquals(1, value("msgVisible"));
		assertEquals(2, value("credits"));
		// The left softkey closes a message as well.
		keys(LEFT_SOFTKEY);
		waitFor("the message to close", () -> value("msgVisible") == 0);
	}
}
