package com.dorrovan.mmm.api.binaryfix.schema;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Dictionary read from a Simple Binary Encoding (SBE) message schema file, such as the CME MDP3
 * templates. The version is the schema's version attribute.
 *
 * Types (type, composite, enum, set) are kept by name in fieldTypesByName under running numbers.
 * Members of a composite are keyed 1, 3, 5... in order (their index among the child nodes of a
 * composite written one member per line), so a group dimension has its block length under key 1
 * and its count under key 3, and a price its mantissa under key 1. Gaps given by offset attributes
 * are filled with unnamed data fields keyed -(start offset + 1).
 */
public class SBEDictionary extends Dictionary {

	public SBEDictionary(String location) {
		super(location);
	}

	/**
	 * @return the number under which the named type (for example a group dimension type) is kept, or
	 *         null if the type is unknown
	 */
	public Integer getFieldTypeNumber(String name) {
		// Type numbers run from 1 in load order: plain types and composites first, then enums and
		// sets.
		FieldSchema schema = fieldTypesByName.get(name);
		return null != schema ? Integer.valueOf(schema.key) : null;
	}

	@Override
	protected void load(InputStream inputStream) {
		Document document;
		try {
			// External entities and DTDs are not fetched, so parsing reads nothing beyond the
			// given stream.
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			document = factory.newDocumentBuilder().parse(inputStream);
		} catch (Throwable e) {
			// Any failure stops loading, including a parser that rejects one of the features
			// above.
			throw new RuntimeException("Could not parse SBE schema file", e);
		}
		Node root = document.getDocumentElement();
		if (!"messageSchema".equals(localName(root)))
			throw new RuntimeException("Could not parse SBE schema file, or no <messageSchema> node found at root");
		String version = getAttribute(root, "version");
		if (null == version)
			throw new RuntimeException("version attribute not found on <messageSchema>");
		setVersion(version);

		// plain types and composites first, enums and sets refer to them by name
		List<Node> typeNodes = new ArrayList<Node>();
		for (Node types : children(root, "types"))
			typeNodes.addAll(children(types, null));
		// Numbers follow this order: if three types and composites come first, the first enum gets
		// 4. Other kinds are skipped in both passes.
		for (Node node : typeNodes) {
			String kind = localName(node);
			if (kind.equals("type"))
				addType(loadType(node, fieldTypesByName.size() + 1));
			else if (kind.equals("composite"))
				addType(loadComposite(node, fieldTypesByName.size() + 1));
		}
		for (Node node : typeNodes) {
			String kind = localName(node);
			if (kind.equals("enum") || kind.equals("set"))
				addType(loadEnum(node, fieldTypesByName.size() + 1, kind.equals("enum")));
		}

		for (Node node : children(root, "message")) {
			int key = Integer.parseInt(requiredAttribute(node, "id"));
			MessageSchema schema = new MessageSchema(key, requiredAttribute(node, "name"));
			loadMembers(node, schema.fieldSchemasList, schema.requiredMap);
			messageSchemasById.put(key, schema);
			messageSchemasByName.put(schema.name, schema);
		}
	}

	private void addType(FieldSchema schema) {
		// Names are unique across all kinds, so an enum cannot share a plain type's name.
		if (fieldTypesByName.put(schema.name, schema) != null)
			throw new RuntimeException("Type named " + schema.name + " defined multiple times");
	}

	private FieldSchema getType(String name) {
		FieldSchema type = fieldTypesByName.get(name);
		if (null == type)
			throw new RuntimeException("Unknown type given " + name);
		return type;
	}

	/**
	 * Fields and groups of a message or group element in wire order; data members are not read.
	 */
	private void loadMembers(Node node, List<AbstractFieldSchema> list, Map<Integer, Boolean> requiredMap) {
		// The offset counts bytes from the start of this message or group element; a nested group
		// restarts at 0.
		int offset = 0;
		for (Node member : children(node, null)) {
			String kind = localName(member);
			// Name and id are read before the kind check, so even skipped members such as data
			// must carry both.
			String name = requiredAttribute(member, "name");
			int key = Integer.parseInt(requiredAttribute(member, "id"));
			AbstractFieldSchema schema;
			FieldSchema named;
			if (kind.equals("field")) {
				FieldSchema type = getType(requiredAttribute(member, "type"));
				offset = addPadding(member, offset, list);
				FieldSchema field = new FieldSchema(key, name, type.length, type.type);
				field.enumeration = type.enumeration;
				field.nullValue = type.nullValue;
				field.constantValue = type.constantValue;
				field.compositeTypes = type.compositeTypes;
				offset += wireLength(field);
				schema = named = field;
			} else if (kind.equals("group")) {
				String dimensionType = getAttribute(member, "dimensionType");
				FieldSchema dimension = getType(null != dimensionType ? dimensionType : "groupSize");
				GroupFieldSchema element = new GroupFieldSchema(key);
				// A group adds nothing to its parent's running offset.
				loadMembers(member, element.fieldSchemasList, element.requiredMap);
				schema = new SequenceFieldSchema(key, dimension, element);
				// A lookup by the group's id or name gives the dimension's layout, not the
				// element's.
				named = new FieldSchema(key, name, dimension.length, dimension.type);
				named.compositeTypes = dimension.compositeTypes;
			} else {
				continue;
			}
			list.add(schema);
			// A missing presence counts as required, and so does constant.
			requiredMap.put(key, !"optional".equals(getAttribute(member, "presence")));
			// the same field appears in many messages, the first one names it
			if (!fieldSchemasById.containsKey(key))
				fieldSchemasById.put(key, named);
			if (!fieldSchemasByName.containsKey(name))
				fieldSchemasByName.put(name, named);
		}
	}

