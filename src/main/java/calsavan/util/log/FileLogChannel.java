package calsavan.util.log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;

/**
 * A log channel that appends its lines to a file, and can archive that file at set times: at the
 * first archive time and every interval after it, the file becomes fileName.1 (older archives move
 * up to .2, .3, ..., at most maxArchives are kept) and a new file is started. The archiving is done
 * by the first line written once an archive time has passed.
 */
public class FileLogChannel extends LogChannel
{
    private final File file;
    private long interval;
    private long nextArchive;
    private int maxArchives;

    /**
     * A channel on fileName without archiving; missing parent folders are made.
     */
    public FileLogChannel(String name, String fileName)
    {
        super(name);
        file = new File(fileName);
        File parent = file.getAbsoluteFile().getParentFile();
        if (parent != null) {
            parent.mkdirs();
        }
    }

    /**
     * A channel on fileName that archives it every archiveInterval minutes from firstArchive, a
     * time of day "HH:mm" (the next one to come), or from one interval after now if it is null.
     */
    public FileLogChannel(String name, String fileName, String firstArchive, String archiveInterval, int maxArchives)
    {
        this(name, fileName);
        this.maxArchives = maxArchives;
        interval = Long.parseLong(archiveInterval.trim()) * 60000L;
        nextArchive = firstArchive == null ? System.currentTimeMillis() + interval : nextTimeOfDay(firstArchive);
    }

    private static long nextTimeOfDay(String hhmm)
    {
        String[] parts = hhmm.trim().split(":");
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime at = LocalDate.now().atTime(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]));
        if (!at.isAfter(now)) {
            at = at.plusDays(1);
        }
        return at.atZone(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    /**
     * Appends the line to the file (archiving it first when an archive time has passed). A line
     * that cannot be written goes to standard error instead.
     */
    protected synchronized void write(String line)
    {
        long now = System.currentTimeMillis();
        if (interval > 0 && now >= nextArchive) {
            archive();
            while (nextArchive <= now) {
                nextArchive += interval;
            }
        }
        try (Writer out = new OutputStreamWriter(new FileOutputStream(file, true), StandardCharsets.UTF_8)) {
            out.write(line + System.lineSeparator());
        } catch (IOException e) {
            super.write(line + " (not written to " + file + ": " + e + ")");
        }
    }

    private void archive()
    {
        try {
            if (!file.exists()) {
                return;
            }
            for (int i = maxArchives - 1; i >= 1; i--) {
                File older = archiveFile(i);
                if (older.exists()) {
                    Files.move(older.toPath(), archiveFile(i + 1).toPath(), StandardCopyOption.REPLACE_EXISTING);
                }
            }
            Files.move(file.toPath(), archiveFile(1).toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            super.write("Could not archive " + file + ": " + e);
        }
    }

    private File archiveFile(int n)
    {
        return new File(file.getPath() + "." + n);
    }
}
