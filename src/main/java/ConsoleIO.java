import java.io.Console;
import java.util.Arrays;
import java.util.regex.Pattern;

public class ConsoleIO
{
    /**
     * Accepts 3 to 16 characters from word characters and the listed punctuation; the whole string
     * must match.
     */
    public static final String USERNAME_REGEX = "^[\\w!#\\$%'()\\+,-\\./;<=>@\\[\\]\\^_`{|}\\\\~]{3,16}$";
    /**
     * Same character set and length limits as usernames.
     */
    public static final String PASSWORD_REGEX = "^[\\w!#\\$%'()\\+,-\\./;<=>@\\[\\]\\^_`{|}\\\\~]{3,16}$";

    private Pattern userNamePattern =
	            Pattern.compile(USERNAME_REGEX);
    private Pattern passwordPattern =
	            Pattern.compile(PASSWORD_REGEX);

    /**
     * Repeats until the input matches.
     */
    public String getUsername(String argPrompt)
    {
		String username = null;
		boolean okay = false;

		do
		{
	            username = promptForText(argPrompt);
	            okay = isValidUsername(username);
		}
		while (!okay);

		return username;
    }

    public String getPassword(String argPrompt)
    {
		String password = null;
		boolean okay = false;

		do
		{
	            password = promptForPassword(argPrompt);
	            okay = isValidPassword(password);
		}
		while (!okay);

		return password;
    }
    
    public boolean getYNAnswer(String argPrompt)
    {
    	String answer;
    	boolean yes = false;
    	boolean okay = false;
    	
		// A continue in a do-while goes to the condition, and okay is still false there, so blank
		// input prompts again.
		do
		{
	            answer = promptForText(argPrompt);
	            if (answer == null)
	            {
	            	continue;
	            }
	            else 
	            {
	            	answer = answer.toUpperCase().trim();
	            }
	            if (answer.isEmpty())
	            {
	            	continue;
	            }
	            // Only the first character decides, so "yes" or " n " count; anything else prompts
	            // again with no message.
	            if (answer.charAt(0) == 'Y')
	            {
	            	yes = true;
	            	okay = true;
	            }
	            else if (answer.charAt(0) == 'N')
	            {
	            	yes = false;
	            	okay = true;
	            }
		}
		while (!okay);

		return yes;
    }

    public String promptForText(String argPrompt)
    {
		String text = null;
		Console c = System.console();
		if (c != null) {
		    // Passing the prompt as an argument keeps any % in it from being read as a format
		    // specifier.
		    text = c.readLine("%s", argPrompt);
		}
		if (text == null)
		{
		    // No console, or its input has ended: no answer can come, so stop.
		    System.exit(1);
		}
		return text;
    }
    
    private String promptForPassword(String argPrompt)
    {
		String password = null;
		Console c = System.console();
		if (c != null)
		{
            char[] passwordChars = c.readPassword("%s", argPrompt);
            if (passwordChars != null)
            {
                password = String.valueOf(passwordChars);
                Arrays.fill(passwordChars, ' ');
            }
		}
		if (password == null)
		{
		    // No console, or its input has ended: no answer can come, so stop.
		    System.exit(1);
		}
		return password;
    }

    public boolean isValidUsername(String argUsername)
    {
		boolean valid = false;
		
		if (argUsername != null)
		{
		    valid = userNamePattern.matcher(argUsername).matches();
		}
		if (!valid)
		{
		    System.out.println();
		    System.out.println(PCBEConfig.getMessageString("INVALID_USERNAME"));
		}
		return valid;
    }
    
    public boolean isValidPassword(String argPassword)
    {
		boolean valid = false;
		if (argPassword != null)
		{
		    valid = passwordPattern.matcher(argPassword).matches();
		}
		if (!valid)
		{
		    System.out.println(PCBEConfig.getMessageString("INVALID_PASSWORD"));
		}
		return valid;
    }

}
