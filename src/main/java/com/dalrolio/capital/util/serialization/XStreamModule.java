/*
 * Guice module that builds one XStream, configures it and binds that single instance, so every
 * injection point asking for XStream receives the same configured object.
 */
package com.dalrolio.capital.util.serialization;

import com.google.inject.AbstractModule;
import com.jgoodies.binding.beans.Model;
import com.thoughtworks.xstream.XStream;

public class XStreamModule extends AbstractModule {

	@Override
	protected void configure() {
		final XStream xStream = new XStream();
		// The listener-support fields inherited from the JGoodies Model base class are left out,
		// so registered listeners are not written with the bean.
		xStream.omitField(Model.class, "changeSupport");
		xStream.omitField(Model.class, "vetoSupport");
		xStream.registerConverter(new LocalDateConverter());
		bind(XStream.class).toInstance(xStream);
	}
}
