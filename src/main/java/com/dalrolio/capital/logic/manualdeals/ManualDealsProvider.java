/*
 * Loads every manual deal entity from a database through Hibernate. A lazily created single
 * instance builds the session factory once, from a configuration file and a URL with the schema
 * name substituted in. getAllManualDeals then opens a session for each call, queries all
 * AbstractManualDeal rows, wraps the raw list through BarakListModel.createList and commits. On
 * any exception it rolls back and rethrows a PlatformException.
 */
package com.dalrolio.capital.logic.manualdeals;

import com.dalrolio.capital.model.barak.BarakListModel;
import com.dalrolio.capital.model.entity.manualdeals.AbstractManualDeal;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.util.List;

import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;

@Deprecated
public class ManualDealsProvider {

	private static SessionFactory sessionFactory;
	private static ManualDealsProvider instance = null;

	/**
	 * Only the first call's DBUrl is used; every later call returns that instance and ignores its
	 * argument.
	 */
	public static ManualDealsProvider getInstance(String DBUrl) {
		if (instance == null) {
			instance = new ManualDealsProvider(DBUrl);
		}
		return instance;
	}

	private ManualDealsProvider(String DBUrl) {
		String schema = "risk";
		// Every occurrence of the literal text "schemaName" in the URL becomes "risk", so a URL
		// ending in /schemaName ends in /risk.
		String dbURL = DBUrl.replace("schemaName", schema);
		AnnotationConfiguration annotationConfiguration = new AnnotationConfiguration();
		annotationConfiguration.configure("hibernateManagementModuleSettings.cfg.xml");
		// Set after configure(), so this URL overrides any connection URL in the configuration
		// file.
		annotationConfiguration.setProperty("hibernate.connection.url", dbURL);
		// The factory is static and shared by all instances; each construction replaces it.
		sessionFactory = annotationConfiguration.buildSessionFactory();
	}

	public List<AbstractManualDeal> getAllManualDeals()
	{
		Session session = null;
		List<AbstractManualDeal> dealsMetaDataList = null;
		// Raw type, because Query.list() returns an untyped List.
		List tempDealsMetaDataList = null;
		try {
			session = sessionFactory.openSession();
			session.beginTransaction();
			
			tempDealsMetaDataList = session.createQuery("from " 
					+ AbstractManualDeal.class.getName()).list();
			
			dealsMetaDataList = BarakListModel.createList(tempDealsMetaDataList);
			
			session.getTransaction().commit();
		} catch (Exception e) {
			// The session is null when openSession itself failed, and then there is no transaction
			// to roll back.
			if (session != null)
				session.getTransaction().rollback();
			throw new PlatformException("we had error in getAllManualDeals:" , ExceptionSeverity.error , e);
		} finally {
			if (session != null)
				session.close();
		}
		return dealsMetaDataList;
	}


	/**
	 * Manual check that prints how many deals were found. It calls the constructor directly,
	 * bypassing getInstance and replacing the shared factory.
	 */
	public static void main(String[] args) {
		ManualDealsProvider dataProvider = new ManualDealsProvider("jdbc:mysql://203.0.113.10:1433/risk?useUnicode=true&amp;characterEncoding=utf8");
		List<AbstractManualDeal> manualDealsMetaData = dataProvider.getAllManualDeals();
		System.out.println(manualDealsMetaData.size());		
	}
}
