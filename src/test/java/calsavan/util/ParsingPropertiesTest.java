/*
 * Checks ParsingProperties from four sides: typed getters that parse text or fall back, the exact
 * text store writes and load reads back, save keeping a backup of the file it replaces, and the
 * class's own main self-check. Each test builds its own instance, and the file test works only
 * inside a temporary folder that JUnit removes afterwards.
 */
package calsavan.util;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.PrintStream;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParsingPropertiesTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void typedGettersParseOrFallBackToTheDefault()
    {
        ParsingProperties p = new ParsingProperties();
        // The spaces around 42 test that getInteger trims before parsing.
        p.setProperty("i", " 42 ");
        p.setProperty("l", "9000000000");
        p.setProperty("d", "2.5");
        p.setProperty("x", "bad");
        p.setProperty("yes", "yes");
        p.setProperty("zero", "0");

        assertEquals(42, p.getInteger("i"));
        // An unparsable value and a missing key both return the given default.
        assertEquals(7, p.getInteger("x", 7));
        assertEquals(7, p.getInteger("none", 7));
        assertEquals(9000000000L, p.getLong("l"));
        assertEquals(3L, p.getLong("x", 3L));
        assertEquals(2.5, p.getDouble("d"), 0);
        assertEquals(1.5, p.getDouble("none", 1.5), 0);
        assertEquals("dflt", p.getString("none", "dflt"));

        assertTrue(p.getBoolean("yes"));
        // "0" counts as false.
        assertFalse(p.getBoolean("zero"));
        assertFalse(p.getBoolean("none"));
        assertTrue(p.getBoolean("none", true));
        // A present value wins over the default: "0" gives false even with a default of true.
        assertFalse(p.getBoolean("zero", true));
    }

    @Test
    public void storeWritesSortedEscapedLinesThatLoadReadsBack() throws Exception
    {
        // The value holds each kind of character store must escape: a leading space, a tab, =, :,
        // #, !, a backslash and a non-Latin-1-safe é.
        String value = " lead\ttab=eq:colon#h!x\\b\u00e9";
        ParsingProperties p = new ParsingProperties();
        p.setProperty("b", value);
        p.setProperty("a", "1 2");
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        p.store(out, "hdr");

        String nl = System.lineSeparator();
        // The header is followed by a blank line with no date line, keys come out sorted, and the
        // space inside "1 2" is left as is while the leading space of b is escaped.
        assertEquals("# hdr" + nl + nl + "a=1 2" + nl + "b=\\ lead\\ttab\\=eq\\:colon\\#h\\!x\\\\b\\u00e9" + nl,
                     out.toString("ISO-8859-1"));
        ParsingProperties q = new ParsingProperties();
        q.load(new ByteArrayInputStream(out.toByteArray()));
        assertEquals(value, q.getProperty("b"));
        assertEquals("1 2", q.getProperty("a"));
    }

    @Test
    public void saveBacksUpTheFileItReplaces() throws Exception
    {
        File f = tmp.newFile("app.properties");
        Files.write(f.toPath(), "x=1\n".getBytes());
        ParsingProperties p = new ParsingProperties();
        p.setProperty("x", "2");
        // The file already holds x=1, so save must back it up before writing x=2.
        p.save(f.getPath(), "App");

        ParsingProperties saved = new ParsingProperties();
        try (FileInputStream in = new FileInputStream(f)) {
            saved.load(in);
        }
        assertEquals("2", saved.getProperty("x"));
        assertTrue(new String(Files.readAllBytes(f.toPath())).startsWith("# This file is generated automatically by the App"));
        // The backup sits next to the file under its name plus an underscore and a suffix, and
        // only one is made.
        File[] backups = tmp.getRoot().listFiles((dir, name) -> name.startsWith("app.properties_"));
        assertEquals(1, backups.length);
        assertEquals("x=1" + System.lineSeparator(), new String(Files.readAllBytes(backups[0].toPath())));
    }

    @Test
    public void mainSelfCheckPrintsTheStoredTextAndNoError() throws Exception
    {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintStream old = System.out;
        // System.out is swapped so the self-check's printout can be read, then restored in the
        // finally even if main throws.
        System.setOut(new PrintStream(out, true));
        try {
            ParsingProperties.main(new String[0]);
        } finally {
            System.setOut(old);
        }
        String printed = out.toString();
        assertTrue(printed, printed.contains("key=\\  ,\\\\,\\t,\\n,\\r,\\u0010,\\u007f,\\#,\\!,\\:,\\=\\\\"));
        assertFalse(printed, printed.contains("ERROR"));
    }
}
