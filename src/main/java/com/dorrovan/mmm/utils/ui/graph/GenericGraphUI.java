package com.dorrovan.mmm.utils.ui.graph;

import com.dalrolio.capital.util.header.Node;
import com.intellij.uiDesigner.core.GridConstraints;
import com.intellij.uiDesigner.core.GridLayoutManager;
import com.intellij.uiDesigner.core.Spacer;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.modules.ui.UICreationListener;
import com.dorrovan.mmm.modules.ui.components.PlatformTextField;
import com.dorrovan.mmm.modules.ui.util.TFDocumentListener;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformUIUtils;
import com.dorrovan.mmm.utils.ScheduledTask;
import com.dorrovan.mmm.utils.ui.PlatformJFreeChartUtils;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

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

public class GenericGraphUI implements UICreationListener
{
	private static final float graphRangeInMinutes =
		GlobalProperties.getInstance().getMarketMonitorGraphRangeInMinutes();

	private JPanel mainPanel;
	private JButton saveButton;
	private ChartPanel chartPanel;
	private JButton upBtn;
	private JButton downBtn;
	private JSpinner highRangeSpinner;
	private JSpinner lowRangeSpinner;
	private PlatformTextField<Float> graphTickTF;
	private JButton centerBtn;
	private JPanel navigationPanel;
	private JButton wayBackBtn;
	private JButton backBtn;
	private PlatformTextField<Integer> backMinutesTF;
	private PlatformTextField<Integer> forwardMinutesTF;
	private JButton forwardBtn;
	private JButton wayForwardBtn;
	private JLabel nameLabel;

	private int backStep = 10;
	private int forwardStep = 10;

	/**
	 * When 0 -> live. >0 tells how much we are back from the last part.
	 */
	private int offsetBack = 0;

	private final GenericGraphLogic logic;
	private ScheduledTask refreshTask;

	public GenericGraphUI(GenericGraphLogic logic)
	{
		this.logic = logic;
		$$$setupUI$$$();
		initUI();
		initListeners();
	}

	private void initUI()
	{
		graphTickTF.setFloatFormatter(3);
		PlatformUIUtils.applyIntegerFormatter(backMinutesTF, forwardMinutesTF);
		saveButton.setMargin(new Insets(1, 2, 1, 2));
		lowRangeSpinner.setModel(new SpinnerNumberModel(Float.valueOf(0f), Float.valueOf((float)logic.getMinimumValue()), Float.valueOf((float)logic.getMaximumValue()), Float.valueOf(0.5f)));
		highRangeSpinner.setModel(new SpinnerNumberModel(Float.valueOf(0f), Float.valueOf((float)logic.getMinimumValue()), Float.valueOf((float)logic.getMaximumValue()), Float.valueOf(0.5f)));

		PlatformUIUtils.applyVisibility(logic.moveBackVisible(), navigationPanel);
		nameLabel.setText(logic.getName());
	}

