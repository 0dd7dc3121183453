/*
 * Loads an XML data dictionary, with a Model root holding DataTypes and ApplicationMessages
 * sections, into lookup maps for fields and messages, each keyed by numeric ID and by name. The
 * load(InputStream) method parses the document and builds a version string. It then turns every
 * DataType with a numericID into a FieldSchema and attaches its ValidValue entries as an
 * enumeration. After that it turns each ApplicationMessage into a MessageSchema, resolving member
 * names through the field maps, so fields must be read before messages. Groups inside a message
 * become a GroupFieldSchema or a SequenceFieldSchema, or are flattened into the message. Every
 * parsing error surfaces as a RuntimeException, and the public lookups return null for unknown
 * keys or names.
 */
package com.dorrovan.mmm.api.binaryfix.schema;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Represents the top-level definition of a specific dialect of FIX.
 */
public class Dictionary {
	/**
	 * Filled only by addField together with fieldSchemasByName, so both maps hold the same
	 * FieldSchema objects, and an enumeration added through the ID map is also seen through the
	 * name map.
	 */
	protected Map<Integer, FieldSchema> fieldSchemasById = new HashMap<Integer, FieldSchema>();
	protected Map<String, FieldSchema> fieldSchemasByName = new HashMap<String, FieldSchema>();
	/**
	 * Filled together with messageSchemasByName at the end of load; a later ApplicationMessage
	 * with the same numericID or name replaces the earlier entry without any error.
	 */
	protected Map<Integer, MessageSchema> messageSchemasById = new HashMap<Integer, MessageSchema>();
	protected Map<String, MessageSchema> messageSchemasByName = new HashMap<String, MessageSchema>();
	protected Map<String, FieldSchema> fieldTypesByName = new HashMap<String, FieldSchema>();
	/**
	 * Built in load as type.version.buildNumber: for Model version="1.0" buildNumber="11500" with
	 * no name attribute, this becomes "eti.1.0.11500".
	 */
	protected String version;

	/**
	 * Statically loads data dictionary from a file given by the specified location.
	 * 
	 * @param location
	 */
	public Dictionary(String location) {
		// read opens the file, loads it and closes the stream itself.
		read(location);
	}

	/**
	 * @param in To load data dictionary from an input stream.
	 */
	public Dictionary(InputStream in) {
		// The stream is read but not closed here, so closing it stays with the caller.
		load(in);
	}

	/**
	 * @param key for the message schema to find
	 * @return the MessageSchema or null if unknown
	 */
	public MessageSchema getMessageSchema(int key) {
		return messageSchemasById.get(key);
	}

	/**
	 * @param name for the message schema to find
	 * @return the MessageSchema or null if unknown
	 */
	public MessageSchema getMessageSchema(String name) {
		return messageSchemasByName.get(name);
	}

	public Integer getFieldLength(int key) {
		FieldSchema schema = fieldSchemasById.get(key);
		return null != schema ? schema.length : null;
	}

	public Integer getFieldLength(String name) {
		FieldSchema schema = fieldSchemasByName.get(name);
		return null != schema ? schema.length : null;
	}
	
	/**
	 * Returns null both for an unknown field and for a known field without ValidValue entries,
	 * because addEnumValue creates the map only on the first value; the keys are Integer,
	 * Character or String objects, as chosen in load.
	 */
	public Map<Object,String> getEnumeration(int key) {
		FieldSchema schema = fieldSchemasById.get(key);
		return null != schema ? schema.enumeration : null;
	}
	
	public Map<Object,String> getEnumeration(String name) {
		FieldSchema schema = fieldSchemasByName.get(name);
		return null != schema ? schema.enumeration : null;
	}
	
	protected void setVersion(String beginString) {
		version = beginString; 
	}
	
	public String getVersion() {
		return version;
	}

	/**
	 * Rejects a second schema with a key or name already in use, which it detects from the
	 * previous value that put returns.
	 */
	protected void addField(FieldSchema schema) {
		if(fieldSchemasById.put(schema.key, schema) != null) 
			throw new RuntimeException("Field key " + schema.key + " defined multiple times");
		if(fieldSchemasByName.put(schema.name, schema) != null)
			throw new RuntimeException("Field named " + schema.name + " defined multiple times");
	}

