/*
 * A small always-on-top player window for recordings: a combo chooses the recording and Play,
 * Pause and Stop buttons pass straight to the RecordingsManager, whose s() state holds the chosen
 * recording. A listener on the manager's state changes keeps the window title and the combo's
 * enabled state in line with PlayerFeedState, and a clock label shares the manager's mtm.
 */
package com.dorrovan.mmm.api.gen.fh.feed.player.ui;

import com.dorrovan.mmm.api.gen.fh.feed.player.PlayerFeedState;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.modules.ui.components.ClockLabel;
import com.dorrovan.mmm.modules.ui.util.ValueChangeListener;

import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.WindowConstants;

/**
 * The recordings player shown in academy mode: the trainee picks a recording and plays, pauses or
 * stops it. The other player controls of {@link RecordingsUI} (speed, start time, CSV, saving) are
 * left out.
 */
public class AcademyRecordingUI extends JFrame {
    /**
     * Filled once in the constructor from recordingsManager.recordings; recordings added to the
     * manager later do not appear.
     */
    private final JComboBox recordingsCombo = new JComboBox();

    public AcademyRecordingUI(final RecordingsManager recordingsManager) {
        for (Recording recording : recordingsManager.recordings) {
            recordingsCombo.addItem(recording);
        }
        // A selection already stored in the manager is restored; otherwise the last recording is
        // picked and written back, so that state never stays null while recordings exist. With no
        // recordings nothing is selected.
        if (recordingsManager.s().selectedRecording != null) {
            recordingsCombo.setSelectedItem(recordingsManager.s().selectedRecording);
        } else if (recordingsManager.recordings.length > 0) {
            recordingsCombo.setSelectedIndex(recordingsManager.recordings.length - 1);
            recordingsManager.s().selectedRecording = (Recording) recordingsCombo.getSelectedItem();
        }
        recordingsCombo.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                Recording selectedRecording = (Recording) recordingsCombo.getSelectedItem();
                // A null selection is ignored, so the recording stored earlier stays in the
                // manager's state.
                if (selectedRecording != null) recordingsManager.s().selectedRecording = selectedRecording;
            }
        });

        JButton playBtn = new JButton("Play");
        playBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.play();
            }
        });
        JButton pauseBtn = new JButton("Pause");
        pauseBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.pause();
            }
        });
        JButton stopBtn = new JButton("Stop");
        stopBtn.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                recordingsManager.stop();
            }
        });
        ClockLabel clockLabel = new ClockLabel("HH:mm:ss");
        // The clock reads its time from the same mtm the manager uses.
        clockLabel.mtm = recordingsManager.mtm;

        recordingsManager.addStateChangedListener(new ValueChangeListener<Object>() {
            @Override
            public void valueChanged(Object value) {
                PlayerFeedState state = PlayerFeedState.getInstance();
                setTitle("Academy Player - " + (state.stopped ? "Stopped" : state.paused ? "Paused" : "Playing"));
                // The recording can be changed only while playback is stopped; during play or
                // pause the combo is disabled.
                recordingsCombo.setEnabled(state.stopped);
            }
        });

        getContentPane().setLayout(new FlowLayout(FlowLayout.LEFT));
        getContentPane().add(recordingsCombo);
        getContentPane().add(playBtn);
        getContentPane().add(pauseBtn);
        getContentPane().add(stopBtn);
        getContentPane().add(clockLabel);
        pack();
        setResizable(false);
        // Closing this window ends the whole application.
        setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        setAlwaysOnTop(true);
        setVisible(true);
        // Called last, once the listener is registered and the window is shown, so that the title
        // and combo state can be set from the current state instead of waiting for the first play,
        // pause or stop.
        recordingsManager.notifyStateChanged();
    }
}
