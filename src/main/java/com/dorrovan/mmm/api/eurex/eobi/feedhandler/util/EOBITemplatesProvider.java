/*
 * Loads one SBEDictionary per templates file named in the properties and serves them by schema
 * version. The first getInstance call builds the single instance; a failure while loading any file
 * is rethrown as a fatal PlatformException carrying the configured path.
 */
package com.dorrovan.mmm.api.eurex.eobi.feedhandler.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.binaryfix.schema.SBEDictionary;

import java.util.HashMap;
import java.util.Map;

public class EOBITemplatesProvider
{
	/**
	 * Read when the class initializes, so EOBIProperties is loaded first; several files are
	 * separated by semicolons.
	 */
	public static final String templatesFilePath = EOBIProperties.instance.getFixBinaryTemplatesFile();
	
	private static EOBITemplatesProvider instance = null;
	private final Map<String,SBEDictionary> dictionaryMap = new HashMap<>();

	public static EOBITemplatesProvider getInstance()
	{
		// Later calls return the same instance, so the template files are parsed once.
		if (instance == null) instance = new EOBITemplatesProvider();
		return(instance);
	}

	private EOBITemplatesProvider()
	{
		try
		{
			String[] filenames = templatesFilePath.split(";");
			for (String filename : filenames)
			{
				SBEDictionary dictionary = new SBEDictionary(filename);
				String version = dictionary.getVersion();
				// Keyed by the version each file declares; two files with the same version leave
				// only the later one.
				dictionaryMap.put(version, dictionary);
			}
		}
		catch (Exception x)
		{
			// One bad file aborts the whole constructor, so instance stays null and no partly
			// filled map is kept.
			throw(new PlatformException("Error loading EOBI templates file from: "+templatesFilePath,
					ExceptionSeverity.fatal,x));
		}
	}
	
	/**
	 * Returns the dictionary loaded for the given schema version, or null if none.
	 */
	public SBEDictionary getDictionaryByVersion(String version)
	{
		return(dictionaryMap.get(version));
	}
}