	/**
	 * The field must already have been added by addField; a repeated value replaces the earlier
	 * name for it.
	 */
	protected void addEnumValue(int field, Object value, String name) {
		FieldSchema schema = fieldSchemasById.get(field);
		if(null == schema)
			throw new RuntimeException("Can't add enum value, field " + field + " is not defined");
		if(schema.enumeration == null) 
			schema.enumeration = new HashMap<Object, String>();
		schema.enumeration.put(value, name);
	}

	private void read(String location) {
		InputStream inputStream = null;
		try {
			inputStream = new FileInputStream(location);
			load(inputStream);
		} catch (FileNotFoundException e) {
			// A missing file is wrapped with its location; a failure while closing is also
			// rethrown unchecked.
			throw new RuntimeException("Dictionary file: " + location + " not found", e);
		} finally {
			if (null != inputStream) {
				try {
					inputStream.close();
				} catch (IOException e) {
					throw new RuntimeException(e);
				}
			}
		}
	}

	protected void load(InputStream inputStream) {
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		Document document;
		try {
			// Do not resolve external entities or external DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			factory.setExpandEntityReferences(false);
			DocumentBuilder builder = factory.newDocumentBuilder();
			document = builder.parse(inputStream);
		} catch (Throwable e) {
			// Catching Throwable also covers setFeature, so a parser that does not support one of
			// the features above stops the load here.
			throw new RuntimeException("Could not parse data dictionary file", e);
		}
		/* We expect the document to look like this:
		<Model fixNamespace="Binary" version="1.0" buildNumber="11500">
			<ApplicationMessages>
				<ApplicationMessage name="Logon" numericID="1" description="Logon" standard="Binary" defaultCstmApplVerID="true" messageTypeID="1" messageType="A">
					<Member name="EncryptMethod" ref="93" usage="mandatory" presence="required" />
			<DataTypes>
				<DataType id="4" name="EncryptMethod" numericID="93" type="uint8" size="1" signedness="unsigned" minValue="0" maxValue="4294967295" encoding="binary">
					<ValidValue name="NoneOther" value="0" />
		 */
		Element documentElement = document.getDocumentElement();
		if (!documentElement.getNodeName().equals("Model"))
			throw new RuntimeException("Could not parse data dictionary file, or no <Model> node found at root");
		if (!documentElement.hasAttribute("version"))
			throw new RuntimeException("version attribute not found on <Model>");
		if (!documentElement.hasAttribute("buildNumber"))
			throw new RuntimeException("buildNumber attribute not found on <Model>");
		// Used as the first part of the version when the Model element carries no name attribute.
		String dictionaryType = "eti";
		if (documentElement.hasAttribute("name"))
			dictionaryType = documentElement.getAttribute("name");
		setVersion( dictionaryType + "." + 
				documentElement.getAttribute("version") + "." +
				documentElement.getAttribute("buildNumber") );
		// getElementsByTagName searches every descendant, but only the first DataTypes element
		// found is read.
		NodeList fieldsNode = documentElement.getElementsByTagName("DataTypes");
		if (fieldsNode.getLength() == 0)
			throw new RuntimeException("<DataTypes> section not found in data dictionary");
			
		// Read in the field schemas
		NodeList fieldNodes = fieldsNode.item(0).getChildNodes();
		// The child list also counts text and comment nodes, so this rejects only an element with
		// no children at all; other nodes are skipped by the name check below.
		if (fieldNodes.getLength() == 0)
			throw new RuntimeException("No fields defined");
		Node fieldNode;
		String name;
		for (int i = 0; i < fieldNodes.getLength(); i++) {
			fieldNode = fieldNodes.item(i);
			if (fieldNode.getNodeName().equals("DataType")) {
				name = getAttribute(fieldNode, "name");
				if (name == null) {
					throw new RuntimeException("<DataType> does not have a name attribute");
				} else {
					String number = getAttribute(fieldNode, "numericID");
					// A DataType without a numericID is skipped silently and gets no schema, so a
					// later Member naming it fails as an unknown field.
					if (number != null) {
						int num = Integer.parseInt(number);
						String type = getAttribute(fieldNode, "type");
						if (type == null)
							throw new RuntimeException("<DataType> " + name + " does not have a type attribute");
						String sizeStr = getAttribute(fieldNode, "size");
						if (sizeStr == null)
							throw new RuntimeException("<DataType> " + name + " does not have a size attribute");
						// Unlike minValue, a non-numeric size is not caught, and its
						// NumberFormatException ends the load.
						int size = Integer.parseInt(sizeStr);

						String minValueStr = getAttribute(fieldNode, "minValue");
						Long minValue = null;
						try {
							if(null != minValueStr)
								minValue = Long.valueOf(minValueStr);
						} catch(NumberFormatException e) {
						}
						String isTerminableStr = getAttribute(fieldNode, "isTerminable");
						// Boolean.valueOf is true only for "true" in any case; an absent attribute
						// stays null, which getFieldType treats as false.
						Boolean isTerminable = (null != isTerminableStr) ? Boolean.valueOf(isTerminableStr) : null;
						String isVariableStr = getAttribute(fieldNode, "variableSize");
						Boolean isVariable = (null != isVariableStr) ? Boolean.valueOf(isVariableStr) : null;
						
						// For type "int", minValue 0 gives UnsignedIntField and minValue -5 gives
						// IntField; "uint8" always gives UnsignedIntField, and a String type with
						// variableSize="true" gives VariableStringField.
						FieldType fieldType = FieldType.getFieldType(type, minValue, isTerminable, isVariable);
						FieldSchema schema = new FieldSchema(num, name, size, fieldType);
						addField(schema);

						if (fieldType.equals(FieldType.VariableStringField)) {
							String lengthFieldName = getAttribute(fieldNode, "counter");
							if (lengthFieldName == null) 
								throw new RuntimeException("<DataType> " + name + " is a variable size field but does not have a counter attribute");
							// Stored as the counter field's name; it is not resolved to a key
							// here.
							schema.lengthField = lengthFieldName;
						}

						Node valueNode;
						NodeList valueNodes = fieldNode.getChildNodes();
						for (int j = 0; j < valueNodes.getLength(); j++) {
							valueNode = valueNodes.item(j);
							if (valueNode.getNodeName().equals("ValidValue")) {
								String enumeration = getAttribute(valueNode, "name");
								if (enumeration == null)
									throw new RuntimeException("<ValidValue> does not have name attribute in field " + valueNode);
								String valStr = getAttribute(valueNode, "value");
								if (valStr == null)
									throw new RuntimeException("<ValidValue> does not have value attribute in field " + valueNode);
								// Only the exact DataType type "int" yields Integer keys. For type
								// "uint8", value "0" becomes Character '0', whereas under "int" it
								// becomes Integer 0. A value such as "10" stays a String, so
								// lookups in getEnumeration must use the matching key type.
								Object value = type.equals("int") ? Integer.valueOf(Integer.parseInt(valStr))
										: (1 == valStr.length()) ? Character.valueOf(valStr.charAt(0)) : valStr;
								// The field was added just above, so addEnumValue always finds it.
								addEnumValue(num, value, enumeration);
							}
						}	}	}	}	}

		// Read in the ApplicationMessage schemas
		NodeList messagesNode = documentElement.getElementsByTagName("ApplicationMessages");
		if (messagesNode.getLength() == 0) 
			throw new RuntimeException("<ApplicationMessage> section not found in data dictionary");

		Node messageNode;
		// As with DataTypes, only the first ApplicationMessages element is read.
		NodeList messageNodes = messagesNode.item(0).getChildNodes();
		if (messageNodes.getLength() == 0) 
			throw new RuntimeException("No messages defined");
		
		for (int i = 0; i < messageNodes.getLength(); i++) {
			messageNode = messageNodes.item(i);
			if (messageNode.getNodeName().equals("ApplicationMessage")) {
				String templateIDStr = getAttribute(messageNode, "numericID");
				if (templateIDStr == null) {
					throw new RuntimeException("<ApplicationMessage> does not have a numericID attribute");
				} else {
					// A non-numeric numericID is not caught and ends the load with a
					// NumberFormatException.
					Integer key = Integer.parseInt(templateIDStr);
					name = getAttribute(messageNode, "name");
					if (name == null) 
						throw new RuntimeException("<ApplicationMessage> does not have a name attribute");
					else {
						MessageSchema schema = load(key, name, messageNode);
						messageSchemasById.put(key, schema);
						messageSchemasByName.put(name, schema);
					}
				}
			}
		}
	}

