/*
 * Gives an entity's persistence id as a boxed Integer, which may be null.
 */
package com.dalrolio.capital.model.barak;

public interface HibernatePersistable {

    public Integer getHibernateId();

}
