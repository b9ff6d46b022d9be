package com.priterel.cubebox.service;

import java.io.File;

public class Util_File {


    /**
     * 파일 이동
     * @param source_path 원본 파일의 풀네임 경로
     * @param dest_path 이동될 파일의 풀네임 경로
     */
    public static boolean MoveFile(String source_path, String dest_path) {
        boolean success = false;
        FileCopy cpoyfile = new FileCopy();
        success = cpoyfile.ChannelCopy(source_path, dest_path);
        if (success) {
            Delete(source_path);
        }
        return success;
    }

    /**
     * Delete File
     * @param path
     */
    public static boolean Delete(String path) {
        boolean success = false;
        try {
            File f = new File(path);
            // Returns false if the file was not deleted, including when it does not exist.
            success = f.delete();
        } catch (Exception e) {
            e.printStackTrace();
            success = false;
        }
        return success;
    }

    /**
     * Get File Size
     * @param path
     * @return size
     */
    public static long Size(String path) {
        long size = 0;
        File file = new File(path);
        // File.length() returns 0 for a missing file instead of throwing.
        size = file.length();
        return size;
    }




}
