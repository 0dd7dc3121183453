/*
 * Connects QuickFIX/J session callbacks to the rest of the platform. The constructor reads the
 * session settings once into nullable fields, and toAdmin later copies those fields onto outgoing
 * Logon messages, picking tags by the Logon class of the FIX version in use. Outgoing Logout and
 * Reject messages are only inspected, then logged or reported, and are never altered. Inbound
 * admin and application messages go to the injected MyMessageCracker, a successful logon goes to
 * the login listener with the stored identifier, and a logout raises a platform error unless
 * ErrorOnDisconnect is configured false. setApplIdAndSeq can replace the application ID and
 * sequence before the next logon.
 */
package com.dorrovan.mmm.api.fix;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.api.fix.messageCracker.MyMessageCracker;
import com.dorrovan.mmm.api.fix.oms.FixApplicationLoginListener;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.log4j.Logger;

import quickfix.Application;
import quickfix.CharField;
import quickfix.ConfigError;
import quickfix.DoNotSend;
import quickfix.FieldConvertError;
import quickfix.FieldNotFound;
import quickfix.IncorrectDataFormat;
import quickfix.IncorrectTagValue;
import quickfix.IntField;
import quickfix.Message;
import quickfix.MessageCracker;
import quickfix.RejectLogon;
import quickfix.Session;
import quickfix.SessionID;
import quickfix.SessionSettings;
import quickfix.StringField;
import quickfix.UnsupportedMessageType;
import quickfix.field.ApplVerID;
import quickfix.field.EncryptMethod;
import quickfix.field.NextExpectedMsgSeqNum;
import quickfix.field.RawData;
import quickfix.field.RawDataLength;
import quickfix.fix42.Logon;
import quickfix.fix42.Logout;
import quickfix.fix42.Reject;

/**
 * T is the type of the identifier passed back to the login listener on each logon; although the
 * class extends MessageCracker, every inbound message is routed through the separate cracker field
 * instead.
 */
public class FixApplication<T> extends MessageCracker implements Application {
    private static final Logger log = Logger.getLogger(FixApplication.class);

    /**
     * Settings key holding a comma-separated list; when it is absent the set holds only "2".
     */
    private static final String VALID_ORDER_TYPES_KEY = "ValidOrderTypes";

    private final MyMessageCracker cracker;
    private T loginIdentifier;
    /**
     * Filled once by initializeValidOrderTypes; within this class it is only written to the
     * session event log in onCreate.
     */
    private final Set<String> validOrderTypes = new HashSet<String>();
    private final String name;
    private final FixApplicationLoginListener<T> loginListener;
    /**
     * Each nullable configuration field from here down stays null when its setting is absent, and
     * toAdmin then leaves the matching Logon field out.
     */
    private String rawData = null;
    private Integer rawDataLength = null;
    private String defaultCstmApplVerID;
    private String userName;
    private String password;
    private String newPassword;
    private String applId;
    private String applSeqNum;
    private String partyIDSessionID;

    private String applicationSystemName;

    private String tradingSystemVersion;

    private String applicationSystemVendor;

    private String cancelOnDisconnect;

    private Integer encryptMethod;

    /**
     * Boxed so that an absent setting (null) can be told apart from false; onLogout treats null
     * the same as true.
     */
    private Boolean errorOnDisconnect;

    //MEFF sessions need a special logon handling
    private boolean isFixMEFF = false;

    /**
     * Passes a null loginIdentifier, so loginSucceeded later receives null.
     */
    public FixApplication(SessionSettings sessionSettings, MyMessageCracker cracker, String name, FixApplicationLoginListener<T> loginListener) throws ConfigError, FieldConvertError {
        this(sessionSettings, cracker, name, loginListener, null);
    }

