/*
 * Loads the FAST message templates from the XML file named in the properties, once per instance,
 * using the openfast XML loader.
 */
package com.dorrovan.mmm.api.eurex.enbs.feedhandler.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.io.FileInputStream;
import java.io.InputStream;

import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class ENBSTemplatesProvider {

	/**
	 * Read once when the class initialises, so later changes to the setting do not apply.
	 */
	public static final String templatesFilePath = ENBSProperties.instance.getFASTTemplatesFile();
	
	public final MessageTemplate[] templates;
	
	public ENBSTemplatesProvider() {
		try{
	    	InputStream templateSource = new FileInputStream(templatesFilePath);
	    	MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
	    	templates = templateLoader.load(templateSource);
		} catch(Exception ex) {
			// Any failure, including a missing file, becomes a fatal PlatformException, so no
			// provider exists without templates.
			throw new PlatformException("Error loading ENBS templates file from: " +  templatesFilePath, ExceptionSeverity.fatal ,ex);
		}
	}
	
}
