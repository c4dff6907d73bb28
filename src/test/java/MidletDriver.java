import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;

/*
	Starts the Slots MIDlet in headless MicroEmulator, once per test JVM, and drives it as a user does.
*/

public class MidletDriver
{
	public interface Condition
	{
		boolean holds() throws Exception;
	}

	public static final int UP = Canvas.KEY_NUM2, DOWN = Canvas.KEY_NUM8, LEFT = Canvas.KEY_NUM4,
		RIGHT = Canvas.KEY_NUM6, FIRE = Canvas.KEY_NUM5, LEFT_SOFTKEY = -6, RIGHT_SOFTKEY = -7;

	public static Slots slots;

	// Start the MIDlet, pass its title splash with a key and wait for the Main Menu
	public static Slots start() throws Exception
	{
		// Only the first call starts the emulator; after that every test class gets the same
		// running MIDlet and its state.
		if (slots == null)
		{
			// Records live in memory and vanish with the JVM. The system class loader lets the
			// test cast to Slots and read the statics the MIDlet uses.
			Headless.main(new String[] { "--rms", "memory", "--appclassloader", "system", "Slots" });
			reachMenu();
		}
		return slots;
	}

	// Start the MIDlet again in the same emulator, as its launcher does, with the statics of a fresh start
	public static Slots restart() throws Exception
	{
		// These statics outlive the MIDlet, so they are reset to the values they hold on a fresh
		// start.
		Slots.isStartInstanceRunning = false;
		VservManager.startMainApp = false;
		((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
		reachMenu();
		return slots;
	}

	private static void reachMenu() throws Exception
	{
		slots = (Slots) MIDletBridge.getCurrentMIDlet();
		// The MIDlet runs on its own threads, so screens are polled for, not assumed.
		waitFor("title splash", () -> current() instanceof SplashCanvas);
		((SplashCanvas) current()).keyPressed(FIRE);
		menu();
	}

	public static Displayable current()
	{
		// The display is null until the MIDlet sets it.
		return slots.display == null ? null : slots.display.getCurrent();
	}

	public static MainMenu menu() throws Exception
	{
		waitFor("Main Menu", () -> current() == slots.menuScreen);
		return slots.menuScreen;
	}

	// Wait for the screen with this title
	public static Displayable shown(String title) throws Exception
	{
		waitFor(title, () -> current() != null && title.equals(current().getTitle()));
		return current();
	}

	// Select the entry with this label in a list of the menu's
	public static void choose(List list, String label)
	{
		for (int i = 0; i < list.size(); i++)
		{
			if (list.getString(i).equals(label))
			{
				// The listener reads the selection, so it must be set before the call.
				list.setSelectedIndex(i, true);
				// Calls the menu screen's listener directly, so this works only for lists that it
				// listens to.
				slots.menuScreen.commandAction(List.SELECT_COMMAND, list);
				return;
			}
		}
		throw new AssertionError("no entry " + label + " in " + list.getTitle());
	}

	// Press the command with this label on the screen shown
	public static void press(Displayable screen, String label) throws Exception
	{
		// getCommands and getCommandListener are not public on Displayable, so they are reached by
		// reflection. Only methods declared on Displayable itself are found.
		Vector commands = (Vector) hidden(Displayable.class, "getCommands").invoke(screen);
		for (int i = 0; i < commands.size(); i++)
		{
			Command command = (Command) commands.elementAt(i);
			// The first command with a matching label wins.
			if (command.getLabel().equals(label))
			{
				((CommandListener) hidden(Displayable.class, "getCommandListener").invoke(screen)).commandAction(command, screen);
				return;
			}
		}
		throw new AssertionError("no command " + label + " on " + screen.getTitle());
	}

	private static Method hidden(Class type, String name) throws Exception
	{
		Method method = type.getDeclaredMethod(name);
		method.setAccessible(true);
		return method;
	}

	public static String[] strings(List list)
	{
		String[] strings = new String[list.size()];
		for (int i = 0; i < strings.length; i++)
			strings[i] = list.getString(i);
		return strings;
	}

	// Keys on the slot machine
	public static void keys(int... keyCodes)
	{
		for (int i = 0; i < keyCodes.length; i++)
			slots.gameController.keyPressed(keyCodes[i]);
	}

	// A private field of the slot machine, as its screen shows it
	public static Object field(String name) throws Exception
	{
		// Only fields declared on SlotMachine itself are found, not inherited ones.
		Field field = SlotMachine.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(slots.gameController);
	}

	public static int value(String name) throws Exception
	{
		Object value = field(name);
		// A boolean reads as 1 or 0; any other type besides Integer throws ClassCastException.
		return value instanceof Boolean ? (((Boolean) value).booleanValue() ? 1 : 0) : ((Integer) value).intValue();
	}

	public static void waitFor(String what, Condition condition) throws Exception
	{
		// Gives up after 20 s, checking every 20 ms.
		long end = System.currentTimeMillis() + 20000;
		while (!condition.holds())
		{
			if (System.currentTimeMillis() > end)
				throw new AssertionError("timed out waiting for " + what + ", showing " + current());
			Thread.sleep(20);
		}
	}

	// Options, then Main Menu, where the slot machine is shown
	public static MainMenu toMainMenu() throws Exception
	{
		if (current() == slots.gameController)
			keys(LEFT_SOFTKEY, DOWN, DOWN, FIRE);
		return menu();
	}

	// New Game from the Main Menu, confirmed where a game is in progress
	public static SlotMachine newGame() throws Exception
	{
		MainMenu menu = toMainMenu();
		// Read before choosing, since it decides whether a confirmation appears.
		boolean asks = slots.gameController.isActive();
		choose(menu, "New Game");
		if (asks)
			press(shown("New Game"), "Yes");
		return machineShown();
	}

	public static SlotMachine machineShown() throws Exception
	{
		waitFor("the slot machine", () -> current() == slots.gameController && slots.gameController.gameState == 2);
		return slots.gameController;
	}

	// Spin from the Options menu until the condition holds
	public static void spinUntil(String what, Condition condition) throws Exception
	{
		for (int spins = 0; !condition.holds(); spins++)
		{
			// Bounds the loop so that a feature that never comes fails the test instead of hanging
			// it.
			if (spins == 40)
				throw new AssertionError("no " + what + " in 40 spins");
			keys(LEFT_SOFTKEY, FIRE);
			waitForReels();
		}
	}

	// Exit from the Main Menu: the closing splash, passed with a key, then the MIDlet ends
	public static void exit() throws Exception
	{
		choose(toMainMenu(), "Exit");
		waitFor("closing splash", () -> current() instanceof SplashScreen);
		((SplashScreen) current()).keyPressed(FIRE);
		// The MIDlet has ended once the bridge no longer returns it.
		waitFor("the MIDlet to end", () -> MIDletBridge.getCurrentMIDlet() != slots);
	}

	// Wait until the reels stand again after a spin or a nudge
	public static void waitForReels() throws Exception
	{
		waitFor("the reels to stop", () -> value("spinState") == 0);
	}
}
