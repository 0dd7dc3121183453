package com.dorrovan.mmm.modules.skew;

import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.util.predicates.Predicates;
import com.google.common.base.Joiner;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * versions of skew to import per {@link StrikeGroup}.
 */
public abstract class SkewVersionsToImport {

	private final static BaseAsset DEFAULT = null;
	private final static float SKEW_VERSION_TO_IMPORT_NEAR = GlobalProperties.getInstance().getSkewVersionToImportNear();
	private final static float SKEW_VERSION_TO_IMPORT_MID = GlobalProperties.getInstance().getSkewVersionToImportMid();
	private final static float SKEW_VERSION_TO_IMPORT_FAR = GlobalProperties.getInstance().getSkewVersionToImportFar();
	/**
	 * Lookups past the per-month array length fall back to this, so it must be initialised before
	 * any SkewVersionsMD.get call.
	 */
	private final static float DEFAULT_SKEW_VERSION = SKEW_VERSION_TO_IMPORT_NEAR;

	/**
	 * Field order matters: the three version constants above must be initialised before these maps
	 * are built, or buildMap would capture 0.0 for every default entry.
	 */
	private final static Map<BaseAsset, SkewVersionsMD> skewMap = buildMap(GlobalProperties.getInstance().getSkewVersions());
	private final static Map<BaseAsset, SkewVersionsMD> skewCallMap = buildMap(GlobalProperties.getInstance().getSkewVersions());
	private final static Map<BaseAsset, SkewVersionsMD> workingSkewMap = buildMap(GlobalProperties.getInstance().getWorkingSkewVersions());
	private final static Map<BaseAsset, SkewVersionsMD> workingCallSkewMap = buildMap(GlobalProperties.getInstance().getWorkingCallSkewVersions());

	private final static Map<BaseAsset, GreeksSkewVersionsMD> greeksSkewMap = new HashMap<BaseAsset, GreeksSkewVersionsMD>();
	/**
	 * Parses "NAME(v0,v1,...);NAME(...)" into one entry per base asset. Later duplicates of the
	 * same asset replace earlier ones. Every asset from BaseAssetUtils that the string leaves out
	 * gets the near/mid/far defaults. A null key always holds those same defaults.
	 */
	static Map<BaseAsset, SkewVersionsMD> buildMap(String skewVersionsString) {

		Map<BaseAsset, SkewVersionsMD> map = new HashMap<BaseAsset, SkewVersionsMD>();
		if (!skewVersionsString.isEmpty()) {
			map.clear();
			// String.split drops trailing empty strings, so a closing ";" adds no empty entry.
			for (String s : skewVersionsString.split(";")	) {
				SkewVersionsMD versionsMD = SkewVersionsMD.fromString(s);
				map.put(versionsMD.baseAsset, versionsMD);
			}
		}

		// Explicit entries are kept; only assets still missing get the defaults.
		for (BaseAsset baseAsset : BaseAssetUtils.getAllBaseAssets()) {
			if (!map.containsKey(baseAsset)) {
				map.put(baseAsset, 
						new SkewVersionsMD(baseAsset,
								SKEW_VERSION_TO_IMPORT_NEAR, SKEW_VERSION_TO_IMPORT_MID, SKEW_VERSION_TO_IMPORT_FAR));
			}
		}

		// Added last, so the null-key fallback used by getVersion and getVersionLastImported is
		// always present.
		map.put(DEFAULT, 
				new SkewVersionsMD(DEFAULT,
						SKEW_VERSION_TO_IMPORT_NEAR, SKEW_VERSION_TO_IMPORT_MID, SKEW_VERSION_TO_IMPORT_FAR));

		return map;
	}

	/**
	 * get version to import
	 * @param baseAsset
	 * @param monthIndex
	 * @return
	 */
	public static float getVersion(BaseAsset baseAsset, int monthIndex) {
		return getVersion(skewMap, baseAsset, monthIndex);
	}

	/**
	 * get version to import
	 * @param sg
	 * @return
	 */
	public static float getVersion(StrikeGroup sg) {
		return getVersion(skewMap, sg.getBaseAsset(), sg.getMonthIndex());
	}

	/**
	 * set version to import
	 * @param baseAsset
	 * @param monthIndex
	 * @param skewVersion
	 */
	public static void setVersion(BaseAsset baseAsset, int monthIndex, float skewVersion) {
		setVersion(skewMap, baseAsset, monthIndex, skewVersion);
	}

	/**
	 * set version to import
	 * @param sg
	 * @param skewVersion
	 */
	public static void setVersion(StrikeGroup sg, float skewVersion) {
		setVersion(skewMap, sg.getBaseAsset(), sg.getMonthIndex(), skewVersion);
	}

