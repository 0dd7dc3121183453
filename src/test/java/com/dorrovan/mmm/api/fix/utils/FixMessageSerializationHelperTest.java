package com.dorrovan.mmm.api.fix.utils;

import java.util.Map;

import org.junit.Test;

import quickfix.DataDictionary;
import quickfix.Message;
import quickfix.field.LastFragment;
import quickfix.field.SecurityID;
import quickfix.field.SecurityReqID;
import quickfix.field.SecurityRequestResult;
import quickfix.field.SecurityResponseID;
import quickfix.field.SecurityType;
import quickfix.field.Symbol;
import quickfix.fix50.SecurityList;

import static org.junit.Assert.assertEquals;

public class FixMessageSerializationHelperTest {

    /**
     * The MEFF subscription server keeps the security list as a map and rebuilds it for each client
     * (MEFFServerAcceptor): the rebuilt groups must keep the dictionary's field order, or a client
     * reads the securities wrong.
     */
    @Test
    public void securityListRebuiltFromItsMapParsesBackWithItsSecurities() throws Exception {
        // The transport dictionary covers the header and trailer fields, the application one the
        // body and its groups; both go to the refill and to the parse.
        DataDictionary transport = new DataDictionary("FIXT11.xml");
        DataDictionary application = new DataDictionary("FIX50.xml");
        SecurityList list = new SecurityList();
        list.set(new SecurityReqID("1"));
        list.set(new SecurityResponseID("2"));
        list.set(new SecurityRequestResult(SecurityRequestResult.VALID_REQUEST));
        list.set(new LastFragment(true));
        // Each pass adds one NoRelatedSym entry, so the list carries a count of 2 with SAN first
        // and TEF second.
        for (String[] security : new String[][] {{"SAN", "ES0113900J37"}, {"TEF", "ES0178430E18"}}) {
            SecurityList.NoRelatedSym group = new SecurityList.NoRelatedSym();
            group.set(new SecurityID(security[1]));
            group.set(new SecurityType("CS"));
            group.set(new Symbol(security[0]));
            list.addGroup(group);
        }
        Map<String, String> map = FixMessageSerializationHelper.createMessageMap(list);

        Message rebuilt = new Message();
        FixMessageSerializationHelper.fillMessageFromMap(rebuilt, map, transport, application);
        SecurityList received = new SecurityList();
        // The rebuilt message is turned into wire text and parsed back with validation on, so a
        // group that no longer fits the dictionary shows up here rather than passing unnoticed.
        received.fromString(rebuilt.toString(), transport, application, true);

        assertEquals(2, received.getNoRelatedSym().getValue());
        SecurityList.NoRelatedSym second = new SecurityList.NoRelatedSym();
        // Groups are numbered from 1, so index 2 is the TEF entry; reading the second entry shows
        // that the boundary between the two groups survived, not just the first security.
        received.getGroup(2, second);
        assertEquals("TEF", second.getSymbol().getValue());
        assertEquals("ES0178430E18", second.getSecurityID().getValue());
    }
}
