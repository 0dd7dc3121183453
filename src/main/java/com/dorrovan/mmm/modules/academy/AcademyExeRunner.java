/*
 * Launcher that shows a centered splash image, stops any Academy.exe that appears in the Windows
 * tasklist, then starts Academy.exe from the working directory with its output sent to output.log.
 * It checks for the file up to five times, calling Stuff.zzz(10000) after each miss. If the file
 * never appears, it shows a message window instead of launching. A GlobalTimer task scheduled with
 * 5000 after the checks hides and disposes the splash, whether or not the launch happens.
 */
package com.dorrovan.mmm.modules.academy;

import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.awt.Dimension;
import java.awt.Label;
import java.awt.Point;
import java.awt.Toolkit;
import java.io.BufferedReader;
import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStreamReader;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class AcademyExeRunner {
    private final static String processName = "Academy.exe";

    public static void main(String[] args) throws IOException {
        final JFrame splashFrame = showTheMostAmazingSplashScreenEver();
        // This is a substring test on each tasklist line, so any line containing Academy.exe
        // counts as the process running.
        if (isProcessRunning(processName)) {
            killProcess(processName);
            Stuff.zzz(5000);
        }

        boolean doesFileExists = false;
        // At most five attempts; on success the loop breaks without a further Stuff.zzz call.
        for (int i = 0; i < 5; i++) {
            if (doesFileExistsInFolder(processName)) {
                doesFileExists = true;
                break;
            } else {
                Stuff.zzz(10000);
            }
        }

        GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
            @Override
            public void onTimer() {
                splashFrame.setVisible(false);
                splashFrame.dispose();
            }
        }, 5000);

        if (doesFileExists) {
            // start returns without waiting for Academy.exe to exit. Its output goes to output.log
            // in the working directory, replacing any earlier contents.
            new ProcessBuilder(processName).redirectOutput(new File("output.log")).start();
        } else {
            showMessageToClient("No file " + processName + " in directory");
        }
    }

    private static JFrame showTheMostAmazingSplashScreenEver() {
        JPanel loaderPanel = new JPanel();
        loaderPanel.setLayout(new BoxLayout(loaderPanel, BoxLayout.Y_AXIS));
        loaderPanel.add(Box.createVerticalGlue(), 0);
        ImageIcon imageIcon = PlatformUIUtils.loadImageIcon("/images/loader.gif");
        JLabel loaderLabel = new JLabel();
        loaderLabel.setIcon(imageIcon);
        loaderPanel.add(loaderLabel);

        JFrame splashFrame = new JFrame("SplashScreenUI");
        splashFrame.setUndecorated(true);
        splashFrame.setContentPane(loaderPanel);
        splashFrame.pack();
        Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
        // Centers the frame: on a 1920-pixel-wide screen, a 200-pixel splash gets x = (1920 - 200)
        // / 2 = 860.
        int x = (screenSize.width - splashFrame.getWidth()) / 2;
        int y = (screenSize.height - splashFrame.getHeight()) / 2;
        splashFrame.setLocation(x, y);
        splashFrame.setResizable(false);
        splashFrame.setVisible(true);
        return splashFrame;
    }


    private static boolean isProcessRunning(String name) throws IOException {
        Process p = Runtime.getRuntime().exec("tasklist");
        BufferedReader reader = new BufferedReader(new InputStreamReader(p.getInputStream()));
        String line;
        while ((line = reader.readLine()) != null) {
            if (line.contains(name))
                return true;
        }
        return false;
    }

    private static void killProcess(String name) throws IOException {
        // Runtime.exec returns without waiting for taskkill to finish.
        Runtime.getRuntime().exec("taskkill /im " + name);
    }

    private static boolean doesFileExistsInFolder(final String fileName) {
        File dir = new File(".");

        String[] files = dir.list(new FilenameFilter() {
            public boolean accept(File dir, String name) {
                return name.equals(fileName);
            }
        });

        // True only when the filter matched exactly one entry in the current directory whose name
        // equals fileName, compared case-sensitively.
        return files.length == 1;
    }

    private static void showMessageToClient(String message) {
        JFrame frame = new JFrame();
        // Closing this message window ends the JVM.
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.getContentPane().add(new Label(message));
        frame.setSize(new Dimension(800, 100));
        frame.setLocation(new Point(100, 100));
        frame.setVisible(true);
    }
}
