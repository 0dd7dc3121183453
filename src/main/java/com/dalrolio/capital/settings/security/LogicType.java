/*
 * Registers each kind of security logic and ties it to three things: a DI class name, a panel
 * class name and the Logic entity class. The class names are kept as strings and resolved with
 * Class.forName only when getDiClass or getPanelClass is called, so the enum loads even if those
 * classes are absent. fromModel maps a Logic instance back to its constant. Together with
 * getModelClass, it lets callers move from an entity to its DI and panel classes and back.
 */
package com.dalrolio.capital.settings.security;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModel;

public enum LogicType implements BarakModel {
    /**
     * Each constant gives the DI class name, the panel class name and the model class, in that
     * order. Every model class named here needs a matching instanceof test in fromModel.
     */
    strategy("com.dalrolio.capital.risk.common.dictionary.securities.logic.StrategySecurityLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.StrategyLogicPanel",
            StrategyLogic.class),
    percent("com.dalrolio.capital.risk.common.dictionary.securities.logic.PercentSecurityLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.PercentOverValuePanel",
            PercentLogic.class),
    systematicOption("com.dalrolio.capital.risk.common.dictionary.securities.logic.SystematicOptionSecurityLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.SystematicOptionLogicPanel",
            SystematicOptionLogic.class),
    leumiBondGov("com.dalrolio.capital.risk.common.dictionary.securities.logic.LeumiBondGovLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.LeumiBondGovPanel",
            LeumiBondGovLogic.class),
    leumiCorporate("com.dalrolio.capital.risk.common.dictionary.securities.logic.LeumiCorporateLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.LeumiCorporatePanel",
            LeumiCorporateLogic.class),
    benleumiTable("com.dalrolio.capital.risk.common.dictionary.securities.logic.BenLeumiTableSecurityLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.BenLeumiBankTablePanel",
            BenLeumiTableLogic.class),
    benleumiTaStock("com.dalrolio.capital.risk.common.dictionary.securities.logic.BenLeumiTAStockLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.BenLeumiTAStockLogicPanel",
            BenLeumiTAStockLogic.class),
    benleumiBondGovTable("com.dalrolio.capital.risk.common.dictionary.securities.logic.BenleumiBondGovTableLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.BenleumiBondGovTableLogicPanel",
            BenleumiBondGovTableLogic.class),
    etf("com.dalrolio.capital.risk.common.dictionary.securities.logic.EtfSecurityLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.EtfSecurityLogicPanel",
            EtfSecurityLogic.class),
    benleumiWarrent("com.dalrolio.capital.risk.common.dictionary.securities.logic.BenLeumiWarrantLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.BenLeumiWarrantLogicPanel",
            BenLeumiWarrantLogic.class),
    manual("com.dalrolio.capital.risk.common.dictionary.securities.logic.ManualLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.ManualLogicPanel",
            ManualLogic.class),
    igudBondGov("com.dalrolio.capital.risk.common.dictionary.securities.logic.IgudBondGovLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.IgudBondGovLogicPanel",
            IgudBondGovLogic.class),
    igudCuorporateBond("com.dalrolio.capital.risk.common.dictionary.securities.logic.IgudCuorporateBondLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.IgudCuorporateBondLogicPanel",
            IgudCuorporateBondLogic.class),
    igudStockLogic("com.dalrolio.capital.risk.common.dictionary.securities.logic.IgudStockLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.IgudStockLogicPanel",
            IgudStockLogic.class),
    poalimCorporateBond("com.dalrolio.capital.risk.common.dictionary.securities.logic.PoalimCuorporateBondLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.PoalimCuorporateBondLogicPanel",
            PoalimCorporateBondLogic.class),
    poalimBondGovLogic("com.dalrolio.capital.risk.common.dictionary.securities.logic.PoalimBondGovLogicDI",
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.PoalimBondGovLogicPanel",
            PoalimBondGovLogic.class),
    otcAndForward("com.dalrolio.capital.risk.common.dictionary.securities.logic.OtcAndForwardLogicDI", 
            "com.dalrolio.capital.risk.client.panels.securities.internal.logic.OtcAndForwardLogicPanel",
            OtcAndForwardLogic.class),
            barakStrategy("com.dalrolio.capital.risk.common.dictionary.securities.logic.BarakStrategyLogicDI", "",
            BarakStrategyLogic.class);


