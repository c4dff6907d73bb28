import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/*

	A MIDP 2.0 SoundManager class which loads, caches, and plays a sound file.

*/


public final class SoundManager implements Runnable, PlayerListener {

	// Player State - the state of the player
	private String playerState = "uninitialized";

	// Resource - the resource last loaded into memory
	private String loadedResource = "";

	// Content Type - the content-type of the resource last loaded into memory
	private String loadedType = "";

	// Resource - the resource to load now
	private String resourcePath = "";

	// Content Type - the content-type of the resource to be loaded
	private String contentType = "audio/x-wav";

	// Pending Play - if this SoundManager is currently in the process of pre-caching a sound
	private boolean pendingPlay = false;

	// Collect Garbage - if the SoundManager class should call garbage collection routines
	private boolean collectGarbage = true;

	/*

	 * Other SoundManager variables

	*/

	// The MIDP multimedia system controller
	private Player player = null;

	// The thread on which the audio is loaded and played
	private Thread playThread = null;

	// Volume level in the range 0-100
	private int volume = 100;

	// If a separate volume control value has been set
	public boolean volumeSet = false;

	// By default, sounds will play only once. Loop counts other than 0 and 1 are passed to the player.
	private int loopCount = 1;

	// If the SoundManager failed to acquire exclusive rights to an available device during playback or pre-caching
	private boolean deviceBlocked = false;

	// Performance Logging
	private boolean debugLog = false;
	private String debugText = "";
	private long debugStartTime = 0;

	// Associated Callback - allows the MIDlet to receive notifications from the SoundManager class
	public SlotMachine listener = null;

	/**
	 * The index is the event code passed to onSoundEvent: 1/2 precache start/end, 3/4 play
	 * start/end, 5 play aborted, 6 kill aborted, 7 error, 8 precache aborted, 9/10 device
	 * available/unavailable, 11 closed.
	 */
	public final static String[] eventNames =
	{
			// InterruptionHandling eventNames
			"Nothing", "Precache Sound Start", "Precache Sound End", "Play Sound Start",
			"Play Sound End", "Play Sound Aborted", "Kill Player Aborted", "Player Error", "Precache Sound Aborted",

			// onDeviceAvailable() eventNames
			"Device Available", "Device Unavailable", "Player Closed"
	};

	// Play
	public final boolean play(String resourcePath, String contentType, int loopCount)
	{
		// If an operation was aborted previously due to a device being blocked
		if (deviceBlocked)
		{
			// Calling play() on a blocked device is always illegal
			if (playerState.equals("started") || playerState.equals("deviceUnavailable"))
			{
				// Reports code 5 and leaves the current player untouched.
				if (listener != null) listener.onSoundEvent(5);
				return false; // operation aborted
			}
		}

		// If precache() was called previously for this resource
		if (pendingPlay && resourcePath.equals(loadedResource))
		{
			// The path was already loaded by precache(), so this returns without starting playback
			// and only consumes the flag.
			pendingPlay = false;

			if (listener != null) listener.onSoundEvent(2);
			return true; // operation completed
		}

		// Supported Content-Type - the Content-Type actually passed to the Manager class (null if unsupported)
		String supportedType;

		// If the requested Content-Type is supported on this handset
		if ((supportedType = findSupportedType(contentType)) != null)
		{
			// Store the attributes for this resource for the run() thread
			this.resourcePath = resourcePath;
			// Holds the handset's own spelling of the type. For example, a request for
			// "audio/mpeg" may be stored as "audio/x-mpeg".
			this.contentType = supportedType;
			this.loopCount = loopCount;

			// Release any currently-held player to make way for the newly requested resource
			killPlayer(false);

			// Start the MIDP multimedia system in a separate thread
			playThread = new Thread(this);
			// The new thread reads resourcePath, contentType and loopCount just stored.
			// killPlayer(false) above releases the old player only when the path differs, so
			// repeating a sound reuses its prefetched player.
			playThread.start();
		}
		else
		{
			// Unsupported types report code 7 and return false without touching the current
			// player.
			if (listener != null) listener.onSoundEvent(7);
			System.out.println("Unsupported mime-type: " + contentType);
			return false; // operation aborted
		}

		// If we get to this point, a new thread was requested
		return true;
	}

