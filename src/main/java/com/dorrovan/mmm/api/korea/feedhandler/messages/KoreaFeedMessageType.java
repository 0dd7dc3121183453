/*
 * Maps each feed message code to its fixed record lengths for the options and futures layouts,
 * with a second pair of lengths for the Busan feed. Where an entry names a class, it also holds
 * that class's public no-arg constructor and a flag saying whether the message should be
 * processed. The constructors chain: the two-size forms copy their sizes into the Busan sizes. The
 * class-taking forms look up the constructor while the enum initializes, so a message class
 * without a public empty constructor stops the whole enum from loading. Entries that name no class
 * keep a null constructor and a false flag.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.dorrovan.mmm.utils.KoreaGlobalProperties;

import java.lang.reflect.Constructor;

/**
 * Enum defining the message types, their sizes and what classes we should use to parse messages.
 */
public enum KoreaFeedMessageType {
    A0(1195, 1195, KoreaFeedBatchDataMessage.class, false),
    B6(217, 215, 0, 434, KoreaFeedQuoteDataMessage.class, true),
    A3(98, 112, 0, 188, KoreaFeedOrderFilledMessage.class, true),
    G7(282, 294, 0, 572, KoreaFeedFilledQuoteMessage.class, true),
    A6(235, 232, 0, 37, KoreaFeedCloseOfIssueMessage.class, true),
    A7(242, 241, 0, 461, KoreaFeedMarketOperationMessage.class, true),
    G9(1, 1),
    H0(1, 1, 0, 0, KoreaFeedEndOfTradingHoursMessage.class, false),
    O6(28, 27, 0, 35, KoreaFeedQuantityAllocationMessage.class, false),
    H1(87, 140, KoreaFeedTradingInformationMessage.class, false),
    H2(35, 34, KoreaFeedOpenInterestMessage.class, false),
    H3(50, 49, KoreaFeedSettlementMessage.class, true),
    B2(279, 292),
    I2(15, 15, 0, 9),
    M7(45, 0),
    /**
     * Chosen once from the feed version when the enum class initializes: version 1 gives 52 for
     * both layouts, any other version gives 63. A later change to the property has no effect on
     * these sizes.
     */
    M4(KoreaGlobalProperties.getInstance().getFeedVersion() == 1 ? 52 : 63, KoreaGlobalProperties.getInstance().getFeedVersion() == 1 ? 52 : 63, KoreaFeedMarketMessage.class, true),
    N7(135, 0),
    P1(41, 0),
    Q2(37, 38, 0, 61),
    V1(51, 52, 0, 60);

    private final int messageSizeOptions;
    private final int messageSizeFutures;
    private final int messageSizeOptionsBusan;
    private final int messageSizeFuturesBusan;

    /**
     * These stay false and null for entries built without a message class, such as G9, B2 and I2,
     * so callers of getMessageConstructor must expect null.
     */
    private boolean shouldProcess = false;
    private Constructor<? extends KoreaFeedMessage> messageConstructor = null;

    KoreaFeedMessageType(int messageSizeOptions, int messageSizeFutures,
                         int messageSizeOptionsBusan, int messageSizeFuturesBusan) {
        this.messageSizeOptions = messageSizeOptions;
        this.messageSizeFutures = messageSizeFutures;
        this.messageSizeOptionsBusan = messageSizeOptionsBusan;
        this.messageSizeFuturesBusan = messageSizeFuturesBusan;
    }

    KoreaFeedMessageType(int messageSizeOptions, int messageSizeFutures) {
        // Example: G9(1, 1) also gets Busan sizes 1 and 1.
        this(messageSizeOptions, messageSizeFutures, messageSizeOptions, messageSizeFutures);
    }

    KoreaFeedMessageType(int messageSizeOptions, int messageSizeFutures,
                         int messageSizeOptionsBusan, int messageSizeFuturesBusan,
                         Class<? extends KoreaFeedMessage> messageClass, boolean shouldProcess) {

        this(messageSizeOptions, messageSizeFutures, messageSizeOptionsBusan, messageSizeFuturesBusan);

        this.shouldProcess = shouldProcess;
        try {
            // getConstructor finds only a public constructor with no parameters. The fatal
            // PlatformException is thrown during enum initialization, so the JVM reports it as an
            // ExceptionInInitializerError on first use of the enum.
            this.messageConstructor = messageClass.getConstructor();
        } catch (Exception ex) {
            throw new PlatformException("No Empty Ctor for message class : " + messageClass, ExceptionSeverity.fatal, ex);
        }
    }

    KoreaFeedMessageType(int messageSizeOptions, int messageSizeFutures,
                         Class<? extends KoreaFeedMessage> messageClass, boolean shouldProcess) {
        this(messageSizeOptions, messageSizeFutures, messageSizeOptions, messageSizeFutures, messageClass, shouldProcess);
    }


    public int getMessageSizeOptions() {
        return messageSizeOptions;
    }

    public int getMessageSizeFutures() {
        return messageSizeFutures;
    }

    public int getMessageSizeOptionsBusan() {
        return messageSizeOptionsBusan;
    }

    public int getMessageSizeFuturesBusan() {
        return messageSizeFuturesBusan;
    }

    public Constructor<? extends KoreaFeedMessage> getMessageConstructor() {
        return messageConstructor;
    }

    public boolean shouldProcess() {
        return shouldProcess;
    }

    /**
     * Only "01" selects the futures size; any other code selects the options size, and the Busan
     * sizes are never consulted. Example: A3 gives 112 for "01" and 98 otherwise. A null argument
     * throws NullPointerException.
     */
    public int getMessageSizeByInformationType(String informationType) {
        if (informationType.equals("01")) {
            return getMessageSizeFutures();
        }
        return getMessageSizeOptions();
    }
}
