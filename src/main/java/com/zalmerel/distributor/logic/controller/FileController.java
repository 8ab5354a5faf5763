/*
 * Manages the app's files in its app-specific external folders: pictures in the Pictures
 * directory, audio tracks in the Music directory, and one data file named by DB_FILENAME in a
 * folder named by TEMP_FOLDER. Picture and audio lookups first resolve a name inside the app
 * folder, then try the same string as a standalone path. Archives carry the data between devices:
 * CreateZip writes the pictures and the data file to a URI, findImageAndDBInZip checks that an
 * archive holds both kinds, and the two unzip methods send .jpg entries to Pictures and the rest
 * to the temp folder, where getFileDBContents and WriteDBFile read and replace the data file.
 * Every path and URI goes through the Context field, which setContext can swap.
 */
package com.zalmerel.distributor.logic.controller;

import android.content.Context;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import com.zalmerel.distributor.R;
import com.zalmerel.distributor.logic.impl.IFileController;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

public class FileController implements IFileController {

    /**
     * Folder name passed to getExternalFilesDir for the data file and for every non-.jpg entry
     * taken out of an archive.
     */
    public static final String TEMP_FOLDER = "temp";
    /**
     * Holds the same literal as the asset name that findZipInAssets opens.
     */
    public static final String FILE_NAME = "SM23";
    /**
     * The data file's name, also used as its zip entry name by CreateZip; findImageAndDBInZip
     * requires an entry with exactly this name.
     */
    private static final String DB_FILENAME = "encrypted.data";
    /**
     * Chunk size for the buffered streams and copy loops in all the zip methods.
     */
    private static final int BUFFER_SIZE = 2048;
    /**
     * Source of every external folder path and of the content resolver that opens URIs.
     */
    private Context context;

    public FileController(Context context) {
        this.context = context;
    }

