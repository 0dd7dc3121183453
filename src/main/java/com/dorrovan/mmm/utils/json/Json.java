/*
 * Converts objects to and from JSON through one shared Gson that is built once, statically, and
 * adds file load and save helpers and a wrapper format that stores the runtime class name next to
 * the payload. The Gson skips transient fields and fields declared on the binding Model class. It
 * writes base assets by name, colours as RGBA float arrays and timestamps as epoch milliseconds,
 * and it reads ObservableCopyOnWriteArrayList through an adapter chosen by reflection.
 */
package com.dorrovan.mmm.utils.json;

import com.dalrolio.capital.util.ReflectionUtil;
import com.dalrolio.capital.util.concurrent.ObservableCopyOnWriteArrayList;
import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.reflect.TypeToken;
import com.jgoodies.binding.beans.Model;
import com.dorrovan.mmm.model.baseasset.BaseAsset;
import com.dorrovan.mmm.model.baseasset.BaseAssetUtils;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;

import java.awt.Color;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.sql.Timestamp;

import org.apache.commons.io.FileUtils;
import org.apache.log4j.Logger;

public abstract class Json {

    private static final Logger log = Logger.getLogger(Json.class);

    public static <T> T from(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public static <T> String to(T t) {
        return gson.toJson(t);
    }

    /**
     * Takes a full Type so that generic targets such as a parameterised list keep their element
     * type; the caller casts the result.
     */
    public static Object from(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public static <T> String toType(T t, Type type) {
        return gson.toJson(t, type);
    }

    /**
     * Expects the format toWrap writes: the outer object gives a class name, and content holds the
     * payload as a JSON string that is parsed a second time as that class.
     */
    @SuppressWarnings("unchecked")
    public static <T> T fromWrap(String json) {
        JsonWrapperWithType wrapper = from(json, JsonWrapperWithType.class);

        Class<?> contentClass = ReflectionUtil.getClassForName(wrapper.getType());
        return (T) from(wrapper.getContent(), contentClass);
    }

    public static <T> String toWrap(T t) {
        // Uses the runtime class of t, so a subtype comes back as that subtype; the payload is
        // nested as a string, so opaque red becomes
        // {"type":"java.awt.Color","content":"[1.0,0.0,0.0,1.0]"}.
        JsonWrapperWithType wrapper = new JsonWrapperWithType(t.getClass(), gson.toJson(t));
        return to(wrapper);
    }

    /**
     * On an IOException it logs and falls back to a new instance from the no-argument constructor,
     * or to null if that also fails; an empty file gives null from Gson rather than a new
     * instance.
     */
    public static <T> T load(Class<T> tClass, File file) {
        try {
            return from(FileUtils.readFileToString(file), tClass);
        } catch (IOException e) {
            log.error("could not load " + tClass.getSimpleName(), e.getCause());
            try {
                return tClass.newInstance();
            } catch (Exception ex) {
                log.error("could not create new instance of " + tClass, ex);
                return null;
            }
        }
    }

    /**
     * Overwrites the file with the JSON of t; only an IOException yields false.
     */
    public static <T> boolean save(T t, File file) {
        try {
            FileUtils.writeStringToFile(file, to(t));

            return true;
        } catch (IOException e) {
            log.error("could not save", e.getCause());
            return false;
        }
    }

    /**
     * Maps with object keys are written as arrays of key-value pairs, and NaN and infinities are
     * written instead of causing a failure.
     */
    private static final Gson gson = new GsonBuilder()
            .setExclusionStrategies(new ExclusionStrategy() {
                // The private field of FieldAttributes, looked up once and made accessible, so
                // that each check can read the underlying Field.
                final Field fieldField;

                {
                    fieldField = ReflectionUtil.getField(FieldAttributes.class, "field");
                    fieldField.setAccessible(true);
                }

                @Override
                public boolean shouldSkipField(FieldAttributes fieldAttributes) {
                    try {
                        // Only fields declared directly on Model are skipped; fields declared on
                        // its subclasses are still written.
                        return fieldAttributes.hasModifier(Modifier.TRANSIENT) || ((Field) fieldField.get(fieldAttributes)).getDeclaringClass().equals(Model.class);
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }

                @Override
                public boolean shouldSkipClass(Class<?> aClass) {
                    return false;
                }
            })
            .registerTypeAdapter(BaseAsset.class, new BaseAssetSerializer())
            .registerTypeAdapter(TABaseAsset.class, new BaseAssetSerializer())
            .registerTypeAdapter(Color.class, new ColorJsonSerializer())
            .registerTypeAdapter(Timestamp.class, new TimestampJsonSerializer())
            .registerTypeAdapter(ObservableCopyOnWriteArrayList.class, createVeryBadTypeAdapter())
            .enableComplexMapKeySerialization()
            .serializeSpecialFloatingPointValues()
            .create();

    /**
     * Registered for both BaseAsset and TABaseAsset because registerTypeAdapter matches only the
     * exact type; reading back resolves the stored name through BaseAssetUtils.
     */
    private static class BaseAssetSerializer implements JsonSerializer<BaseAsset>, JsonDeserializer<BaseAsset> {
        @Override
        public JsonElement serialize(BaseAsset baseAsset, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(baseAsset.getName());
        }

        @Override
        public BaseAsset deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return BaseAssetUtils.getBaseAssetByName(jsonElement.getAsJsonPrimitive().getAsString());
        }
    }

    private static class ColorJsonSerializer implements JsonSerializer<Color>, JsonDeserializer<Color> {

        @Override
        public JsonElement serialize(Color color, Type type, JsonSerializationContext jsonSerializationContext) {
            // Writes the four RGBA components in the 0 to 1 range, so opaque red becomes
            // [1.0,0.0,0.0,1.0].
            return jsonSerializationContext.serialize(color.getRGBComponents(new float[4]));
        }

        @Override
        public Color deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            Float[] components = jsonDeserializationContext.deserialize(jsonElement, new TypeToken<Float[]>() {
            }.getType());
            // An array with fewer than four elements fails here with an index exception.
            return new Color(components[0], components[1], components[2], components[3]);
        }
    }

    public static Gson getGson() {
        return gson;
    }

    /**
     * Stores the getTime() epoch milliseconds as a JSON number, so precision below one millisecond
     * is not kept.
     */
    private static class TimestampJsonSerializer implements JsonSerializer<Timestamp>, JsonDeserializer<Timestamp> {

        @Override
        public Timestamp deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            return new Timestamp(jsonDeserializationContext.deserialize(jsonElement, Long.class));
        }

        @Override
        public JsonElement serialize(Timestamp timestamp, Type type, JsonSerializationContext jsonSerializationContext) {
            return jsonSerializationContext.serialize(timestamp.getTime());
        }
    }

