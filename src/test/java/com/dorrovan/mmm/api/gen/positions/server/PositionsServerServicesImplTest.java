/*
 * Checks that one queued deal whose save keeps failing does not stop the deals queued after it
 * from being saved. A dynamic proxy stands in for the Hibernate session factory and for every
 * interface reached through it. It records each saved object in a shared list and throws when the
 * bad deal is saved. The test fills the private queue by reflection, calls the private retry
 * method, and then looks for the good deal in that list.
 */
package com.dorrovan.mmm.api.gen.positions.server;

import com.dalrolio.capital.model.enums.BuySell;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.model.positionsserver.AccountBean;
import com.dalrolio.capital.model.positionsserver.DealBean;
import com.dalrolio.capital.model.positionsserver.PortfolioBean;
import com.dalrolio.capital.model.positionsserver.TradableBean;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.hibernate.HibernateException;
import org.hibernate.SessionFactory;
import org.junit.Test;

import static org.junit.Assert.assertTrue;

public class PositionsServerServicesImplTest {

    /**
     * Builds a minimal deal whose id and name are both the given string; the other values are
     * fixed and only need to let the constructor run.
     */
    private static DealBean deal(String dealId) {
        TradableBean tradable = new TradableBean("T1", "T1", TradableType.stock, 1, null, null, null);
        return new DealBean(dealId, dealId, tradable, BuySell.buy, 1, 1f, new PortfolioBean("P"), new AccountBean("A"), new Date(0), false);
    }

    /** Stands in for every Hibernate interface: queries list nothing and saving the deal "bad" fails. */
    private static Object stub(Class<?> type, final DealBean bad, final List<Object> saved) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, new InvocationHandler() {
            @Override
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Every query's list call returns a new empty list, so the code under test finds
                // no stored rows.
                if (method.getName().equals("list")) {
                    return new ArrayList<Object>();
                }
                if (method.getName().equals("save")) {
                    // Compared by identity, so only the exact bad instance fails, not a deal that
                    // is merely equal to it.
                    if (args[0] == bad) {
                        throw new HibernateException("constraint violation");
                    }
                    saved.add(args[0]);
                    return null;
                }
                // For any other call, boolean methods answer false. Methods returning an interface
                // get a further stub that shares the same bad deal and saved list, so sessions and
                // similar objects obtained from the factory still record saves. Other return types
                // yield null.
                Class<?> returnType = method.getReturnType();
                if (returnType == boolean.class) {
                    return false;
                }
                return returnType.isInterface() ? stub(returnType, bad, saved) : null;
            }
        });
    }

    @Test
    @SuppressWarnings("unchecked")
    public void aDealThatKeepsFailingDoesNotStopTheLaterQueuedDeals() throws Exception {
        DealBean bad = deal("bad");
        DealBean good = deal("good");
        List<Object> saved = new ArrayList<Object>();
        PositionsServerServicesImpl services = new PositionsServerServicesImpl((SessionFactory) stub(SessionFactory.class, bad, saved));
        // The queue is filled in the order bad then good, so the good deal is only saved if
        // processing goes on past the failure.
        Field unsaved = PositionsServerServicesImpl.class.getDeclaredField("unsavedDeals");
        unsaved.setAccessible(true);
        ((List<DealBean>) unsaved.get(services)).add(bad);
        ((List<DealBean>) unsaved.get(services)).add(good);
        Method saveLostDeals = PositionsServerServicesImpl.class.getDeclaredMethod("saveLostDeals");
        saveLostDeals.setAccessible(true);

        // The bad deal's failure may come out wrapped by the reflective call; it is ignored
        // because only the good deal's save is checked.
        try {
            saveLostDeals.invoke(services);
        } catch (InvocationTargetException e) {
            // the failing deal is still reported
        }

        assertTrue(saved.contains(good));
    }
}
