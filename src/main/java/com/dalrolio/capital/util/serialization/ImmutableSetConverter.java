/*
 * Serializes Guava ImmutableSet instances for XStream by copying their elements into an ArrayList
 * and letting XStream write that list. canConvert accepts ImmutableSet and every subclass, and
 * marshal delegates the copy to the context, so the regular collection handling produces the
 * output.
 */
package com.dalrolio.capital.util.serialization;

import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Lists;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import org.apache.log4j.Logger;

public class ImmutableSetConverter implements Converter {
	private static final Logger log = Logger.getLogger(ImmutableSetConverter.class);
	
	/**
	 * Lists.newArrayList walks the set in its own iteration order, so the written element order
	 * matches the set, including for sorted subclasses.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		context.convertAnother(Lists.newArrayList((Iterable) source));
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		log.warn("Pretty sure I wasn't supposed to end up here...");
		return null;
	}

	/**
	 * Matching by assignability lets Guava's concrete set classes, such as ImmutableSortedSet,
	 * reach this converter.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return ImmutableSet.class.isAssignableFrom(type);
	}
}
