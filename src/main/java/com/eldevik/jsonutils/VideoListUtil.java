/*
 * Lists the video names found in the video directory.
 */
package com.eldevik.jsonutils;

import java.io.File;
import java.util.HashSet;
import java.util.Set;

/** The videos on the device, by name without ".mp4". */
public class VideoListUtil {

    public Set<String> getVideoList() {
        Set<String> names = new HashSet<String>();
        // list() returns null when the directory is missing or unreadable, which leaves the set
        // empty.
        String[] files = new File(OssUtil.STRENGTH_OSS_VIDEO_DIR).list();
        if (files != null) {
            for (String file : files) {
                // The match is case-sensitive, and the last four characters, ".mp4", are cut off.
                if (file.endsWith(".mp4")) {
                    names.add(file.substring(0, file.length() - 4));
                }
            }
        }
        return names;
    }
}
