/*
 * Builds a small always-on-top Swing control bar that drives replay of recorded feeds through a
 * RecordingsManager. The constructor creates every component in the designer setup, wires the
 * clock to the manager, seeds the widgets from the manager's state object (s()) and its feedState,
 * attaches listeners, then shows the frame. Those listeners either call manager methods (play,
 * pause, stop, rewind, CSV, skip) or write straight back into the same state objects, while a
 * state-changed listener updates the title and the no-sleep box. One shared releaseStartAtTime
 * task clears the start-at-time setting and is rescheduled whenever play starts or the setting is
 * ticked. $$$setupUI$$$ must run before anything else, because every component field is null until
 * it does.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player.ui;

import com.dalrolio.capital.util.DateUtils;
import com.dalrolio.capital.util.popup.SwingClientMessageHandler;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.api.gen.fh.feed.player.PlayerFeedState;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManagerState;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.ui.components.ClockLabel;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.TFDocumentListener;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.concurrent.TimeUnit;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.UIManager;
import javax.swing.WindowConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.filechooser.FileNameExtensionFilter;

/**
 * Holds one row of playback controls; superSpeed is static, so ticking Speed in any instance
 * changes the single class-wide value.
 */
public class RecordingsUI extends JFrame {
    private JPanel genericPanel;
    private JComboBox recordingsCombo;
    private JButton playBtn;
    private JButton pauseBtn;
    private JButton stopBtn;
    private JCheckBox noSleepChkBox;
    private JCheckBox startAtTimeChkbox;
    private PlatformTextField<String> startAtTimeTF;
    private JSpinner fastForwardTF;
    private JCheckBox clearPosChkbox;
    private JButton saveBtn;
    private ClockLabel clockLabel;
    private JCheckBox speedCheckBox;
    private JButton rewindBtn;
    private JButton csvBtn;
    /**
     * Tracks whether this window started a CSV dump, so the csv button alternates between the
     * start and stop prompts; it changes only after the user confirms (and, for start, picks a
     * file).
     */
    private boolean csvStarted = false;
    private JButton playRecordingSlowModeBtn;
    private JButton playRecordingRegularModeBtn;
    private JButton jump1HourBtn;
    private JButton jump10MinutesBtn;
    private JButton jump1MinuteBtn;

    /**
     * A single reused task instance, so releaseIfTaskWithoutCycleExist can find a previously
     * scheduled copy before it is scheduled again; when fired it unticks start @ and clears the
     * date, reached and should-start flags.
     */
    private ScheduledTask releaseStartAtTime = new ScheduledTask() {
        @Override
        public void onTimer() {
            startAtTimeChkbox.setSelected(false);
            // Calls s() on every run, so the reset applies to whatever state object the manager
            // returns at fire time rather than one captured earlier.
            recordingsManager.s().feedState.startAtDate = null;
            recordingsManager.s().feedState.reachedStart = false;
            recordingsManager.s().feedState.shouldStartAtTime = false;
        }
    };

    public static boolean superSpeed = false;
    private final RecordingsManager recordingsManager;
    /**
     * Prefix for window titles, as in "<name> Player - Playing".
     */
    public final String name;

    /**
     * Uses the toString of the manager's feedHandlerType as the title name.
     */
    public RecordingsUI(RecordingsManager recordingsManager) {
        this(recordingsManager, recordingsManager.feedHandlerType.toString());
    }

