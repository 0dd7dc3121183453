package com.dorrovan.mmm.utils.ui.graph.keyval;

import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.modules.ui.UICreationListener;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.TFDocumentListener;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.ui.PlatformJFreeChartUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Ellipse2D;
import java.util.Map;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

import org.jfree.chart.ChartPanel;
import org.jfree.chart.JFreeChart;
import org.jfree.chart.axis.AxisLocation;
import org.jfree.chart.axis.ValueAxis;
import org.jfree.chart.plot.XYPlot;
import org.jfree.chart.renderer.xy.XYLineAndShapeRenderer;
import org.jfree.data.xy.XYIntervalSeries;
import org.jfree.data.xy.XYIntervalSeriesCollection;

public class KeyValGraphUI<K extends Number,V extends Number> implements UICreationListener {
    private JPanel mainPanel;
    private JButton saveButton;
    private ChartPanel chartPanel;
    private JButton upBtn;
    private JButton downBtn;
    private JSpinner highRangeSpinner;
    private JSpinner lowRangeSpinner;
    private PlatformTextField<Float> graphTickTF;
    private JButton centerBtn;
    private JLabel nameLabel;

    private final KeyValGraphLogic<K, V> logic;

    private ScheduledTask refreshTask;

    public KeyValGraphUI(KeyValGraphLogic<K, V> logic){
        this.logic = logic;
        $$$setupUI$$$();
        initUI();
        initListeners();
    }

    private void initUI() {
        graphTickTF.setFloatFormatter(3);
        saveButton.setMargin(new Insets(1,2,1,2));
        lowRangeSpinner.setModel(new SpinnerNumberModel(0d, logic.getMinimumValue(), logic.getMaximumValue(), 0.5d));
        highRangeSpinner.setModel(new SpinnerNumberModel(0d, logic.getMinimumValue(), logic.getMaximumValue(), 0.5d));

        nameLabel.setText(logic.getName());
    }

