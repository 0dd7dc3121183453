/*
 * Collects the result of loading positions: an amount for each recognized tradable, an amount for
 * each unrecognized tradable, and optional messages. add folds a second result into this one by
 * summing amounts per key and appending messages. The maps and list are stored as passed in, with
 * no copy, and add changes them in place, so they must be mutable wherever the other result has
 * content to merge.
 */
package com.dorrovan.mmm.api.gen.positions;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.enums.TradableType;
import com.google.inject.internal.Nullable;
import com.dorrovan.mmm.model.baseasset.BaseAsset;

import java.util.List;
import java.util.Map;

public class MorningPositionResult {
  public final Map<Tradable, Integer> tradablesAmounts;
  public final Map<UnrecognizedTradable, Integer> unrecognizedTradables;
  /**
   * Null when the two-argument constructor is used; add then needs it to be a list before another
   * result with messages is merged.
   */
  public final List<String> additionalMessages;

  public MorningPositionResult(
      final Map<Tradable, Integer> tradablesAmounts,
      final Map<UnrecognizedTradable, Integer> unrecognizedTradables,
      final List<String> additionalMessages) {
    this.tradablesAmounts = tradablesAmounts;
    this.unrecognizedTradables = unrecognizedTradables;
    this.additionalMessages = additionalMessages;
  }

  public MorningPositionResult(
      final Map<Tradable, Integer> tradablesAmounts,
      final Map<UnrecognizedTradable, Integer> unrecognizedTradables) {
    this(tradablesAmounts, unrecognizedTradables, null);
  }

  /**
   * For each key in the other result, adds its amount to this result's amount for that key,
   * starting from 0 when the key is missing. Example: this has A→3 and other has A→2 and B→1;
   * afterwards this has A→5 and B→1. A null part in the other result is skipped.
   */
  public void add(final MorningPositionResult other) {
    if (other.tradablesAmounts != null) {
      for (final Tradable tradable : other.tradablesAmounts.keySet()) {
        int amountSoFar = tradablesAmounts.containsKey(tradable)
            ? tradablesAmounts.get(tradable)
            : 0;
        tradablesAmounts.put(tradable, amountSoFar + other.tradablesAmounts.get(tradable));
      }
    }
    if (other.unrecognizedTradables != null) {
      for (final UnrecognizedTradable tradable : other.unrecognizedTradables.keySet()) {
        int amountSoFar = unrecognizedTradables.containsKey(tradable)
            ? unrecognizedTradables.get(tradable)
            : 0;
        unrecognizedTradables.put(tradable, amountSoFar + other.unrecognizedTradables.get(tradable));
      }
    }
    if (other.additionalMessages != null) {
      additionalMessages.addAll(other.additionalMessages);
    }
  }

  /**
   * Equality and hash code use only name, so two entries with the same name but a different type,
   * strike or expiry count as one map key and their amounts are summed; two null names are equal.
   */
  public static class UnrecognizedTradable {
    public String name;

    @Nullable
    public TradableType tradableType;

    @Nullable
    public BaseAsset baseAsset;

    @Nullable
    public String month;

    @Nullable
    public Integer year;

    @Nullable
    public Boolean isCall;

    @Nullable
    public Float strike;

    public UnrecognizedTradable(String name) {
      this.name = name;
    }

    @Override
    public boolean equals(Object o) {
      if (this == o) return true;
      if (o == null || getClass() != o.getClass()) return false;

      UnrecognizedTradable that = (UnrecognizedTradable) o;

      return name != null ? name.equals(that.name) : that.name == null;

    }

    @Override
    public int hashCode() {
      return name != null ? name.hashCode() : 0;
    }
  }
}
