/*
 * Drives the Main Menu of the one shared MIDlet as a user would: it chooses list entries, presses
 * commands by label and waits for each screen by its title. All tests share the emulator, so each
 * one ends back on the Main Menu and leaves the sound setting as it found it.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.StringItem;

import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest extends MidletDriver
{
	@BeforeClass
	public static void startMidlet() throws Exception
	{
		start();
	}

	@Test
	public void startEndsOnTheMainMenu() throws Exception
	{
		// soundSwitchesOffAndOn reads the sound entry at index 1, so this order matters.
		assertArrayEquals(new String[] { "New Game", "Sound: On", "Highest Winnings", "Help", "About", "Exit" }, strings(menu()));
	}

	@Test
	public void soundSwitchesOffAndOn() throws Exception
	{
		choose(menu(), "Sound: On");
		assertEquals("Sound: Off", menu().getString(1));
		// The entry's label and GameSupport.soundEnabled switch together.
		assertFalse(GameSupport.soundEnabled);
		choose(menu(), "Sound: Off");
		assertEquals("Sound: On", menu().getString(1));
		// The second choice puts sound back on for the tests that follow.
		assertTrue(GameSupport.soundEnabled);
	}

	@Test
	public void highestWinningsNotYetSet() throws Exception
	{
		choose(menu(), "Highest Winnings");
		Form form = (Form) shown("Highest Winnings");
		assertEquals("You have yet to set a highest winnings.", ((StringItem) form.get(0)).getText());
		press(form, "Back");
		// menu() waits up to 20 seconds for the Main Menu to be current again and fails otherwise.
		menu();
	}

	@Test
	public void helpShowsEachTopicAndGoesBack() throws Exception
	{
		choose(menu(), "Help");
		List topics = (List) shown("Help");
		assertArrayEquals(Labels.helpTopics, strings(topics));
		for (int i = 0; i < Labels.helpTopics.length; i++)
		{
			// Each topic opens a Form titled with the topic name, whose first item must hold some
			// text; Back returns to the Help list.
			choose(topics, Labels.helpTopics[i]);
			Form form = (Form) shown(Labels.helpTopics[i]);
			assertTrue(((StringItem) form.get(0)).getText().length() > 0);
			press(form, "Back");
			shown("Help");
		}
		press(topics, "Back");
		menu();
	}

	@Test
	public void aboutShowsTheAboutAlert() throws Exception
	{
		choose(menu(), "About");
		Alert about = (Alert) shown("About");
		assertTrue(about.getString().startsWith("Pub Fun Jackpot"));
		// press finds commands by their label, so the label is taken from Alert.DISMISS_COMMAND.
		press(about, Alert.DISMISS_COMMAND.getLabel());
		menu();
	}
}