	private FieldSchema loadType(Node node, int key) {
		String name = requiredAttribute(node, "name");
		String primitive = requiredAttribute(node, "primitiveType");
		String lengthStr = getAttribute(node, "length");
		// A missing length means 1. Only char types use it; integers take their size from the type
		// name.
		int count = null != lengthStr ? Integer.parseInt(lengthStr) : 1;
		FieldType fieldType;
		int size;
		if (primitive.equals("char")) {
			fieldType = 1 == count ? FieldType.CharField : FieldType.FixedTerminableStringField;
			size = count;
		} else if (primitive.matches("u?int(8|16|32|64)")) {
			fieldType = FieldType.getFieldType(primitive);
			size = Integer.parseInt(primitive.replaceAll("\\D", "")) / 8;
		} else {
			throw new RuntimeException("Unsupported primitive type " + primitive + " of type " + name);
		}
		FieldSchema schema = new FieldSchema(key, name, size, fieldType);
		schema.nullValue = getAttribute(node, "nullValue");
		// the decoder takes constants of one char or one signed byte from the schema
		if ("constant".equals(getAttribute(node, "presence"))) {
			// The constant is the element's text. An empty text makes charAt throw, and a byte
			// constant must fit in -128..127.
			String value = node.getTextContent().trim();
			if (FieldType.CharField == fieldType)
				schema.constantValue = Character.valueOf(value.charAt(0));
			else if (FieldType.IntField == fieldType && 1 == size)
				schema.constantValue = Byte.valueOf(value);
			else
				throw new RuntimeException("Unsupported constant of type " + name);
		}
		return schema;
	}

	private FieldSchema loadComposite(Node node, int typeKey) {
		List<FieldSchema> members = new ArrayList<FieldSchema>();
		int offset = 0;
		int key = 1;
		// Only type children are read; other elements inside a composite are left out.
		for (Node member : children(node, "type")) {
			// Padding members take no key from the 1, 3, 5 sequence.
			offset = addPadding(member, offset, members);
			FieldSchema schema = loadType(member, key);
			key += 2;
			members.add(schema);
			offset += wireLength(schema);
		}
		// The length includes padding but not any space after the last member. An int32 at 0 and
		// an int8 at offset 8 give 4 + 4 + 1 = 9.
		int length = 0;
		for (FieldSchema member : members)
			length += wireLength(member);
		FieldSchema composite = new FieldSchema(typeKey, requiredAttribute(node, "name"), length, FieldType.CompositeField);
		composite.compositeTypes = members;
		return composite;
	}

	private FieldSchema loadEnum(Node node, int key, boolean isEnum) {
		// The encoding type must already be loaded; the two passes ensure this for plain types.
		FieldSchema encoding = getType(requiredAttribute(node, "encodingType"));
		FieldSchema schema = new FieldSchema(key, requiredAttribute(node, "name"), encoding.length, encoding.type);
		schema.nullValue = encoding.nullValue;
		// the choices of a set are bit numbers, not values, so only enums get an enumeration
		if (isEnum) {
			schema.enumeration = new HashMap<Object, String>();
			for (Node value : children(node, "validValue")) {
				String text = value.getTextContent().trim();
				// Non-char encodings are keyed by Integer whatever their size. A repeated value
				// keeps the later name.
				schema.enumeration.put(FieldType.CharField == encoding.type ? (Object) Character.valueOf(text.charAt(0))
						: Integer.valueOf(text), requiredAttribute(value, "name"));
			}
		}
		return schema;
	}

	/**
	 * Adds a data field covering the bytes between the running offset and the member's offset
	 * attribute, if any; returns the offset the member starts at.
	 */
	private int addPadding(Node member, int offset, List<? super FieldSchema> list) {
		String offsetStr = getAttribute(member, "offset");
		if (null == offsetStr)
			return offset;
		int start = Integer.parseInt(offsetStr);
		// A running offset of 4 and an offset attribute of 8 add 4 bytes keyed -5. A start at or
		// below the running offset adds nothing, but the offset still moves to it.
		if (start > offset)
			list.add(new FieldSchema(-(offset + 1), "", start - offset, FieldType.DataField));
		return start;
	}

	/**
	 * Constants take no bytes on the wire.
	 */
	private static int wireLength(FieldSchema schema) {
		return null != schema.constantValue ? 0 : schema.length;
	}

	private static List<Node> children(Node node, String name) {
		List<Node> list = new ArrayList<Node>();
		NodeList nodes = node.getChildNodes();
		for (int i = 0; i < nodes.getLength(); i++) {
			Node child = nodes.item(i);
			// Only elements count; text and comment nodes are skipped. A null name takes every
			// element.
			if (Node.ELEMENT_NODE == child.getNodeType() && (null == name || name.equals(localName(child))))
				list.add(child);
		}
		return list;
	}

	/**
	 * Node name without namespace prefix, as schemas write both "message" and "sbe:message".
	 */
	private static String localName(Node node) {
		String name = node.getNodeName();
		// Without a colon, indexOf gives -1, so the whole name is kept.
		return name.substring(name.indexOf(':') + 1);
	}

	private String requiredAttribute(Node node, String name) {
		String value = getAttribute(node, name);
		if (null == value)
			throw new RuntimeException("<" + node.getNodeName() + "> does not have a " + name + " attribute");
		return value;
	}
}
