package com.android.bc.global.cache.disklrucache;

import android.util.Log;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * A size-bounded cache of files in one directory. Each entry has a string key and a fixed number
 * of values (streams of bytes); the value at index i of key k lives in the file "k.i". When the
 * total size passes maxSize the least recently used entries are deleted.
 * <p>
 * A journal file records every edit, so the cache survives a restart: "DIRTY k" when an edit
 * starts, "CLEAN k len..." when it is committed, "REMOVE k" when it is aborted or removed and
 * "READ k" when it is read (to keep the access order). An entry is readable once committed; an
 * edit writes to "k.i.tmp" files that commit renames into place, so readers never see half a
 * value. Only one edit of a key runs at a time: edit returns null while another is open.
 */
public final class DiskLruCache implements Closeable {
    private static final String TAG = "DiskLruCache";

    static final String JOURNAL_FILE = "journal";
    static final String JOURNAL_FILE_TEMP = "journal.tmp";
    static final String JOURNAL_FILE_BACKUP = "journal.bkp";
    static final String MAGIC = "com.android.bc.DiskLruCache";
    static final String VERSION_1 = "1";
    private static final String CLEAN = "CLEAN";
    private static final String DIRTY = "DIRTY";
    private static final String REMOVE = "REMOVE";
    private static final String READ = "READ";
    /**
     * Keys become file names and journal words, so they may not hold spaces, line breaks or "/".
     */
    private static final Pattern LEGAL_KEY_PATTERN = Pattern.compile("[^\\s/\\\\]{1,120}");
    /**
     * The journal is rewritten once it has this many lines beyond one per entry.
     */
    private static final int REDUNDANT_OP_COMPACT_THRESHOLD = 2000;

    private final File mDirectory;
    private final File mJournalFile;
    private final File mJournalFileTmp;
    private final File mJournalFileBackup;
    private final int mAppVersion;
    private final int mValueCount;
    private long mMaxSize;
    private long mSize = 0;
    private Writer mJournalWriter;
    /**
     * Access order: the first entry is the least recently used.
     */
    private final LinkedHashMap<String, Entry> mLruEntries = new LinkedHashMap<>(0, 0.75f, true);
    private int mRedundantOpCount;

    private DiskLruCache(File directory, int appVersion, int valueCount, long maxSize) {
        mDirectory = directory;
        mAppVersion = appVersion;
        mJournalFile = new File(directory, JOURNAL_FILE);
        mJournalFileTmp = new File(directory, JOURNAL_FILE_TEMP);
        mJournalFileBackup = new File(directory, JOURNAL_FILE_BACKUP);
        mValueCount = valueCount;
        mMaxSize = maxSize;
    }

    /**
     * Opens the cache in directory, creating it if needed. The existing contents are kept only if
     * the journal was written with the same appVersion and valueCount; otherwise the directory is
     * emptied.
     */
    public static DiskLruCache open(File directory, int appVersion, int valueCount, long maxSize) throws IOException {
        if (maxSize <= 0) {
            throw new IllegalArgumentException("maxSize <= 0");
        }
        if (valueCount <= 0) {
            throw new IllegalArgumentException("valueCount <= 0");
        }

        // A crash during rebuildJournal can leave only the backup.
        File backupFile = new File(directory, JOURNAL_FILE_BACKUP);
        if (backupFile.exists()) {
            File journalFile = new File(directory, JOURNAL_FILE);
            if (journalFile.exists()) {
                backupFile.delete();
            } else {
                renameTo(backupFile, journalFile, false);
            }
        }

        DiskLruCache cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        if (cache.mJournalFile.exists()) {
            try {
                cache.readJournal();
                cache.processJournal();
                cache.mJournalWriter = new BufferedWriter(
                        new OutputStreamWriter(new FileOutputStream(cache.mJournalFile, true), StandardCharsets.US_ASCII));
                return cache;
            } catch (IOException journalIsCorrupt) {
                Log.w(TAG, "(open) --- " + directory + " is corrupt: " + journalIsCorrupt.getMessage() + ", removing");
                cache.delete();
            }
        }

        if (!directory.exists() && !directory.mkdirs()) {
            throw new IOException("can't create cache directory " + directory);
        }
        cache = new DiskLruCache(directory, appVersion, valueCount, maxSize);
        cache.rebuildJournal();
        return cache;
    }

