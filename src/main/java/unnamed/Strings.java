package unnamed;

import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * The game's text in the chosen language. Each language is a UTF-8 file
 * /data/text/<code>.txt with one "id=text" line per string; "\n" in a text
 * is a line break.
 */
public final class Strings
{
    /** Files of the languages in the order of the language list (strings 223-227). */
    private static final String[] LANGUAGE_FILES = { "en", "de", "fr", "it", "es" };

    private static String[] table = new String[0];

    /** Loads the table of a language (0 English, 1 Deutsch, 2 Français, 3 Italiano, 4 Español). */
    public void loadLanguage(int language)
    {
        String[] strings = new String[256];
        try
        {
            InputStream in = getClass().getResourceAsStream("/data/text/" + LANGUAGE_FILES[language] + ".txt");
            InputStreamReader reader = new InputStreamReader(in, "UTF-8");
            StringBuffer line = new StringBuffer();
            int c;
            do
            {
                c = reader.read();
                if (c == '\n' || c == -1)
                {
                    strings = addLine(strings, line.toString());
                    line.setLength(0);
                }
                else if (c != '\r')
                {
                    line.append((char) c);
                }
            }
            while (c != -1);
            reader.close();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        table = strings;
    }

    private static String[] addLine(String[] strings, String line)
    {
        int split = line.indexOf('=');
        if (split <= 0)
        {
            return strings;
        }
        int id = Integer.parseInt(line.substring(0, split).trim());
        if (id >= strings.length)
        {
            String[] larger = new String[id + 64];
            System.arraycopy(strings, 0, larger, 0, strings.length);
            strings = larger;
        }
        StringBuffer text = new StringBuffer();
        for (int i = split + 1; i < line.length(); i++)
        {
            char ch = line.charAt(i);
            if (ch == '\\' && i + 1 < line.length() && line.charAt(i + 1) == 'n')
            {
                text.append('\n');
                i++;
            }
            else
            {
                text.append(ch);
            }
        }
        strings[id] = text.toString();
        return strings;
    }

    /** The text of a string id in the loaded language ("" when it has none). */
    public static String get(int id)
    {
        if (id < 0 || id >= table.length || table[id] == null)
        {
            return "";
        }
        return table[id];
    }
}