	/**
	 * Walks only the direct children of the message node, adding fields and groups in document
	 * order so that the MessageSchema list keeps the wire order.
	 */
	private MessageSchema load(int key, String name, Node node) {
		// Grabs the AbstractFieldSchema with field order matching
		NodeList fieldNodes = node.getChildNodes();
		if (fieldNodes.getLength() == 0)
			throw new RuntimeException("No fields found: key=" + key);

		Node fieldNode;
		MessageSchema messageSchema = new MessageSchema(key, name);
		for (int j = 0; j < fieldNodes.getLength(); j++) {
			fieldNode = fieldNodes.item(j);
			if (fieldNode.getNodeName().equals("Member") || fieldNode.getNodeName().equals("Group")) {
				// Any element with a hidden attribute is skipped, whatever its value.
				String hidden = getAttribute(fieldNode, "hidden");
				if (hidden == null) {
					// This reassigns the parameter, but the MessageSchema was already built with
					// the message name, so its name is unaffected.
					name = getAttribute(fieldNode, "name");
					if (name == null)
						throw new RuntimeException("<Member> or <Group> does not have a name attribute");
					else {
						if (fieldNode.getNodeName().equals("Member")) { // Handle a regular field as a member of the template (case 1)
							Integer num = getFieldNumber(name);
							if (null == num)
								throw new RuntimeException("Unknown field given " + name);
							String usage = getAttribute(fieldNode, "usage");
							// Only usage="mandatory" makes a member required; an absent or other
							// usage makes it optional.
							boolean isRequired = (null != usage && usage.equals("mandatory"));
							AbstractFieldSchema fieldSchema = fieldSchemasById.get(num);
							messageSchema.add(fieldSchema, isRequired);
						} else {
							String type = getAttribute(fieldNode, "type");
							// skip MessageHeaderInComp and MessageHeaderOutComp groups and their members
							if (type.equals("MessageHeaderInComp") || type.equals("MessageHeaderOutComp")); 
							else {
								// See if there is a numericID attribute (case 2)
								String numStr = getAttribute(fieldNode, "numericID");
								// The group key is chosen as follows: a numericID is used
								// directly, otherwise the counter field's ID is used; with
								// neither, the members are flattened into the message. Each group
								// added as a unit is always marked required.
								Integer num = (null != numStr) ? Integer.valueOf(Integer.parseInt(numStr)) : null;
								AbstractFieldSchema fieldSchema;
								if (null != num) {
									fieldSchema = getGroup(fieldNode, num);
									messageSchema.add(fieldSchema, true);
								} else {
									// See if there is a counter attribute and then get the numeric ID of the counter field 
									String counterStr = getAttribute(fieldNode, "counter");
									Integer counterKey = (null != counterStr) ? getFieldNumber(counterStr) : null;
									if (null != counterKey) {
										fieldSchema = getGroup(fieldNode, counterKey);
										messageSchema.add(fieldSchema, true);
									} else {
										// Treat the group as a flat sequence of fields
										addFlatGroup(fieldNode, messageSchema);
									}
								}
							}
						}
					}
				}
			}
		}
		return messageSchema;
	}