	private void initListeners()
	{
		graphTickTF.setValueIn(logic.settings.graphTick);

		graphTickTF.getDocument().addDocumentListener(new TFDocumentListener() {
			@Override
			protected void userChangedTF()
			{
				Float value = graphTickTF.getValue();
				if (value != null)
					logic.settings.graphTick = value;
			}
		});

		saveButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent e)
			{
				logic.save();
			}
		});

		// TF actions
		updateHighLowFromModel();
		lowRangeSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e)
			{
				Number value = (Number)lowRangeSpinner.getValue();
				if (value != null)
				{
					float newLow = value.floatValue();
					if (newLow > logic.settings.highRange) // odd, best fix it
					{
						logic.settings.highRange = newLow;
						highRangeSpinner.setValue(logic.settings.highRange);
					}

					logic.settings.lowRange = newLow;
				}
			}
		});
		highRangeSpinner.addChangeListener(new ChangeListener() {
			@Override
			public void stateChanged(ChangeEvent e)
			{
				Number value = (Number)highRangeSpinner.getValue();
				if (value != null)
				{
					float newHigh = value.floatValue();
					if (newHigh < logic.settings.lowRange) // odd, best fix it
					{
						logic.settings.lowRange = newHigh;
						lowRangeSpinner.setValue(logic.settings.lowRange);
					}

					logic.settings.highRange = newHigh;
				}
			}
		});

		// up
		upBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				logic.settings.lowRange = logic.settings.lowRange + 1;
				logic.settings.highRange = logic.settings.highRange + 1;

				updateHighLowFromModel();
			}
		});
		// down
		downBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				logic.settings.lowRange = logic.settings.lowRange - 1;
				logic.settings.highRange = logic.settings.highRange - 1;

				updateHighLowFromModel();
			}
		});
		centerBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				float center = logic.getCenter();

				// set the low/high so that market center is in the center
				float spread = logic.settings.highRange - logic.settings.lowRange;
				float lowRange = center - spread / 2;
				float highRange = center + spread / 2;

				logic.settings.lowRange = lowRange;
				logic.settings.highRange = highRange;
				updateHighLowFromModel();
			}
		});

		// move back
		wayBackBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				long now = MarketTimeManager.instance.getMarketTime();
				long firstSample = logic.getFirstSampleTime();
				offsetBack =
					(int)Math.ceil(Math.max(0, Math.round(now - firstSample) / 60000) - graphRangeInMinutes);
				refreshChart();
			}
		});

		backBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				offsetBack += backStep;
				refreshChart();
			}
		});

		backMinutesTF.setValueIn(10);
		backMinutesTF.getDocument().addDocumentListener(new TFDocumentListener() {
			@Override
			protected void userChangedTF()
			{
				Integer value = backMinutesTF.getValue();
				if ((value != null) && (value > 0))
				{
					backStep = value;
					backMinutesTF.setBackground(Color.WHITE);
				}
				else
				{
					backMinutesTF.setBackground(Color.RED);
				}
			}
		});

		forwardMinutesTF.setValueIn(10);
		forwardMinutesTF.getDocument().addDocumentListener(new TFDocumentListener() {
			@Override
			protected void userChangedTF()
			{
				Integer value = forwardMinutesTF.getValue();
				if ((value != null) && (value > 0))
				{
					forwardStep = value;
					forwardMinutesTF.setBackground(Color.WHITE);
				}
				else
				{
					forwardMinutesTF.setBackground(Color.RED);
				}
			}
		});

		forwardBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				offsetBack = Math.max(0, offsetBack - forwardStep);
				refreshChart();
			}
		});

		wayForwardBtn.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				offsetBack = 0;
				refreshChart();
			}
		});
	}

	private void updateHighLowFromModel()
	{
		lowRangeSpinner.setValue(logic.settings.lowRange);
		highRangeSpinner.setValue(logic.settings.highRange);
	}

	public void create()
	{
		refreshTask = new ScheduledTask() {
			@Override
			public void onTimer()
			{
				updateUI();
			}
		};
		GlobalTimer.getInstance().scheduleTask(refreshTask, 5000, 5000);
	}

	public void onClose()
	{
		GlobalTimer.getInstance().releaseIfTaskExist(refreshTask);
	}

	private void updateUI()
	{
		refreshChart();
	}

	private void refreshChart()
	{
		chartPanel.setChart(rePaintChart());
	}

	public JPanel getMainPanel()
	{
		return mainPanel;
	}

	private void createUIComponents()
	{
		Dimension dimension = logic.getChartDimension();
		chartPanel = new ChartPanel(rePaintChart());
		chartPanel.setMinimumSize(dimension);
		chartPanel.setPreferredSize(dimension);
		chartPanel.setMaximumSize(dimension);

		chartPanel.setDomainZoomable(false);
		chartPanel.setRangeZoomable(false);
		chartPanel.setMouseZoomable(false);
	}

	private JFreeChart rePaintChart()
	{
		ValueAxis xAxis = logic.createXAxis(offsetBack, graphRangeInMinutes);
		ValueAxis yAxis = logic.createYAxis();

		XYLineAndShapeRenderer renderer = new XYLineAndShapeRenderer();
		XYIntervalSeriesCollection seriesCollection = new XYIntervalSeriesCollection();

		int index = 0;
		for (GenericGraphSeriesData seriesData : logic.seriesDataList)
		{
			renderer.setSeriesPaint(index, seriesData.seriesColor);
			renderer.setSeriesItemLabelPaint(index, seriesData.seriesColor);
			XYIntervalSeries bidSeries = new XYIntervalSeries(seriesData.seriesName);
			Node<GenericGraphSeriesData.GenericGraphSample> node = seriesData.samples.next();
			while (node.isNotHeader())
			{
				long timestamp = node.value.timestamp;
				PlatformJFreeChartUtils.addToXYIntervalSeries(bidSeries, timestamp,
					timestamp - 5000L, timestamp + 5000L, node.value.value);
				node = node.next();
			}
			seriesCollection.addSeries(bidSeries);
			index++;
		}

		// Set renderer properties
		for (int ii = 0; ii < logic.seriesDataList.size(); ii++)
		{
			renderer.setSeriesItemLabelsVisible(ii, true);
			renderer.setSeriesItemLabelPaint(ii, Color.BLACK);
			renderer.setSeriesItemLabelFont(ii, new Font("david", Font.PLAIN, 14));
			renderer.setSeriesShape(ii, null);
			renderer.setBaseShapesVisible(false);
			renderer.setSeriesVisibleInLegend(ii, false);
		}

		XYPlot plot = new XYPlot(seriesCollection, xAxis, yAxis, renderer);
		plot.setRangeGridlinesVisible(true);
		plot.setRangeAxisLocation(AxisLocation.BOTTOM_OR_RIGHT);
		return new JFreeChart(plot);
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
        mainPanel.add(spacer1, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
        final Spacer spacer2 = new Spacer();
        mainPanel.add(spacer2, new GridConstraints(2, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JPanel panel1 = new JPanel();
        panel1.setLayout(new GridLayoutManager(2, 1, new Insets(0, 0, 0, 0), -1, -1, false, false));
        mainPanel.add(panel1, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, 3, 3, null, null, null));
        navigationPanel = new JPanel();
        navigationPanel.setLayout(new GridLayoutManager(1, 7, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(navigationPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        wayBackBtn = new JButton();
        wayBackBtn.setText("<<--");
        wayBackBtn.setMargin(new Insets(0, 0, 0, 0));
        navigationPanel.add(wayBackBtn, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        backBtn = new JButton();
        backBtn.setText("<-");
        backBtn.setMargin(new Insets(0, 0, 0, 0));
        navigationPanel.add(backBtn, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        backMinutesTF = new PlatformTextField();
        navigationPanel.add(backMinutesTF, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20)));
        forwardMinutesTF = new PlatformTextField();
        navigationPanel.add(forwardMinutesTF, new GridConstraints(0, 4, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, new Dimension(25, 20), new Dimension(25, 20), new Dimension(25, 20)));
        forwardBtn = new JButton();
        forwardBtn.setText("->");
        forwardBtn.setMargin(new Insets(0, 0, 0, 0));
        navigationPanel.add(forwardBtn, new GridConstraints(0, 5, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        wayForwardBtn = new JButton();
        wayForwardBtn.setText("-->>");
        wayForwardBtn.setMargin(new Insets(0, 0, 0, 0));
        navigationPanel.add(wayForwardBtn, new GridConstraints(0, 6, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, new Dimension(-1, 20), new Dimension(-1, 20), new Dimension(-1, 20)));
        final Spacer spacer3 = new Spacer();
        navigationPanel.add(spacer3, new GridConstraints(0, 3, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
        final JPanel panel2 = new JPanel();
        panel2.setLayout(new GridLayoutManager(2, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel1.add(panel2, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final Spacer spacer4 = new Spacer();
        panel2.add(spacer4, new GridConstraints(1, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        panel2.add(chartPanel, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_NORTHWEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final JPanel panel3 = new JPanel();
        panel3.setLayout(new GridLayoutManager(8, 3, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel2.add(panel3, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, 0, null, null, null));
        upBtn = new JButton();
        upBtn.setIcon(new ImageIcon(getClass().getResource("/images/arrow-up.png")));
        upBtn.setText("");
        upBtn.setIconTextGap(0);
        upBtn.setToolTipText("Bids up");
        upBtn.setMargin(new Insets(0, 0, 0, 0));
        panel3.add(upBtn, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null));
        downBtn = new JButton();
        downBtn.setIcon(new ImageIcon(getClass().getResource("/images/arrow-down.png")));
        downBtn.setText("");
        downBtn.setIconTextGap(0);
        downBtn.setToolTipText("Asks down");
        downBtn.setMargin(new Insets(0, 0, 0, 0));
        panel3.add(downBtn, new GridConstraints(1, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, null, null, null));
        highRangeSpinner = new JSpinner();
        Font highRangeSpinnerFont = highRangeSpinner.getFont();
        highRangeSpinner.setFont(new Font(highRangeSpinnerFont.getName(), highRangeSpinnerFont.getStyle(), 12));
        panel3.add(highRangeSpinner, new GridConstraints(0, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, 0, new Dimension(55, 20), new Dimension(55, 20), new Dimension(45, 20)));
        lowRangeSpinner = new JSpinner();
        Font lowRangeSpinnerFont = lowRangeSpinner.getFont();
        lowRangeSpinner.setFont(new Font(lowRangeSpinnerFont.getName(), lowRangeSpinnerFont.getStyle(), 12));
        panel3.add(lowRangeSpinner, new GridConstraints(1, 0, 1, 2, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_HORIZONTAL, GridConstraints.SIZEPOLICY_FIXED, 0, new Dimension(55, 20), new Dimension(55, 20), new Dimension(45, 20)));
        final Spacer spacer5 = new Spacer();
        panel3.add(spacer5, new GridConstraints(5, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final JPanel panel4 = new JPanel();
        panel4.setLayout(new GridLayoutManager(1, 3, new Insets(0, 0, 0, 0), -1, -1, false, false));
        panel3.add(panel4, new GridConstraints(3, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 3, 3, null, null, null));
        final JLabel label1 = new JLabel();
        label1.setText("Tick");
        panel4.add(label1, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer6 = new Spacer();
        panel4.add(spacer6, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
        graphTickTF = new PlatformTextField();
        graphTickTF.setHorizontalAlignment(0);
        graphTickTF.setText("");
        panel4.add(graphTickTF, new GridConstraints(0, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, new Dimension(35, -1), null));
        centerBtn = new JButton();
        centerBtn.setText("center");
        panel3.add(centerBtn, new GridConstraints(2, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 3, GridConstraints.SIZEPOLICY_FIXED, new Dimension(-1, 18), new Dimension(-1, 18), new Dimension(-1, 18)));
        final JPanel panel5 = new JPanel();
        panel5.setLayout(new GridLayoutManager(1, 1, new Insets(0, 0, 0, 0), 0, 0, false, false));
        panel3.add(panel5, new GridConstraints(4, 0, 1, 3, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_BOTH, 0, 0, null, null, null));
        saveButton = new JButton();
        saveButton.setHorizontalTextPosition(0);
        saveButton.setIcon(new ImageIcon(getClass().getResource("/images/disk.png")));
        saveButton.setText("Button");
        saveButton.setToolTipText("");
        panel5.add(saveButton, new GridConstraints(0, 0, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 0, 0, new Dimension(25, -1), new Dimension(25, -1), new Dimension(25, -1)));
        nameLabel = new JLabel();
        nameLabel.setText("Name Label");
        panel3.add(nameLabel, new GridConstraints(6, 0, 1, 3, GridConstraints.ANCHOR_WEST, GridConstraints.FILL_NONE, GridConstraints.SIZEPOLICY_FIXED, GridConstraints.SIZEPOLICY_FIXED, null, null, null));
        final Spacer spacer7 = new Spacer();
        panel3.add(spacer7, new GridConstraints(7, 1, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_VERTICAL, 1, 6, null, null, null));
        final Spacer spacer8 = new Spacer();
        panel2.add(spacer8, new GridConstraints(0, 2, 1, 1, GridConstraints.ANCHOR_CENTER, GridConstraints.FILL_HORIZONTAL, 6, 1, null, null, null));
    }

    /** @noinspection ALL */
    public JComponent $$$getRootComponent$$$() {
        return mainPanel;
    }

}
