package com.galvira.kt;

import app.guard.IoGuard;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.util.Arrays;

import net.sf.sevenzipjbinding.ArchiveFormat;
import net.sf.sevenzipjbinding.IInArchive;
import net.sf.sevenzipjbinding.ISequentialOutStream;
import net.sf.sevenzipjbinding.PropID;
import net.sf.sevenzipjbinding.SevenZip;
import net.sf.sevenzipjbinding.SevenZipException;
import net.sf.sevenzipjbinding.impl.RandomAccessFileInStream;

/**
 * Extracts every entry of the ZIP at path into target.
 */
public final class Unpack {
    private final String path;
    private final String target;

    /**
     * An IOException or RuntimeException ends extraction at that entry and reaches the caller.
     * Files already written stay on disk.
     */
    public final void start() throws IOException, IllegalAccessException, InvocationTargetException {
        File file = new File(path);

        try (RandomAccessFile randomAccessFile = new RandomAccessFile(file, "r");
             IInArchive inArchive = SevenZip.openInArchive(ArchiveFormat.ZIP, new RandomAccessFileInStream(randomAccessFile))) {
            int itemCount = inArchive.getNumberOfItems();
            /*-Распакуйте весь архив в цикле*/
            int item = 0;

            while (item < itemCount) {
                // A fresh buffer per entry keeps one entry's bytes out of the next.
                SequentialOutStream stream = new SequentialOutStream();
                String entryPath = inArchive.getStringProperty(item, PropID.PATH);
                Object folder = inArchive.getProperty(item, PropID.IS_FOLDER);

                // Entries resolving outside target are skipped.
                File entryFile = resolveEntry(entryPath);
                if (entryFile == null) {
                    item++;
                    continue;
                }

                // A folder entry is created as a directory. Anything else, empty files included, is
                // extracted as a file.
                if (!Boolean.TRUE.equals(folder)) {
                    // The whole entry is held in memory. Its parent folders are created before it
                    // is written, as an archive need not list them as entries.
                    inArchive.extractSlow(item, stream);
                    entryFile.getParentFile().mkdirs();
                    IoGuard.writeBytes(entryFile, stream.output());
                } else {
                    entryFile.mkdirs();
                }
                item++;
            }
        }
    }

    /*-Возвращает файл записи архива, если он лежит внутри целевой папки, иначе null*/
    private File resolveEntry(String name) throws IOException {
        // Names are appended to target by plain concatenation, so target should end with a
        // separator. For "/out/", base is "/out" and "a.txt" maps to "/out/a.txt".
        File base = new File(target + "x").getCanonicalFile().getParentFile();
        // Canonical form resolves ".." and links, so "../etc/x" under "/out/" becomes "/etc/x" and
        // is rejected.
        File entry = new File(target + name).getCanonicalFile();
        if (base == null) {
            return null;
        }
        String basePath = base.getPath();
        // The trailing separator keeps "/out2/a" from passing as inside "/out". It also rejects an
        // entry equal to the base itself.
        if (!basePath.endsWith(File.separator)) {
            basePath = basePath + File.separator;
        }
        if (!entry.getPath().startsWith(basePath)) {
            return null;
        }
        return entry;
    }

    public Unpack(String path, String target) {
        IoGuard.checkParameterNotNull(path, "path");
        IoGuard.checkParameterNotNull(target, "target");
        this.path = path;
        this.target = target;
    }

    public static final class SequentialOutStream implements ISequentialOutStream {
        private byte[] output = new byte[0];

        @Override
        public int write(byte[] data) {
            try {
                IoGuard.checkParameterNotNull(data, "data");
                // An empty chunk is reported to the library as a failure.
                if (data.length == 0) throw new SevenZipException("null data");
                byte[] source = output;
                IoGuard.checkParameterNotNull(source, "<this>");
                int sourceSize = source.length;
                // Each chunk copies the whole buffer, so four 1 KB chunks copy 1+2+3+4 KB.
                byte[] data1 = Arrays.copyOf(source, sourceSize + data.length);
                System.arraycopy(data, 0, data1, sourceSize, data.length);
                output = data1;
                return data.length;
            } catch (Throwable thrown) {
                throw sneakyThrow(thrown);
            }
        }

        public final byte[] output() {
            return output;
        }

        /*-Пробрасывает проверяемое исключение без объявления в сигнатуре*/
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            throw (T) thrown;
        }
    }
}