	// Pre-cache - useful when a sound needs to be requested from memory immediately prior to playback.
	public final boolean precache(String resourcePath, String contentType, int loopCount)
	{
		// Set a flag to load the resource, but play() will handle the triggered thread (below)
		pendingPlay = true;

		// Allows the handheld to cache the resource in memory in a separate thread, in preparation for later start() requests (see subsequent play() for more information)
		return play(resourcePath, contentType, loopCount);
	}

	// Run - MIDP Multimedia System Thread
	public final void run()
	{
		try
		{
			// Precache path: the player is created, realized and prefetched but never started. A
			// later play() with the same path then just restarts it.
			if (pendingPlay)
			{
				// Notify the MIDlet of the triggered event
				if (listener != null) listener.onSoundEvent(1);

				// Unless the resource currently loaded is already the resource we want
				if (!resourcePath.equals(loadedResource) )
				{
					// Create, realize, and load a new player for this resource
					createPlayer();
					// The player must be realized before getControl() can return its
					// VolumeControl. Volume is applied only when set and not 100.
					player.realize();

					// If a separate volume control has been set.
					if(volumeSet && volume != 100)
					{
						// Set the new volume for the player
						System.out.println("Setting Volume to " + volume);

						// Attempt to set the player volume
						try
						{
							// Attempt to grab hold of the volume control for the sound we're trying to set
							VolumeControl volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");

							// Set the new volume for the player (0-100)
							volumeControl.setLevel(volume);
						}
						catch(Exception e)
						{
							System.out.println("Unable to set volume: " + e.toString());
						}
					}

					// Prefetch acquires the media and device now, so a later start() has less
					// delay.
					player.prefetch();
				}

				pendingPlay = false;

				if (listener != null) listener.onSoundEvent(2);
				return;
			}

			// If the resource currently loaded is already the resource we want, simply restart it.
			if (resourcePath.equals(loadedResource))
			{

				if(volumeSet && volume != 100)
				{
					// Set the new volume for the player
					System.out.println("Setting Volume to " + volume);

					// Attempt to set the player volume
					try
					{
						// Attempt to grab hold of the volume control for the sound we're trying to set
						VolumeControl volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");

						// Set the new volume for the player (0-100)
						volumeControl.setLevel(volume);
					}
					catch(Exception e)
					{
						System.out.println("Unable to set volume: " + e.toString());
					}
				}

				// In case the MIDI file has previously played to the end
				if (loadedType.equals("audio/midi") || loadedType.equals("audio/mid"))
				{
					try
					{
						// MMAPI treats a negative media time as 0, which rewinds a MIDI that
						// already played to its end.
						player.setMediaTime(-1);
					}
					catch(Exception e)
					{
						// this API is not implemented
					}
				}

				// Finally, start the sound
				player.start();
			}
			// Otherwise load a new player for the requested resource.
			else
			{
				// Create, realize, and load a new player for this resource
				createPlayer();
				player.realize();

				// If a separate volume control has been set.
				if (volumeSet && volume != 100)
				{
					// Set the new volume for the player
					System.out.println("Setting Volume to " + volume);

					// Attempt to set the player volume
					try
					{
						// Attempt to grab hold of the volume control for the sound we're trying to set
						VolumeControl volumeControl = (VolumeControl) player.getControl("javax.microedition.media.control.VolumeControl");

						// Set the new volume for the player (0-100)
						volumeControl.setLevel(volume);
					}
					catch(Exception e)
					{
						System.out.println("Unable to set volume: " + e.toString());
					}
				}

				// Finally, start the sound
				player.start();

			}
		}
		catch (Exception e)
		{
			// Any failure reports code 7, releases the player and clears loadedResource. The next
			// request for the same path then creates a fresh player.
			if (listener != null) listener.onSoundEvent(7);
			System.out.println("SoundManager.run(): " + e.toString());

			if (player != null)
			{
				try
				{
					player.stop();
				}
				catch (MediaException nullPlayer) { }

				player.deallocate();
				player.close();
				player = null;
				loadedResource = "";
				if (collectGarbage) System.gc();
			}
		}
	}

