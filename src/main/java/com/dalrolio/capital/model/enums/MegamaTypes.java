/*
 * Security type categories keyed by numeric ids; stok accepts three ids.
 */
package com.dalrolio.capital.model.enums;

public enum MegamaTypes {
	bondConvertable(42),
	stok(35,57,43),
	option(41),
	bond(44),
	makam(45),
	optionTA(46),
	future(47),
	trustFund(56);

	private Integer[] typeId;

	 MegamaTypes(Integer ... typeId){
		this.typeId = typeId;
	}

	public Integer[] getTypeId() {
		return typeId;
	}

	/**
	 * Linear scan over every id; 57 gives stok, and an unknown or null id gives null.
	 */
	public static MegamaTypes getTypeById(Integer typeId){
		for(MegamaTypes megamaTypese : MegamaTypes.values()){
			for(Integer type : megamaTypese.getTypeId()){
				if(type.equals(typeId)){
					return megamaTypese;
				}
			}

		}
		return null;
	}
}
