/*
 * Opens Hibernate sessions on a factory configured from the bonds.xml resource and reads
 * BondMetaData rows. Constructing an instance immediately opens a session, queries every mapped
 * entity in full and prints each row to standard output. Each new BondLoader therefore builds its
 * own SessionFactory and scans all mapped tables. loadBondMetaData looks up one row by tradableID
 * in a short-lived session.
 */
package com.dalrolio.capital.util.bond;

import com.dalrolio.capital.model.entity.BondMetaData;

import java.util.List;
import java.util.Map;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.metadata.ClassMetadata;

public class BondLoader  {

    /**
     * Field initializers run before the constructor body, so the session opened there already uses
     * this factory, and each instance builds a separate one.
     */
    private SessionFactory sessionFactory = new AnnotationConfiguration().configure("bonds.xml").buildSessionFactory();
    private static Logger log = Logger.getLogger(BondLoader.class);

    public BondLoader() {

        Session session2 = getSession();
        try {


            // query all managed entity classes
            System.out.println("querying all the managed entities...");
            final Map metadataMap = session2.getSessionFactory().getAllClassMetadata();
            for (Object key : metadataMap.keySet()) {
                final ClassMetadata classMetadata = (ClassMetadata) metadataMap.get(key);
                final String entityName = classMetadata.getEntityName();
                // The HQL names only the entity with no filter, so list() loads every row of each
                // mapped entity into memory.
                final Query query = session2.createQuery("from " + entityName);
                System.out.println("executing: " + query.getQueryString());
                for (Object o : query.list()) {
                    System.out.println("  " + o);
                }
            }

        } finally {
            session2.close();
        }
    }

    public Session getSession() throws HibernateException {
        return sessionFactory.openSession();
    }

    public static void main(String[] args) {

        BondLoader bondLoader = new BondLoader();
        // The constructor call above has already printed all entities before this session and
        // query begin.
        Session session = bondLoader.getSession();
        Query query = session.createQuery(" from " + BondMetaData.class.getName() + " where id=  ?");
        // Binds 4 as an integer to the first positional placeholder, which is index 0.
        query.setInteger(0,4) ;
        List<BondMetaData> list = query.list();
        for (BondMetaData bondMetaData : list) {
            System.out.println("data = " + bondMetaData);
        }
        session.flush();
        session.close();
    }

    private static void createNewBond(Session session) {

    }

    /**
     * uniqueResult gives null when no row matches and throws when more than one does; the session
     * opened here is closed before returning.
     */
    public BondMetaData loadBondMetaData(String tradableId) {
        org.hibernate.classic.Session session = sessionFactory.openSession();
        try {
            Query query = session.createQuery(" from " + BondMetaData.class.getName() + " where tradableID=  ?");
            query.setString(0, tradableId);
            return (BondMetaData) query.uniqueResult();
        } finally {
            session.close();
        }
    }

}
