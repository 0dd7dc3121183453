/*
 * Attaches Sivron extension data to a fixed set of TABaseAsset constants and indexes those assets
 * for lookup by Sivron id. decorate() must run first: it assigns every extension, then walks
 * TABaseAsset.values() to fill two static maps that the two getters read. Both maps hold the very
 * same list object for an asset group, so the secondary-id map is a second key into the lists
 * built for the primary ids. Before decorate() runs, and for any id not registered, the getters
 * return null.
 */
package com.dorrovan.mmm.api.sivron;

import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SivronBaseAssetsDecorator {
	/**
	 * Primary Sivron id to the assets carrying it; assets that share an id end up in one list, in
	 * the order values() yields them.
	 */
	private static Map<Integer, List<BaseAsset>> baseAssetBySivronIdMap = new HashMap<>();
	/**
	 * Secondary Sivron id to the same list instance stored under the asset's primary id; when
	 * several groups share a secondary id, the group processed last wins.
	 */
	private static Map<Integer, List<BaseAsset>> baseAssetBySecondarySivronIdMap = new HashMap<>();

	public static void decorate() {
		// TA25, TA25_2 and TA25_3 get the same first two arguments and differ only by the extra
		// third number, so the loop below can gather them into one shared list.
		TABaseAsset.TA25.sivronExt = new SivronBaseAssetExt(2, 1, true, false, true, false);
		TABaseAsset.TA25_2.sivronExt = new SivronBaseAssetExt(2, 1, 3, true, false, true, false);
		TABaseAsset.TA25_3.sivronExt = new SivronBaseAssetExt(2, 1, 7, true, false, true, false);

		TABaseAsset.BANKS.sivronExt = new SivronBaseAssetExt(5, 4, true, false, true, false);

		TABaseAsset.CHIL.sivronExt = new SivronBaseAssetExt(281014, 8, true, false, true, false);
        TABaseAsset.POALIM.sivronExt = new SivronBaseAssetExt(662577, 9, true, false, true, false);
        TABaseAsset.LEUMI.sivronExt = new SivronBaseAssetExt(604611, 10, true, false, true, false);
        TABaseAsset.TEVA.sivronExt = new SivronBaseAssetExt(629014, 11, true, false, true, false);
        TABaseAsset.DISCOUNT.sivronExt = new SivronBaseAssetExt(691212, 12, true, false, true, false);
        TABaseAsset.MIZRAHI.sivronExt = new SivronBaseAssetExt(695437, 13, true, false, true, false);
        TABaseAsset.AVNER.sivronExt = new SivronBaseAssetExt(268011, 14, true, false, true, false);
        TABaseAsset.ISRAMCO.sivronExt = new SivronBaseAssetExt(232017, 15, true, false, true, false);
        TABaseAsset.RATZIO.sivronExt = new SivronBaseAssetExt(394015, 16, true, false, true, false);
        TABaseAsset.MAM120.sivronExt = new SivronBaseAssetExt(1115773, 17, true, false, true, false);
        TABaseAsset.MAM217.sivronExt = new SivronBaseAssetExt(1101575, 18, true, false, true, false);

        TABaseAsset.DOLLAR.sivronExt = new SivronBaseAssetExt(20, 2, true, false, true, false);
        TABaseAsset.URO.sivronExt = new SivronBaseAssetExt(21, 5, true, false, true, false);

		TABaseAsset.BEZEQ.sivronExt = new SivronBaseAssetExt(230011, 19, true, false, true, false);
		TABaseAsset.PERIGO.sivronExt = new SivronBaseAssetExt(1130699, 20, true, false, true, false);

        TABaseAsset.TA100.sivronExt = new SivronBaseAssetExt(1, 21, true, false, true, false);
        
        TABaseAsset.NICE.sivronExt = new SivronBaseAssetExt(273011, 23, true, false, true, false);
        TABaseAsset.HEVRA.sivronExt = new SivronBaseAssetExt(576017, 75, true, false, true, false);

        TABaseAsset.DELEK.sivronExt = new SivronBaseAssetExt(1084128, 79, true, false, true, false);
        TABaseAsset.DELEK_DR.sivronExt = new SivronBaseAssetExt(475020, 80, true, false, true, false);
        TABaseAsset.AZRIELI.sivronExt = new SivronBaseAssetExt(1119478, 81, true, false, true, false);

        TABaseAsset.GAZIT.sivronExt = new SivronBaseAssetExt(126011, 82, true, false, true, false);
        TABaseAsset.PAZ.sivronExt = new SivronBaseAssetExt(1100007, 83, true, false, true, false);
        TABaseAsset.STRAUSS.sivronExt = new SivronBaseAssetExt(746016, 84, true, false, true, false);
        TABaseAsset.OSEM.sivronExt = new SivronBaseAssetExt(304014, 86, true, false, true, false);
        TABaseAsset.ELBIT.sivronExt = new SivronBaseAssetExt(1081124, 76, true, false, true, false);

        TABaseAsset.BENLE.sivronExt = new SivronBaseAssetExt(593038, 22, true, false, true, false);

        TABaseAsset.TA75.sivronExt = new SivronBaseAssetExt(04, 52, false, false, true, false);
        TABaseAsset.TELTEC.sivronExt = new SivronBaseAssetExt(06, 53, false, false, true, false);
        TABaseAsset.NADLAN.sivronExt = new SivronBaseAssetExt(9, 54, false, false, true, false);
        TABaseAsset.YETER150.sivronExt = new SivronBaseAssetExt(71, 55, false, false, true, false);
        TABaseAsset.FINANCE.sivronExt = new SivronBaseAssetExt(8, 57, false, false, true, false);
        TABaseAsset.TELDIV.sivronExt = new SivronBaseAssetExt(13, 58, false, false, true, false);

		TABaseAsset.MELANOX.sivronExt = new SivronBaseAssetExt(1101732, 74, false, false, true, false);
		TABaseAsset.CELLCOM.sivronExt = new SivronBaseAssetExt(1101534, 77, false, false, true, false);
        TABaseAsset.PARTNER.sivronExt = new SivronBaseAssetExt(1083484, 78, false, false, true, false);
        TABaseAsset.BAZAN.sivronExt = new SivronBaseAssetExt(2590248, 85, false, false, true, false);
        TABaseAsset.HOT.sivronExt = new SivronBaseAssetExt(510016, 87, false, false, true, false);

    	TABaseAsset.EZCHIP.sivronExt = new SivronBaseAssetExt(1082544, 88, false, false, true, false);

    	TABaseAsset.GVAOT.sivronExt = new SivronBaseAssetExt(506022, 171, false, false, true, false);
    	TABaseAsset.BONUS.sivronExt = new SivronBaseAssetExt(485011, 172, false, false, true, false);
    	TABaseAsset.LIVEPERSON.sivronExt = new SivronBaseAssetExt(1123017, 173, false, false, true, false);
        TABaseAsset.HAREL_INV.sivronExt = new SivronBaseAssetExt(585018, 174, false, false, true, false);

        // Assets without an extension are skipped, so they can never be found through either
        // getter.
        for (TABaseAsset baseAsset : TABaseAsset.values()) {
			if (baseAsset.sivronExt != null) {
				// The cast assumes that any non-null sivronExt is a SivronBaseAssetExt; any other
				// type would throw ClassCastException here.
				SivronBaseAssetExt sivronExt = ((SivronBaseAssetExt)baseAsset.sivronExt);
                List<BaseAsset> baseAssetList;
                // Reusing the existing list is what groups assets that share a primary id; for
                // example, the three TA25 assets with equal ids end up as three entries in a
                // single list.
                if (baseAssetBySivronIdMap.containsKey(sivronExt.sivronId)) {
                    baseAssetList = baseAssetBySivronIdMap.get(sivronExt.sivronId);
                } else {
                    baseAssetList = new ArrayList<>();
                }
                // The contains check keeps the list free of duplicates if decorate() is called
                // more than once.
                if (!baseAssetList.contains(baseAsset)) {
                    baseAssetList.add(baseAsset);
                }
				baseAssetBySivronIdMap.put(sivronExt.sivronId, baseAssetList);
				// Stores the primary-id list, not a separate one, so changes to either map's list
				// show up through both getters.
				baseAssetBySecondarySivronIdMap.put(sivronExt.sivronSecondaryId, baseAssetList);
			}
		}
	}

	/**
	 * Returns the live map list rather than a copy, so callers must not modify it.
	 */
	public static List<BaseAsset> getBaseAssetListBySivronId(int sivronId) {
        return baseAssetBySivronIdMap.get(sivronId);
    }

    public static List<BaseAsset> getBaseAssetListBySecondarySivronId(int secondarySivronId) {
        return baseAssetBySecondarySivronIdMap.get(secondarySivronId);
    }

}
