/*
 * A two-row file is read with a newline delimiter. Each peek must return the token that the
 * following next returns, and after two nexts nothing remains.
 */
package com.dorrovan.mmm.utils;

import java.io.File;
import java.io.FileWriter;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

public class PeekableScannerTest {

    @Test
    public void peekShowsTheNextTokenWithoutTakingIt() throws Exception {
        File file = File.createTempFile("peekable", ".txt");
        file.deleteOnExit();
        FileWriter writer = new FileWriter(file);
        writer.write("row1\nrow2\n");
        writer.close();
        // The second argument is the token delimiter, so each line is one token.
        PeekableScanner scanner = new PeekableScanner(file, "\n");
        assertEquals("row1", scanner.peek());
        assertEquals("row1", scanner.next());
        assertEquals("row2", scanner.peek());
        assertEquals("row2", scanner.next());
        assertFalse(scanner.hasNext());
        scanner.close();
    }
}