    /**
     * Ignores null and swallows IOException, so finally blocks can close streams that were never
     * opened or were already closed on the normal path.
     */
    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    @Override
    public boolean isImageAvailable(String image) {
        // A name is tried inside Pictures first; if nothing is there, the same string is tried as
        // a standalone path, so a full path to a file elsewhere also counts as available.
        File archivo = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), image);
        if (archivo.exists()) return true;
        archivo = new File(image);
        if (archivo.exists()) return true;
        return false;
    }

    @Override
    public String getImageFullPath(String image) {
        File archivo = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), image);
        if (archivo.exists()) return archivo.getAbsolutePath();
        archivo = new File(image);
        if (archivo.exists()) return archivo.getAbsolutePath();
        // An empty string, not null, means neither location holds the file.
        return "";
    }

    @Override
    public byte[] getImageBytes(String image) throws IOException {
        // Unlike the other picture methods, only the Pictures folder is consulted, with no
        // fallback to a standalone path.
        File file = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), image);

        // The array is sized from the file length; a missing file gives length 0, and the
        // FileInputStream below then throws FileNotFoundException to the caller.
        int size = (int) file.length();
        byte[] bytes = new byte[size];

        InputStream inputStream = new FileInputStream(file);
        // A single read call fills the array; the stream is closed afterwards.
        try {
            inputStream.read(bytes, 0, size);
        } finally {
            inputStream.close();
        }

        return bytes;
    }

    public void setContext(Context context) {
        this.context = context;
    }

    @Override
    public boolean isExternalStorageWritable() {
        // Only MEDIA_MOUNTED counts as writable; a read-only mount or any other state gives false.
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) return true;
        return false;
    }

    @Override
    public void removeImage(String image) {
        // Deletes at most one file: the standalone path is tried only when the name matches
        // nothing in Pictures.
        File archivo = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), image);
        if (archivo.exists()) archivo.delete();
        else {
            archivo = new File(image);
            if (archivo.exists()) archivo.delete();
        }
    }

    @Override
    public byte[] getFileDBContents() {
        // Reads the whole data file into memory in 1024-byte chunks.
        File file = new File(this.context.getExternalFilesDir(FileController.TEMP_FOLDER), DB_FILENAME);
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            byte[] buf = new byte[1024];
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
            bos.flush();
            bos.close();
            in.close();
            // Closing a ByteArrayOutputStream leaves its buffer readable, so toByteArray still
            // returns everything written.
            return bos.toByteArray();
        } catch (IOException e) {
            // Any read failure, including a missing file, is printed and the method falls through
            // to return null, so callers must check for null.
            e.printStackTrace();
        } finally {
            // Also closes the input when the read loop throws; after a normal return it closes an
            // already closed stream.
            closeQuietly(in);
        }
        return null;
    }

    @Override
    public void WriteDBFile(byte[] contents) throws IOException {
        File file = new File(this.context.getExternalFilesDir(FileController.TEMP_FOLDER), DB_FILENAME);
        // Creates the file when absent, turning a false result from createNewFile into an
        // IOException with a localized message.
        if (!file.exists())
            if (!file.createNewFile()) throw new IOException(context.getString(R.string.the_db_file_could_not_be_created));
        // append is false, so the file is truncated and the new bytes fully replace the old
        // contents.
        FileOutputStream fos = new FileOutputStream(file, false);
        fos.write(contents);
        fos.close();
    }

    @Override
    public String findFileLocation(File baseDirectory, String fileNameToLookFor) {
        // Depth-first search that stops at the first hit in listFiles order, even one deep inside
        // an earlier subdirectory. A hit is any file whose name contains the search string, so
        // looking for "SM23" also matches "SM23.zip", and the result is that file's parent
        // directory path, or null if nothing matches.
        String result = null;
        // listFiles gives null for a path that is not a listable directory, and result then stays
        // null.
        File[] files = baseDirectory.listFiles();
        if (files != null) {
            for (int i = 0; i < files.length && result == null; i++)
                if (files[i].isDirectory()) result = findFileLocation(files[i], fileNameToLookFor);
                else if (files[i].getName().contains(fileNameToLookFor))
                    result = files[i].getParent();
        }
        return result;
    }

    @Override
    public void CreateZip(Uri uri) throws IOException {
        // The archive goes to whatever URI the content resolver can open for writing.
        OutputStream out = this.context.getContentResolver().openOutputStream(uri);
        ZipOutputStream zos = new ZipOutputStream(new BufferedOutputStream(out));
        try {
            File images = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES).getAbsolutePath());
            // Each file directly in Pictures becomes one entry named by its bare file name, with
            // no folder prefix.
            for (final File f : images.listFiles()) {
                byte data[] = new byte[BUFFER_SIZE];

                FileInputStream inputStream = new FileInputStream(f);
                BufferedInputStream inputBufStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
                try {
                    ZipEntry entry = new ZipEntry(f.getName());
                    zos.putNextEntry(entry);
                    int s;
                    while ((s = inputBufStream.read(data, 0, BUFFER_SIZE)) != -1) {
                        zos.write(data, 0, s);
                    }
                } finally {
                    inputBufStream.close();
                }
            }

            // The data file is added after the pictures under DB_FILENAME; as a non-.jpg name,
            // unzip later puts it back in the temp folder where getFileDBContents reads it.
            File file = new File(this.context.getExternalFilesDir(FileController.TEMP_FOLDER), DB_FILENAME);

            byte data[] = new byte[BUFFER_SIZE];
            FileInputStream inputStream = new FileInputStream(file);
            BufferedInputStream inputBufStream = new BufferedInputStream(inputStream, BUFFER_SIZE);
            try {
                ZipEntry entry = new ZipEntry(file.getName());
                zos.putNextEntry(entry);
                int s;
                while ((s = inputBufStream.read(data, 0, BUFFER_SIZE)) != -1) {
                    zos.write(data, 0, s);
                }
            } finally {
                inputBufStream.close();
            }

            // Closing the zip stream writes the archive's central directory and flushes into out;
            // the finally block closes again quietly, which also covers a copy that threw midway.
            zos.close();
        } finally {
            closeQuietly(zos);
            closeQuietly(out);
        }
    }

    @Override
    public void unzip(Uri uri) {
        InputStream in = null;
        ZipInputStream zin = null;
        try {
            BufferedOutputStream dest;
            byte data[] = new byte[BUFFER_SIZE];
            ZipEntry ze;
            in = context.getContentResolver().openInputStream(uri);
            zin = new ZipInputStream(new BufferedInputStream(in, BUFFER_SIZE));
            while ((ze = zin.getNextEntry()) != null) {
                // Directory entries are skipped; only file entries are written.
                if (ze.isDirectory()) continue;
                File unZipDir;
                // Routing is by case-sensitive substring: "a.jpg" and even "a.jpg.bak" go to
                // Pictures, while "a.JPG" and the data file go to the temp folder.
                if (ze.getName().contains(".jpg"))
                    unZipDir = this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
                else
                    unZipDir = this.context.getExternalFilesDir(FileController.TEMP_FOLDER);
                // With a temp folder at /x/temp, an entry "../temp2/f" resolves to /x/temp2/f,
                // which lacks the prefix "/x/temp/" and so is skipped by the check below.
                File unZipFile = new File(unZipDir, ze.getName());
                // skip entries whose name would place them outside the target folder
                if (unZipDir != null && !unZipFile.getCanonicalPath().startsWith(unZipDir.getCanonicalPath() + File.separator))
                    continue;
                // Any same-named file is deleted and then rewritten with append false, so each
                // entry replaces what was there.
                if (unZipFile.exists()) unZipFile.delete();
                FileOutputStream fOut = new FileOutputStream(unZipFile, false);
                dest = new BufferedOutputStream(fOut, BUFFER_SIZE);
                int count = 0;
                // read returns -1 at the end of the current entry, not of the archive, so this
                // loop copies exactly one entry.
                while ((count = zin.read(data, 0, BUFFER_SIZE)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
                zin.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(zin);
            closeQuietly(in);
        }
    }

    @Override
    public boolean findImageAndDBInZip(Uri uri) {
        // Only entry names are scanned; no content is read.
        boolean postImage = false;
        boolean postDB = false;
        InputStream in = null;
        ZipInputStream zin = null;
        try {
            ZipEntry ze;
            in = context.getContentResolver().openInputStream(uri);
            zin = new ZipInputStream(new BufferedInputStream(in, BUFFER_SIZE));
            while ((ze = zin.getNextEntry()) != null) {
                String entryName = ze.getName();
                // Pictures match by ".jpg" substring as in unzip, but the data file must equal
                // DB_FILENAME exactly, so a name with a folder prefix in front of it does not
                // count.
                if (entryName.contains(".jpg")) {
                    postImage = true;
                } else if (entryName.equals(DB_FILENAME)) {
                    postDB = true;
                }
                // Returns true as soon as both kinds have been seen; the finally block still
                // closes the streams on this early return.
                if (postImage && postDB)
                    return true;
            }
        } catch (NullPointerException | IOException e) {
            // A NullPointerException or IOException during the scan is printed and the method
            // answers false.
            e.printStackTrace();
        } finally {
            closeQuietly(zin);
            closeQuietly(in);
        }
        // Reached when the archive ends without both kinds, or after a caught exception.
        return false;
    }

    @Override
    public InputStream findZipInAssets() {
        try {
            // Opens the bundled asset whose name equals FILE_NAME; null is returned if it cannot
            // be opened.
            return context.getAssets().open("SM23");
        } catch (IOException e) {
            Log.e("tag", "Failed to get asset file list.", e);
            return null;
        }
    }

    @Override
    public void unzip(InputStream stream) {
        try {
            BufferedOutputStream dest;
            byte data[] = new byte[BUFFER_SIZE];
            ZipEntry ze;
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(stream, BUFFER_SIZE));
            while ((ze = zin.getNextEntry()) != null) {
                if (ze.isDirectory()) continue;
                File unZipFile;
                // Same routing as unzip(Uri): names containing ".jpg" go to Pictures, everything
                // else to the temp folder, and each entry replaces any same-named file.
                if (ze.getName().contains(".jpg"))
                    unZipFile = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_PICTURES), ze.getName());
                else
                    unZipFile = new File(this.context.getExternalFilesDir(FileController.TEMP_FOLDER), ze.getName());
                if (unZipFile.exists()) unZipFile.delete();
                FileOutputStream fOut = new FileOutputStream(unZipFile, false);
                dest = new BufferedOutputStream(fOut, BUFFER_SIZE);
                int count = 0;
                while ((count = zin.read(data, 0, BUFFER_SIZE)) != -1) {
                    dest.write(data, 0, count);
                }
                dest.flush();
                dest.close();
                zin.closeEntry();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public boolean isAudioTrackAvailable(String image) {
        // Same two-step lookup as isImageAvailable, against the Music folder instead of Pictures.
        File archivo = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), image);
        if (archivo.exists()) return true;
        archivo = new File(image);
        if (archivo.exists()) return true;
        return false;
    }

    @Override
    public String getAudioTrackFullPath(String image) {
        File archivo = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), image);
        if (archivo.exists()) return archivo.getAbsolutePath();
        archivo = new File(image);
        if (archivo.exists()) return archivo.getAbsolutePath();
        // An empty string means the track is in neither location.
        return "";
    }

    @Override
    public void removeAudioTrack(String image) {
        File archivo = new File(this.context.getExternalFilesDir(Environment.DIRECTORY_MUSIC), image);
        // As in removeImage, the standalone path is tried only when the Music folder has no file
        // of that name.
        if (archivo.exists()) archivo.delete();
        else {
            archivo = new File(image);
            if (archivo.exists()) archivo.delete();
        }
    }

}