    private void initListeners() {
        graphTickTF.setValueIn(logic.settings.graphTick);
        graphTickTF.getDocument().addDocumentListener(new TFDocumentListener() {
            @Override
            protected void userChangedTF() {
                final Float value = graphTickTF.getValue();
                if (value != null) {
                    logic.settings.graphTick = value;
                }
            }
        });

        saveButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logic.save();
            }
        });

        updateHighLowFromModel();

        lowRangeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final Number value = (Number)lowRangeSpinner.getValue();
                if (value != null) {
                    final float newLow = value.floatValue();
                    if (newLow > logic.settings.highRange){
                        logic.settings.highRange = newLow;
                        highRangeSpinner.setValue((double) logic.settings.highRange);
                    }
                    logic.settings.lowRange = newLow;
                }
            }
        });
        highRangeSpinner.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                final Number value = (Number)highRangeSpinner.getValue();
                if (value != null) {
                    final float newHigh = value.floatValue();
                    if (newHigh < logic.settings.lowRange){
                        logic.settings.lowRange = newHigh;
                        lowRangeSpinner.setValue((double) logic.settings.lowRange);
                    }
                    logic.settings.highRange = newHigh;
                }
            }
        });

        upBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logic.settings.lowRange += 1.0;
                logic.settings.highRange += 1.0;
                updateHighLowFromModel();
            }
        });

        downBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                logic.settings.lowRange -= 1.0;
                logic.settings.highRange -= 1.0;
                updateHighLowFromModel();
            }
        });

        centerBtn.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                final float center = logic.getCenter();
                final float width = logic.settings.highRange - logic.settings.lowRange;

                final float newLow = center - width /2;
                final float newHigh = center + width /2;

                logic.settings.lowRange = newLow;
                logic.settings.highRange = newHigh;
                updateHighLowFromModel();
            }
        });
    }

    private void updateHighLowFromModel(){
        lowRangeSpinner.setValue((double) logic.settings.lowRange);
        highRangeSpinner.setValue((double) logic.settings.highRange);
    }


    @Override
    public void create() {
        refreshTask = new ScheduledTask() {
            @Override
            public void onTimer() {
                updateUI();
            }
        };
        GlobalTimer.getInstance().scheduleTask(refreshTask, 2000, 2000);
    }

    public void onClose() {
        GlobalTimer.getInstance().releaseIfTaskExist(refreshTask);
    }

    private void updateUI(){
        refreshChart();
    }

    private void refreshChart() {
        chartPanel.setChart(rePaintChart());
    }

    public JPanel getMainPanel() {
        return mainPanel;
    }

    private void createUIComponents() {
        final Dimension dimension = logic.getChartDimension();

        chartPanel = new ChartPanel(rePaintChart());
        chartPanel.setMinimumSize(dimension);
        chartPanel.setPreferredSize(dimension);
        chartPanel.setMaximumSize(dimension);

        chartPanel.setDomainZoomable(false);
        chartPanel.setRangeZoomable(false);
        chartPanel.setMouseZoomable(false);
    }

    private JFreeChart rePaintChart() {
        final ValueAxis x = logic.createXAxis();
        final ValueAxis y = logic.createYAxis();

        int seriesIndex = 0;
        final XYLineAndShapeRenderer xYLineAndShapeRenderer = new XYLineAndShapeRenderer();
        final XYIntervalSeriesCollection dataset = new XYIntervalSeriesCollection();

        for(KeyValGraphSeriesData<K, V> seriesData : logic.seriesDataList){
            xYLineAndShapeRenderer.setSeriesPaint(seriesIndex, seriesData.seriesColor);
            xYLineAndShapeRenderer.setSeriesItemLabelPaint(seriesIndex, seriesData.seriesColor);

            final XYIntervalSeries line = new XYIntervalSeries(seriesData.seriesName);
            for (Map.Entry<K, V> stringPriceEntry : seriesData.samples.entrySet()) {
                if(stringPriceEntry.getValue() != null) {
                    final double x1 = stringPriceEntry.getKey().doubleValue();
                    final double y1 = stringPriceEntry.getValue().doubleValue();

                    PlatformJFreeChartUtils.addToXYIntervalSeries(line, x1, x1, x1, y1);
                }
            }
            dataset.addSeries(line);
            seriesIndex++;
        }

        seriesIndex = 0;
        for(KeyValGraphSeriesData<K, V> seriesData : logic.seriesDataList){
            xYLineAndShapeRenderer.setSeriesItemLabelsVisible(seriesIndex, true);
            xYLineAndShapeRenderer.setSeriesItemLabelPaint(seriesIndex, Color.BLACK);
            xYLineAndShapeRenderer.setSeriesItemLabelFont(seriesIndex, new Font("david", Font.PLAIN, 14));
            xYLineAndShapeRenderer.setSeriesShape(seriesIndex, null);
            xYLineAndShapeRenderer.setSeriesVisibleInLegend(seriesIndex, false);
            xYLineAndShapeRenderer.setSeriesShape(seriesIndex, new Ellipse2D.Double(-3, -3, 6, 6));

            xYLineAndShapeRenderer.setSeriesLinesVisible(seriesIndex, seriesData.showLine);
            xYLineAndShapeRenderer.setSeriesShapesVisible(seriesIndex, seriesData.showShape);
            seriesIndex++;
        }

        final XYPlot xyPlot = new XYPlot(dataset, x, y, xYLineAndShapeRenderer);
        xyPlot.setRangeGridlinesVisible(true);
        xyPlot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);

        return new JFreeChart(xyPlot);
    }

    /**
     * Method generated by IntelliJ IDEA GUI Designer
     * >>> IMPORTANT!! <<<
     * DO NOT edit this method OR call it in your code!
     *
     * @noinspection ALL
     */
    private void $$$setupUI$$$() {
        createUIComponents();
        mainPanel = new JPanel();
        mainPanel.setLayout(new GridLayoutManager(3, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        final Spacer spacer1 = new Spacer();
        mainPanel.add(spacer1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 1, null, null, null));
        final Spacer spacer2 = new Spacer();
        mainPanel.add(spacer2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW
                        | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                GridConstraints.SIZEPOLICY_CAN_SHRINK | GridConstraints.SIZEPOLICY_CAN_GROW,
                null, null, null));
        final Spacer spacer3 = new Spacer();
        panel2.add(spacer3, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW
                        | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        panel2.add(chartPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST,
                GridConstraints.FILL_NONE,
                GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(8, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel2.add(panel3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_FIXED,
                0, null, null, null));
        upBtn = new JButton();
        upBtn.setIconTextGap(0);
        upBtn.setIcon(new ImageIcon(getClass().getResource("/images/arrow-up.png")));
        upBtn.setToolTipText("Bids up");
        upBtn.setMargin(new Insets(0, 0, 0, 0));
        upBtn.setText("");
        panel3.add(upBtn, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        downBtn = new JButton();
        downBtn.setIconTextGap(0);
        downBtn.setIcon(new ImageIcon(getClass().getResource("/images/arrow-down.png")));
        downBtn.setToolTipText("Asks down");
        downBtn.setMargin(new Insets(0, 0, 0, 0));
        downBtn.setText("");
        panel3.add(downBtn, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED,
                null, null, null));
        highRangeSpinner = new JSpinner();
        final Font highRangeSpinnerFont = highRangeSpinner.getFont();
        highRangeSpinner.setFont(new Font(highRangeSpinnerFont.getName(), highRangeSpinnerFont.getStyle(), 12));
        panel3.add(highRangeSpinner, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                0, new Dimension(55, 20), new Dimension(55, 20), new Dimension(45, 20)));
        lowRangeSpinner = new JSpinner();
        final Font lowRangeSpinnerFont = lowRangeSpinner.getFont();
        lowRangeSpinner.setFont(new Font(lowRangeSpinnerFont.getName(), lowRangeSpinnerFont.getStyle(), 12));
        panel3.add(lowRangeSpinner, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                0, new Dimension(55, 20), new Dimension(55, 20), new Dimension(45, 20)));
        final Spacer spacer4 = new Spacer();
        panel3.add(spacer4, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW
                        | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel3.add(panel4, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_CAN_GROW | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                GridConstraints.SIZEPOLICY_CAN_GROW
                        | GridConstraints.SIZEPOLICY_CAN_SHRINK,
                null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Tick");
        panel4.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer5 = new Spacer();
        panel4.add(spacer5, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW
                        | GridConstraints.SIZEPOLICY_CAN_GROW,
                1, null, null, null));
        graphTickTF = new PlatformTextField<Float>();
        graphTickTF.setHorizontalAlignment(0);
        graphTickTF.setText("");
        panel4.add(graphTickTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(35, -1), null));
        centerBtn = new JButton();
        centerBtn.setText("center");
        panel3.add(centerBtn, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_CAN_SHRINK
                        | GridConstraints.SIZEPOLICY_CAN_GROW, 0, new Dimension(-1,
                        18), new Dimension(-1, 18), new Dimension(-1, 18)));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel3.add(panel5, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_BOTH,
                GridConstraints.SIZEPOLICY_FIXED,
                0, null, null, null));
        saveButton = new JButton();
        saveButton.setIcon(new ImageIcon(getClass().getResource("/images/disk.png")));
        saveButton.setHorizontalTextPosition(0);
        saveButton.setToolTipText("");
        saveButton.setText("Button");
        panel5.add(saveButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED,
                0, new Dimension(25, -1), new Dimension(25, -1), new Dimension(25, -1)));
        nameLabel = new JLabel();
        nameLabel.setText("Name Label");
        panel3.add(nameLabel, new GridConstraints(6, 0, 1, 3, GridConstraints.ANCHOR_WEST,
                GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED,
                GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer6 = new Spacer();
        panel3.add(spacer6, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_VERTICAL, 1, GridConstraints.SIZEPOLICY_WANT_GROW
                        | GridConstraints.SIZEPOLICY_CAN_GROW, null, null, null));
        final Spacer spacer7 = new Spacer();
        panel2.add(spacer7, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER,
                GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_WANT_GROW
                        | GridConstraints.SIZEPOLICY_CAN_GROW,
                1, null, null, null));
    }

    /**
     * @noinspection ALL
     */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