    /**
     * Envelope used by toWrap and fromWrap; type holds a fully qualified class name that fromWrap
     * resolves to choose the payload class.
     */
    public static class JsonWrapperWithType {

        private String type;
        private String content;

        public JsonWrapperWithType() {
        }

        public JsonWrapperWithType(Class type, String content) {
            this.type = type.getName();
            this.content = content;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }
    }

    /**
     * A compile-time constant, so its value is already available when the gson initialiser above
     * calls createVeryBadTypeAdapter; a value that is not a constant would still be null at that
     * point.
     */
    private static final String typeAdapterGeneratorClassName = "com.dorrovan.mmm.modules.skew.util.JsonTypeAdapterGenerator";

    /**
     * Creates the type adapter for the ObservableCopyOnWriteArrayList using the generator class if it is available,
     * otherwise falls back to a plain deserializer
     *
     * @return type adapter for the ObservableCopyOnWriteArrayList
     */
    private static Object createVeryBadTypeAdapter() {
        // Any failure to load, instantiate or cast the generator class is swallowed and leads to
        // the fallback below, which only deserializes.
        TypeAdapterGenerator tag = null;
        try {
            Class<?> aClass = Class.forName(typeAdapterGeneratorClassName);
            if (aClass != null) {
                tag = (TypeAdapterGenerator) aClass.newInstance();
                return tag.createTypeAdapter();
            }
        } catch (Exception e) {
            // generator not available, use the fallback below
        }
        return new JsonDeserializer<ObservableCopyOnWriteArrayList>() {
            @Override
            public ObservableCopyOnWriteArrayList deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
                // The fallback builds the empty list with a plain Gson and reads each element
                // through the context with the list's element type.
                Type elementType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
                ObservableCopyOnWriteArrayList list = new Gson().fromJson("[]", type);
                // Because the context belongs to the configured Gson, the adapters registered
                // above apply to each element; with a raw list type each element is read as
                // Object, and input that is not a JSON array fails at getAsJsonArray.
                for (JsonElement element : jsonElement.getAsJsonArray()) {
                    list.add(jsonDeserializationContext.deserialize(element, elementType));
                }
                return list;
            }
        };
    }

    /**
     * Implemented by the class named in typeAdapterGeneratorClassName, which needs a public
     * no-argument constructor; the object it returns is passed to registerTypeAdapter.
     */
    public interface TypeAdapterGenerator {
        public Object createTypeAdapter();
    }

}