    /**
     * Every key is read without a SessionID, that is from the settings' default section, so all
     * sessions built from the same settings share these values; a non-numeric RawDataLength or
     * EncryptMethod throws NumberFormatException here.
     */
    public FixApplication(SessionSettings sessionSettings, MyMessageCracker cracker, String name, FixApplicationLoginListener<T> loginListener, T loginIdentifier) throws ConfigError, FieldConvertError {
        this.name = name;
        this.loginListener = loginListener;
        this.cracker = cracker;
        this.loginIdentifier = loginIdentifier;
        initializeValidOrderTypes(sessionSettings);
        // Substring test, so a name such as "FIX_MEFF_1" also turns on the special fixt11 logon
        // handling in toAdmin; a null name throws NullPointerException.
        isFixMEFF = name.contains("MEFF");
        if (sessionSettings.isSetting("RawData")) {
            rawData = sessionSettings.getString("RawData");
        }
        if (sessionSettings.isSetting("RawDataLength")) {
            rawDataLength = Integer.valueOf(sessionSettings.getString("RawDataLength"));
        }
        if (sessionSettings.isSetting("DefaultCstmApplVerID")) {
            defaultCstmApplVerID = sessionSettings.getString("DefaultCstmApplVerID");
        }
        if (sessionSettings.isSetting("Username")) {
            userName = sessionSettings.getString("Username");
        }
        if (sessionSettings.isSetting("Password")) {
            password = sessionSettings.getString("Password");
        }
        if (sessionSettings.isSetting("NewPassword")) {
            newPassword = sessionSettings.getString("NewPassword");
        }
        if (sessionSettings.isSetting("ApplId")) {
            applId = sessionSettings.getString("ApplId");
        }
        if (sessionSettings.isSetting("ApplSeqNum")) {
            applSeqNum = sessionSettings.getString("ApplSeqNum");
        }
        if (sessionSettings.isSetting("PartyIDSessionID")) {
            partyIDSessionID = sessionSettings.getString("PartyIDSessionID");
        }
        if (sessionSettings.isSetting("ApplicationSystemName")) {
            applicationSystemName = sessionSettings.getString("ApplicationSystemName");
        }
        if (sessionSettings.isSetting("TradingSystemVersion")) {
            tradingSystemVersion = sessionSettings.getString("TradingSystemVersion");
        }
        if (sessionSettings.isSetting("ApplicationSystemVendor")) {
            applicationSystemVendor = sessionSettings.getString("ApplicationSystemVendor");
        }
        if (sessionSettings.isSetting("CancelOnDisconnect")) {
            cancelOnDisconnect = sessionSettings.getString("CancelOnDisconnect");
        }
        if (sessionSettings.isSetting("EncryptMethod")) {
            encryptMethod = Integer.parseInt(sessionSettings.getString("EncryptMethod"));
        }
        if (sessionSettings.isSetting("ErrorOnDisconnect")) {
            // Boolean.valueOf gives true only for "true" in any letter case, so "yes" or "1" turn
            // the disconnect error off just as "false" does.
            errorOnDisconnect = Boolean.valueOf(sessionSettings.getString("ErrorOnDisconnect"));
        }

    }

    private void initializeValidOrderTypes(SessionSettings sessionSettings) throws ConfigError, FieldConvertError {
        if (sessionSettings.isSetting(VALID_ORDER_TYPES_KEY)) {
            // Split configuration line like " A , B ,C" by comma (trim white spaces around comma).
            List<String> orderTypes = Arrays.asList(sessionSettings.getString(VALID_ORDER_TYPES_KEY).trim().split("\\s*,\\s*"));
            // Duplicates collapse in the set, so " 2, 2 " gives the single entry "2".
            validOrderTypes.addAll(orderTypes);
        } else {
            // default order type
            validOrderTypes.add("2");
        }
    }

