/*
 * Embeddable value holding a bank's name, compared and hashed by that name alone.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;

import javax.persistence.Embeddable;

@Embeddable
public class BankName extends BarakModelImpl implements EmbededdEntities{

	@Display("בנק")
	private String bankName;
	
	public BankName(){
		
	}
	public BankName(String bankName){
		this.bankName = bankName;
	}
	
	public String getBankName() {
		return bankName;
	}

	public void setBankName(String bankName) {
		this.bankName = bankName;
	}

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		// The getClass comparison makes an instance of a subclass unequal to a plain BankName with
		// the same name.
		if (o == null || getClass() != o.getClass()) {
			return false;
		}

		BankName bankName1 = (BankName) o;

		if (bankName != null ? !bankName.equals(bankName1.bankName) : bankName1.bankName != null) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		return bankName != null ? bankName.hashCode() : 0;
	}
	
	@Override
	public String toString(){
		return bankName;
	}
	
	/**
	 * Copies the bank's name at call time; later renames of the bank do not change it.
	 */
	public static BankName create(Bank bank){
		return new BankName(bank.getName());
	}
}
