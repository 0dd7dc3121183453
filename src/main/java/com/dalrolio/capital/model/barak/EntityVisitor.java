/*
 * Callbacks for BarakEntityVisitor: onChild gets each child with its parent, and onAccount gets
 * each account with the entity holding it.
 */
package com.dalrolio.capital.model.barak;

import com.dalrolio.capital.model.entity.Account;
import com.dalrolio.capital.model.entity.BarakEntity;

public interface EntityVisitor<V extends BarakEntity> {

	public void onChild(V child, V parent);

	public void onAccount(Account account, V parent);

}
