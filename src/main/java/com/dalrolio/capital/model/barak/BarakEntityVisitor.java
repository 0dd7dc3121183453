/*
 * Walks a BarakEntity tree depth-first for an EntityVisitor: each child is reported with its
 * parent just before its own subtree is walked, and a node's accounts are reported after all of
 * its children.
 */
package com.dalrolio.capital.model.barak;

import com.dalrolio.capital.model.entity.Account;
import com.dalrolio.capital.model.entity.BarakEntity;

public class BarakEntityVisitor<T extends BarakEntity>  {

	private final BarakEntity<T> barakEntity ;
	private boolean escape = false;

	public BarakEntityVisitor(BarakEntity<T> barakEntity) {
		this.barakEntity = barakEntity;
	}



	public static <T extends BarakEntity> BarakEntityVisitor<T> on(BarakEntity<T> barakEntity) {
		return new BarakEntityVisitor<T>(barakEntity);
	}

	public void visit(EntityVisitor entityVisitor) {
			innerVisit(barakEntity, entityVisitor);
	}

	/**
	 * Escape is checked only on entry, so after escape() the loops already running still report
	 * their remaining children and accounts; nothing resets the flag.
	 */
	protected void innerVisit(BarakEntity<T> barakEntity, EntityVisitor entityVisitor) {
        if(escape) {
            return;
        }
		// iterate over all the children
		if(barakEntity.getChildrens() != null) {
			for(T child : barakEntity.getChildrens()) {
				entityVisitor.onChild(child, barakEntity);
				innerVisit(child, entityVisitor);
			}
		}

		// handle accounts
		if(barakEntity.getAccounts() != null) {
			for(Account account : barakEntity.getAccounts()) {
				entityVisitor.onAccount(account, barakEntity);
			}
		}
	}

    /**
     * stop evaluating the rest of the structure
     */
    public void escape() {
        this.escape = true;
    }

}
