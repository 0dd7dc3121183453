package com.dorrovan.mmm.utils;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Scanner;

/**
 * A {@link Scanner} of a file's tokens that can also show the next token without taking it.
 */
public class PeekableScanner {

    private final Scanner scanner;
    /**
     * Null marks the end; Scanner never returns a null token.
     */
    private String next;

    public PeekableScanner(File file, String delimiter) throws FileNotFoundException {
        scanner = new Scanner(file);
        scanner.useDelimiter(delimiter);
        // Reads one token ahead, so the first token is read at construction and hasNext only
        // checks it.
        next = scanner.hasNext() ? scanner.next() : null;
    }

    public boolean hasNext() {
        return next != null;
    }

    /** The next token, left in place; null at the end. */
    public String peek() {
        return next;
    }

    /** The next token, taken; null at the end. */
    public String next() {
        String current = next;
        // Advance before returning, so peek always shows the token after the one taken.
        next = scanner.hasNext() ? scanner.next() : null;
        return current;
    }

    public void close() {
        scanner.close();
    }
}
