/*
 * File helpers for recursive deletion and for picking log files by write time inside a directory
 * tree.
 */
package org.ox.core.util;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileUtils {

    /**
     * 删除文件或目录(含其内容)
     */
    public static boolean delete(File file) {
        // listFiles returns null for a plain file, which ends the recursion; children are removed
        // first because a non-empty directory cannot be deleted, and only the top file's result is
        // returned.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                delete(child);
            }
        }
        return file.delete();
    }

    /**
     * 日志目录下(按天分目录)写入时间在 [beginTime, endTime] 内的日志文件; 文件名以写入时的毫秒时间开头
     */
    public static List<File> filterLogFiles(File dir, long beginTime, long endTime) {
        List<File> result = new ArrayList<>();
        File[] files = dir.listFiles();
        // A missing or unreadable directory gives an empty list.
        if (files == null) {
            return result;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                result.addAll(filterLogFiles(file, beginTime, endTime));
                continue;
            }
            long time;
            try {
                // Reads the time from the part of the name before the first dash, so
                // "1700000000000-a.log" gives 1700000000000; a non-numeric prefix falls back to
                // the file's last-modified time.
                time = Long.parseLong(file.getName().split("-")[0]);
            } catch (NumberFormatException e) {
                time = file.lastModified();
            }
            // Both bounds are inclusive.
            if (time >= beginTime && time <= endTime) {
                result.add(file);
            }
        }
        return result;
    }
}
