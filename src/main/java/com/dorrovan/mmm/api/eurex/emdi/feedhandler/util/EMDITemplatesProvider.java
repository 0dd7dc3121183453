/*
 * Loads OpenFAST message templates from XML files, with one provider per feed type. A static
 * initializer builds all four eagerly, and getTemplateProvider hands them out by FeedType. Each
 * constructor picks its file path from EMDIProperties using the configured version, parses the
 * file and keeps the resulting template array. If a load fails, the error is logged and passed to
 * the platform environment, and that field and the later ones stay null.
 */
package com.dorrovan.mmm.api.eurex.emdi.feedhandler.util;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.util.FeedType;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.FileInputStream;
import java.io.InputStream;

import org.apache.log4j.Logger;
import org.openfast.template.MessageTemplate;
import org.openfast.template.loader.MessageTemplateLoader;
import org.openfast.template.loader.XMLMessageTemplateLoader;

public class EMDITemplatesProvider {
	protected static final Logger log = Logger.getLogger(EMDITemplatesProvider.class);
	public static EMDITemplatesProvider fixedData;
	public static EMDITemplatesProvider snapshot;
	public static EMDITemplatesProvider delta;
	public static EMDITemplatesProvider settlement;

	static {
		// One try covers all four, so a failure in an earlier construction skips the remaining
		// ones.
		try {
			fixedData = new EMDITemplatesProvider(FeedType.FixedData);
			snapshot = new EMDITemplatesProvider(FeedType.Snapshot);
			delta = new EMDITemplatesProvider(FeedType.Delta);
			settlement = new EMDITemplatesProvider(FeedType.Settlement);
		} catch (Throwable e) {
			log.error("Could not initialize eurex fast templates", e);
			PlatformEnvironment.getInstance().handleException(new PlatformException("Could not initialize eurex fast templates"));
		}
	}

	public static EMDITemplatesProvider getTemplateProvider(FeedType feedType) {
		switch (feedType) {
			case FixedData:
				return fixedData;
			case Snapshot:
				return snapshot;
			case Delta:
				return delta;
			case Settlement:
				return settlement;
			default:
				// Any other feed type has no provider, so callers get null.
				return null;
		}
	}

	public final MessageTemplate[] templates;

	protected EMDITemplatesProvider(FeedType type) {
		try {
			final float ver = EMDIProperties.instance.getVersion();
			String templatesFilePath;
			switch (type) {
				case FixedData:
					templatesFilePath = EMDIProperties.instance.getRefFASTTemplatesFile(ver);
					break;
				case Snapshot:
					templatesFilePath = EMDIProperties.instance.getMarketSnapshotFASTTemplatesFile(ver);
					break;
				case Delta:
					templatesFilePath = EMDIProperties.instance.getMarketFASTTemplatesFile(ver);
					break;
				case Settlement:
					templatesFilePath = EMDIProperties.instance.getSettlementFASTTemplatesFile(ver);
					break;
				// An unrecognised type leaves the path null, which makes the FileInputStream
				// constructor throw and ends in the fatal PlatformException below.
				default:
					templatesFilePath = null;
					break;
			}
			InputStream templateSource = new FileInputStream(templatesFilePath);
			MessageTemplateLoader templateLoader = new XMLMessageTemplateLoader();
			this.templates = templateLoader.load(templateSource);
		} catch (Exception ex) {
			// Every failure, including XML parse errors, is wrapped as a fatal PlatformException
			// naming the feed type.
			throw new PlatformException("Error loading EMDI templates file for: " + type.name(), ExceptionSeverity.fatal, ex);
		}
	}
}
