/*
 * The three kinds that Expression.getExpressionType can return; the enum is itself a model type.
 */
package com.dalrolio.capital.model.expression;

import com.dalrolio.capital.model.barak.BarakModel;

public enum ExpressionType implements BarakModel {
    Boolean,
    Simple,
    Complex;
}