	// Create New Audio Player
	private void createPlayer()
	{
		try
		{
			// Performance Logging
			if (debugLog)
			{
				debugText += "-- createPlayer --\n";
				debugText += resourcePath + "\n";
				debugText += contentType + "\n";
				debugText += "--------------------\n";
			}

			// The path is read from the application jar. loadedResource and loadedType change only
			// once the player is created.
			player = Manager.createPlayer(getClass().getResourceAsStream(resourcePath), contentType);
			player.addPlayerListener(this);

			// If a non-default loop count (1) has been specified
			if (loopCount != 0 && loopCount != 1)
			{
				player.setLoopCount(loopCount);
			}

			loadedResource = resourcePath;
			loadedType = contentType;
		}
		catch (Exception e)
		{
			if (listener != null) listener.onSoundEvent(7);

			System.out.println("SoundManager.createPlayer(): " + e.toString());

			if (player != null)
			{
				try
				{
					player.stop();
				}
				catch (MediaException nullPlayer) { }

				player.deallocate();
				player.close();
				player = null;
				if (collectGarbage) System.gc();
			}
		}
	}

	// Kill Player
	private boolean killPlayer(boolean forceKill)
	{
		// Returns true only when a player was actually released. forceKill releases it even when
		// the path matches the loaded one.
		try
		{
			// If the device was blocked from playing a sound
			if (deviceBlocked)
			{
				// Killing the player is always illegal now
				if (playerState.equals("started") || playerState.equals("deviceUnavailable"))
				{
					if (listener != null) listener.onSoundEvent(6);
					return false; // operation aborted
				}
			}

			// If a player has already been created, and other resource is being asked of us instead
			if ((player != null) && (!resourcePath.equals(loadedResource) || forceKill))
			{
				try
				{
					player.stop();
				}
				catch (MediaException nullPlayer) { }

				player.deallocate();
				player.close();
				player = null;
				loadedResource = "";
				loadedType = "";

				if (collectGarbage) System.gc();
				return true;
			}
			else
			{
				return false;
			}
		}
		catch (Exception e)
		{
			System.out.println("SoundManager.killPlayer(): " + e.toString());
			return false;
		}
	}