    public RecordingsUI(RecordingsManager recordingsManager, String name) {
        // Must come first: it creates all component fields, including clockLabel via
        // createUIComponents, which the lines below dereference.
        this.$$$setupUI$$$();
        this.recordingsManager = recordingsManager;
        this.name = name;
        // The clock reads time from the manager's mtm; set before showMe makes the label visible.
        clockLabel.mtm = recordingsManager.mtm;
        initFormatters();
        create();
        // showMe ends with notifyStateChanged, so the listener added in create() fires once and
        // sets the initial title.
        showMe();

        // With autoPlay on, five seconds later the stored recording is reselected and the combo
        // locked; the title gets a CSV Dump prefix, or otherwise, only when a recording is
        // selected, an Auto Play prefix and the window is iconified.
        if (GlobalProperties.getInstance().autoPlay()) {
            GlobalTimer.getInstance().scheduleTask(new ScheduledTask() {
                @Override
                public void onTimer() {
                    recordingsCombo.setSelectedItem(recordingsManager.s().selectedRecording);
                    recordingsCombo.setEnabled(false);
                    if(GlobalProperties.getInstance().autoPlayCSV()){
                        setTitle("CSV Dump - " + getTitle() + " " + recordingsManager.s().selectedRecording.toString());
                    }else if(recordingsManager.s().selectedRecording != null) {
                        setTitle("Auto Play - " + getTitle() + " " + recordingsManager.s().selectedRecording.toString());
                        setState(Frame.ICONIFIED);
                    }
                }
            }, GlobalTimer.FIVE_SECONDS);
        }
    }

    /**
     * The spinner model starts at 1.0 with min 0.01, max 1000.0 and step 1.0, so one arrow-up from
     * 1.0 gives 2.0 and the model refuses values below 0.01.
     */
    private void initFormatters() {
        startAtTimeTF.setStringFormatter();
        fastForwardTF.setModel(new SpinnerNumberModel(1.0, 0.01, 1000.0, 1.0));
    }