	/**
	 * get version to import for call skew
	 * @param baseAsset
	 * @param monthIndex
	 * @return
	 */
	public static float getCallVersion(BaseAsset baseAsset, int monthIndex) {
		return getVersion(skewCallMap, baseAsset, monthIndex);
	}

	/**
	 * get version to import for call skew
	 * @param sg
	 * @return
	 */
	public static float getCallVersion(StrikeGroup sg) {
		return getVersion(skewCallMap, sg.getBaseAsset(), sg.getMonthIndex());
	}

	/**
	 * set version to import for call skew
	 * @param baseAsset
	 * @param monthIndex
	 * @param skewVersion
	 */
	public static void setCallVersion(BaseAsset baseAsset, int monthIndex, float skewVersion) {
		setVersion(skewCallMap, baseAsset, monthIndex, skewVersion);
	}

	/**
	 * set version to import for call skew
	 * @param sg
	 * @param skewVersion
	 */
	public static void setCallVersion(StrikeGroup sg, float skewVersion) {
		setVersion(skewCallMap, sg.getBaseAsset(), sg.getMonthIndex(), skewVersion);
	}

	/**
	 * get version last imported for skew
	 * @param baseAsset
	 * @param monthIndex
	 * @return
	 */
	public static float getVersionLastImported(BaseAsset baseAsset, int monthIndex) {
		return getVersionLastImported(skewMap, baseAsset, monthIndex);
	}

	/**
	 * get version last imported for skew
	 * @param sg
	 * @return
	 */
	public static float getVersionLastImported(StrikeGroup sg) {
		return getVersionLastImported(skewMap, sg.getBaseAsset(), sg.getMonthIndex());
	}

	/**
	 * set version last imported for skew
	 * @param baseAsset
	 * @param monthIndex
	 * @param skewVersion
	 */
	public static void setVersionLastImported(BaseAsset baseAsset, int monthIndex, float skewVersion) {
		setVersionLastImported(skewMap, baseAsset, monthIndex, skewVersion);
	}

	/**
	 * get working version for an {@link StrikeGroup}
	 * @param sg
	 * @return
	 */
	public static float getWorkingVersion(StrikeGroup sg) {
		return getVersion(workingSkewMap, sg.getBaseAsset(), sg.getMonthIndex());
	}

	/**
	 * get working version for a base asset and month index
	 * @param baseAsset
	 * @param monthIndex
	 * @return
	 */
	public static float getWorkingVersion(BaseAsset baseAsset, int monthIndex) {
		return getVersion(workingSkewMap, baseAsset, monthIndex);
	}

	/**
	 * set working version for an {@link StrikeGroup}
	 * @param sg
	 * @param skewVersion
	 */
	public static void setWorkingVersion(StrikeGroup sg, float skewVersion) {
		setVersion(workingSkewMap, sg.getBaseAsset(), sg.getMonthIndex(), skewVersion);
	}

	/**
	 * get working call version for an {@link StrikeGroup}
	 * @param sg
	 * @return
	 */
	public static float getWorkingCallVersion(StrikeGroup sg) {
		return getVersion(workingCallSkewMap, sg.getBaseAsset(), sg.getMonthIndex());
	}

	/**
	 * get working call version for a base asset and month index
	 * @param baseAsset
	 * @param monthIndex
	 * @return
	 */
	public static float getWorkingCallVersion(BaseAsset baseAsset, int monthIndex) {
		return getVersion(workingCallSkewMap, baseAsset, monthIndex);
	}

	/**
	 * set working call version for an {@link StrikeGroup}
	 * @param sg
	 * @param skewVersion
	 */
	public static void setWorkingCallVersion(StrikeGroup sg, float skewVersion) {
		setVersion(workingCallSkewMap, sg.getBaseAsset(), sg.getMonthIndex(), skewVersion);
	}

	/**
	 * get a GreeksSkewVersionsMD for a base asset
	 * @param baseAsset
	 * @return
	 */
	public static GreeksSkewVersionsMD getGreeksSkewVersionMD(BaseAsset baseAsset) {
		// Returns null for an asset that has never had a greeks version or flag set.
		return greeksSkewMap.get(baseAsset);
	}

	/**
	 * set greeks version for a base asset
	 * @param baseAsset
	 * @param skewVersion
	 */
	public static void setGreeksVersion(BaseAsset baseAsset, float skewVersion) {
		// Creates the entry on first use, so the flag and the version can be set in either order.
		GreeksSkewVersionsMD md = greeksSkewMap.get(baseAsset);
		if (md == null) {
			md = new GreeksSkewVersionsMD(baseAsset);
			greeksSkewMap.put(baseAsset, md);
		}
		md.skewVer = skewVersion;
	}

