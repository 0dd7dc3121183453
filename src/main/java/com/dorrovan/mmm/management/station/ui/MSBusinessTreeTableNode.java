/*
 * Row node of the business tree table. It wraps a BaseAssetModel as its user object and maps the
 * eight named columns to label, on/off, P&L with currency symbol, the greeks and currency.
 * getLayerKey and getMaxDepth supply the grouping path that MSBusinessTreeTableModel uses to place
 * the node. The delete and ignore flags are set by that model when rows are removed or excluded
 * from totals.
 */
package com.dorrovan.mmm.management.station.ui;

import com.dalrolio.capital.model.enums.Currency;
import com.dalrolio.capital.util.FormatUtils;
import com.dorrovan.mmm.management.station.model.BaseAssetModel;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.utils.currency.CurrencySpots;

import java.text.NumberFormat;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;

import org.jdesktop.swingx.treetable.AbstractMutableTreeTableNode;

public class MSBusinessTreeTableNode extends AbstractMutableTreeTableNode {

	public static final List<String> columnNames = Arrays.asList("Label", "On/Off", "P&L", "Delta", "Gamma", "Vega",
			"Theta", "Currency");
	public static NumberFormat longFormatter = FormatUtils.createNumberFormat(0, 10, 0, 0, true);
	public static NumberFormat floatFormatter = FormatUtils.createNumberFormat(1, 4, 0, 1, true);

	/**
	 * Set by removeNode on each detached node, so its reference map cleanup knows where to cut.
	 */
	public boolean delete = false;
	/**
	 * When true, this node's values are excluded from its ancestors' totals and from their on/off
	 * state.
	 */
	public boolean ignore = false;

	public MSBusinessTreeTableNode(BaseAssetModel model) {
		super(model);
	}

	public MSBusinessTreeTableNode() {
		this(new BaseAssetModel(""));
	}

	public MSBusinessTreeTableNode(String label) {
		this(new BaseAssetModel(label));
	}

	/**
	 * Copies only the user object; the new node has no children and both flags start false.
	 */
	public MSBusinessTreeTableNode copy() {
		return new MSBusinessTreeTableNode(getUserObject().copy());
	}

	@Override
	public Object getValueAt(int column) {
		switch (column) {
			case 0:
				return getUserObject().getLabel();
			case 1:
				return getUserObject().isOn() ? "On" : "Off";
			case 2:
				return longFormatter.format(getUserObject().getPnlInCash()) + " "
						+ getUserObject().getCurrency().getSymbol();
			case 3:
				return floatFormatter.format(getUserObject().getDelta());
			case 4:
				return longFormatter.format(getUserObject().getGamma());
			case 5:
				return longFormatter.format(getUserObject().getVega());
			case 6:
				return longFormatter.format(getUserObject().getTheta());
			case 7:
				return getUserObject().getCurrency();
		}
		return null;
	}

	@Override
	public void setValueAt(Object aValue, int column) {
		switch (column) {
			case 0:
				getUserObject().setLabel((String) aValue);
				break;
			case 1:
				// Any value other than the string On, including null, switches the row off.
				getUserObject().setOn("On".equals(aValue));
				break;
			case 2:
				// The numeric columns expect Float values; any other type fails the cast.
				getUserObject().setPnlInCash((Float) aValue);
				break;
			case 3:
				getUserObject().setDelta((Float) aValue);
				break;
			case 4:
				getUserObject().setGamma((Float) aValue);
				break;
			case 5:
				getUserObject().setVega((Float) aValue);
				break;
			case 6:
				getUserObject().setTheta((Float) aValue);
				break;
			case 7: {
				BaseAssetModel model = getUserObject();
				Currency prevCurrency = model.getCurrency();
				model.setCurrency((Currency) aValue);
				// When the currency actually changes, the cash P&L and delta are rescaled by the
				// spot from the old currency to the new one. For example, a spot of 1.1 turns a
				// P&L of 100 into 110.
				if (!prevCurrency.equals(model.getCurrency())) {
					model.setPnlInCash(CurrencySpots.getInstance().getSpot(prevCurrency, model.getCurrency())
							* model.getPnlInCash());
					model.setDeltaInCash(CurrencySpots.getInstance().getSpot(prevCurrency, model.getCurrency())
							* model.getDeltaInCash());
				}
			}
		}
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	@Override
	public BaseAssetModel getUserObject() {
		return (BaseAssetModel) super.getUserObject();
	}

	/**
	 * Layer 0 is the activity, 1 the application name, 2 the group or asset name, and 3 the asset
	 * key within a group. Layers outside 0 to 3 give null.
	 */
	public String getLayerKey(int layer) {
		BaseAsset baseAssetGroup = getUserObject().getBaseAssetGroup();
		BaseAsset baseAsset = getUserObject().getBaseAsset();
		String level2 = null;
		String level3 = null;

		if (null != baseAssetGroup) {
			level2 = baseAssetGroup.getName();
			// Inside a group, an asset without a main base asset is keyed as name_exchange, using
			// the exchange display name, so the same name on different exchanges stays separate.
			if (null != baseAsset.getMainBaseAsset()) {
				level3 = baseAsset.getName();
			} else {
				level3 = baseAsset.getName() + "_" + baseAsset.getExchange().getDisplayName();
			}
		} else {
			level2 = baseAsset.getName();
			level3 = null;
		}

		switch (layer) {
			case 0:
				return getUserObject().getAppConfig().getActivity();
			case 1:
				return getUserObject().getAppConfig().getAppName();
			case 2:
				return level2;
			case 3:
				return level3;
		}

		return null;
	}

	public int getMaxDepth() {
		// Grouped assets sit one level deeper: a leaf is at depth 3 with a base asset group and at
		// depth 2 without one.
		return null != getUserObject().getBaseAssetGroup() ? 3 : 2;
	}

	/**
	 * The children are all MSBusinessTreeTableNode nodes.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Enumeration<MSBusinessTreeTableNode> children() {
		return (Enumeration<MSBusinessTreeTableNode>) super.children();
	}
}
