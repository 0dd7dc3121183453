/*
 * Declares getting and replacing the list of entity security rules an object holds.
 */
package com.dalrolio.capital.model.entity;

import com.dalrolio.capital.settings.security.EntitySecurityRule;

import java.util.List;

public interface SecurityRulesHolder {

	List<EntitySecurityRule> getEntitySecurityRules();
	
	void setEntitySecurityRules(List<EntitySecurityRule> entitySecurityRules);

}
