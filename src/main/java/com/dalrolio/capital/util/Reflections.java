package com.dalrolio.capital.util;

import org.reflections.scanners.FieldAnnotationsScanner;
import org.reflections.scanners.SubTypesScanner;
import org.reflections.scanners.TypeAnnotationsScanner;
import org.reflections.util.ClasspathHelper;
import org.reflections.util.ConfigurationBuilder;

public class Reflections {

    /**
     * Built once when the class loads, scanning only classpath URLs for the "com.dalrolio" prefix;
     * types outside that prefix are never found by annotation or subtype queries.
     */
    private static final org.reflections.Reflections reflections = new org.reflections.Reflections(new ConfigurationBuilder()
            .setUrls(ClasspathHelper.getUrlsForPackagePrefix("com.dalrolio"))
            .setScanners(new TypeAnnotationsScanner(),
                    new SubTypesScanner(),
                    new FieldAnnotationsScanner()
            ));

    /**
     * Every caller shares this single instance, so the scan cost is paid once.
     */
    public static org.reflections.Reflections get() {
        return reflections;
    }
}
