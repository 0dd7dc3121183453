/*
 * Stores, as a persisted entity, one bank's settings for a strategy that is split over two named
 * groups. These are the group names and their ratios, the chosen reduction method, margin and
 * by-group options, the calculation mode, a formula, and fix and percentage values. Each role
 * links many-to-one to a BarakStrategy, and saving the role saves or updates that strategy too.
 * The class has no logic beyond holding these values. The mapping is read from the getters,
 * because @Id is placed on getHibernateId.
 */
package com.dalrolio.capital.model.strategy;

import com.dalrolio.capital.model.annotations.UIBindable;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.model.entity.BankName;
import com.dalrolio.capital.model.enums.StrategiesCalculationTypes;
import com.dalrolio.capital.model.enums.StrategiesMarginCalculation;
import com.dalrolio.capital.model.enums.StrategiesReductionByGroup;
import com.dalrolio.capital.model.enums.StrategiesReductionTypes;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;
import javax.persistence.Id;
import javax.persistence.ManyToOne;

import org.hibernate.annotations.Cascade;
import org.hibernate.annotations.CascadeType;

@UIBindable
@Entity
public class BankStrategyRole extends BarakModelImpl {

	@Enumerated(EnumType.STRING)
       private BankName currentBankName;

	// Roles
	private String groupAName;
	private String groupBName;

	// Ratio of groups
	private Double ratioGroupA;
	private Double ratioGroupB;

	@Enumerated(EnumType.STRING)
       private StrategiesReductionTypes selectedReductionMethod;
	@Enumerated(EnumType.STRING)
       private StrategiesMarginCalculation selectedReductionMargin;
	@Enumerated(EnumType.STRING)
       private StrategiesReductionByGroup selectedReductionByGroup;
	@Enumerated(EnumType.STRING)
       private StrategiesCalculationTypes modeCalc;
	private String formula;

	/**
	 * These are boxed values, so they may be null; no range is enforced here.
	 */
	private Double fix;
	private Double precent;
	private BarakStrategy barakStrategy;
       private Integer hibernateId;

	public BankStrategyRole() {
	}

       /**
        * Sets every field except hibernateId, which stays null until the provider assigns it. The
        * parameter order differs from the field order: formula comes before modeCalc, and fix
        * comes before precent, so callers must match it exactly.
        */
       public BankStrategyRole(BankName currentBankName,
           String groupAName,
           String groupBName,
           Double ratioGroupA,
           Double ratioGroupB,
           StrategiesReductionTypes selectedReductionMethod,
           StrategiesMarginCalculation selectedReductionMargin,
           StrategiesReductionByGroup selectedReductionByGroup,
           String formula,
           StrategiesCalculationTypes modeCalc, Double fix,
           Double precent,
           BarakStrategy barakStrategy) {
           this.currentBankName = currentBankName;
           this.groupAName = groupAName;
           this.groupBName = groupBName;
           this.ratioGroupA = ratioGroupA;
           this.ratioGroupB = ratioGroupB;
           this.selectedReductionMethod = selectedReductionMethod;
           this.selectedReductionMargin = selectedReductionMargin;
           this.selectedReductionByGroup = selectedReductionByGroup;
           this.formula = formula;
           this.modeCalc = modeCalc;
           this.precent = precent;
           this.fix = fix;
           this.barakStrategy = barakStrategy;
       }

       /**
        * AUTO lets the provider choose how the key is generated; the key is null before the first
        * save.
        */
       @Id
           @GeneratedValue(strategy = GenerationType.AUTO)
           public Integer getHibernateId() {
           return hibernateId;
       }

       public void setHibernateId(Integer hibernateId) {
           this.hibernateId = hibernateId;
       }

       public BankName getCurrentBankName() {
           return currentBankName;
       }

       public void setCurrentBankName(BankName currentBankName) {
           this.currentBankName = currentBankName;
       }

	/**
	 * Many roles may point at the same strategy. SAVE_UPDATE cascades only save and update, so
	 * saving a role also persists a new strategy, while deleting a role leaves its strategy in
	 * place.
	 */
	@ManyToOne
       @Cascade(CascadeType.SAVE_UPDATE)
       public BarakStrategy getBarakStrategy() {
		return this.barakStrategy;
	}

	public void setBarakStrategy(BarakStrategy barakStrategy) {
		this.barakStrategy = barakStrategy;
	}

	public Double getFix() {
		return this.fix;
	}

	public void setFix(Double fix) {
		this.fix = fix;
	}

	public Double getPrecent() {
		return this.precent;
	}

	public void setPrecent(Double precent) {
		this.precent = precent;
	}

	@Enumerated(EnumType.STRING)
       public StrategiesCalculationTypes getModeCalc() {
		return this.modeCalc;
	}

	public void setModeCalc(StrategiesCalculationTypes modeCalc) {
		this.modeCalc = modeCalc;
	}

	@Enumerated(EnumType.STRING)
       public StrategiesReductionByGroup getSelectedReductionByGroup() {
		return this.selectedReductionByGroup;
	}

	public void setSelectedReductionByGroup(
               StrategiesReductionByGroup selectedReductionByGroup) {
		this.selectedReductionByGroup = selectedReductionByGroup;
	}

	public String getFormula() {
		return this.formula;
	}

	public void setFormula(String formula) {
		this.formula = formula;
	}

	@Enumerated(EnumType.STRING)
       public StrategiesMarginCalculation getSelectedReductionMargin() {
		return this.selectedReductionMargin;
	}

	public void setSelectedReductionMargin(
               StrategiesMarginCalculation selectedReductionMargin) {
		this.selectedReductionMargin = selectedReductionMargin;
	}

	@Enumerated(EnumType.STRING)
       public StrategiesReductionTypes getSelectedReductionMethod() {
		return this.selectedReductionMethod;
	}

	public void setSelectedReductionMethod(
               StrategiesReductionTypes selectedReductionMethod) {
		this.selectedReductionMethod = selectedReductionMethod;
	}

	public Double getRatioGroupB() {
		return this.ratioGroupB;
	}

	public void setRatioGroupB(Double ratioGroupB) {
		this.ratioGroupB = ratioGroupB;
	}

	public Double getRatioGroupA() {
		return this.ratioGroupA;
	}

	public void setRatioGroupA(Double ratioGroupA) {
		this.ratioGroupA = ratioGroupA;
	}

	public String getGroupAName() {
		return this.groupAName;
	}

	public void setGroupAName(String groupAName) {
		this.groupAName = groupAName;
	}

	public String getGroupBName() {
		return this.groupBName;
	}

	public void setGroupBName(String groupBName) {
		this.groupBName = groupBName;
	}

}