	/**
	 * set use greeks version for a base asset
	 * @param baseAsset
	 * @param use
	 */
	public static void setUseGreeksVersion(BaseAsset baseAsset, boolean use) {
		GreeksSkewVersionsMD md = greeksSkewMap.get(baseAsset);
		if (md == null) {
			md = new GreeksSkewVersionsMD(baseAsset);
			greeksSkewMap.put(baseAsset, md);
		}
		md.use = use;
	}

	/**
	 * Unknown assets read the null-key defaults instead of throwing.
	 */
	private static float getVersion(Map<BaseAsset, SkewVersionsMD> skewMap, BaseAsset baseAsset, int monthIndex) {
		
		return (skewMap.containsKey(baseAsset)) ? skewMap.get(baseAsset).get(monthIndex) : skewMap.get(DEFAULT).get(monthIndex);
	}

	/**
	 * Unknown assets are ignored and never added. Listeners fire only when the value actually
	 * changes, after the map has been updated.
	 */
	private static void setVersion(Map<BaseAsset, SkewVersionsMD> skewMap, BaseAsset baseAsset, int monthIndex, float skewVersion) {

		if (skewMap.containsKey(baseAsset)) {
			float oldSkewVersion = skewMap.get(baseAsset).get(monthIndex);
			if (oldSkewVersion != skewVersion) {
				skewMap.get(baseAsset).set(monthIndex, skewVersion);
				notifyNewSkewVerListeners(baseAsset, monthIndex, skewVersion);
			}
		}
	}

	/**
	 * Listeners are only ever added, never removed. Each one is called on every version change in
	 * any of the four maps.
	 */
	private static final List<SkewSetListener> settingsValuesChangedListeners = new ArrayList<SkewSetListener>(); 
	public static void addNewSkewVerListener(SkewSetListener listener) {
		settingsValuesChangedListeners.add(listener);
	}

	private static void notifyNewSkewVerListeners(BaseAsset asset, int monthIndex, float skewVersion) {
		for (SkewSetListener listener : settingsValuesChangedListeners)
			listener.skewSet(asset, monthIndex, skewVersion);
	}

	private static float getVersionLastImported(Map<BaseAsset, SkewVersionsMD> skewMap, BaseAsset baseAsset, int monthIndex) {
		
		// Same null-key fallback as getVersion, applied to the last-imported values.
		return (skewMap.containsKey(baseAsset)) ? skewMap.get(baseAsset).getLast(monthIndex) : skewMap.get(DEFAULT).getLast(monthIndex);
	}

	private static void setVersionLastImported(Map<BaseAsset, SkewVersionsMD> skewMap, BaseAsset baseAsset, int monthIndex, float skewVersion) {

		// Only existing assets are updated; SkewVersionsMD.setLast grows its list as needed.
		if (skewMap.containsKey(baseAsset)) {
			skewMap.get(baseAsset).setLast(monthIndex, skewVersion);
		}
	}

	/**
	 * Per-asset versions indexed by month index, with at most MAX_MONTH_NUM slots.
	 */
	private static class SkewVersionsMD {

		private final BaseAsset baseAsset;
		private final Float[] versionsPerMonthIndexArr;
		private final transient List<Float> versionsPerMonthIndexLastImported;
		private final static int MAX_MONTH_NUM = 100;

		public SkewVersionsMD(BaseAsset baseAsset, Float... versionsPerMonthIndex) {
			this(baseAsset, Predicates.from(versionsPerMonthIndex).asList());
		}

		public SkewVersionsMD(BaseAsset baseAsset, List<Float> versionsPerMonthIndex) {
			this.baseAsset = baseAsset;
			// A list of up to 100 items is copied into a 100-slot array.
			this.versionsPerMonthIndexArr = versionsPerMonthIndex.toArray(new Float[MAX_MONTH_NUM]);
			// The last given value is repeated to the end. For example, (1, 3.5) gives index 0 = 1
			// and indexes 1..99 = 3.5. Near/mid/far defaults fill index 0 and 1, and index 2
			// onward gets the far value.
			final int lastIndex = versionsPerMonthIndex.size() - 1;
			final Float lastValue = versionsPerMonthIndex.get(lastIndex);

			// fill the remaining months with the last given version
			for (int i = lastIndex ; i < versionsPerMonthIndexArr.length ; i++)
				versionsPerMonthIndexArr[i] = lastValue;

			// initialize versionsPerMonthIndexLastImported
			this.versionsPerMonthIndexLastImported = new ArrayList<Float>();
		}

		/**
		 * Month indexes of 100 or more return DEFAULT_SKEW_VERSION, not the last configured value.
		 */
		public float get(int monthIndex) {
			if (monthIndex < MAX_MONTH_NUM)
				return versionsPerMonthIndexArr[monthIndex];
			return DEFAULT_SKEW_VERSION;
		}

