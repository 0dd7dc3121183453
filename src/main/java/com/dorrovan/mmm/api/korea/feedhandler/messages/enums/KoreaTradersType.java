/*
 * Maps four-digit investor category codes to enum constants that each keep their code string, and
 * offers a reverse lookup from a code to its constant.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages.enums;

public enum KoreaTradersType {
	SecuritiesCompanyAndFuturesCompany("1000"),
	InsuranceCompany("2000"),
	AssetManagementCompanyAndInvestmentCompany("3000"),
	Bank("4000"),
	MerchantAndSavingBank("5000"),
	FundMutualAidAssociation("6000"),
	NationALocalAutonomousEntityAndInternationalOrganization("7000"),
	TheOthersCorporation("7100"),
	IndividualInvestors("8000"),
	Foreigners("9000"),
	TotalInvestors("9999");
	
	private String code;
	KoreaTradersType(String code){
		this.code = code;
	}
	
	/**
	 * Compares the code with each known value in turn, ignoring case, and returns the first match.
	 * For example, "7100" gives TheOthersCorporation, while an unknown code such as "7200" gives
	 * null. A null code throws NullPointerException from equalsIgnoreCase.
	 */
	public static KoreaTradersType getTradersType(String code){
		if(code.equalsIgnoreCase("1000"))
			return SecuritiesCompanyAndFuturesCompany;
		if(code.equalsIgnoreCase("2000"))
			return InsuranceCompany;
		if(code.equalsIgnoreCase("3000"))
			return  AssetManagementCompanyAndInvestmentCompany;
		if(code.equalsIgnoreCase("4000"))
			return  Bank;
		if(code.equalsIgnoreCase("5000"))
			return  MerchantAndSavingBank;
		if(code.equalsIgnoreCase("6000"))
			return  FundMutualAidAssociation;
		if(code.equalsIgnoreCase("7000"))
			return  NationALocalAutonomousEntityAndInternationalOrganization;
		if(code.equalsIgnoreCase("7100"))
			return  TheOthersCorporation;
		if(code.equalsIgnoreCase("8000"))
			return  IndividualInvestors;
		if(code.equalsIgnoreCase("9000"))
			return  Foreigners;
		if(code.equalsIgnoreCase("9999"))
			return  TotalInvestors;
		
		return null;
	}
}
