/*
 * Writes a recording of three records from two sources and runs ENBSRecordingSplitter over it. It
 * checks that each source's output file holds only that source's bodies, joined in record order,
 * with no header and no newline.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util.recordings.splitter;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The splitter writes each source's bodies to its own file and ends normally at the end of the
 * recording.
 */
public class ENBSRecordingSplitterTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private static byte[] record(int seq, String source, String body) {
        String header = "1765000000/" + seq + "/" + body.length() + "/" + source.replace('_', '/') + "/";
        while (header.length() < 65) {
            header += "x";
        }
        return (header + ENBSRecordingSplitter.FNX_HEADER_END + body + "\n").getBytes(StandardCharsets.US_ASCII);
    }

    /**
     * The timeout makes a split that keeps waiting past the end of the recording fail instead of
     * hanging.
     */
    @Test(timeout = 30000)
    public void splitsBySourceAndStopsAtTheEnd() throws Exception {
        File recording = tmp.newFile("rec.play");
        try (FileOutputStream out = new FileOutputStream(recording)) {
            out.write(record(0, "224.0.29.204_50001", "first"));
            out.write(record(1, "224.0.30.205_50000", "second body"));
            out.write(record(2, "224.0.29.204_50001", "third"));
        }

        new ENBSRecordingSplitter(recording.getPath(), true).split();

        // Each output file is named after the recording's base name and the source, and sits in
        // the same folder as the recording.
        assertEquals("firstthird", new String(Files.readAllBytes(new File(tmp.getRoot(), "rec_224.0.29.204_50001.play").toPath()), StandardCharsets.US_ASCII));
        assertEquals("second body", new String(Files.readAllBytes(new File(tmp.getRoot(), "rec_224.0.30.205_50000.play").toPath()), StandardCharsets.US_ASCII));
    }
}
