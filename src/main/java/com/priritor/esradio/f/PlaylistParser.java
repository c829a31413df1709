/*
 * Reads a local playlist file line by line and returns the first stream URL it finds, throwing an
 * IOException when there is none.
 */
package com.priritor.esradio.f;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;

/** Finds the first stream URL in a downloaded .pls ("FileN=") or .m3u (first non-comment line). */
public class PlaylistParser {
    private final File file;

    public PlaylistParser(File file) {
        this.file = file;
    }

    public String parse() throws IOException {
        BufferedReader in = new BufferedReader(new FileReader(file));
        try {
            boolean pls = false;
            String line;
            while ((line = in.readLine()) != null) {
                line = line.trim();
                // Checked before the section test and case-insensitive, so "File1=" and "FILE1="
                // both match, returning the trimmed text after '='.
                if (line.matches("(?i)file\\d+=.*")) {
                    return line.substring(line.indexOf('=') + 1).trim();
                } else if (line.startsWith("[")) {
                    pls = true; // "[playlist]": only FileN= lines count
                } else if (!pls && line.length() > 0 && !line.startsWith("#")) {
                    // Before any "[" line, the first non-blank line that is not a comment counts
                    // as an m3u URL.
                    return line;
                }
            }
        } finally {
            in.close();
        }
        // Reached for an empty file or a .pls with no FileN= entry.
        throw new IOException("No stream URL in " + file);
    }
}
