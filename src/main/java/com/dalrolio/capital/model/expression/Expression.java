/*
 * Contract for persistable expressions over model type T. An expression reports its kind and
 * display text, whether it is empty or legal, and whether it contains a given T object.
 */
package com.dalrolio.capital.model.expression;

import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.barak.HibernatePersistable;

public interface Expression<T extends BarakModel,F extends BarakModel> extends BarakModel, HibernatePersistable {

    ExpressionType getExpressionType();

    public String getDisplayString();

    boolean expressionEmpty();

    boolean expressionLegal();

    boolean contains (T object_p);

}
