/*
 * Lists the working directory for entries whose names start with "_platform" and runs the one it
 * finds as a command. When there is none or more than one, or starting it throws IOException, it
 * opens a small window stating why instead.
 */
package com.dorrovan.mmm.runner;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.Point;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import javax.swing.JFrame;

public class ExeRunner {

    public static void main(String[] args) {
     
        File dir = new File(".");
        FilenameFilter filter = new FilenameFilter() { 
            public boolean accept(File dir, String name) { 
                return name.startsWith("_platform"); 
            } 
        }; 
        // The listing covers only the current directory, so the launcher has to be started from
        // the folder that holds the target.
        String[] files = dir.list(filter); 
        if (files.length < 1) {
            //show message
            showMessageToClient("No file starting with _platform in directory " + dir.getAbsolutePath());
        }
        else if (files.length > 1) {
            //show message
            showMessageToClient("More than one file starting with _platform in directory " + dir.getAbsolutePath());            
        }
        else {            
            try {
                // The bare file name is handed to Runtime.exec as the command, and main returns
                // without waiting for the started process.
                Runtime.getRuntime().exec(files[0]); 
            } catch (IOException e) {
                showMessageToClient("Exception running " + files[0]);            
            }
        }         
    }//main

    private static void showMessageToClient(String message) {
        JFrame frame = new JFrame();
        // Closing the message window ends the JVM; until then the visible frame keeps the program
        // running.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new Label(message));
        frame.setSize(new Dimension(800, 100));
        frame.setLocation(new Point(100, 100));
        frame.setVisible(true);
    }

}
