/*
 * Loads the FAST message templates from the XML file named by the fastTemplatesFile property, once
 * per instance, and exposes them as an array.
 */
package com.dorrovan.mmm.api.cme.feedhandler.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.io.FileInputStream;
import java.io.InputStream;

import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class CMETemplatesProvider {

    final public MessageTemplate[] templates;
    /**
     * Read once at class initialization, so later changes to the property do not affect it.
     */
    public static final String templatesFilePath = CMEProperties.instance.getFASTTemplatesFile();

    public CMETemplatesProvider() {
        try {
            InputStream is = new FileInputStream(templatesFilePath);
            MessageTemplateLoader loader = new XMLMessageTemplateLoader();
            templates = loader.load(is);
        } catch (Exception e) {
            throw new PlatformException("Error loading CME templates file from: "+templatesFilePath, ExceptionSeverity.fatal, e);
        }
    }
}