    /**
     * Starts as the constant's name(). Enum constants are single JVM-wide instances, so
     * setDisplayName changes the label for every user of that constant.
     */
    @Display("שם")
    private String displayName;
    /**
     * Fully qualified names passed to Class.forName. A wrong name only shows up when the matching
     * getter runs.
     */
    private String diClassName;
    private String panelClassName;
    /**
     * Raw Class of the Logic subclass this constant stands for; getModelClass returns it directly,
     * with no reflection.
     */
    private Class modelClass;

    LogicType(String diClassName, String panelClassName, String modelClass) {
    }

    /**
     * Used by every constant above. It copies the three mappings and seeds displayName from
     * name(); for example, leumiBondGov gets the display name leumiBondGov.
     */
    LogicType(String diClassName, String panelClassName, Class modelClass) {
        this.diClassName = diClassName;
        this.panelClassName = panelClassName;
        this.modelClass = modelClass;
        this.displayName = this.name();
    }

    /**
     * Loads and initializes the named class on each call. Any Throwable, including linkage or
     * initializer errors, comes back wrapped in a RuntimeException with the original as cause.
     */
    public Class getDiClass() {
        try {
            return Class.forName(diClassName);
        } catch (Throwable throwable) {
            throw new RuntimeException(throwable);
        }
    }

    /**
     * Unlike getDiClass, only ClassNotFoundException is wrapped. Errors such as
     * ExceptionInInitializerError or LinkageError from Class.forName propagate unchanged.
     */
    public Class getPanelClass() {
        try {
            return Class.forName(panelClassName);
        } catch (ClassNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    public Class getModelClass() {
        return modelClass;
    }

    /**
     * Reverse of getModelClass, done by a chain of instanceof tests. The first test that matches
     * wins, so an instance of a subclass of several listed types maps to whichever of them is
     * tested first.
     */
    public static LogicType fromModel(Logic logic) {
        if (logic instanceof StrategyLogic) {
            return strategy;
        }

        if (logic instanceof PercentLogic) {
            return percent;
        }

        if (logic instanceof SystematicOptionLogic) {
            return systematicOption;
        }

        if (logic instanceof LeumiBondGovLogic) {
            return leumiBondGov;
        }

        if (logic instanceof LeumiCorporateLogic) {
            return leumiCorporate;
        }

        if (logic instanceof BenLeumiTableLogic) {
            return benleumiTable;
        }
        if (logic instanceof BenLeumiTAStockLogic) {
            return benleumiTaStock;
        }
        if (logic instanceof BenleumiBondGovTableLogic) {
            return benleumiBondGovTable;
        }
        if (logic instanceof EtfSecurityLogic) {
            return etf;
        }
        if (logic instanceof BenLeumiWarrantLogic) {
            return benleumiWarrent;
        }
        if (logic instanceof ManualLogic) {
            return manual;
        }
        if (logic instanceof OtcAndForwardLogic) {
            return otcAndForward;
        }
        if (logic instanceof IgudCuorporateBondLogic) {
            return igudCuorporateBond;
        }
        if (logic instanceof IgudBondGovLogic) {
            return igudBondGov;
        }
        if (logic instanceof IgudStockLogic) {
            return igudStockLogic;
        }
        if (logic instanceof PoalimBondGovLogic) {
            return poalimBondGovLogic;
        }
        if (logic instanceof PoalimCorporateBondLogic) {
            return poalimCorporateBond;
        }

        if (logic instanceof BarakStrategyLogic) {
            return barakStrategy;
        }

        // Reached for a null argument, because instanceof is false for null, and for any Logic
        // subtype with no test above. Callers must handle null.
        return null;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }
}
