/*
 * Base model that captures its own annotated fields into a ModelState and restores them from it,
 * with XStream turning the state into XML text. saveState clears the state and then walks every
 * field of the resolved class. StateProperty values become strings through a converter, and
 * CollectionProperty elements and StateProperty nested models save themselves recursively and are
 * attached. load applies values, then nested models, then collections, between the beforeLoading
 * and doneLoading hooks. conversionService and xStream are injected and must be set before saving
 * or loading.
 */
package com.dalrolio.capital.persistence;

import com.dalrolio.capital.conversion.ConversionService;
import com.dalrolio.capital.conversion.SimpleConverter;
import com.dalrolio.capital.conversion.converters.SimpleObjectXstreamConverter;
import com.dalrolio.capital.conversion.converters.ToStringConverter;
import com.dalrolio.capital.util.Injection;
import com.dalrolio.capital.util.ReflectionUtil;
import com.google.common.collect.Maps;
import com.google.inject.Inject;
import com.jgoodies.binding.beans.Model;
import com.thoughtworks.xstream.XStream;

import java.beans.PropertyDescriptor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Map;

import org.apache.log4j.Logger;

/**
 * This is a model that knows how to serialize itself into an object that can then be written into an Xml.
 *
 * In addition everything marked with the {@link StateProperty} annotation will be saved.
 */
public class StatefulModel extends Model {
    private static final Logger log = Logger.getLogger(StatefulModel.class);

    /**
     * The state object is reused: saveState clears and refills it, and load replaces it with the
     * given one. getState therefore returns whatever was last saved or loaded.
     */
    private transient ModelState state = new ModelState();

    @Inject
    private transient ConversionService conversionService;
    @Inject
    private transient XStream xStream;
    /**
     * Keyed by collection field name. load needs an entry for every collection name present in the
     * state, because it calls createElement on the creator it looks up.
     */
    private final transient Map<String, CollectionElementCreator> elementCreators = Maps.newHashMap();

    // Converter of last resort, used when no converter is found for a field
    private final SimpleObjectXstreamConverter simpleObjectXstreamConverter =
            new SimpleObjectXstreamConverter();

    /**
     * Synchronized with load on this instance, so a save and a load of the same model cannot
     * interleave. Each nested model takes its own lock.
     */
    public synchronized void saveState() {

        // Clearing first drops entries for fields that are now null, since null values are skipped
        // rather than saved.
        state.clearAll();
        for (Field field : ReflectionUtil.getAllFields(resolveType(this))) {
            saveFieldValue(field);
            saveCollection(field);

            // A nested model is saved only if it also carries StateProperty, and its field must be
            // non-null here. saveFieldValue skips StatefulModel-typed fields, so this is their
            // only path.
            if (StatefulModel.class.isAssignableFrom(field.getType()) &&
                    field.isAnnotationPresent(StateProperty.class)) {

                StatefulModel model = (StatefulModel) getFieldValue(field);
                model.saveState();
                state.addModel(field.getName(), model.getState());
            }
        }
    }

    private void saveCollection(Field field) {
        // The field must hold a non-null collection of StatefulModels. Each element saves itself,
        // and its state is appended under the field name in iteration order.
        if (field.isAnnotationPresent(CollectionProperty.class)) {
            Collection<StatefulModel> collection = (Collection<StatefulModel>) getFieldValue(field);
            for (StatefulModel model : collection) {
                model.saveState();
                state.addToCollection(field.getName(), model.getState());
            }
        }
    }

    private void saveFieldValue(Field field) {
        StateProperty propertyAnnotation = field.getAnnotation(StateProperty.class);
        if (propertyAnnotation != null) {
            // StatefulModel-typed fields are saved by saveState as nested models instead.
            if (!StatefulModel.class.isAssignableFrom(field.getType())) {
                Object fieldValue = getFieldValue(field);
                if (fieldValue != null) {
                    SimpleConverter converter = getFieldConverter(field);
                    if (converter == null) {
                        converter = simpleObjectXstreamConverter;
                    }
                    String valueAsString = converter.toString(fieldValue);
                    // Entries are keyed by the Java field name; the annotation's name attribute is
                    // not read here.
                    state.saveField(field.getName(), valueAsString);
                }
            }
        }
    }

    /**
     * ToStringConverter is the annotation's default, so it stands for "no converter chosen", and
     * the ConversionService then picks one by field type. That lookup may give null, which callers
     * replace with the XStream fallback. Any other converter class is obtained from Injection.
     */
    private SimpleConverter getFieldConverter(Field field) {
        SimpleConverter converter;
        StateProperty propertyAnnotation = field.getAnnotation(StateProperty.class);
        Class<? extends SimpleConverter> converterType = propertyAnnotation.converter();
        if (converterType.equals(ToStringConverter.class)) {
            converter = conversionService.getConverter(field.getType());
        } else {
            converter = Injection.getInstance(converterType);
        }
        return converter;
    }

