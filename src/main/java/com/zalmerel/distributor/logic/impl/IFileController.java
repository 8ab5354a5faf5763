/*
 * File operations the app needs: presence, full path, bytes and removal for pictures and audio
 * tracks by name, reading and overwriting one data file, a recursive search for the folder of a
 * file, and packing to or unpacking from zip archives given by URI or input stream, including a
 * check that an archive holds both pictures and the data file.
 */
package com.zalmerel.distributor.logic.impl;

import android.net.Uri;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public interface IFileController {

    boolean isImageAvailable(String str);

    byte[] getImageBytes(String str) throws IOException;

    String getImageFullPath(String str);

    boolean isExternalStorageWritable();

    void removeImage(String str);

    byte[] getFileDBContents();

    void WriteDBFile(byte[] bytes) throws IOException;

    String findFileLocation(File file, String str);

    void CreateZip(Uri uri) throws IOException;

    void unzip(Uri uri);

    boolean findImageAndDBInZip(Uri uri);

    InputStream findZipInAssets();

    void unzip(InputStream in);

    boolean isAudioTrackAvailable(String str);

    String getAudioTrackFullPath(String str);

    void removeAudioTrack(String str);

}
