/*
 * Declares an empty calculator class with no fields or methods.
 */
package com.dalrolio.capital.logic.calculators;

public class MarketValueCalculator {
}