	/**
	 * @param name of the field used in the schema
	 * @return ID of the field or null if not known in this version of the schema
	 */
	public Integer getFieldNumber(String name) {
		FieldSchema schema = fieldSchemasByName.get(name);
		return null != schema ? Integer.valueOf(schema.key) : null;
	}

	/**
	 * Only direct Member children are added, in order; a nested Group throws, and any other node
	 * is ignored.
	 */
	private AbstractFieldSchema getGroup(Node node, int key) {
		AbstractFieldSchema fieldSchema;
		NodeList fieldNodeList = node.getChildNodes();
		GroupFieldSchema groupSchema = new GroupFieldSchema(key);
		String name;
		for (int i = 0; i < fieldNodeList.getLength(); i++) {
			Node fieldNode = fieldNodeList.item(i);
			if (fieldNode.getNodeName().equals("Member")) {
				name = getAttribute(fieldNode, "name");
				if (name == null)
					throw new RuntimeException("No name given to group");
				Integer field = getFieldNumber(name);
				if (field == null)
					throw new RuntimeException("Unknown field given " + name);
				String usage = getAttribute(fieldNode, "usage");
				boolean isRequired = null != usage && usage.equals("mandatory");
				fieldSchema = fieldSchemasById.get(field);
				groupSchema.add(fieldSchema, isRequired);

			} else if (fieldNode.getNodeName().equals("Group")) {
				// Handling of this use case isn't implemented yet
				throw new RuntimeException("Group within Group is not currently supported");
			}
		}

		String counter = getAttribute(node, "counter");
		// Only the numericID path in load can get here without a counter, because the counter path
		// requires one.
		if (counter == null)  // A group with no counter (case 3)
			return groupSchema;

		Integer counterField = getFieldNumber(counter);
		if (counterField == null)
			throw new RuntimeException("Unknown counter field given " + counter);
		
		// This is looked up by key, so on the counter path in load, where key is the counter
		// field's ID, it is that counter's FieldSchema.
		FieldSchema seqCounterSchema = fieldSchemasById.get(key);
		return new SequenceFieldSchema(key, seqCounterSchema, groupSchema);
	}

