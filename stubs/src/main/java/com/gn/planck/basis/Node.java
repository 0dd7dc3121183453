package com.gn.planck.basis;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stands in for PlanckDB's Node: a graph node with an optional label, named attributes and named
 * arcs to child nodes. Changes go through Schema.
 */
public class Node {

	private String label;
	private final Map<String, Attribute> attributes = new HashMap<String, Attribute>();
	private final Map<String, Arc> childArcs = new LinkedHashMap<String, Arc>();

	public synchronized Arc getChildArc(String name) {
		return childArcs.get(name);
	}

	public synchronized List<Arc> getChildrenArcs() {
		return new ArrayList<Arc>(childArcs.values());
	}

	/**
	 * A copy keyed by attribute name.
	 */
	public synchronized Map<String, Attribute> getAttributes() {
		return new HashMap<String, Attribute>(attributes);
	}

	synchronized String getLabel() {
		return label;
	}

	synchronized void addAttribute(Attribute attribute) {
		if (attribute.isLabel()) {
			label = attribute.getStringName();
		} else {
			attributes.put(attribute.getStringName(), attribute);
		}
	}

	synchronized void removeAttribute(Attribute attribute) {
		attributes.remove(attribute.getStringName());
	}

	synchronized void addArc(Arc arc, String name) {
		childArcs.put(name, arc);
	}
}