		/**
		 * For an index past the list, this returns the last stored value. It returns
		 * DEFAULT_SKEW_VERSION only when the list is empty.
		 */
		public float getLast(int monthIndex) {
			if (monthIndex < versionsPerMonthIndexLastImported.size()) {
				return versionsPerMonthIndexLastImported.get(monthIndex);
			}
			if (!versionsPerMonthIndexLastImported.isEmpty()) // therefor there are elements in the array
				return versionsPerMonthIndexLastImported.get(versionsPerMonthIndexLastImported.size() - 1);
			return DEFAULT_SKEW_VERSION;
		}

		/**
		 * Writes past MAX_MONTH_NUM are silently dropped.
		 */
		public void set(int monthIndex, float skewVersion) {
			if (monthIndex < MAX_MONTH_NUM)
				versionsPerMonthIndexArr[monthIndex] = skewVersion;
		}

		/**
		 * Grows the list as needed; new gap positions keep the value getLast returned for them.
		 */
		public void setLast(int monthIndex, float skewVersion) {
			while (versionsPerMonthIndexLastImported.size() <= monthIndex) {
				versionsPerMonthIndexLastImported.add(getLast(versionsPerMonthIndexLastImported.size()));
			}
			if (monthIndex < versionsPerMonthIndexLastImported.size()) {
				versionsPerMonthIndexLastImported.set(monthIndex, skewVersion);
			}
		}

		@Override
		public String toString() {
			// The null-key default entry prints as "DEFAULT".
			return ((baseAsset == null) ? "DEFAULT" : baseAsset.getName()) + " (" + Joiner.on(',').join(versionsPerMonthIndexArr) + ")";
		}

		/**
		 * Expects "NAME(v0,v1,...)". The name is trimmed and upper-cased before lookup, so "leumi"
		 * and "LEUMI" resolve to the same asset. Every value must be a float that Float.valueOf
		 * accepts.
		 */
		public static SkewVersionsMD fromString(String string) {
			int openIndex = string.indexOf("(");
			int closeIndex = string.indexOf(")");
			BaseAsset baseAsset = BaseAssetUtils.getBaseAssetByName(string.substring(0, openIndex).trim().toUpperCase());
			List<Float> versionsPerMonthIndex = new ArrayList<Float>();
			for (String f : string.substring(openIndex + 1, closeIndex).split(","))
				versionsPerMonthIndex.add(Float.valueOf(f));

			return new SkewVersionsMD(baseAsset, versionsPerMonthIndex);
		}
	}

	public static class GreeksSkewVersionsMD {
		public final BaseAsset baseAsset;
		public Float skewVer;
		public boolean use;
		private GreeksSkewVersionsMD(BaseAsset baseAsset) {
			this.baseAsset = baseAsset;
		}
	}

	/**
	 * Replaces any existing entries for this asset in all four maps with the near/mid/far
	 * defaults, discarding configured or set versions. The greeks map is left alone.
	 */
	public static void newBaseAssetAdded(BaseAsset baseAsset) {
		skewMap.put(baseAsset, 
				new SkewVersionsMD(baseAsset,
						SKEW_VERSION_TO_IMPORT_NEAR, SKEW_VERSION_TO_IMPORT_MID, SKEW_VERSION_TO_IMPORT_FAR));
		skewCallMap.put(baseAsset, 
				new SkewVersionsMD(baseAsset,
						SKEW_VERSION_TO_IMPORT_NEAR, SKEW_VERSION_TO_IMPORT_MID, SKEW_VERSION_TO_IMPORT_FAR));
		workingSkewMap.put(baseAsset, 
				new SkewVersionsMD(baseAsset,
						SKEW_VERSION_TO_IMPORT_NEAR, SKEW_VERSION_TO_IMPORT_MID, SKEW_VERSION_TO_IMPORT_FAR));
		workingCallSkewMap.put(baseAsset, 
				new SkewVersionsMD(baseAsset,
						SKEW_VERSION_TO_IMPORT_NEAR, SKEW_VERSION_TO_IMPORT_MID, SKEW_VERSION_TO_IMPORT_FAR));
	}

	public static void main(String[] args) {
		Map<BaseAsset, SkewVersionsMD> map = buildMap("TA25(1,3.5);CHIL(3.5,3.5);POALIM(3.5);leumi(3.5);teva(3.5);");
		System.out.println("map = " + map);
	}

	/**
	 * Like setWorkingCallVersion(StrikeGroup, float), but takes the asset and month index
	 * directly.
	 */
	public static void setWorkingCallVersion(BaseAsset baseAsset, int monthInd, float skewVer) {
		setVersion(workingCallSkewMap, baseAsset, monthInd, skewVer);
	}
}