	/**
	 * Adds each Member directly to the message with its own required flag, so the group leaves no
	 * entry of its own; nested Group elements are ignored.
	 */
	private void addFlatGroup(Node node, MessageSchema messageSchema) {
		AbstractFieldSchema fieldSchema;
		NodeList fieldNodeList = node.getChildNodes();
		String name;
		for (int i = 0; i < fieldNodeList.getLength(); i++) {
			Node fieldNode = fieldNodeList.item(i);
			if (fieldNode.getNodeName().equals("Member")) {
				name = getAttribute(fieldNode, "name");
				if (name == null)
					throw new RuntimeException("No name given to group");
				Integer field = getFieldNumber(name);
				if (field == null)
					throw new RuntimeException("Unknown field given " + name);
				String usage = getAttribute(fieldNode, "usage");
				boolean isRequired = null != usage && usage.equals("mandatory");
				fieldSchema = fieldSchemasById.get(field);
				messageSchema.add(fieldSchema, isRequired);
			}
		}
	}

	/**
	 * Text and comment nodes have no attribute map, so they give null instead of throwing; an
	 * attribute that is present but empty gives "", not null.
	 */
	protected String getAttribute(Node node, String name) {
		NamedNodeMap attributes = node.getAttributes();
		if (attributes != null) {
			Node namedItem = attributes.getNamedItem(name);
			return namedItem != null ? namedItem.getNodeValue() : null;
		}
		return null;
	}

	/**
	 * @return the ID of the message given its name or null if the name is unknown.
	 * @param name
	 */
	public Integer getMessageNumber(String name) {
		MessageSchema schema = messageSchemasByName.get(name);
		return null != schema ? Integer.valueOf(schema.key) : null;
	}
	
	/**
	 * @return FieldType given field id
	 * @param key
	 */
	public FieldType getFieldType(Integer key) {
		// Returns null when no field has this key.
		FieldSchema schema = fieldSchemasById.get(key);
		return null != schema ? schema.type : null;
	}
	
	/**
	 * @return name of a field given its ID
	 * @param key
	 */
	public String getFieldName(int key) {
		FieldSchema schema = fieldSchemasById.get(key);
		return null != schema ? schema.name : null;
	}
}