    /**
     * QuickFIX/J calls this once the session exists, so lookupSession finds it and the valid order
     * types go into that session's own event log.
     */
    public void onCreate(SessionID sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("Created sessionID: " + sessionID);
        }
        Session.lookupSession(sessionID).getLog().onEvent("Valid order types: " + validOrderTypes);
    }

    public void onLogon(SessionID sessionID) {
        if (log.isInfoEnabled()) {
            log.info("Logged in sessionID: " + sessionID);
        }
        PlatformEnvironment.getInstance().dispatchInformationMessage("Connected to FIX server: " + name);
        // loginIdentifier is whatever the constructor received, possibly null.
        loginListener.loginSucceeded(loginIdentifier);
    }

    public void onLogout(SessionID sessionID) {
        if (log.isInfoEnabled()) {
            log.info("Logged out sessionID: " + sessionID);
        }
        // Example: with no ErrorOnDisconnect setting the field is null, so the error is raised; a
        // value of "false" suppresses it.
        if (errorOnDisconnect == null || errorOnDisconnect) {
            PlatformEnvironment.getInstance().handleException(new PlatformException("Disconnected from FIX server: " + name, ExceptionSeverity.error));
        }
    }

    /**
     * Called before an admin message is sent to the target
     */
    public void toAdmin(Message message, SessionID sessionID) {
        if (log.isDebugEnabled()) {
            log.debug("toAdmin: " + message);
        }
        //Here is where we put the login fields.
        if (message instanceof Logon) {
            // Logon here is the fix42 class, so only FIX 4.2 logons get RawData, RawDataLength and
            // tags 1603 to 1605; this branch adds userName under tag 553 but no password.
            if (rawData != null) {
                message.setField(new RawData(rawData));
            }
            if (rawDataLength != null) {
                message.setField(new RawDataLength(rawDataLength));
            }
            if (applicationSystemName != null) {
                message.setField(new StringField(1603, applicationSystemName));
            }
            if (tradingSystemVersion != null) {
                message.setField(new StringField(1604, tradingSystemVersion));
            }
            if (applicationSystemVendor != null) {
                message.setField(new StringField(1605, applicationSystemVendor));
            }
            if (userName != null) {
                message.setField(new StringField(553, userName));
            }
            if (encryptMethod != null) {
                message.setField(new EncryptMethod(encryptMethod));
            }
        } else if (message instanceof quickfix.fix44.Logon) {
            // The fix44 branch adds only userName (553), password (554) and EncryptMethod; raw
            // data and the system tags are not sent for this version.
            if (userName != null) {
                message.setField(new StringField(553, userName));
            }
            if (password != null) {
                message.setField(new StringField(554, password));
            }
            if (encryptMethod != null) {
                message.setField(new EncryptMethod(encryptMethod));
            }

        } else if (message instanceof quickfix.fixt11.Logon) {
            // The fixt11 branch carries most of the credentials: password, newPassword under tag
            // 925, and the party and application IDs below.
            if (defaultCstmApplVerID != null) {
                message.setField(new StringField(1408, defaultCstmApplVerID));
            }
            if (userName != null) {
                message.setField(new StringField(553, userName));
            }
            if (password != null) {
                message.setField(new StringField(554, password));
            }
            if (newPassword != null) {
                message.setField(new StringField(925, newPassword));
            }
            // The header gets tag 28500 with the fixed value 10000 only when PartyIDSessionID is
            // set.
            if (partyIDSessionID != null) {
                message.setField(new StringField(20055, partyIDSessionID));
                message.getHeader().setField(new IntField(28500, 10000));
            }
            // Both values must be non-null, so if only one is set neither tag is written; they
            // come from the settings or from setApplIdAndSeq.
            if (applId != null && applSeqNum != null) {
                message.setField(new StringField(1180, applId));
                message.setField(new StringField(1181, applSeqNum));
            }
            // Only presence matters: any configured value, including "N", sends 'Y'.
            if (cancelOnDisconnect != null) {
                // CancelOnDisconnect (6867), assign it to Y.
                message.setField(new CharField(6867, 'Y'));
            }
            // isSetResetSeqNumFlag tests presence only, so a flag of either value is rewritten to
            // false (tag 141) for sessions whose name contains "MEFF", and the session's target
            // default ApplVerID is set to "9" at the same time.
            if (isFixMEFF && ((quickfix.fixt11.Logon) message).isSetResetSeqNumFlag()) {
                message.setBoolean(141, false);
                Session.lookupSession(sessionID).setTargetDefaultApplicationVersionID(new ApplVerID("9"));
            }
        } else if (message instanceof Logout || message instanceof quickfix.fix44.Logout || message instanceof quickfix.fixt11.Logout) {
            // This branch only logs; catching every Exception turns a parse problem into a warning
            // and lets toAdmin return normally.
            try {
                if (message.isSetField(58)) {
                    String errorMsg = message.getField(new StringField(58)).getValue();
                    // The tag 58 text is matched in order: the SendingTime text first, then a
                    // case-insensitive check for both "expect" and "receiv", so "MsgSeqNum too
                    // low, expecting 12 but received 9" takes the sequence path.
                    if (errorMsg.contains("SendingTime accuracy problem (field 0)")) {
                        log.error("***Error in login to fix, probably timezone issue, look at field 52 to see hours diff");
                    } else if (errorMsg.toLowerCase().contains("expect") && errorMsg.toLowerCase().contains("receiv")) {
                        log.error("Sequence issue ?");
                        // Tag 789 is read through NextExpectedMsgSeqNum only when it is present,
                        // so a missing value just skips that log line.
                        if (message.isSetField(789)) {
                            int expectedSeq = message.getField(new NextExpectedMsgSeqNum()).getValue();
                            log.error("Expected seq=" + expectedSeq);
                        }
                    } else {
                        log.error("Logged out, error is " + errorMsg);
                    }
                }
            } catch (Exception e) {
                log.warn("Can't parse logout message", e);
            }
        } else if (message instanceof Reject || message instanceof quickfix.fix44.Reject || message instanceof quickfix.fixt11.Reject) {
            // The "" defaults keep the report readable when a tag is absent or a read fails
            // partway, because values read before the failure are kept.
            String rejectionReason = "";
            String refMessageType = "";
            String refTagId = "";
            try {
                if (message.isSetField(58)) {
                    rejectionReason = message.getField(new StringField(58)).getValue();
                }
                if (message.isSetField(372)) {
                    refMessageType = message.getField(new StringField(372)).getValue();
                }
                if (message.isSetField(371)) {
                    refTagId = message.getField(new StringField(371)).getValue();
                }
            } catch (FieldNotFound fieldNotFound) {
                log.warn("Can't parse reject message", fieldNotFound);
            }
            // Reached for every outgoing Reject, even if parsing failed, so the user always sees a
            // report.
            PlatformUIUtils.reportErrorMsg("A message from the server was rejected by pegasus, check the log for details, reason is "
                    + rejectionReason + ", refMessageType=" + refMessageType + ", refTagId=" + refTagId);
        }
    }

    /**
     * Only logs and never throws DoNotSend, so every application message is sent unchanged.
     */
    public void toApp(Message message, SessionID sessionID) throws DoNotSend {
        if (log.isDebugEnabled()) {
            log.debug("toApp: " + message);
        }
    }

    /**
     * Takes effect on the next fixt11 Logon built in toAdmin; both values must be non-null for
     * tags 1180 and 1181 to be written.
     */
    public void setApplIdAndSeq(String applId, String applSeqNum) {
        this.applId = applId;
        this.applSeqNum = applSeqNum;
    }

    public void fromAdmin(Message message, SessionID sessionID) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue, RejectLogon {
        if (log.isDebugEnabled()) {
            log.debug("fromAdmin: " + message);
        }
        // Admin messages go to crackAdminMessage without the session ID; its exceptions propagate
        // to QuickFIX/J through this method's throws clause.
        cracker.crackAdminMessage(message);
    }

    public void fromApp(Message message, SessionID sessionID) throws FieldNotFound, IncorrectDataFormat, IncorrectTagValue, UnsupportedMessageType {
        if (log.isDebugEnabled()) {
            log.debug("Received: " + message);
        }
        // Application messages are passed on with their session ID; UnsupportedMessageType and the
        // field exceptions propagate unchanged.
        cracker.crack(message, sessionID);
    }
}
