import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
		choose(toMainMenu(), "Sound: On");
		exit();
		assertEquals(1, RecordStorage.readInt(RecordStorage.loadRecord("slots_sound")));
		assertTrue(Arrays.asList(strings(restart().menuScreen)).contains("Sound: Off"));
		choose(menu(), "Sound: Off");
	}
}
