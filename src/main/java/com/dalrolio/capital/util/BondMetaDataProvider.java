/*
 * Lazily creates one shared cache of Bond entities read through Hibernate and serves lookups by id
 * from memory. The first getInst call configures the session factory from the classpath XML file
 * plus the given URL and credentials, then loads every Bond. Later calls return that instance and
 * ignore their arguments. The session factory is static, so getSessionFactory returns null until
 * that first call.
 */
package com.dalrolio.capital.util;

import com.dalrolio.capital.model.entity.Bond;
import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.classic.Session;

public class BondMetaDataProvider {

    private static BondMetaDataProvider inst = null;
    private Map<String, Bond> bonds;
    private static SessionFactory sessionFactory;

    public static BondMetaDataProvider getInst(String sql_db_url, String dbUserName, String dbPassword) {
        if (inst == null) {
            inst = new BondMetaDataProvider(sql_db_url, dbUserName, dbPassword);
        }
        return inst;
    }

    private BondMetaDataProvider(String sql_db_url, String dbUserName, String dbPassword) {
        bonds = new HashMap<String, Bond>();
        AnnotationConfiguration annotationConfiguration = new AnnotationConfiguration();
        annotationConfiguration.configure("hibernateManagementModuleSettings.cfg.xml");
        String schema = "risk";
        // The literal text "schemaName" in the URL is replaced by the "risk" schema.
        String dbUrl = sql_db_url.replace("schemaName", schema);
        annotationConfiguration.setProperty("hibernate.connection.url", dbUrl);
        annotationConfiguration.setProperty("hibernate.connection.username", dbUserName);
        annotationConfiguration.setProperty("hibernate.connection.password", dbPassword);

        sessionFactory = annotationConfiguration.buildSessionFactory();

        load();
    }

    public void load() {
        Session session = getSessionFactory().openSession();
        try {
            // Entries are keyed by bond id; reloading overwrites ids seen again but keeps ones no
            // longer returned, since the map is never cleared. Any failure is rethrown as a
            // PlatformException, and the session is closed either way.
            List<Bond> bondsList = session.createQuery("from " + Bond.class.getName()).list();
            for (Bond bond : bondsList) {
                bonds.put(bond.getId(), bond);
            }
        } catch (Exception e) {
            throw new PlatformException("error in bond update data", ExceptionSeverity.error, e);
        } finally {
            session.close();
        }
    }

    public Bond getBondById(String tradableId){
        return bonds.get(tradableId);
    }

    public static SessionFactory getSessionFactory() {
        return sessionFactory;
    }
}
