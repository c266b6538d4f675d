/*
 * Tests Unpack against a zip file built on the spot. The first test checks directory entries,
 * nested and binary files, empty files, and a file whose parent directory has no entry of its own.
 * It also checks that an entry with ".." in its path does not land outside the target directory.
 * The second test checks that a file that is not a zip fails with an IOException and leaves no
 * open descriptor on that file.
 */
package com.galvira.kt;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

public class UnpackTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void extractsEntriesUnderTargetAndSkipsOnesOutsideIt() throws Exception {
        File zip = folder.newFile("in.zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip))) {
            // This directory entry carries no data and must come out as a directory.
            out.putNextEntry(new ZipEntry("docs/"));
            out.putNextEntry(new ZipEntry("docs/a.txt"));
            out.write("alpha".getBytes(StandardCharsets.UTF_8));
            // Resolved against "out", this path would land in the temporary root beside it, which
            // is the spot checked afterwards.
            out.putNextEntry(new ZipEntry("../escaped.txt"));
            out.write("evil".getBytes(StandardCharsets.UTF_8));
            out.putNextEntry(new ZipEntry("b.bin"));
            // The 0xff byte shows that bytes are copied as they are, with no text decoding.
            out.write(new byte[]{0, 1, 2, (byte) 0xff});
            out.putNextEntry(new ZipEntry("empty.txt"));
            // No "lone/" entry comes before this one, so extraction must create the parent
            // directory itself.
            out.putNextEntry(new ZipEntry("lone/c.txt"));
            out.write("gamma".getBytes(StandardCharsets.UTF_8));
        }
        File target = new File(folder.getRoot(), "out");

        // The target ends with a separator, as the Unpack usage in Example asks.
        new Unpack(zip.getPath(), target.getPath() + File.separator).start();

        assertTrue(new File(target, "docs").isDirectory());
        assertEquals("alpha", new String(Files.readAllBytes(new File(target, "docs/a.txt").toPath()), StandardCharsets.UTF_8));
        assertFalse(new File(folder.getRoot(), "escaped.txt").exists());
        assertArrayEquals(new byte[]{0, 1, 2, (byte) 0xff}, Files.readAllBytes(new File(target, "b.bin").toPath()));
        assertTrue(new File(target, "empty.txt").isFile());
        assertEquals("gamma", new String(Files.readAllBytes(new File(target, "lone/c.txt").toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void unreadableArchiveFailsAndIsClosed() throws Exception {
        File zip = folder.newFile("bad.zip");
        Files.write(zip.toPath(), "not a zip".getBytes(StandardCharsets.UTF_8));

        // Opening the archive fails on the bad data.
        assertThrows(IOException.class, () -> new Unpack(zip.getPath(), folder.getRoot().getPath() + File.separator).start());
        // Linux lists each file this process holds open under /proc/self/fd.
        for (File fd : new File("/proc/self/fd").listFiles()) {
            // Each descriptor link resolves to the file it holds open, so a match would mean the
            // archive stayed open after the failure.
            assertNotEquals(zip.getCanonicalPath(), fd.getCanonicalPath());
        }
    }
}
