/*
 * Keeps m11.cfg as key=value lines. Each write reads every line, replaces the first line that
 * starts with the key and "=" or appends a new one, and then rewrites the whole file, so unrelated
 * lines and their order survive. The credential methods build on writeData and on the same lookup.
 */
import com.apcc.m11.util.MD5;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

/**
 * Edits the m11 configuration file (m11.cfg): plain key=value lines.
 */
public class M11Edit
{
    private static final String kUSERNAME = "Picard.Username";
    private static final String kPASSWORD = "Picard.Password";

    private final Path theFile;

    public M11Edit(String fileName)
    {
        theFile = Paths.get(fileName);
    }

    /**
     * Sets the key to the value's text, replacing the key's line or appending one;
     * every other line stays as it was.
     */
    public void writeData(String key, Object value) throws IOException
    {
        List<String> lines = readLines(theFile);
        String line = key + "=" + value;
        // A match needs the key directly followed by "=": for Picard.Username, the lines
        // "Picard.Username = x" and "Picard.UsernameX=x" are not found, and a new line is appended
        // instead.
        int index = indexOfKey(lines, key);
        if (index < 0)
        {
            lines.add(line);
        }
        else
        {
            lines.set(index, line);
        }
        Files.write(theFile, lines, StandardCharsets.UTF_8);
    }

    /**
     * Stores the username and the MD5 hex of the plain password.
     */
    public void writeUsernamePassword(String username, String password) throws IOException
    {
        // Init must come before Update and asHex, since the digest object only exists after it.
        MD5 theEncrypt = new MD5();
        theEncrypt.Init();
        theEncrypt.Update(password);
        writeData(kUSERNAME, username);
        writeData(kPASSWORD, theEncrypt.asHex());
    }

    /**
     * @return the stored username first and the stored password hash last;
     *         empty when the file or either value is missing
     */
    public Vector getUsernamePassword() throws IOException
    {
        Vector<String> credentials = new Vector<String>();
        List<String> lines = readLines(theFile);
        int username = indexOfKey(lines, kUSERNAME);
        int password = indexOfKey(lines, kPASSWORD);
        // Both keys must be present; with only one of them, the vector stays empty rather than
        // half-filled.
        if (username >= 0 && password >= 0)
        {
            credentials.add(valueOf(lines.get(username)));
            credentials.add(valueOf(lines.get(password)));
        }
        return credentials;
    }

    static List<String> readLines(Path file) throws IOException
    {
        if (!Files.exists(file))
        {
            // A fresh mutable list lets callers add or remove lines even when no file exists yet.
            return new ArrayList<String>();
        }
        return new ArrayList<String>(Files.readAllLines(file, StandardCharsets.UTF_8));
    }

    private static int indexOfKey(List<String> lines, String key)
    {
        for (int i = 0; i < lines.size(); i++)
        {
            if (lines.get(i).startsWith(key + "="))
            {
                return i;
            }
        }
        return -1;
    }

    private static String valueOf(String line)
    {
        // Everything after the first "=" is kept, so "k=a=b" gives "a=b".
        return line.substring(line.indexOf('=') + 1);
    }
}
