/*
	Stand-in for the Vserv ad SDK's VservManager, which is not rebuilt here.
	It shows no ad and hands over to the MIDlet as the SDK does after its ad.
*/

import java.util.Hashtable;

public class VservManager {

	public static boolean startMainApp = false;

	private Slots midlet;

	public VservManager(Slots midlet, Hashtable config)
	{
		this.midlet = midlet;
	}

	// No ad at start: hand over to the MIDlet's own start
	public void showAtStart()
	{
		startMainApp = true;
		midlet.constructorMainApp();
		midlet.startMainApp();
	}

	// No ad at the end: the MIDlet ends
	public void showAtEnd()
	{
		midlet.notifyDestroyed();
	}
}
