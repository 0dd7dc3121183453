/*
 * Groups the four files of one recording, the main message dump plus its queries, query-replies
 * and timestamp files, which IDPlayerFeed reads. Equality and hash rest on the main file alone.
 */
package com.dorrovan.mmm.api.interactivedata.feedhandler.feed.player;

import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;

import java.io.File;
import java.util.Date;

public class IDRecording implements Recording {

    public final File mainFile, queriesFile, queryRepliesFile, timestampFile;

    public IDRecording(File mainFile, File queriesFile, File queryRepliesFile, File timestampFile) {
        this.mainFile = mainFile;
        this.queriesFile = queriesFile;
        this.queryRepliesFile = queryRepliesFile;
        this.timestampFile = timestampFile;
    }

    @Override
    public String toString() {
        //skip the _IDFeedMain.dump
        String name = mainFile.getName();
        // Takes the first 10 characters of the name; a shorter name throws
        // StringIndexOutOfBoundsException.
        return name.substring(0, 10);
    }

    @Override
    public Date getDate() {
        // Reports no date and treats every recording as valid.
        return null;
    }

    @Override
    public boolean isValid() {
        return true;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        IDRecording that = (IDRecording) o;

        if (!mainFile.equals(that.mainFile)) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return mainFile.hashCode();
    }

}