    private void create() {
        speedCheckBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent ev) {
                superSpeed = speedCheckBox.isSelected();
            }
        });

        // Recordings appear in the combo in array order.
        final Recording[] recordings = recordingsManager.recordings;
        for (Recording recording : recordings) {
            recordingsCombo.addItem(recording);
        }

        final RecordingsManagerState rState = recordingsManager.s();
        final PlayerFeedState fState = rState.feedState;
        // Restores the stored selection; otherwise the last recording is picked and written back
        // so state and combo agree. With an empty array nothing is selected and selectedRecording
        // stays null.
        if (rState.selectedRecording != null) recordingsCombo.setSelectedItem(rState.selectedRecording);
        else if (recordings.length > 0) {
            recordingsCombo.setSelectedIndex(recordings.length - 1);
            rState.selectedRecording = (Recording) recordingsCombo.getSelectedItem();
        }

        // Widgets are seeded before any listener is attached, so the spinner's setValue here does
        // not reach setFastForward.
        startAtTimeChkbox.setSelected(fState.shouldStartAtTime);
        startAtTimeTF.setValueIn(fState.startAtTime);
        // Cast to double so the model holds a Double; the change listener casts getValue() to
        // Double and would fail on a Float.
        fastForwardTF.setValue((double) fState.fastForwardFactor);
        clearPosChkbox.setSelected(rState.clearPos);
        noSleepChkBox.setSelected(fState.nosleep);

        // Ignores null selections so the state keeps the last real recording.
        recordingsCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Recording selectedRecording = (Recording) recordingsCombo.getSelectedItem();
                if (selectedRecording != null) rState.selectedRecording = selectedRecording;
            }
        });

        // Waits one second on the calling thread, then starts playback; an interrupt is only
        // printed and play still runs. If start @ is ticked, the release task is scheduled at the
        // typed time.
        playBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {

                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }

                recordingsManager.play();

                if(startAtTimeChkbox.isSelected()){
                    setReleaseStartAtTime();
                }
            }
        });
        // Rebuilds the title from the PlayerFeedState singleton, where stopped wins over paused:
        // stopped=false, paused=true gives "<name> Player - Paused". It also mirrors nosleep into
        // the checkbox so changes made by the manager show up.
        recordingsManager.addStateChangedListener(new ValueChangeListener<Object>() {
            @Override
            public void valueChanged(Object value) {
                if (PlayerFeedState.getInstance().stopped) setTitle(name + " Player - Stopped");
                else {
                    final String status = PlayerFeedState.getInstance().paused ? "Paused" : "Playing";
                    setTitle(name + " Player - " + status);
                }

                noSleepChkBox.setSelected(PlayerFeedState.getInstance().nosleep);
            }
        });

        pauseBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.pause();
            }
        });

        stopBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.stop();
            }
        });

        noSleepChkBox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.setNoSleep(noSleepChkBox.isSelected());
            }
        });

        // Ticking resets startAtDate and reachedStart so the start point is found again; the
        // release is scheduled only when lastTimeNano is not -1. Unticking only clears
        // shouldStartAtTime and leaves any scheduled release alone.
        startAtTimeChkbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                fState.shouldStartAtTime = startAtTimeChkbox.isSelected();
                if (fState.shouldStartAtTime) {
                    fState.startAtDate = null;
                    fState.reachedStart = false;
                    if(fState.lastTimeNano != -1){
                        setReleaseStartAtTime();
                    }
                }
            }
        });

        // An edit first cancels any pending release and runs it at once, unticking start @ and
        // clearing the flags, so an old schedule never survives a new time. The value is stored
        // only if it passes the HH:mm:ss check; null or rejected text is replaced by the stored
        // time.
        startAtTimeTF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                GlobalTimer.getInstance().releaseIfTaskWithoutCycleExist(releaseStartAtTime);
                releaseStartAtTime.onTimer();
                String value = startAtTimeTF.getValue();
                if (value != null && DateUtils.validate("HH:mm:ss", value)) {
                    fState.startAtTime = value;
                } else startAtTimeTF.setValueIn(fState.startAtTime);
            }
        });

        // Passes the spinner value to the manager as a float, e.g. 2.5 becomes 2.5f.
        fastForwardTF.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                Double value = (Double) fastForwardTF.getValue();
                if (value != null) recordingsManager.setFastForward(value.floatValue());
            }
        });

        // Stored only in the manager state; no manager method is called here.
        clearPosChkbox.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                rState.clearPos = clearPosChkbox.isSelected();
            }
        });

        saveBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                // Settings are written only when this button is pressed; the other controls change
                // state in memory only.
                recordingsManager.saveSettings();
            }
        });

        rewindBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.rewind();
            }
        });

        // Pauses via pauseBtn.doClick, runs the start or stop flow, then always resumes via
        // playBtn.doClick, even when the user cancels, so the one-second wait and start @
        // scheduling apply each time. Start asks for confirmation, opens a chooser in the working
        // directory filtered to .csv, and on approve forces no-sleep in both the checkbox and the
        // manager before startCSV.
        csvBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                pauseBtn.doClick();
                if (!csvStarted) {
                    if (SwingClientMessageHandler.askPermission("Do you want to start CSV?", csvBtn)) {
                        final JFileChooser fc = new JFileChooser("./");
                        fc.setDialogTitle("CSV File");
                        final FileNameExtensionFilter filter = new FileNameExtensionFilter("csv files", "csv");
                        fc.setFileFilter(filter);
                        final int returnVal = fc.showOpenDialog(csvBtn);
                        if (returnVal == JFileChooser.APPROVE_OPTION) {
                            final File file = fc.getSelectedFile();
                            noSleepChkBox.setSelected(true);
                            recordingsManager.setNoSleep(true);
                            recordingsManager.startCSV(file);
                            csvStarted = true;
                        }
                    }
                } else {
                    if (SwingClientMessageHandler.askPermission("Do you want to stop CSV?", csvBtn)) {
                        recordingsManager.stopCSV();
                        csvStarted = false;
                    }
                }
                playBtn.doClick();
            }
        });
        // Each jump button sets the end skip time to current market time plus a fixed offset in
        // milliseconds: at market time T, 1H gives T + 3,600,000.
        jump1HourBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.setEndSkipTime(MarketTimeManager.instance.getMarketTime() + TimeUnit.HOURS.toMillis(1));
            }
        });

        // 10M gives T + 600,000.
        jump10MinutesBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.setEndSkipTime(MarketTimeManager.instance.getMarketTime() + TimeUnit.MINUTES.toMillis(10));
            }
        });

        // 1M gives T + 60,000.
        jump1MinuteBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.setEndSkipTime(MarketTimeManager.instance.getMarketTime() + TimeUnit.MINUTES.toMillis(1));
            }
        });

        // With the market events player on, the slow and regular buttons are wired to the
        // manager's player and the panel is widened to 900x20 from the 890x20 set in setup;
        // otherwise the two buttons are hidden, while their grid columns remain.
        if (GlobalProperties.getInstance().activateMarketEventsPlayer()) {
            playRecordingSlowModeBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    recordingsManager.player.playRecordingSlowMode();
                }
            });
            playRecordingSlowModeBtn.setToolTipText("Play Slow");

            playRecordingRegularModeBtn.addActionListener(new ActionListener() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    recordingsManager.player.playRecordingRegularMode();
                }
            });
            playRecordingRegularModeBtn.setToolTipText("Play Regular");
            // adapt size
            Dimension d = new Dimension(900, 20);
            genericPanel.setMinimumSize(d);
            genericPanel.setSize(d);
            genericPanel.setMaximumSize(d);
            genericPanel.setPreferredSize(d);
        } else {
            playRecordingSlowModeBtn.setVisible(false);
            playRecordingRegularModeBtn.setVisible(false);
        }
    }

    /**
     * Drops any pending copy of the shared task, then schedules it at the time field's current
     * text. Called from the play button and from ticking start @.
     */
    public void setReleaseStartAtTime() {
        GlobalTimer.getInstance().releaseIfTaskWithoutCycleExist(releaseStartAtTime);
        GlobalTimer.getInstance().scheduleTaskAtTime(releaseStartAtTime, startAtTimeTF.getValue());
    }

    /**
     * Returns the same panel that showMe installs as the content pane.
     */
    public JPanel getGenericPanel() {
        return genericPanel;
    }

    /**
     * Runs first in the designer setup, so the label exists before it is placed; the pattern
     * renders e.g. 09:30:05.123.
     */
    private void createUIComponents() {
        clockLabel = new ClockLabel("HH:mm:ss.SSS");
    }

    /**
     * Uses a fixed 920x59 size at (800,200), not resizable and always on top; closing this frame
     * exits the JVM through EXIT_ON_CLOSE. The final notifyStateChanged fires the title listener.
     */
    public void showMe() {
        setContentPane(genericPanel);
        pack();
        pack();
        setLocation(800, 200);
        setResizable(false);
        setSize(920, 59);
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setAlwaysOnTop(true);
        setVisible(true);

        recordingsManager.notifyStateChanged();
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        // panel1 (BorderLayout, 890x35) wraps genericPanel, but showMe installs only genericPanel
        // as the content pane. genericPanel is a 2x1 grid: row 0 holds the control strip panel2
        // and row 1 a vertical spacer.
        createUIComponents();
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new BorderLayout(-1, -1));
        panel1.setMinimumSize(new Dimension(890, 35));
        panel1.setMaximumSize(new Dimension(890, 35));
        panel1.setPreferredSize(new Dimension(890, 35));
        genericPanel = new JPanel();
        genericPanel.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), 3, 3, false, false));
        genericPanel.setMinimumSize(new Dimension(890, 20));
        genericPanel.setMaximumSize(new Dimension(890, 20));
        genericPanel.setPreferredSize(new Dimension(890, 20));
        panel1.add(genericPanel, BorderLayout.CENTER);
        final JPanel panel2 = new JPanel();
        // panel2 is one row of 25 columns, and the column in each GridConstraints, not the add
        // order, sets position: 0 combo, 1 separator, 2 play, 3 pause, 4 rewind, 5 stop, 6 slow, 7
        // regular, 8 separator, 9 clock, 10 separator, 11 NoZZZ, 12 Speed, 13-15 jumps, 16 start
        // @, 17 time, 18 FF label, 19 spinner, 20 csv, 21 Clr Pos, 22 save, 23 separator, 24
        // spacer.
        panel2.setLayout(new GridLayoutManager(1, 25, new Insets(0, 0, 0, 0), 3, 3, false, false));
        genericPanel.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        pauseBtn = new JButton();
        pauseBtn.setBackground(new Color(-3355393));
        pauseBtn.setIconTextGap(0);
        // Icons load from the classpath under /images; a missing resource gives a null URL, which
        // ImageIcon rejects, failing construction.
        pauseBtn.setIcon(new ImageIcon(getClass().getResource("/images/pause5.png")));
        pauseBtn.setText("");
        pauseBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(pauseBtn, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        recordingsCombo = new JComboBox();
        panel2.add(recordingsCombo, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(170, 20), new Dimension(170, 20), new Dimension(170, 20), 0, false));
        final Spacer spacer1 = new Spacer();
        // The growing spacer in the last column takes spare width so the fixed-size controls stay
        // packed to the left.
        panel2.add(spacer1, new GridConstraints(0, 24, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK, null, null, null, 0, false));
        stopBtn = new JButton();
        stopBtn.setBackground(new Color(-3355393));
        stopBtn.setIconTextGap(0);
        stopBtn.setIcon(new ImageIcon(getClass().getResource("/images/stop5.png")));
        stopBtn.setText("");
        stopBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(stopBtn, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        final JSeparator separator1 = new JSeparator();
        // Orientation 1 is SwingConstants.VERTICAL, giving a thin vertical divider between control
        // groups.
        separator1.setOrientation(1);
        separator1.setForeground(new Color(-3407821));
        panel2.add(separator1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(1, 1), null, 0, false));
        final JSeparator separator2 = new JSeparator();
        separator2.setOrientation(1);
        separator2.setForeground(new Color(-3407821));
        panel2.add(separator2, new GridConstraints(0, 8, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(1, 1), null, 0, false));
        final JSeparator separator3 = new JSeparator();
        separator3.setOrientation(1);
        separator3.setForeground(new Color(-3407821));
        panel2.add(separator3, new GridConstraints(0, 23, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(1, 1), null, 0, false));
        fastForwardTF = new JSpinner();
        fastForwardTF.setFont(UIManager.getFont("TextField.font"));
        fastForwardTF.setEnabled(true);
        panel2.add(fastForwardTF, new GridConstraints(0, 19, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(40, 20), new Dimension(40, 20), new Dimension(40, 20), 0, false));
        final JLabel label1 = new JLabel();
        label1.setText("FF");
        panel2.add(label1, new GridConstraints(0, 18, 1, 1, GridConstraints.ANCHOR_EAST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        clearPosChkbox = new JCheckBox();
        clearPosChkbox.setText("Clr Pos");
        // A width of -1 leaves the width to the checkbox's own size while the height is pinned at
        // 20; start @ below uses 23.
        panel2.add(clearPosChkbox, new GridConstraints(0, 21, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20), 0, false));
        startAtTimeTF = new PlatformTextField<String>();
        panel2.add(startAtTimeTF, new GridConstraints(0, 17, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(45, 20), new Dimension(45, 20), new Dimension(45, 20), 0, false));
        startAtTimeChkbox = new JCheckBox();
        startAtTimeChkbox.setText("start @");
        panel2.add(startAtTimeChkbox, new GridConstraints(0, 16, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 23), new Dimension(-1, 23), new Dimension(-1, 23), 0, false));
        // Places the instance made in createUIComponents, so the mtm assigned in the constructor
        // applies to the label actually shown.
        panel2.add(clockLabel, new GridConstraints(0, 9, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
        final JSeparator separator4 = new JSeparator();
        separator4.setOrientation(1);
        separator4.setForeground(new Color(-3407821));
        panel2.add(separator4, new GridConstraints(0, 10, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(1, 1), null, 0, false));
        noSleepChkBox = new JCheckBox();
        noSleepChkBox.setText("NoZZZ");
        panel2.add(noSleepChkBox, new GridConstraints(0, 11, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20), 0, false));
        playBtn = new JButton();
        playBtn.setBackground(new Color(-3355393));
        playBtn.setIconTextGap(0);
        playBtn.setIcon(new ImageIcon(getClass().getResource("/images/play5.png")));
        playBtn.setText("");
        playBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(playBtn, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        speedCheckBox = new JCheckBox();
        speedCheckBox.setText("Speed");
        panel2.add(speedCheckBox, new GridConstraints(0, 12, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW, GridConstraints.SIZEPOLICY_FIXED, null, null, null, 0, false));
        rewindBtn = new JButton();
        rewindBtn.setBackground(new Color(-3355393));
        rewindBtn.setIconTextGap(0);
        rewindBtn.setIcon(new ImageIcon(getClass().getResource("/images/rewind.png")));
        rewindBtn.setText("");
        rewindBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(rewindBtn, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        saveBtn = new JButton();
        saveBtn.setBackground(new Color(-3355393));
        saveBtn.setIconTextGap(0);
        saveBtn.setIcon(new ImageIcon(getClass().getResource("/images/disk.png")));
        saveBtn.setText("");
        saveBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(saveBtn, new GridConstraints(0, 22, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        csvBtn = new JButton();
        csvBtn.setBackground(new Color(-3355393));
        csvBtn.setIconTextGap(0);
        csvBtn.setText("csv");
        csvBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(csvBtn, new GridConstraints(0, 20, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(30, 20), new Dimension(30, 20), new Dimension(30, 20), 0, false));
        playRecordingSlowModeBtn = new JButton();
        playRecordingSlowModeBtn.setBackground(new Color(-3355393));
        playRecordingSlowModeBtn.setIconTextGap(0);
        playRecordingSlowModeBtn.setIcon(new ImageIcon(getClass().getResource("/images/record3.png")));
        playRecordingSlowModeBtn.setText("");
        playRecordingSlowModeBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(playRecordingSlowModeBtn, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        playRecordingRegularModeBtn = new JButton();
        playRecordingRegularModeBtn.setBackground(new Color(-3355393));
        playRecordingRegularModeBtn.setIconTextGap(0);
        playRecordingRegularModeBtn.setIcon(new ImageIcon(getClass().getResource("/images/round_arrow_right.png")));
        playRecordingRegularModeBtn.setText("");
        playRecordingRegularModeBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(playRecordingRegularModeBtn, new GridConstraints(0, 7, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        jump1HourBtn = new JButton();
        jump1HourBtn.setBackground(new Color(-3355393));
        jump1HourBtn.setIconTextGap(0);
        jump1HourBtn.setText("1H");
        jump1HourBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(jump1HourBtn, new GridConstraints(0, 13, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        jump10MinutesBtn = new JButton();
        jump10MinutesBtn.setBackground(new Color(-3355393));
        jump10MinutesBtn.setIconTextGap(0);
        jump10MinutesBtn.setText("10M");
        jump10MinutesBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(jump10MinutesBtn, new GridConstraints(0, 14, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(30, 20), new Dimension(30, 20), new Dimension(30, 20), 0, false));
        jump1MinuteBtn = new JButton();
        jump1MinuteBtn.setBackground(new Color(-3355393));
        jump1MinuteBtn.setIconTextGap(0);
        jump1MinuteBtn.setText("1M");
        jump1MinuteBtn.setMargin(new Insets(0, 0, 0, 0));
        panel2.add(jump1MinuteBtn, new GridConstraints(0, 15, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20), 0, false));
        final Spacer spacer2 = new Spacer();
        // The spacer in row 1 takes spare vertical space, keeping the control strip at the top.
        genericPanel.add(spacer2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, GridConstraints.SIZEPOLICY_CAN_SHRINK, GridConstraints.SIZEPOLICY_WANT_GROW | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null, 0, false));
    }
}