    private Class<? extends Object> resolveType(Object source) {
        // generated proxy subclasses are resolved to the class they extend
        if (source.getClass().getSimpleName().contains("$$"))
            return source.getClass().getSuperclass();
        return source.getClass();
    }

    private Object getFieldValue(Field field) {
        return ReflectionUtil.getFieldValue(this, field);
    }

    /**
     * Saving first makes the XML reflect the current field values.
     */
    public String saveAsString() {
        saveState();
        return xStream.toXML(state);
    }

    /**
     * The XML must describe a ModelState, otherwise the cast throws ClassCastException.
     */
    public void loadFromString(String string) {
        load((ModelState) xStream.fromXML(string));
    }

    /**
     * Nested models and collections are loaded into the instances already held in the fields, so
     * those fields must be non-null before load.
     */
    public synchronized void load(ModelState state) {

        beforeLoading();
        // The given state becomes this model's state, so a later loadState applies it again.
        this.state = state;

        Class<? extends Object> type = resolveType(this);

        for (Map.Entry<String, String> entry : state.getValues().entrySet()) {
            // A failure on one entry, such as a field that no longer exists or a conversion error,
            // is logged and skipped so that the other values still load.
            try {
                Field field = ReflectionUtil.getField(type, entry.getKey());
                // Fields without the annotation are not read
                if (field.isAnnotationPresent(StateProperty.class)) {
                    SimpleConverter converter = getFieldConverter(field);
                    if (converter == null)
                        converter = simpleObjectXstreamConverter;
                    Object value = converter.fromString(entry.getValue());
                    PropertyDescriptor descriptor = ReflectionUtil.getPropertyDescriptor(this, field.getName());

                    // With no setter, or with setViaField set, the field is written directly and
                    // any setter logic is bypassed. Otherwise the setter is invoked with the
                    // converted value.
                    if (descriptor.getWriteMethod() == null || field.getAnnotation(StateProperty.class).setViaField()) {
                        ReflectionUtil.setFieldValue(field, this, value);
                    } else {
                        ReflectionUtil.invokeMethod(descriptor.getWriteMethod(), this, value);
                    }
                }
            } catch (Exception e) {
                log.warn("Can't load field '" + entry.getKey() + "' for type " + type);
            }
        }

        // restore models
        for (Map.Entry<String, ModelState> entry : state.getModels().entrySet()) {
            // Unlike the values loop, errors here are not caught, so they abort the load before
            // doneLoading runs.
            Field field = ReflectionUtil.getField(type, entry.getKey());
            StatefulModel model = (StatefulModel) getFieldValue(field);

            ModelState modelState = entry.getValue();
            model.load(modelState);

            Method setterMethod = ReflectionUtil.getPropertyDescriptor(this, field.getName()).getWriteMethod();
            // pass the loaded model to its setter, if there is one
            if (setterMethod != null) {
                ReflectionUtil.invokeMethod(setterMethod, this, model);
            }
        }

        for (String collectionName : state.getCollections().keys()) {
            Collection<ModelState> collection = state.getCollections().get(collectionName);
            Collection realCollection = (Collection) getFieldValue(ReflectionUtil.getField(type, collectionName));
            // The existing collection object is kept and refilled with newly created elements,
            // each loaded from its saved state.
            realCollection.clear();
            CollectionElementCreator elementCreator = elementCreators.get(collectionName);
            for (ModelState modelState : collection) {
                StatefulModel model = elementCreator.createElement();
                model.load(modelState);
                realCollection.add(model);
            }
        }
        doneLoading();
    }

    /**
     * Hook called before any state is applied; it does nothing by default.
     */
    protected void beforeLoading() {

    }

    /**
     * Called after values, models and collections are restored; it does not run if load throws.
     */
    protected void doneLoading() {

    }

    /**
     * Applies the current state object again, for example to reset fields to what was last saved
     * or loaded.
     */
    public void loadState() {
        load(state);
    }

    public ModelState getState() {
        return state;
    }

    /**
     * Factory that builds an empty collection element during load; the element then loads its own
     * state.
     */
    public interface CollectionElementCreator {
        public StatefulModel createElement();
    }


    /**
     * Register a creator before any load whose state contains this collection. A later call for
     * the same name replaces the earlier creator.
     */
    protected void addElementCreator(String collectionName, CollectionElementCreator elementCreator) {
        elementCreators.put(collectionName, elementCreator);
    }
}
