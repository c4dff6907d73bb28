/**
 * Holds a public text string paired with an integer code.
 */
public final class TaggedValue {
	
	public String text = "";
	public int code = 0;
		
	public TaggedValue(String text, int code)	{
		this.text = text;
		this.code = code;
	}	
}