    private void readJournal() throws IOException {
        try (BufferedReader reader = new BufferedReader(
                new InputStreamReader(new FileInputStream(mJournalFile), StandardCharsets.US_ASCII))) {
            String magic = reader.readLine();
            String version = reader.readLine();
            String appVersionString = reader.readLine();
            String valueCountString = reader.readLine();
            String blank = reader.readLine();
            if (!MAGIC.equals(magic) || !VERSION_1.equals(version)
                    || !Integer.toString(mAppVersion).equals(appVersionString)
                    || !Integer.toString(mValueCount).equals(valueCountString) || !"".equals(blank)) {
                throw new IOException("unexpected journal header: [" + magic + ", " + version + ", "
                        + valueCountString + ", " + blank + "]");
            }

            int lineCount = 0;
            String line;
            while ((line = reader.readLine()) != null) {
                readJournalLine(line);
                lineCount++;
            }
            mRedundantOpCount = lineCount - mLruEntries.size();
        }
    }

    private void readJournalLine(String line) throws IOException {
        int firstSpace = line.indexOf(' ');
        if (firstSpace == -1) {
            throw new IOException("unexpected journal line: " + line);
        }

        int keyBegin = firstSpace + 1;
        int secondSpace = line.indexOf(' ', keyBegin);
        final String key;
        if (secondSpace == -1) {
            key = line.substring(keyBegin);
            if (firstSpace == REMOVE.length() && line.startsWith(REMOVE)) {
                mLruEntries.remove(key);
                return;
            }
        } else {
            key = line.substring(keyBegin, secondSpace);
        }

        Entry entry = mLruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            mLruEntries.put(key, entry);
        }

