/*
 * Predicates and transformers over BankPosition for filtering and mapping: type tests, the
 * tradable flag, and accessors for the account number, the type, the tradable id as text, and
 * value and amount as Double. Each member reads the position directly, so none of them accepts a
 * null input.
 */
package com.dalrolio.capital.util.predicates.closures;

import com.dalrolio.capital.model.entity.BankPosition;
import com.dalrolio.capital.model.enums.BankPositionTypeEnum;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Transformer;

public abstract class BankPositionClosures {

    public static final Predicate<BankPosition> isForeignStock =
            new Predicate<BankPosition>() {

                @Override
                public boolean evaluate(BankPosition input) {
                    // Matches three types through the enum's equalsEither: foreign stock, Israeli
                    // foreign stock and foreign bond. Any other type evaluates to false.
                    return input.getType().equalsEither(BankPositionTypeEnum.ForeignStock, BankPositionTypeEnum.IsraeliForeignStock, BankPositionTypeEnum.BondForeign);
                }
            };
    public static Predicate<BankPosition> isOption =
            new Predicate<BankPosition>() {
                @Override
                public boolean evaluate(BankPosition input) {
                    // Only the OptionTA25 type counts as an option here; other option-like types
                    // evaluate to false.
                    return input.getType().equals(BankPositionTypeEnum.OptionTA25);
                }
            };
    public static Transformer<BankPosition, Double> bankPositionValue =
            new Transformer<BankPosition, Double>() {
                @Override
                public Double transform(BankPosition input) {
                    // The value passes through Float.valueOf before widening, so the Double
                    // carries float precision only: for example 0.1 comes out as
                    // 0.10000000149011612.
                    return Float.valueOf(input.getValue()).doubleValue();
                }
            };
    public static final Predicate<BankPosition> isTradable =
            new Predicate<BankPosition>() {
                @Override
                public boolean evaluate(BankPosition input) {
                    return input.isTradable();
                }
            };
    public static final Transformer<BankPosition, String> bankTradableId =
            new Transformer<BankPosition, String>() {
                @Override
                public String transform(BankPosition input) {
                    // String.valueOf renders the id as text; for a null object reference it
                    // returns the four-letter text "null" rather than a null String.
                    return String.valueOf(input.getTradableId());
                }
            };
    public static final Transformer<BankPosition, Double> bankAmount =
            new Transformer<BankPosition, Double>() {
                @Override
                public Double transform(BankPosition input) {
                    // Same Float-then-Double widening as bankPositionValue, with the same
                    // precision limit.
                    return Float.valueOf(input.getAmount()).doubleValue();
                }
            };

    public static final Transformer<BankPosition, String> accountNumber =
            new Transformer<BankPosition, String>() {
                @Override
                public String transform(BankPosition input) {
                    return input.getAccountNumber();
                }
            };

    public static final Transformer<BankPosition,BankPositionTypeEnum> getType =
            new Transformer<BankPosition, BankPositionTypeEnum>() {
                @Override
                public BankPositionTypeEnum transform(BankPosition input) {
                    return input.getType();
                }
            };
}
