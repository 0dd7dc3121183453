/*
 * Serializes Guava ImmutableMap instances for XStream by copying their entries into a HashMap and
 * letting XStream write that map. canConvert claims ImmutableMap and all its subclasses, and
 * marshal hands the copy to the context, so the regular map handling produces the XML.
 */
package com.dalrolio.capital.util.serialization;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.thoughtworks.xstream.converters.Converter;
import com.thoughtworks.xstream.converters.MarshallingContext;
import com.thoughtworks.xstream.converters.UnmarshallingContext;
import com.thoughtworks.xstream.io.HierarchicalStreamReader;
import com.thoughtworks.xstream.io.HierarchicalStreamWriter;

import java.util.Map;

import org.apache.log4j.Logger;

public class ImmutableMapConverter implements Converter {
	private static final Logger log = Logger.getLogger(ImmutableMapConverter.class);
	
	/**
	 * The copy is made because XStream's standard map conversion can then write the entries.
	 * HashMap does not keep the ImmutableMap's insertion order, so entries may be written in a
	 * different order from the source.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public void marshal(Object source, HierarchicalStreamWriter writer, MarshallingContext context) {
		context.convertAnother(Maps.newHashMap((Map) source));
	}

	@Override
	public Object unmarshal(HierarchicalStreamReader reader, UnmarshallingContext context) {
		log.warn("Pretty sure I wasn't supposed to end up here...");
		return null;
	}

	/**
	 * isAssignableFrom is used, not equals, because live instances are concrete Guava subclasses
	 * rather than ImmutableMap itself.
	 */
	@SuppressWarnings("rawtypes")
	@Override
	public boolean canConvert(Class type) {
		return ImmutableMap.class.isAssignableFrom(type);
	}
}
