/*
 * Resolves a position server symbol from three sources in turn: entries in a properties file, the
 * eurexEMDISymbols map, then a converter named in that file. The static block loads the file and
 * builds the converter once, at class load. A missing or unreadable file, or a class that cannot
 * be created, is only logged, so lookups fall back to the map alone, or to the map and converter.
 */
package com.dorrovan.mmm.api.gen.positions.symbols;

import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import org.apache.log4j.Logger;

public class PositionServerSymbolMappingUtil {
	
	private static Logger log = Logger.getLogger(PositionServerSymbolMappingUtil.class);

	/**
	 * The path is relative, so it resolves against the process working directory.
	 */
	private static final String mappingFilePath = "./positionServerMapping.properties";
	
	/**
	 * Public and mutable; nothing in this class adds entries.
	 */
	public static Map<String, String> eurexEMDISymbols = new HashMap<String, String>();
	
	private static Properties symbolMappingProperties;
	private static PositionServerSymbolConverter converter = null;
	
	static {
		symbolMappingProperties = new Properties();
		try {
			symbolMappingProperties.load(new FileReader(mappingFilePath));
		} catch (FileNotFoundException e) {
			log.error("Could not find position server symbol mapping file: " + mappingFilePath);
		} catch (IOException e) {
			log.error("Could not load position server symbol mapping file: " + mappingFilePath, e);
		}
		
		String converterClass = symbolMappingProperties.getProperty("PositionServerSymbolConverter");
		if (converterClass != null) {
			try {
				// Needs a public no-argument constructor; a failed cast is caught along with other
				// errors.
				converter = (PositionServerSymbolConverter) Class.forName(converterClass).newInstance();
			} catch (Exception e) {
				log.error("Could not create converter " + converterClass);
			} 
		}
	}
	
	public static String getMappedSymbol(String positionServerSymbol) {
		String mappedSymbol = symbolMappingProperties.getProperty(positionServerSymbol);
		if (mappedSymbol == null) {
			mappedSymbol = eurexEMDISymbols.get(positionServerSymbol);
		}
		if (mappedSymbol == null && converter != null) {
			mappedSymbol = converter.getMappedSymbol(positionServerSymbol);
			// The converter's result is looked up in the map again, and a hit there replaces it.
			if (mappedSymbol != null && eurexEMDISymbols.containsKey(mappedSymbol)) {
				mappedSymbol = eurexEMDISymbols.get(mappedSymbol);
			}
		}
		return mappedSymbol;
	}

}
