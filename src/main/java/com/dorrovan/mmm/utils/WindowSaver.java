package com.dorrovan.mmm.utils;

import com.db4o.defragment.Defragment;
import com.db4o.defragment.DefragmentConfig;
import com.dorrovan.mmm.utils.db4o.DB4OConnectionProvider;
import com.dorrovan.mmm.utils.db4o.DB4OHelper;

import java.awt.AWTEvent;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentEvent;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import javax.swing.JButton;
import javax.swing.JFrame;

/**
 *
 * This class saves the location and size of windows, keyed by the window's name,
 * so that the next time a window is opened it will be in the same place.
 * The locations are persisted in a db4o file.
 *
 * Windows that keep their default names (starting with "frame" or "dialog") are neither saved nor loaded.
 *
 */
public class WindowSaver
{
    /**
     * This map is the only persisted state; db4o stores the whole WindowSaver object, so its
     * fields define the file format.
     */
    private Map<String, WindowLocation> windowLocationMap = new HashMap<String, WindowLocation>();
    private static final String db4oFileName = DB4OConnectionProvider.savedDataFolder+"windowsLocations.db4";

    static class WindowLocation {
        public double x;
        public double y;
        public double w;
        public double h;
    }
    /**
     * Private so instances come only from getInstance, which reuses a stored object if the file
     * has one.
     */
    private WindowSaver()
    {
        registerEvents();
    }

    /**
     * Called from the constructor for new instances and from getInstance for loaded ones, because
     * db4o restores an object without running its constructor. Calling it twice on one instance
     * would register two listeners.
     */
    private void registerEvents() {
        if (!GlobalProperties.getInstance().getAppMode().isServer()) {//no need to save windows in server
            Toolkit.getDefaultToolkit().addAWTEventListener(new AWTEventListener() {
                public void eventDispatched(AWTEvent event) {

                    // Restoring on open means a saved size and position override whatever the
                    // window set before showing.
                    if(event.getID() == WindowEvent.WINDOW_OPENED)//window opened
                    {
                        Window window = (Window) ((ComponentEvent) event).getComponent();
                        loadLocation(window);
                    }
                    // Saving on focus loss as well as on closing keeps the file current even if
                    // the application exits without closing the window.
                    if(event.getID() == WindowEvent.WINDOW_CLOSING || event.getID() == WindowEvent.WINDOW_LOST_FOCUS)//window closing or lost focus
                    {
                        Window window = (Window) ((ComponentEvent) event).getComponent();
                        saveLocation(window);

                    }

                }
            }, AWTEvent.WINDOW_EVENT_MASK);
        }
    }

    /**
     * Saves the location and size of a window.
     */
    public void saveLocation(Window window)
    {
        // Windows with default names are not saved
        final String windowName = window.getName();
        // Names starting with "frame" or "dialog" are skipped. A window with a null name would
        // throw here.
        if(!windowName.startsWith("frame") && !windowName.startsWith("dialog"))
        {
            WindowLocation windowLocation = new WindowLocation();
            windowLocation.x = window.getLocation().getX();
            windowLocation.y = window.getLocation().getY();
            windowLocation.w = window.getWidth();
            windowLocation.h = window.getHeight();
            windowLocationMap.put(window.getName(), windowLocation);
            // Every save rewrites the db4o file, so each focus change costs a disk write.
            save();
        }
    }

    /**
     * Loads the location and size of a window.
     */
    public void loadLocation(Window window)
    {
        // Windows with default names are not loaded
        String windowName = window.getName();
        if(!windowName.startsWith("frame") && !windowName.startsWith("dialog"))
        {
            WindowLocation windowLocation = windowLocationMap.get(windowName);
            if(windowLocation != null)
            {
                // Coordinates are stored as doubles but truncated to ints when applied.
                window.setBounds((int)windowLocation.x, (int)windowLocation.y, (int)windowLocation.w, (int)windowLocation.h);
                window.validate();
            }

        }
    }

    private static WindowSaver instance = null;
    /**
     * Lazy and unsynchronized, so it must be called from one thread, normally the event dispatch
     * thread.
     */
    public static WindowSaver getInstance() {
        if (instance == null) {
            instance = DB4OHelper.load(db4oFileName, WindowSaver.class);
            if(instance==null){
                instance = new WindowSaver();
            }else {
                instance.registerEvents();
            }
        }
        return instance;
    }

    public void save(){
        DB4OHelper.save(db4oFileName, this, WindowLocation.class, String.class, Map.class);
    }

    /**
     * All WindowSaver instances compare equal, while hashCode depends on the map contents.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return windowLocationMap != null ? windowLocationMap.hashCode() : 0;
    }

    /**
     * Manual test frame; its name is the default "frame0", so saveLocation and loadLocation ignore
     * it.
     */
    public static void main(String[] args) {
        final JFrame eran = new JFrame("test");
        eran.setSize(100,100);
        JButton save = new JButton("save");
        JButton load = new JButton("load");
        eran.getContentPane().setLayout(new FlowLayout());
        eran.getContentPane().add(save);
        eran.getContentPane().add(load);
        final WindowSaver windowSaver = getInstance();
        save.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                windowSaver.saveLocation(eran);
            }
        });
        load.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                windowSaver.loadLocation(eran);
            }
        });

        eran.setVisible(true);
        eran.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
    }

    /**
     * Defragments into fileName + "_temp" and deletes that temp file afterwards, even if
     * defragmentation failed.
     */
    public static void deFragment(String fileName){//this is a general method, not specifically for WindowSaver
        String tempFileName = fileName + "_temp";
        DefragmentConfig defragmentConfig = new DefragmentConfig(fileName, tempFileName);
        try {
            Defragment.defrag(defragmentConfig);
        } catch (IOException e) {
            e.printStackTrace();
        }
        (new File(tempFileName)).delete();
    }
}
