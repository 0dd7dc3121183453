/*
 * Loads one SBE dictionary for each ';'-separated templates path and keys it by the version the
 * dictionary reports. A later path with the same version replaces the earlier one. If any path
 * fails to load, the whole load becomes a fatal PlatformException. getDictionaryByVersion returns
 * null for an unknown version.
 */
package com.dorrovan.mmm.api.cme.mdp3.feedhandler.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.binaryfix.schema.SBEDictionary;

import java.util.HashMap;
import java.util.Map;

public class MDP3TemplatesProvider {
    /**
     * Read once, when the class is initialized, from the shared MDP3Properties.
     */
    public final static String templatesFilePath = MDP3Properties.instance.getFixBinaryTemplatesFile();


    private static MDP3TemplatesProvider instance = null;
    private final Map<String, SBEDictionary> dictionaryMap = new HashMap<String, SBEDictionary>();


    /**
     * The instance is built on the first call, so template files are read only when a dictionary
     * is first needed.
     */
    public static MDP3TemplatesProvider getInstance() {
        if (instance == null)
            instance = new MDP3TemplatesProvider();

        return instance;
    }

    private MDP3TemplatesProvider() {
        try {
            String[] split = templatesFilePath.split(";");
            for (String path : split) {
                SBEDictionary sbeDictionary = new SBEDictionary(path);
                String version = sbeDictionary.getVersion();
                dictionaryMap.put(version, sbeDictionary);
            }
        }catch (Exception ex)
        {
            throw new PlatformException("Error loading MDP3 templates file from: " + templatesFilePath, ExceptionSeverity.fatal, ex);
        }

    }

    public SBEDictionary getDictionaryByVersion(String templateVersion) {
        return dictionaryMap.get(templateVersion);
    }
}
