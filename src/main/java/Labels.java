/**
 * Holds the UI strings for softkeys, menus, sound and help options, plus a template helper.
 * fillPlaceholders replaces the first "$0" and then the first "$1"; for example, "Won $0 of $1"
 * with "5" and "10" gives "Won 5 of 10". A null value removes its token, and a template without
 * the token comes back unchanged.
 */
public final class Labels {
	
	public static String selectLabel = "Select";
	public static String okLabel = "OK";
	public static String cancelLabel = "Cancel";
	public static String optionsLabel = "Options";
	
	public static String[] inGameMenu = {"Spin", "Payout Table", "Hint", "Main Menu"};
	
	// Menu Items without and with the more games entry (unused)
	static {
		String[] menuItemsNoAds = { "New Game","Resume Game","Sound:","Help","About", "Exit" };
		String[] menuItemsWithAds = { "New Game","Resume Game","Sound:", "Play More Games","Help","About", "Exit" };
	}

    // Sound Options
    public final static String[] onOffLabels = { "On","Off" };
    public final static int[] volumeValues = { 100, 0 };
    
    // Help Options
	public final static String[] helpTopics = { "Objective","Controls", "Machine Controls" };
		
	public static String fillPlaceholders(String template, String var0, String var1)
	{
		template = replaceFirst(template, "$0", var0);
		return replaceFirst(template, "$1", var1);		
	}	
	
	private static String replaceFirst(String subject, String a, String b)
	{
		int i;
        
		if ((i = subject.indexOf(a)) >= 0)
        {
			StringBuffer sb = new StringBuffer(subject.substring(0, i));
			if (b != null)
				sb.append(b);
			sb.append(subject.substring(i + a.length()));
			return sb.toString();
        }
		else
		{
            return subject;
		}
    }

}