	// Find Supported Type - as an alternative to try-catch blocks, use this method to see whether or not the desired mime-type is supported on a given platform
	private static String findSupportedType(String contentType)
	{
		// An exact match against the handset list is tried first, after lowercasing and trimming
		// the request. Family aliases come next. For example, "audio/mp3" on a device listing only
		// "audio/mpeg" returns "audio/mpeg". The result is null when neither matches.
		String found = contentType.toLowerCase().trim();
		// A null protocol asks for the content types of all protocols.
		String[] typeArray = Manager.getSupportedContentTypes(null);

		int i = 0;

		while (i < typeArray.length)
		{
			if (found.equals(typeArray[i]))
			{
				return typeArray[i];
			}

			i++;
		}

		i = 0;

		// Check sound alternatives if any
		while (i < typeArray.length)
		{
			// MPEG
			if (found.equals("audio/mpeg") || found.equals("audio/mp3"))
			{
				if (typeArray[i].equals("audio/mpeg") || typeArray[i].equals("audio/x-mpeg") ||
						typeArray[i].equals("audio/mpeg3") || typeArray[i].equals("audio/x-mpeg3") ||
						typeArray[i].equals("audio/mp3") || typeArray[i].equals("audio/x-mp3") ||
						typeArray[i].equals("audio/mpg")    || typeArray[i].equals("audio/x-mpg"))
				{
					return typeArray[i];
				}
			}
			// WAV
			else if (found.equals("audio/x-wav") || found.equals("audio/wav"))
			{
				if (typeArray[i].equals("audio/wav") || typeArray[i].equals("audio/x-wav"))
				{
					return typeArray[i];
				}
			}
			// MIDI
			else if (found.equals("audio/midi") || found.equals("audio/mid"))
			{
				if (typeArray[i].equals("audio/mid") || typeArray[i].equals("audio/x-mid") ||
						typeArray[i].equals("audio/midi") || typeArray[i].equals("audio/x-midi"))
				{
					return typeArray[i];
				}
			}
			// MMF
			else if (found.equals("audio/x-smaf") ||	found.equals("audio/mmf"))
			{
				if (typeArray[i].equals("audio/mmf") || typeArray[i].equals("audio/x-mmf") ||
						typeArray[i].equals("application/x-smaf") ||
						typeArray[i].equals("application/x-smaf-audio") ||
						typeArray[i].equals("application/vnd.smaf"))
				{
					return typeArray[i];
				}
			}
			else if (found.equals("application/x-smaf-audio") || found.equals("application/x-smaf-phrase"))
			{
				if (typeArray[i].equals("audio/mmf") || typeArray[i].equals("audio/x-mmf") ||
						typeArray[i].equals("audio/x-smaf"))
				{
					return typeArray[i];
				}
			}
			// M4A
			else if (found.equals("audio/m4a") || found.equals("audio/aac"))
			{
				if (typeArray[i].equals("audio/aac") || typeArray[i].equals("audio/m4a") ||
						typeArray[i].equals("audio/mp4") ||	typeArray[i].equals("audio/x-mp4"))
				{
					return typeArray[i];
				}
			}

			i++;
		}

		// There are no 'like' sounds to associate to the desired file type
		return null;
	}

	// Volume Control - stores the playback volume level (0-100) used for players set up afterwards.
	public final void setVolume(int level)
	{
		// Check sanity of level
		if (level > 100)
		{
			// Out-of-range levels are clamped: 150 becomes 100 and -5 becomes 0. The level takes
			// effect only when run() next sets up or restarts a player.
			level = 100;
		}
		if (level < 0)
		{
			level = 0;
		}

		this.volume = level;
	}

	/*

	 * Player Listener Class Implementation Method

	*/

	public final void playerUpdate(Player sourcePlayer, String event, Object eventData)
	{
		// Holds the player state for analysis prior to playing any players
		playerState = event;

		// Performance Logging
	    if (debugLog)
	    {
		   debugText += event + " @ " + (System.currentTimeMillis() - debugStartTime) + "ms\n";
	    }

	   // playerState is updated even with no listener. Events map to eventNames codes: STARTED 3,
	   // STOPPED or END_OF_MEDIA 4, ERROR 7, CLOSED 11, DEVICE_UNAVAILABLE 10, DEVICE_AVAILABLE 9.
	   // Other events send nothing.
	   if (listener != null)
	   {
			// Player has begun playing
			if (event == PlayerListener.STARTED)
			{
				listener.onSoundEvent(3);
			}
			// Player has stopped or reached the end of the media
			else if (event == PlayerListener.STOPPED || event == PlayerListener.END_OF_MEDIA)
			{
				listener.onSoundEvent(4);
			}
			// Player is in an ERROR state
			else if (event == PlayerListener.ERROR)
			{
				listener.onSoundEvent(7);
			}
			// Player is in a CLOSED state
			else if (event == PlayerListener.CLOSED)
			{
				listener.onSoundEvent(11);
			}
			// Device cannot be held exclusively
			else if (event == PlayerListener.DEVICE_UNAVAILABLE)
			{
				listener.onSoundEvent(10);
			}
			// Device regained
			else if (event == PlayerListener.DEVICE_AVAILABLE)
			{
				listener.onSoundEvent(9);
			}
		}
	}
}
