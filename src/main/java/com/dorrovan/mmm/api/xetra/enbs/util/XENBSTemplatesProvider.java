/*
 * Loads FAST message templates with OpenFAST's XML loader from the file named in XENBSProperties,
 * once for each instance constructed. Any failure, such as a missing file or bad XML, becomes a
 * fatal PlatformException that carries the path.
 */
package com.dorrovan.mmm.api.xetra.enbs.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.io.FileInputStream;
import java.io.InputStream;

import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class XENBSTemplatesProvider {
	/**
	 * Resolved once at class load, so later changes to the property are not seen.
	 */
	public static final String templatesFilePath = XENBSProperties.instance.getFASTTemplatesFile();
	public final MessageTemplate[] templates;
	
	public XENBSTemplatesProvider() {
		try {
			InputStream templateSource = new FileInputStream(templatesFilePath);
			MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
			templates = templateLoader.load(templateSource);
			
		} catch (Exception e) {
			throw new PlatformException("Error loading XENBS templates file from: " + templatesFilePath, ExceptionSeverity.fatal, e);
		}
	}
}
