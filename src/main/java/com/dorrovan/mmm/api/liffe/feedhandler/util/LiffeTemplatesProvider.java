/*
 * Loads the FAST message templates from the XML file named in the Liffe properties, once per
 * instance, and exposes them as an array for decoding.
 */
package com.dorrovan.mmm.api.liffe.feedhandler.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.io.FileInputStream;
import java.io.InputStream;

import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class LiffeTemplatesProvider {

	/**
	 * Resolved once when this class loads, so later property changes have no effect here.
	 */
	public static final String templatesFilePath = LiffeProperties.instance.getFASTTemplatesFile();
	
	public final MessageTemplate[] templates;

	public LiffeTemplatesProvider() {

		try {
			InputStream templateSource = new FileInputStream(templatesFilePath);
			MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
			templates = templateLoader.load(templateSource);
		}
		catch(Exception ex) {
			// Any failure, including a missing file or malformed XML, is rethrown as a fatal
			// platform exception that names the path.
			throw new PlatformException("Error loading Liffe templates file from: "+templatesFilePath, ExceptionSeverity.fatal, ex);
		}
	}
}
