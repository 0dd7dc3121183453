/*
 * Reads and writes OTC option models through a Hibernate session factory that is built once, when
 * the class loads, from the OTC settings file, with the global SQL URL pointed at the otc schema.
 * loadAllSpecialTradables turns stored models whose mapped-option flag is not set into adapters
 * bound to their base asset's options market, keyed by adapter id; the registry then filters
 * these. Save and remove each run in their own session and transaction. Failures surface as
 * PlatformException, except in the first pass of deleteAllSplitTradables, which only logs them.
 */
package com.dorrovan.mmm.model.otc;

import com.dalrolio.capital.model.exception.PlatformException;
import com.dalrolio.capital.util.predicates.Predicate;
import com.dalrolio.capital.util.predicates.Predicates;
import com.dalrolio.capital.util.predicates.Transformer;
import com.dorrovan.mmm.model.markets.MarketsManager;
import com.dorrovan.mmm.utils.GlobalProperties;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;
import org.hibernate.classic.Session;

public abstract class BTSOtcTradableHelper {
	
	private static final Logger log = Logger.getLogger(BTSOtcTradableHelper.class);
	
	private static final SessionFactory sessionFactory;

	static {
		Configuration config = new AnnotationConfiguration().configure("hibernateOTCSettings.cfg.xml");
		// Replaces every occurrence of the literal text schemaName in the global URL; for example,
		// a URL ending in /schemaName becomes one ending in /otc.
		String dbUrl = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", "otc");
		config.setProperty("hibernate.connection.url", dbUrl);
		sessionFactory = config.buildSessionFactory();
	}
	
	public static Collection<OtcOptionModel> loadAllSpecialTradablesFromDB() {
		List<OtcOptionModel> models = null;
        Session session = null;
        try {
        	session = sessionFactory.openSession();
            // Reads every stored model without a transaction and closes the session before the
            // list is returned.
            models = session.createCriteria(OtcOptionModel.class).list();
            session.close();
            return models;
        } catch (Exception e) {
        	if (session != null) {
        		session.close();
        	}
        	throw new PlatformException("Can't load all special tradables from DB", e);
        }
	}
	
	public static void saveOrUpdateOtcModel(OtcOptionModel otcOptionModel) {
		Session session = null;
		try {
			session = sessionFactory.openSession();
			session.beginTransaction();
			session.saveOrUpdate(otcOptionModel);
			session.getTransaction().commit();
		} catch (Exception e) {
			if (session != null) {
				// Rolls back the transaction begun above; the finally block still closes the
				// session.
				session.getTransaction().rollback();
			}
			throw new PlatformException("Can't save or update special tradable to DB", e);
		} finally {
			if (session != null) {
				session.close();
			}
		}
	}
	
	public static void removeOtcModel(OtcOptionModel otcOptionModel) {
		// Models without a Hibernate id are skipped: no session is opened and nothing is deleted.
		if (otcOptionModel.getHibernateId() != null) {
			Session session = null;
			try {
				session = sessionFactory.openSession();
				session.beginTransaction();
				session.delete(otcOptionModel);
				session.getTransaction().commit();
			} catch (Exception e) {
				if (session != null) {
					session.getTransaction().rollback();
				}
				throw new PlatformException("Can't remove special tradable from DB", e);
			} finally {
				if (session != null) {
					session.close();
				}
			}
		}
	}
	
	public static Map<String, OtcStockOptionAdapter> loadAllSpecialTradables(final MarketsManager marketsManager) {
    	return Predicates.from(loadAllSpecialTradablesFromDB())
    				     .where(Predicates.notNull())
    				     .where(new Predicate<OtcOptionModel>() {
								@Override
								public boolean evaluate(OtcOptionModel o) {
									// Keeps models whose mapped-option flag is null or false;
									// flagged models are the ones deleteAllSplitTradables removes.
									return (o.getMappedOption() == null || !o.getMappedOption());
								}
							})
    				     .transform(new Transformer<OtcOptionModel, OtcStockOptionAdapter>() {
								@Override
								public OtcStockOptionAdapter transform(OtcOptionModel otcOptionModel) {
									otcOptionModel.updateTradableName();
									// The options market may be null for a base asset that has
									// none; the registry's initMarket then decides whether the
									// adapter still qualifies.
									return new OtcStockOptionAdapter(otcOptionModel, marketsManager.getOptionsMarket(otcOptionModel.getBaseAsset()));
								}
					         })
	        			 .by(new Transformer<OtcStockOptionAdapter, String>() {
									@Override
									public String transform(OtcStockOptionAdapter otcStockOptionAdapter) {
										return otcStockOptionAdapter.getId();
									}
								});
        }
	
	@SuppressWarnings("unchecked")
	public static void deleteAllSplitTradables() {
		Session session = null;
        try {
        	
        	session = sessionFactory.openSession();
        	session.beginTransaction();
            // Deletes the flagged models in one transaction; any failure is only logged, and the
            // second pass below still runs.
            List<OtcOptionModel> models = session.createCriteria(OtcOptionModel.class).list();
            for (OtcOptionModel o : models) {
            	if (o.getMappedOption() != null && o.getMappedOption()) {
            		session.delete(o);
            	}
            }
            session.getTransaction().commit();
        } catch (Exception e) {
        	log.error("Could not delete split tradables",e);
		} finally {
			if (session != null) {
				session.close();
			}
		}
        
        // Reloads in a fresh session and removes any flagged models still present, each in its own
        // transaction; after a successful first pass this list is empty, and here a failure throws
        // PlatformException instead of being logged.
        List<OtcOptionModel> splitTradables = Predicates.from(loadAllSpecialTradablesFromDB())
		 .where(Predicates.notNull())
		 .where(new Predicate<OtcOptionModel>() {
					@Override
					public boolean evaluate(OtcOptionModel o) {
						return (o.getMappedOption() != null && o.getMappedOption());
					}
				}).asList();
        for (OtcOptionModel tradable : splitTradables) {
          	BTSOtcTradableHelper.removeOtcModel(tradable);
        }
	}

}
