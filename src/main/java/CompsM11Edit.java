/*
 * Keeps comps.m11 as a list of entries, matched by exact text after each line is trimmed. Both
 * edits read the whole file through M11Edit.readLines, change the list in memory and rewrite the
 * whole file only when it changed.
 */
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.List;

/**
 * Edits comps.m11: one component class name a line.
 */
public class CompsM11Edit
{
    private final Path theFile;

    public CompsM11Edit(String fileName)
    {
        theFile = Paths.get(fileName);
    }

    public boolean doesCompsM11Exist()
    {
        return Files.isRegularFile(theFile);
    }

    /**
     * Removes the entry's lines; nothing happens when the file or the entry is missing.
     */
    public void deleteEntry(String entry)
    {
        try
        {
            List<String> lines = M11Edit.readLines(theFile);
            // removeIf drops every matching line, so duplicates go together; when none matched,
            // nothing is written and a missing file stays missing.
            if (lines.removeIf(line -> line.trim().equals(entry)))
            {
                Files.write(theFile, lines, StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Appends the entry when it is not already there.
     */
    public void addEntry(String entry)
    {
        try
        {
            List<String> lines = M11Edit.readLines(theFile);
            if (lines.stream().noneMatch(line -> line.trim().equals(entry)))
            {
                lines.add(entry);
                // A missing file reads as an empty list, so this creates the file holding just the
                // entry.
                Files.write(theFile, lines, StandardCharsets.UTF_8);
            }
        }
        catch (IOException e)
        {
            throw new UncheckedIOException(e);
        }
    }
}