        if (secondSpace != -1 && firstSpace == CLEAN.length() && line.startsWith(CLEAN)) {
            String[] parts = line.substring(secondSpace + 1).split(" ");
            entry.mReadable = true;
            entry.mCurrentEditor = null;
            entry.setLengths(parts);
        } else if (secondSpace == -1 && firstSpace == DIRTY.length() && line.startsWith(DIRTY)) {
            entry.mCurrentEditor = new Editor(entry);
        } else if (secondSpace == -1 && firstSpace == READ.length() && line.startsWith(READ)) {
            // The get above already moved the entry to the recent end.
        } else {
            throw new IOException("unexpected journal line: " + line);
        }
    }

    /**
     * Adds up the size of the readable entries and deletes what unfinished edits left behind.
     */
    private void processJournal() throws IOException {
        Util.deleteIfExists(mJournalFileTmp);
        for (Iterator<Entry> i = mLruEntries.values().iterator(); i.hasNext(); ) {
            Entry entry = i.next();
            if (entry.mCurrentEditor == null) {
                for (int t = 0; t < mValueCount; t++) {
                    mSize += entry.mLengths[t];
                }
            } else {
                entry.mCurrentEditor = null;
                for (int t = 0; t < mValueCount; t++) {
                    Util.deleteIfExists(entry.getCleanFile(t));
                    Util.deleteIfExists(entry.getDirtyFile(t));
                }
                i.remove();
            }
        }
    }

    /**
     * Writes a new journal holding only the current state, replacing the old one.
     */
    private synchronized void rebuildJournal() throws IOException {
        if (mJournalWriter != null) {
            mJournalWriter.close();
        }

        try (Writer writer = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(mJournalFileTmp), StandardCharsets.US_ASCII))) {
            writer.write(MAGIC);
            writer.write("\n");
            writer.write(VERSION_1);
            writer.write("\n");
            writer.write(Integer.toString(mAppVersion));
            writer.write("\n");
            writer.write(Integer.toString(mValueCount));
            writer.write("\n");
            writer.write("\n");

            for (Entry entry : mLruEntries.values()) {
                if (entry.mCurrentEditor != null) {
                    writer.write(DIRTY + ' ' + entry.mKey + '\n');
                } else {
                    writer.write(CLEAN + ' ' + entry.mKey + entry.getLengths() + '\n');
                }
            }
        }

        if (mJournalFile.exists()) {
            renameTo(mJournalFile, mJournalFileBackup, true);
        }
        renameTo(mJournalFileTmp, mJournalFile, false);
        mJournalFileBackup.delete();

        mJournalWriter = new BufferedWriter(
                new OutputStreamWriter(new FileOutputStream(mJournalFile, true), StandardCharsets.US_ASCII));
        mRedundantOpCount = 0;
    }

    private static void renameTo(File from, File to, boolean deleteDestination) throws IOException {
        if (deleteDestination) {
            Util.deleteIfExists(to);
        }
        if (!from.renameTo(to)) {
            throw new IOException("can't rename " + from + " to " + to);
        }
    }

    /**
     * A snapshot of the entry named key, or null if it doesn't exist or isn't readable yet. The
     * entry becomes the most recently used.
     */
    public synchronized Snapshot get(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = mLruEntries.get(key);
        if (entry == null || !entry.mReadable) {
            return null;
        }

        // Open every stream now, so a later remove or edit can't take a value away.
        InputStream[] ins = new InputStream[mValueCount];
        try {
            for (int i = 0; i < mValueCount; i++) {
                ins[i] = new FileInputStream(entry.getCleanFile(i));
            }
        } catch (FileNotFoundException e) {
            // A file was deleted from outside the cache.
            for (int i = 0; i < mValueCount; i++) {
                if (ins[i] != null) {
                    Util.closeQuietly(ins[i]);
                } else {
                    break;
                }
            }
            return null;
        }

        mRedundantOpCount++;
        mJournalWriter.append(READ + ' ' + key + '\n');
        compactJournalIfNeeded();
        return new Snapshot(key, ins, entry.mLengths.clone());
    }

    /**
     * An editor for the entry named key, or null if another edit of it is in progress.
     */
    public synchronized Editor edit(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = mLruEntries.get(key);
        if (entry == null) {
            entry = new Entry(key);
            mLruEntries.put(key, entry);
        } else if (entry.mCurrentEditor != null) {
            return null;
        }

        Editor editor = new Editor(entry);
        entry.mCurrentEditor = editor;

        // The DIRTY line must reach the file before anything is written to the dirty files.
        mJournalWriter.write(DIRTY + ' ' + key + '\n');
        mJournalWriter.flush();
        return editor;
    }

    public File getDirectory() {
        return mDirectory;
    }

    public synchronized long getMaxSize() {
        return mMaxSize;
    }

    public synchronized void setMaxSize(long maxSize) throws IOException {
        mMaxSize = maxSize;
        trimToSize();
    }

    /**
     * Bytes used by the readable entries.
     */
    public synchronized long size() {
        return mSize;
    }

    private synchronized void completeEdit(Editor editor, boolean success) throws IOException {
        Entry entry = editor.mEntry;
        if (entry.mCurrentEditor != editor) {
            throw new IllegalStateException("edit of " + entry.mKey + " is no longer current");
        }

        // A new entry must get a value for every index.
        if (success && !entry.mReadable) {
            for (int i = 0; i < mValueCount; i++) {
                if (!editor.mWritten[i]) {
                    editor.abort();
                    throw new IllegalStateException("newly created entry didn't create value for index " + i);
                }
                if (!entry.getDirtyFile(i).exists()) {
                    editor.abort();
                    return;
                }
            }
        }

        for (int i = 0; i < mValueCount; i++) {
            File dirty = entry.getDirtyFile(i);
            if (success) {
                if (dirty.exists()) {
                    File clean = entry.getCleanFile(i);
                    renameTo(dirty, clean, true);
                    long oldLength = entry.mLengths[i];
                    long newLength = clean.length();
                    entry.mLengths[i] = newLength;
                    mSize = mSize - oldLength + newLength;
                }
            } else {
                Util.deleteIfExists(dirty);
            }
        }

        mRedundantOpCount++;
        entry.mCurrentEditor = null;
        if (entry.mReadable | success) {
            entry.mReadable = true;
            mJournalWriter.write(CLEAN + ' ' + entry.mKey + entry.getLengths() + '\n');
        } else {
            mLruEntries.remove(entry.mKey);
            mJournalWriter.write(REMOVE + ' ' + entry.mKey + '\n');
        }
        mJournalWriter.flush();

        trimToSize();
        compactJournalIfNeeded();
    }

    private void compactJournalIfNeeded() throws IOException {
        if (mRedundantOpCount >= REDUNDANT_OP_COMPACT_THRESHOLD && mRedundantOpCount >= mLruEntries.size()) {
            rebuildJournal();
        }
    }

    /**
     * Deletes the entry named key. An entry being edited is left alone.
     *
     * @return true if an entry was removed
     */
    public synchronized boolean remove(String key) throws IOException {
        checkNotClosed();
        validateKey(key);
        Entry entry = mLruEntries.get(key);
        if (entry == null || entry.mCurrentEditor != null) {
            return false;
        }

        for (int i = 0; i < mValueCount; i++) {
            File file = entry.getCleanFile(i);
            if (file.exists() && !file.delete()) {
                throw new IOException("failed to delete " + file);
            }
            mSize -= entry.mLengths[i];
            entry.mLengths[i] = 0;
        }

        mRedundantOpCount++;
        mJournalWriter.append(REMOVE + ' ' + key + '\n');
        mLruEntries.remove(key);
        compactJournalIfNeeded();
        return true;
    }

    public synchronized boolean isClosed() {
        return mJournalWriter == null;
    }

    private void checkNotClosed() {
        if (mJournalWriter == null) {
            throw new IllegalStateException("cache is closed");
        }
    }

    /**
     * Writes pending journal lines to the file system.
     */
    public synchronized void flush() throws IOException {
        checkNotClosed();
        trimToSize();
        mJournalWriter.flush();
    }

    /**
     * Closes the cache; edits still open are aborted. open() may be called again later.
     */
    @Override
    public synchronized void close() throws IOException {
        if (mJournalWriter == null) {
            return;
        }
        for (Entry entry : new ArrayList<>(mLruEntries.values())) {
            if (entry.mCurrentEditor != null) {
                entry.mCurrentEditor.abort();
            }
        }
        trimToSize();
        mJournalWriter.close();
        mJournalWriter = null;
    }

    private void trimToSize() throws IOException {
        while (mSize > mMaxSize) {
            String eldestKey = null;
            for (Map.Entry<String, Entry> toEvict : mLruEntries.entrySet()) {
                if (toEvict.getValue().mCurrentEditor == null) {
                    eldestKey = toEvict.getKey();
                    break;
                }
            }
            if (eldestKey == null) {
                // Everything left is being edited.
                return;
            }
            remove(eldestKey);
        }
    }

    /**
     * Closes the cache and deletes all of its files, including files in its directory that the
     * cache didn't create.
     */
    public void delete() throws IOException {
        close();
        if (mDirectory.exists()) {
            Util.deleteContents(mDirectory);
        }
    }

    private void validateKey(String key) {
        if (key == null || !LEGAL_KEY_PATTERN.matcher(key).matches()) {
            throw new IllegalArgumentException("keys may not contain spaces, line breaks or slashes and "
                    + "must be 1 to 120 characters long: \"" + key + "\"");
        }
    }

    /**
     * The values of an entry as they were when get was called.
     */
    public final class Snapshot implements Closeable {
        private final String mKey;
        private final InputStream[] mIns;
        private final long[] mLengths;

        private Snapshot(String key, InputStream[] ins, long[] lengths) {
            mKey = key;
            mIns = ins;
            mLengths = lengths;
        }

        public String getKey() {
            return mKey;
        }

        /**
         * The unbuffered stream of the value at index; close it (or the snapshot) when done.
         */
        public InputStream getInputStream(int index) {
            return mIns[index];
        }

        public long getLength(int index) {
            return mLengths[index];
        }

        /**
         * An editor for this entry, or null if the entry changed since the snapshot was taken or
         * another edit is in progress.
         */
        public Editor edit() throws IOException {
            synchronized (DiskLruCache.this) {
                Entry entry = mLruEntries.get(mKey);
                if (entry == null || entry.mCurrentEditor != null) {
                    return null;
                }
                for (int i = 0; i < mValueCount; i++) {
                    if (entry.mLengths[i] != mLengths[i]) {
                        return null;
                    }
                }
            }
            return DiskLruCache.this.edit(mKey);
        }

        @Override
        public void close() {
            for (InputStream in : mIns) {
                Util.closeQuietly(in);
            }
        }
    }

    /**
     * Edits the values of an entry; finish with commit or abort.
     */
    public final class Editor {
        private final Entry mEntry;
        private final boolean[] mWritten;
        private boolean mHasErrors;
        private boolean mCommitted;

        private Editor(Entry entry) {
            mEntry = entry;
            mWritten = entry.mReadable ? null : new boolean[mValueCount];
        }

        /**
         * A stream that replaces the value at index when the edit is committed. Errors while
         * writing make commit drop the edit instead of storing a broken value.
         */
        public OutputStream newOutputStream(int index) throws IOException {
            if (index < 0 || index >= mValueCount) {
                throw new IllegalArgumentException("index " + index + " outside 0.." + (mValueCount - 1));
            }
            synchronized (DiskLruCache.this) {
                if (mEntry.mCurrentEditor != this) {
                    throw new IllegalStateException("edit of " + mEntry.mKey + " is no longer current");
                }
                if (!mEntry.mReadable) {
                    mWritten[index] = true;
                }
                File dirtyFile = mEntry.getDirtyFile(index);
                FileOutputStream outputStream;
                try {
                    outputStream = new FileOutputStream(dirtyFile);
                } catch (FileNotFoundException e) {
                    // The directory may have been deleted from outside; make it again.
                    mDirectory.mkdirs();
                    outputStream = new FileOutputStream(dirtyFile);
                }
                return new FaultHidingOutputStream(outputStream);
            }
        }

        public void commit() throws IOException {
            if (mHasErrors) {
                completeEdit(this, false);
                remove(mEntry.mKey);
            } else {
                completeEdit(this, true);
            }
            mCommitted = true;
        }

        public void abort() throws IOException {
            completeEdit(this, false);
        }

        /**
         * Aborts unless commit already ran; for use in a finally block.
         */
        public void abortUnlessCommitted() {
            if (!mCommitted) {
                try {
                    abort();
                } catch (IOException | IllegalStateException ignored) {
                }
            }
        }

        private class FaultHidingOutputStream extends FilterOutputStream {
            private FaultHidingOutputStream(OutputStream out) {
                super(out);
            }

            @Override
            public void write(int oneByte) {
                try {
                    out.write(oneByte);
                } catch (IOException e) {
                    mHasErrors = true;
                }
            }

            @Override
            public void write(byte[] buffer, int offset, int length) {
                try {
                    out.write(buffer, offset, length);
                } catch (IOException e) {
                    mHasErrors = true;
                }
            }

            @Override
            public void close() {
                try {
                    out.close();
                } catch (IOException e) {
                    mHasErrors = true;
                }
            }

            @Override
            public void flush() {
                try {
                    out.flush();
                } catch (IOException e) {
                    mHasErrors = true;
                }
            }
        }
    }

    private final class Entry {
        private final String mKey;
        private final long[] mLengths;
        /**
         * True once the entry has been committed at least once.
         */
        private boolean mReadable;
        private Editor mCurrentEditor;

        private Entry(String key) {
            mKey = key;
            mLengths = new long[mValueCount];
        }

        String getLengths() {
            StringBuilder result = new StringBuilder();
            for (long size : mLengths) {
                result.append(' ').append(size);
            }
            return result.toString();
        }

        private void setLengths(String[] strings) throws IOException {
            if (strings.length != mValueCount) {
                throw new IOException("unexpected journal line: " + java.util.Arrays.toString(strings));
            }
            try {
                for (int i = 0; i < strings.length; i++) {
                    mLengths[i] = Long.parseLong(strings[i]);
                }
            } catch (NumberFormatException e) {
                throw new IOException("unexpected journal line: " + java.util.Arrays.toString(strings));
            }
        }

        File getCleanFile(int i) {
            return new File(mDirectory, mKey + "." + i);
        }

        File getDirtyFile(int i) {
            return new File(mDirectory, mKey + "." + i + ".tmp");
        }
    }
}
