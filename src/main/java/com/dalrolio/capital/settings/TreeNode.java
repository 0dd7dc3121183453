/*
 * Wraps a BarakModel as a node that is itself a BarakModelImpl and carries a list of children of
 * type T, so nodes can nest. Its toString shows only the wrapped model.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.barak.BarakModel;
import com.dalrolio.capital.model.barak.BarakModelImpl;

import java.util.List;

public class TreeNode<T extends BarakModelImpl> extends BarakModelImpl {
  private BarakModel model;
  private List<T> childern;


  public TreeNode() {
  }

  public TreeNode(final BarakModel model) {
    this.model = model;
  }

  public List<T> getChildern() {
    return childern;
  }

  public void setChildern(final List<T> childern) {
    this.childern = childern;
  }

  public BarakModel getModel() {
    return model;
  }

  public void setModel(final BarakModel model) {
    this.model = model;
  }

  @Override
  public String toString() {
    // Throws NullPointerException when no model was passed in or set.
    return model.toString();
  }
}
