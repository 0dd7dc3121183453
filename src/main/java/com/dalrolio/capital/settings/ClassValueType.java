/*
 * Wraps a Java Class together with a display name taken from DisplayHelper, as a BarakModelImpl
 * value; it can be built from a Class or from a fully qualified class name. Equality and hash code
 * depend only on the wrapped class.
 */
package com.dalrolio.capital.settings;

import com.dalrolio.capital.model.annotations.Display;
import com.dalrolio.capital.model.barak.BarakModelImpl;
import com.dalrolio.capital.util.display.DisplayHelper;

public class ClassValueType extends BarakModelImpl {
    @Display(hide = true)
    private Class diClass;
    @Display("שם")
    private String name;

    public ClassValueType() {
    }

    public ClassValueType(Class diClass) {
        initWithClass(diClass);
    }

    /**
     * Any failure to load the class or read its display name, errors included, is swallowed,
     * leaving both the class and the name null.
     */
    public ClassValueType(String classPath) {
        try {
            initWithClass(Class.forName(classPath));
        } catch (Throwable e) {

        }
    }

    public void initWithClass(Class diClass) {
        this.diClass = diClass;
        this.name = DisplayHelper.getDisplayName(diClass);
    }

    public Class getValue() {
        return diClass;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }

    /**
     * The name is ignored, so two wrappers of the same class are equal even after setName gives
     * them different names, and two wrappers with a null class are equal as well.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ClassValueType)) return false;

        ClassValueType that = (ClassValueType) o;

        if (diClass != null ? !diClass.equals(that.diClass) : that.diClass != null) return false;

        return true;
    }

    @Override
    public int hashCode() {
        return diClass != null ? diClass.hashCode() : 0;
    }
}
