package com.dalrolio.capital.conversion;

import com.dalrolio.capital.conversion.converters.DateTimeConverter;
import com.dalrolio.capital.conversion.converters.EnumConverter;
import com.dalrolio.capital.conversion.converters.LocalDateConverter;
import com.dalrolio.capital.conversion.converters.SimpleObjectXstreamConverter;
import com.dalrolio.capital.conversion.converters.ToStringConverter;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.joda.time.DateTime;
import org.joda.time.LocalDate;

/**
 * Keeps one string converter per class and turns values to and from text through them; lookup is
 * by exact class, with enum converters made on first request, and convertToString falls back to a
 * converter registered under an interface of the value's class.
 */
public class ConversionService
{
    /**
     * Keyed by the exact class; getConverter does not match a subclass or implementation to its
     * parent's entry, so it finds no converter for ArrayList under List.
     */
    private final Map<Class<?>, SimpleConverter<?>> converters = new HashMap<>();

    public ConversionService()
    {
        registerCommonConverters();
    }

    /**
     * Returns null when the type has no registered converter and is not an enum.
     */
    public <T> SimpleConverter<T> getConverter(Class<T> type)
    {
        SimpleConverter<T> converter = (SimpleConverter<T>) converters.get(type);
        // Enum converters are created lazily and cached, so each enum type gets one instance that
        // later lookups reuse.
        if (converter == null && type.isEnum())
        {
            converter = createEnumConverter(type);
        }

        return converter;
    }

    /**
     * Raw types let one method serve any enum class without a generic bound.
     */
    private SimpleConverter createEnumConverter(Class type)
    {
        EnumConverter converter = new EnumConverter<>(type);
        registerConverter(type, converter);
        return converter;
    }

    /**
     * A later registration for the same class replaces the earlier one.
     */
    public <T> void registerConverter(Class<T> type, SimpleConverter<T> converter)
    {
        converters.put(type, converter);
    }

    /**
     * A null value yields null rather than an exception.
     */
    public <T> String convertToString(T value)
    {
        if (value == null)
        {
            return null;
        }

        // Lookup uses getClass(); a class with no entry of its own, such as an ArrayList, falls
        // back to the converter registered under an interface it implements, such as List.
        Class<T> type = (Class<T>) value.getClass();
        SimpleConverter<T> converter = getConverter(type);
        for (Class<?> registered : converters.keySet())
        {
            if (converter == null && registered.isAssignableFrom(type))
            {
                converter = (SimpleConverter<T>) converters.get(registered);
            }
        }

        // Goes through getConverter, so enum converters are created here on first use as well.
        if (converter != null)
        {
            return converter.toString(value);
        } else
        {
            throw new RuntimeException("Can't convert type: " + value.getClass() + " value: " + value);
        }
    }

    private void registerCommonConverters()
    {
        // Number and boolean parsers return null for blank input, so an empty field reads as "no
        // value" rather than failing the parse.
        registerConverter(Integer.class, new ToStringConverter<Integer>()
        {
            @Override
            public Integer fromString(String valueAsString)
            {
                if (StringUtils.isBlank(valueAsString)) return null;
                return Integer.parseInt(valueAsString);
            }
        });

        registerConverter(Long.class, new ToStringConverter<Long>()
        {
            @Override
            public Long fromString(String valueAsString)
            {
                if (StringUtils.isBlank(valueAsString)) return null;
                return Long.parseLong(valueAsString);
            }
        });

        registerConverter(Double.class, new ToStringConverter<Double>()
        {
            @Override
            public Double fromString(String valueAsString)
            {
                if (StringUtils.isBlank(valueAsString)) return null;
                return Double.parseDouble(valueAsString);
            }
        });

        registerConverter(Float.class, new ToStringConverter<Float>()
        {
            @Override
            public Float fromString(String valueAsString)
            {
                if (StringUtils.isBlank(valueAsString)) return null;
                return Float.parseFloat(valueAsString);
            }
        });

        // Strings pass through unchanged, blank included.
        registerConverter(String.class, new ToStringConverter<String>()
        {
            @Override
            public String fromString(String valueAsString)
            {
                return valueAsString;
            }
        });

        registerConverter(Boolean.class, new ToStringConverter<Boolean>()
        {
            @Override
            public Boolean fromString(String valueAsString)
            {
                if (org.apache.commons.lang.StringUtils.isBlank(valueAsString)) return null;
                return Boolean.parseBoolean(valueAsString);
            }
        });

        // Registered under the primitive class too, since lookups by boolean.class would not find
        // the Boolean entry.
        registerConverter(boolean.class, new ToStringConverter<Boolean>()
        {
            @Override
            public Boolean fromString(String valueAsString)
            {
                if (org.apache.commons.lang.StringUtils.isBlank(valueAsString)) return null;
                return Boolean.valueOf(valueAsString);
            }
        });

        // These keys are interfaces: getConverter finds them only by the interface class, and
        // convertToString reaches them from the implementing class of the value.
        registerConverter(List.class, new SimpleObjectXstreamConverter<>());
        registerConverter(Map.class, new SimpleObjectXstreamConverter<>());
        registerConverter(Set.class, new SimpleObjectXstreamConverter<>());

        registerConverter(LocalDate.class, new LocalDateConverter());
        registerConverter(DateTime.class, new DateTimeConverter());
    }
}
