import java.io.InputStream;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.List;

/**
 * The implicit main list. Some rows are hidden, so a row's position can differ from its index in
 * menuItems.
 */
public final class MainMenu
	extends List
	implements CommandListener
{
	/* Private global variables. */
	private
		Slots
			slots; //global variable reference to MIDlet
	private
		Display
			display; //global variable reference to the display

	/**
	 * These indexes are the case numbers used in rebuildMenu and commandAction. Index 1 is Resume,
	 * 2 is Sound, and 5 is shown with GameSupport.moreGamesLabel.
	 */
	private
		String[]
			menuItems=new String[]
			{
				"New Game",
				"Resume Game",
				"Sound: On",
				"Highest Winnings",
				"Help",
				"GMG",
				"About",
				"Exit"
			};
		//menu commands
	private
		Command
			selectCommand, //allows a user to select a menu choice
			yesCommand, //yes answer to a question
			noCommand, //no answer to a question
			backCommand; //take the user back to the previous screen

		//alerts
	private
		Alert
			aboutAlert, //shows the about alert
			errorAlert; //shows an error alert when an exception is thrown
		//lists
	private
		List
			helpList; //help menu choice constructor

		//forms
	private
		Form
			helpForm, //help constructor
			newGameForm, //allow user to start a new game
			winningsForm; //shows a users highest winnings

		//sound-on/off variables
	private
		int
			soundIndex = 0; //Tracks which label to display as the options are switched between them
	/**
	 * Never set to true here, so selection arrives only through List.SELECT_COMMAND from the
	 * implicit list.
	 */
	private
		boolean
			selectEnabled = false; //whether an explicit select command is added to the lists

	/**
	 * The functional construtcor for MainMenu.
	 */
	public MainMenu(Slots slots)
	{
		//sets the label for the menu when it is displayed, currently 'Main Menu'
		super("Main Menu", List.IMPLICIT);
		//global variable slots to reference to the main slots controller MIDlet
		this.slots = slots;
		//get instnace of the display component
		display = this.slots.display;

		/* Set up the commands for the MainMenu here */
		selectCommand = new Command("Select", Command.SCREEN, 0); //select an item from the menu
		backCommand = new Command("Back", Command.BACK, 0); //go back from the currently viewed screen
		yesCommand = new Command("Yes", Command.SCREEN, 0); //yes command when a user is asked to opt-in
		noCommand = new Command("No", Command.BACK, 0);

		// This must come after slots is assigned, because rebuildMenu reads slots.gameController.
		rebuildMenu();

		//assign a command listener to the MainMenu to deal with user queries
		setCommandListener(this);

		//add the select command only when explicit selection is enabled
		if (selectEnabled)
		{
			addCommand(selectCommand); //add the select command to any select-able items
		}

		//create instance of a screen that shows help topics
		//create a list to show the available help topics by constructing the StringItem array
		//instantiate a new list
		helpList = new List("Help", List.IMPLICIT);
		//populate with topics
		for (int i = 0; i < Labels.helpTopics.length; i++)
		{
			helpList.append(Labels.helpTopics[i], null);
		}
		//assign a command listener to it
		helpList.setCommandListener(this);

		//add the commands to the help menu items
		if (selectEnabled)
		{
			helpList.addCommand(selectCommand);
		}
		helpList.addCommand(backCommand); //allow the user to be taken back to the previous screen

		//create an instance of 'about' alert that shows general information about the game
		aboutAlert = new Alert(
			"About",
			"Pub Fun Jackpot\n\nExample Studio\nVersion 1.0.0\n\nFor more information visit www.games.example or contact us on support@games.example",
			null,
			AlertType.INFO);
		aboutAlert.setTimeout(Alert.FOREVER); //display this alert forever until cancel button is pressed

		//create an instance of an error alert that is shown whenever an exception occurs
		errorAlert = new Alert(
			"Error",
			"Sorry, there was a connection problem.\n\nPlease check your network settings or contact your service provider.",
			null,
			AlertType.INFO);
		errorAlert.setTimeout(Alert.FOREVER);

		//create an instance of the 'new game' screen
		newGameForm = new Form("New Game");

		//add the select and cancel commands to the form
		newGameForm.addCommand(yesCommand);
		newGameForm.addCommand(noCommand);
		//add a command listener to the form, so that button presses can be caught
		newGameForm.setCommandListener(this);
		//append the form with the text to tell the user what's going on
		newGameForm.append("Start New Game?\n\nWarning: This will reset any winnings you have obtained in your current game.");
	}

	public final void rebuildMenu()
	{
		//appends the arrayed menu items to the MainMenu
		deleteAll();
		for (int i = 0; i < menuItems.length; i++)
		{
			switch(i)
			{
				case 1: //don't include resume unless there is a game in progress
					if(slots.gameController!=null&&slots.gameController.isActive())
						append(menuItems[i], null);
					break;
				case 5:
					// This row shows GameSupport.moreGamesLabel, not menuItems[5].
					if(GameSupport.moreGamesEnabled)
						append(GameSupport.moreGamesLabel, null);
					break;
				default: //append the normal menu item
					append(menuItems[i], null);
					break;
			}
		}
		// Must come after the rows exist, because it overwrites the Sound row in place.
		updateSoundLabel();
	}
	
	
	/**
	 * commandAction method as defined in interface CommandListener. Runs an action depending on which menu command
	 * was pressed or selected.
	 * 
	 * @param c
	 *            The command identification
	 * @param d
	 *            A reference to the Displayable instance
	 */
	public final void commandAction(Command c, Displayable d)
	{
		//perform different tasks depending on which screen is currently displayed
		if (d == this)
		{
			//run the menu action that the currently selected item corresponds to
			int menuChoice = getSelectedIndex();

			//to compensate for the "resume game" menu option being missing, thus off-by-one to the actual selection
			if(menuChoice>=1&&!getString(1).equals(menuItems[1]))
				menuChoice++;
			
			// Row positions are mapped back to menuItems indexes. With Resume and more-games both
			// hidden, row 4 is shifted to 5 and then to 6, which is About. Row 0 is never shifted.
			if(menuChoice>=5&&!GameSupport.moreGamesEnabled)
				menuChoice++;
			
			//Do something when a select command is detected
			if ((c == selectCommand)
				|| (c == List.SELECT_COMMAND))
			{
				//determine which menu item was selected and do something with it
				switch (menuChoice)
				{
					// An active game asks for confirmation first, since a new game resets the
					// current winnings.
					case 0:
						//ask the user if they are sure
						if(slots.gameController.isActive())
							display.setCurrent(newGameForm);
						else
							slots.newGame();
						break;
					case 1:
						if(slots.gameController.isActive())
							slots.resumeGame();
						break;
					// Cycles through Labels.volumeValues and wraps. With three values the index
					// goes 0, 1, 2, 0.
					case 2:
						if(soundIndex == Labels.volumeValues.length - 1)
							soundIndex = 0; // wrap around to the first state
						else
							soundIndex++;
						updateSoundLabel(); //update the label to show the currently selected state
						break;
					case 3:
						//when the user selects the 'highest winnings' option
						//pick up the currently saved winnings, stored in recordstore
						winningsForm = new Form("Highest Winnings");
						// Winnings of zero are treated as never having been set.
						if (slots.gameSave.getHighestWinnings() == 0)
							winningsForm.append("You have yet to set a highest winnings.");
						else
							winningsForm.append("Your highest winnings are $"+slots.gameSave.getHighestWinnings());
						//Add back command so the user can go back too
						winningsForm.addCommand(backCommand);
						winningsForm.setCommandListener(this);
						display.setCurrent(winningsForm);
						break;
					case 4:
						//set the selected index to the first menu
						helpList.setSelectedIndex(0, true);
						//go to the help menu
						display.setCurrent(helpList);
						break;
					case 5:
						try
						{
							// platformRequest returning true means the request is handled only
							// after the MIDlet exits. The splash is skipped if a full-screen ad
							// was already shown.
							if(slots.platformRequest(GameSupport.moreGamesUrl))
							{
								if(!GameSupport.fullScreenAdShown)
									slots.showSplash();
							}
						}
						catch (Exception ex)
						{
							//there was an error trying to create a game request, show an error
							display.setCurrent(errorAlert);
						}
						break;
					case 6:
						display.setCurrent(aboutAlert);
						break;
					// Exit goes through the splash screen.
					case 7:
						//when the exit option is selected
						slots.showSplash();
						break;
				}
			}
		}
		//if the user selected help options
		else if (d == helpList)
		{
			//get the index of the topic selected by the user
			int topicIndex = helpList.getSelectedIndex();

			//Do something with the selected help topic
			if ((c == selectCommand)
				|| (c == List.SELECT_COMMAND))
			{
				//get the help resource corresponding to the topic selected
				//and display it in a formatted way
				helpForm = new Form(Labels.helpTopics[topicIndex]);
				//append the form with text from the resource
				helpForm.append(readResourceText("/help/help"
					+ topicIndex
					+ ".txt"));

				//add a back command so the user can go back
				helpForm.addCommand(backCommand);
				// The text comes from /help/help<index>.txt, so topic 2 reads /help/help2.txt. The
				// form listens here so that its back command reaches the helpForm branch.
				helpForm.setCommandListener(this);

				//set the screen to show the formatted text
				display.setCurrent(helpForm);

			}
			else if (c == backCommand)
			{
				//when the user hits the back key, the screen is set back to the main menu
				display.setCurrent(this);
			}
		}
		//run actions if in the form for viewing the help content
		else if (d == helpForm)
		{
			//when the back command is selected on the help form, bring the menu back
			if (c == backCommand)
			{
				// Back from a topic returns to the topic list, not to the main menu.
				display.setCurrent(helpList);
			}
		}
		else if (d == newGameForm)
		{
			if (c == noCommand)
			{
				display.setCurrent(this);
			}
			else if (c == yesCommand)
			{
				slots.newGame();
			}
		}
		else if (d == winningsForm)
		{
			//when the back command is selected on the winnings form, bring the menu back
			if (c == backCommand)
			{
				display.setCurrent(this);
			}
		}

	}

	//loads a text file and returns the text
	private String readResourceText(String str)
	{
		//make sure the parameters are not null
		if (str == null)
			return "";

		// A null name or a missing resource gives an empty string. On a read error, the text read
		// so far is returned.
		InputStream
			rawData; //this input stream will be use to read from resources
		StringBuffer
			formattedText = new StringBuffer(); //a buffer to hold formatted text

		try
		{
			rawData = null;

			//attempt to get the resource as an inputstream with the name given
			if ((rawData = this.getClass().getResourceAsStream(str))
				!= null)
			{
				//loop through the input stream and read in the text
				int
					ch = -1;
				while ((ch = rawData.read()) != -1)
				{
					// Each byte becomes one char, so byte 0x41 gives 'A'. Multi-byte encodings are
					// not combined.
					formattedText.append((char) ch); //append each character read
				}
				rawData.close();
			}
		}
		catch (Exception ex)
		{
			//there was a problem somewhere, so print it to the console
			System.out.println(ex.toString());
		}
		return formattedText.toString();
	}
	
	/**
	 * With exactly two labels, index 0 means sound on. Otherwise the index selects a volume. The
	 * Sound row is row 2 when Resume is shown and row 1 when it is not.
	 */
	private void updateSoundLabel()
	{
		if(Labels.onOffLabels.length==2)
			GameSupport.soundEnabled = (soundIndex==0); // Straight map if we only have two states - on or off
		else
		{
			GameSupport.volumeLevel=Labels.volumeValues[soundIndex];
			GameSupport.setSoundVolume(GameSupport.volumeLevel);
		}
		if(getString(1).equals(menuItems[1]))
			set(2, "Sound: " + Labels.onOffLabels[soundIndex], null);
		else
			set(1, "Sound: " + Labels.onOffLabels[soundIndex], null);
	}
	public final void loadSoundSetting()
	{
		try
		{
			if (RecordStorage.recordExists("slots_sound"))
			{
				// A stored index past the end of onOffLabels falls back to 0. Any exception leaves
				// the current index and label as they are.
				soundIndex = RecordStorage.readInt(RecordStorage.loadRecord("slots_sound"));
				if(soundIndex>=Labels.onOffLabels.length)
					soundIndex=0;
			}
			updateSoundLabel();
		}
		catch (Exception ex)
		{
			//we didn't load, but not a big deal seeing as sound state changes fail gracefully anyway.
		}
	}

	public final void saveSoundSetting()
	{
		try
		{
			// Stored as a 4-byte int under the name "slots_sound", which loadSoundSetting reads
			// back.
			RecordStorage.saveInt(soundIndex, "slots_sound");
		}
		catch (Exception ex)
		{
			//we didn't save, but not a big deal seeing as sound state changes fail gracefully anyway.
		}
	}
	
}
