/*
 * Maps Hebrew index labels to constants. Each constant stores its accepted labels, uses the first
 * one for toString, and links to a TABaseAsset, which is NONE unless the constant passes one.
 * fromName turns a label read from outside back into a constant, with none as the fallback.
 */
package com.dalrolio.capital.model.enums;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModel;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

@UIBindable
public enum MegamaAsset implements BarakModel {
	ta25	(TABaseAsset.TA25, "מעוף AOC מדד"),
	ta75	(TABaseAsset.TA75, "75 תא AOC מדד"),
	ta100	(TABaseAsset.TA100, "100 תא AOC מדד"),
	yeter120("120 יתר AOC מדד"),
	banks	(TABaseAsset.BANKS, "בנקים AOC מדד"),
	nadlan15("15 נדלן AOC מדד"),
	teltek15("15 תל טק AOC מדד"),
	phinasim15("15 פיננסים AOC מדד"),
	tekbond20("20 תל בונד AOC מדד"),
	tekbond40("40 תל בונד AOC מדד"),
	tekbond60("60 תל בונד AOC מדד"),
	/**
	 * Has two accepted labels; fromName matches either, while toString shows only the first.
	 */
	tekbondInShekelFixInterest("תל בונד שיקלי בריבית קבועה AO",
			"דד תל בונד שיקלי בריבית קבועה"),
	teldiv20("20 תל דיב AOC מדד"),
	yeter50("50 יתר AOC מדד"),


	notIndexFixInterest0_2Gov("לא צמוד 0-2 קבוע ממשלתי AOC ד"),
	notIndexFixInterest2_5Gov("'לא צמוד 2-5 קבוע ממשלתי AOC ד'"),
	notIndex5plusRealFixInterest("לא צמוד מעל 5 שנים קבועה ממש"),
	notIndexNotFixInterestGov("לא צמוד משתנה ממשלתי AOC מדד"),
	notIndexFixInterestGov("לא צמוד קבועה ממשלתי AOC מדד"),
	notIndexGov("לא צמודות ממשלתי AOC מדד"),

	reakIndex7_10Gov("ממש צמוד 7-10 ממשלתי AOC מדד"),
	makam("מק\"מ AOC מדד"),
	male("מעלה AOC מדד"),
	index0_2Gov("צמוד 0-2 ממשלתי AOC מדד"),
	index2_5Gov("צמוד 2-5 ממשלתי AOC מדד", "2-5 מדד אגח מדד"),
	index5_7Gov("צמוד 5-7 ממשלתי AOC מדד"),
	indexGov("צמודות מדד ממשלתי AOC מדד"),


	none("לא ידוע");

	@Display("שם")
	private String megamaValue;
	private String[] megamaValues;
	private TABaseAsset matchingAsset;

	/**
	 * Needs at least one label, because an empty call would fail on index 0. The first label
	 * becomes megamaValue, and the whole array is kept for fromName.
	 */
	MegamaAsset(String ... megamaValue) {
		this.megamaValue = megamaValue[0];
		this.megamaValues = megamaValue;
		this.matchingAsset = TABaseAsset.NONE;
	}
	/**
	 * Same as above but links the given base asset; ta25, ta75, ta100 and banks use it.
	 */
	MegamaAsset(TABaseAsset matchingAsset, String ... megamaValue) {
		this.megamaValue = megamaValue[0];
		this.megamaValues = megamaValue;
		this.matchingAsset = matchingAsset;
	}

	public String getMegamaValue() {
		return megamaValue;
	}
	public String[] getMegamaValues() {
		return megamaValues;
	}

	public TABaseAsset getMatchingAsset() {
		return matchingAsset;
	}

	/**
	 * Checks every label of every constant in declaration order and returns the first whose
	 * trimmed text equals the trimmed argument, so "  x " matches "x". No match gives none, and a
	 * null argument throws NullPointerException on trim.
	 */
	public static MegamaAsset fromName(String megamaVal) {
		for (final MegamaAsset megamaAsset : MegamaAsset.values()) {
			for (final String megamaValue1 : megamaAsset.getMegamaValues()) {
				if(megamaValue1.trim().equals(megamaVal.trim())){
					return megamaAsset;
				}
			}
		}
		return none;
	}

	public String toString(){
		return megamaValue;
	}
}
