/*
 * Parses one fixed-width A0 batch record from the Korean feed into typed fields that describe a
 * single listed issue, and exposes a few of them through getters. The byte overload cuts out the
 * record by the size that the A0 type reports for the header's information type, and passes an
 * ISO-8859-1 view to the string overload. The string overload walks a running cursor across the
 * fields, and the byte overload then decodes the two Korean name fields again from the raw bytes.
 * A record whose ISIN is twelve nines sets only the first three fields and clears the use flag.
 * Since process does nothing, callers read the results through the getters, isUse and toString.
 */
package com.dorrovan.mmm.api.korea.feedhandler.messages;

import com.dorrovan.mmm.api.korea.feedhandler.KoreaFeedHandler;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaATMCode;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaAdjustmentCode;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaBlockTradingType;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaDistinguishTheSpreadType;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaExerciseType;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaTypeOfAdjustment;
import com.dorrovan.mmm.api.korea.feedhandler.messages.enums.KoreaTypeOfTheLastPayment;
import com.dorrovan.mmm.api.korea.feedhandler.util.KoreaFloat;

import java.nio.charset.StandardCharsets;

/**
 * Fields are written only by setMessage and stay null until the cursor reaches them, so they are
 * still null after the sentinel ISIN or after an exception partway through; a full record needs at
 * least 1103 characters of text.
 */
public class KoreaFeedBatchDataMessage implements KoreaFeedMessage {
    /**
     * Public and copied from the header before any substring is taken, so it is set even for the
     * sentinel record.
     */
    public String informationType;      // "A0"
    /**
     * Twelve characters at offsets 13 to 25; the value 999999999999 marks a record that is not
     * parsed any further.
     */
    private String isin;
    /**
     * Parsed by Integer.valueOf from offsets 0 to 5, so leading zeros are fine (00042 gives 42),
     * but a space in the field throws NumberFormatException.
     */
    private Integer issueCount;                         // "금번조회가 개시될 종목수"
    private String tradingDate;                         // "거래일자"
    private Integer issueSeqNo;                         // "거래용 종목코드"
    private String abbreviationCode;                    // "NICE용" A12345678
    private String issueNameKorean;                     // ""한국어 풀네임"
    private String issueNameKoreanAbbrev;               // ""한국어 약어"
    private String issueNameEnglish;                    // ""영문 풀네임"
    private String issueNameEnglishAbbrev;              // ""영문 약어"
    private String listedDate;                          // ""상장일자"
    private String deListedDate;                        // ""상장폐지일자"
    private KoreaDistinguishTheSpreadType distinguishTheSpreadTypeFirst;
    private KoreaTypeOfTheLastPayment typeOfTheLastPayment;
    private String priceLimitExpansionDirectionCode;    // "확대될 가격제한폭의 방향"
    private String priceLimitFinalStep;                 // "가격제한폭 확대 될 회수"
    private Float basePrice;                           // "기준가"
    private String underlyingAssetD;                    // ""기초자산 ID"
    private KoreaExerciseType exerciseType;
    private KoreaDistinguishTheSpreadType distinguishTheSpreadTypeSecond; // "결제월 Spread 구분코드"
    private String issueCodeForTheFirstMonthSpread;     // ""원월 Spread의 기준 단축종목코드"
    private String issueCodeForTheFirstOtherSpread;     // ""그외월 Spread의 기준 단축종목코드"
    private String lastTradingDate;                     // ""최종 거래일"
    private String lastPaymentDate;                     // ""최종 결제일"
    private String expirationDate;                      // ""변제일"
    private Float exercisePrice;                       // ""행사가격"
    private KoreaTypeOfAdjustment typeOfAdjustment;
    private Float tradingUnit;                         // ""거래단위"
    private Float tradingMultiplier;                   // ""거래승수"
    private String typeOfTheLP;                         // ""유동성 공급자(LP)제도의 존재구분"
    private String listingType;                         // ""신규상장 종목구분"
    private Float aTM;                                 // ""ATM 행사가격"
    private KoreaAdjustmentCode adjustmentCode;
    private String underlyingAssetIssueCode;            // ""기본자산 거래용 종목코드"
    private Float theClosingPriceOfAUnderlyingAsset;   // ""기초자산 전일종가"
    private Integer remainingDays;                       // ""잔존일수"
    private Float adjustmentBasePrice;                 // ""가격조정 등으로 조정된 기준가"
    private String basePriceType;                       // ""기준가격의 유형"
    private String theBasePriceCodeForTrading;           // ""조정호가단계 적용을 위한 조정기준가격 코드"
    /**
     * Each sign field holds the one character as read; the matching Float keeps only what
     * KoreaFloat.getFloat returns for the digits, and nothing in this class applies the sign to
     * it.
     */
    private String previousDayAdjustmentClosingPriceSign; // "전일가격조정종가 등락부호"
    private Float previousDayAdjustmentClosingPrice;   // ""전일가격조정종가"
    private KoreaBlockTradingType blockTradingType;
    private Float previousDayBPMM;                     // ""전일 BPMM중량배분"
    private String previousDayBPMMTypeCode;             // ""전일 BPMM가중배분의 유형코드"
    private Float theSettlementTheoreticalPrice;       // ""정산용이론가"
    private Float theBasisTheoreticalPrice;            // ""베이시스 기준가"
    private Float previousDaySettlementPrice;          // ""전일정산가격"
    private String tradingSuspension;                   // ""정지여부"
    private Float circuitBreakersHighLimit;            // "CB발동 상한가격"
    private Float circuitBreakersLowLimit;             // "CB발동 하한가격"
    private Float exercisePriceForDisplaying;          // ""표시용 행사가격"
    private KoreaATMCode aTMCode;
    private String theLastTradingDateCode;              // ""최종거래일 유형코드"
    private Float theDividendValueForSettlementPrice;  // ""정산가격 산출을 위한 배당금가치"
    private String previousDayClosingPriceSign;         // "전일 종가 등락부호"
    private Float previousDayClosingPrice;             // ""전일 종가"
    private String typeOfThePreviousDayClosingPrice;    // ""전일 종가 유형."
    private String previousDayOpeningPriceSign;         // "전일 시가 등락부호"
    private Float previousDayOpeningPrice;             // ""전일 시가"
    private String previousDayHighPriceSign;            // "전일 고가 등락부호"
    private Float previousDayHighPrice;                // ""전일 고가"
    private String previousDayLowPriceSign;             // "전일 저가 등락부호"
    private Float previousDayLowPrice;                 // ""전일 저가"
    private String theFirstClearingDate;
    private String previousdayTheLastClearingTime;      // ""전일 최종가격정리시각"
    private String previousdayTheSettlementPriceCode;   // ""전일 정산가격 코드(당일에 전송)"
    private String disperateRatioSign;                  // "괴리율의 부호"
    private Float disperateRatio;                      // ""괴리율"
    private Integer PreviousDayOpenInterest;            // ""전일미결제약정수량"
    private String previousDayBestAskQuoteSign;         // "전일 최우선 매도호가 등락부호"
    private Float previousDayBestAskQuote;             // ""전일 최우선 매도호가"
    private String previousDayBestBidQuoteSign;         // "전일 최우선 매수호가 등락부호"
    private Float previousDayBestBidQuote;             // ""전일 최우선 매수호가"
    private Float impliedVolatility;                   // ""내재변동성"
    private String highPremiumOfTheLifeTimeSign;        // "역대 최고프리미엄(Premium High)의 부호"
    private Float highPremiumOfTheLifeTime;            // "역대 최고프리미엄(Premium High)"
    private String lowPremiumOfTheLifeTimeSign;         // "역대 최저프리미엄(Premium Low)의 부호"
    private Float lowPremiumOfTheLifeTime;             // ""역대 최저프리미엄(Premium Low)"
    private String yearlyHighPremiumSign;               // "52주 최고 프리미엄(Premium High) 부호"
    private Float yearlyHighPremium;                   // ""52주 최고 프리미엄(Premium High)"
    private String yearlyLowPremiumSign;                // "52주 최저 프리미엄(Premium Low) 부호"
    private Float yearlyLowPremium;                    // ""52주 최저 프리미엄(Premium Low)"
    private String highPremiumDateOfTheLifeTime;        // ""역대 최고프리미엄(Premium High) 발생일"
    private String lowPremiumDateOfTheLifeTime;         // ""역대 최저프리미엄(Premium Low) 발생일"
    private String yearlyHighPremiumDate;               // ""52주 최고 프리미엄(Premium High) 발생일"
    private String yearlyLowPremiumDate;                // ""52주 최저 프리미엄(Premium Low) 발생일"
    private Integer listingDaysPerAYear;                 // ""금년기상장일"
    private Integer tradingDaysPerAMonrh;               // ""금월거래일"
    private Integer tradingDaysPerAYear;                // ""금년거래일"
    private Integer noThePreviousDayClearing;           // ""전일 청산 계약수"
    private Integer previousDayClearingVolume;           // ""전일 청산 거래량"
    private Double previousDayClearingValue;            // ""전일 청산 거래대금"
    private Integer previousDayTheClearingVolumeOfBlockTrading; // ""전일 대량 청산 거래량"
    private Double previousDayTheClearingValueOfBlockTrading; // ""전일 대량 청산 거래대금"
    private Float cDInterestRate;                       // ""중개사 CD금리"
    private Integer openInterestVolume;                 // "약정수량 미결제수량"
    private String underlyingGroupID;                   // ""기초자산 그룹 ID"
    private Float assetGroupOffsetRate;                // ""자산그룹 위험상쇄율"
    private String limitOrderPermissionType;            // "주문가능구분(보통가)" 1 - 비가능, 2 - 가능
    private String marketPriceOrderPermissionType;      // ""주문가능구분(시장가)" 1 - 비가능, 2 - 가능
    private String conditionedOrderPermissionType;      // ""주문가능구분(조건부지정가)" 1 - 비가능, 2 - 가능
    private String bestFavorableOrderPermissionType;    // ""주문가능구분(최유리지정가)" 1 - 비가능, 2 - 가능
    /**
     * Starts true and is cleared only by the sentinel ISIN; the byte overload checks it to skip
     * decoding the Korean names again, and isUse reports it.
     */
    private boolean use = true;

    /**
     * Entry point for raw feed bytes: the bytes from offset onward are the record body, and the
     * header is used both for the slice length and, inside the string overload, for
     * informationType.
     */
    @Override
    public void setMessage(byte[] message, int offset, KoreaFeedHeaderMessage headerMessageKorea) {
        // The slice length comes from the A0 message type looked up by the header's information
        // type. If the text is shorter than the sum of the widths read below, substring throws
        // StringIndexOutOfBoundsException partway through, leaving the object partly filled.
        // Decoded one byte per character so the fixed-width offsets below match the byte layout.
        // The Korean names are then decoded from their own byte ranges, [51,131) and [131,171).
        setMessage(new String(message, offset, KoreaFeedMessageType.A0.getMessageSizeByInformationType(headerMessageKorea.getInformationType()), StandardCharsets.ISO_8859_1),
                headerMessageKorea);
        if (use) {
            // Overwrites the one-char-per-byte text that the string overload set, this time
            // decoding with the platform default charset so that multibyte Korean text becomes
            // real characters; both widths, 80 and 40, count bytes and not characters.
            issueNameKorean = new String(message, offset + 51, 80);
            issueNameKoreanAbbrev = new String(message, offset + 131, 40);
        }
    }

    /**
     * Can be called directly with an already decoded record, but each character must then stand
     * for one byte of the layout, or every offset after the first multibyte character shifts;
     * Korean names read this way stay in whatever form the caller decoded them.
     */
    public void setMessage(String message, KoreaFeedHeaderMessage headerMessageKorea) {
        this.informationType = headerMessageKorea.getInformationType();
        // Running cursor: substring(last, last += n) reads n characters and advances, and
        // substring(last, ++last) reads one, so every later offset depends on all the widths read
        // before it.
        int last = 0;

        // These three fields, at 0 to 5, 5 to 13 and 13 to 25, are read for every record, sentinel
        // or not.
        issueCount = Integer.valueOf(message.substring(last, last += 5));
        tradingDate = message.substring(last, last += 8);
        isin = message.substring(last, last += 12);
        // Exact match on the sentinel; when it matches, the cursor stops at 25 and every field
        // after isin stays null.
        if (isin.equals("999999999999")) {
            use = false;
            return;
        }
        // Offsets 25 to 31; the 11 characters skipped after it put abbreviationCode at 42.
        issueSeqNo = Integer.valueOf(message.substring(last, last += 6));
        last += 11; // 공백 11
        abbreviationCode = message.substring(last, last += 9);
        // Offsets 51 to 131 and 131 to 171, the same ranges the byte overload decodes again; the
        // text is kept untrimmed, padding included.
        issueNameKorean = message.substring(last, last += 80);
        issueNameKoreanAbbrev = message.substring(last, last += 40);
        issueNameEnglish = message.substring(last, last += 80);
        issueNameEnglishAbbrev = message.substring(last, last += 40);
        listedDate = message.substring(last, last += 8);
        deListedDate = message.substring(last, last += 8);
        // One-character code at offset 307; a blank leaves distinguishTheSpreadTypeFirst null
        // rather than passing a space to valueOf.
        String str = message.substring(last, ++last);
        if (str.trim().length() > 0) {
            distinguishTheSpreadTypeFirst = KoreaDistinguishTheSpreadType.valueOf(str);
        }
        // Unlike the previous code, this one-character code at offset 308 has no blank check and
        // goes to valueOf as it is.
        typeOfTheLastPayment = KoreaTypeOfTheLastPayment.valueOf(message.substring(last, ++last));
        priceLimitExpansionDirectionCode = message.substring(last, ++last);
        priceLimitFinalStep = message.substring(last, last += 3);
        // Skipping 78 characters moves the cursor from 313 to 391, where the 12-character base
        // price starts.
        last += 78; // 공백 78
        // The first argument to KoreaFloat.getFloat changes with the field: 2 for most
        // 12-character prices, 8 for the 17-character fields and 6 for the 15-character ones. The
        // field text is passed untrimmed.
        basePrice = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        underlyingAssetD = message.substring(last, last += 3);
        str = message.substring(last, ++last);
        if (str.trim().length() > 0) {
            exerciseType = KoreaExerciseType.valueOf(str);
        }
        // Two characters here, against one for the first spread code, parsed into the same type; a
        // blank leaves it null.
        str = message.substring(last, last += 2);
        if (str.trim().length() > 0) {
            distinguishTheSpreadTypeSecond = KoreaDistinguishTheSpreadType.valueOf(str);
        }
        // Two 12-character issue codes at 409 and 421, kept as read.
        issueCodeForTheFirstMonthSpread = message.substring(last, last += 12);
        issueCodeForTheFirstOtherSpread = message.substring(last, last += 12);
        lastTradingDate = message.substring(last, last += 8);
        // Reads 441 to 449 without moving the cursor, which stays at 441, so the jump of 11 on the
        // next line accounts for these characters and puts expirationDate at 452.
        lastPaymentDate = message.substring(last, last + 8);
        last += 11; // 최종 결제일 8 + 공백 3
        expirationDate = message.substring(last, last += 8);
        exercisePrice = KoreaFloat.getFloat(8, message.substring(last, last += 17));
        // One-character code at 477 passed to valueOf with no blank check.
        typeOfAdjustment = KoreaTypeOfAdjustment.valueOf(message.substring(last, ++last));
        tradingUnit = KoreaFloat.getFloat(8, message.substring(last, last += 17));
        // This field is 21 characters wide, unlike the 17 used for the other fields passed 8, and
        // ends at 516.
        tradingMultiplier = KoreaFloat.getFloat(8, message.substring(last, last += 21));
        typeOfTheLP = message.substring(last, ++last);
        listingType = message.substring(last, ++last);
        aTM = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        // Two-character code at 530, resolved through KoreaAdjustmentCode.getAdjustmentCode rather
        // than valueOf.
        adjustmentCode = KoreaAdjustmentCode.getAdjustmentCode(message.substring(last, last += 2));
        underlyingAssetIssueCode = message.substring(last, last += 12);
        theClosingPriceOfAUnderlyingAsset = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        // Seven characters at 556 to 563; a blank field throws NumberFormatException here.
        remainingDays = Integer.valueOf(message.substring(last, last += 7));
        adjustmentBasePrice = KoreaFloat.getFloat(8, message.substring(last, last += 17));
        basePriceType = message.substring(last, last += 2);
        theBasePriceCodeForTrading = message.substring(last, ++last);
        previousDayAdjustmentClosingPriceSign = message.substring(last, ++last);
        previousDayAdjustmentClosingPrice = KoreaFloat.getFloat(8, message.substring(last, last += 17));
        // One-character code at 601 passed to valueOf with no blank check.
        blockTradingType = KoreaBlockTradingType.valueOf(message.substring(last, ++last));
        previousDayBPMM = KoreaFloat.getFloat(8, message.substring(last, last += 17));
        previousDayBPMMTypeCode = message.substring(last, last += 2);
        // Two 15-character fields at 621 and 636, both passed 6, then a 17-character field at 651
        // passed 8.
        theSettlementTheoreticalPrice = KoreaFloat.getFloat(6, message.substring(last, last += 15));
        theBasisTheoreticalPrice = KoreaFloat.getFloat(6, message.substring(last, last += 15));
        previousDaySettlementPrice = KoreaFloat.getFloat(8, message.substring(last, last += 17));
        tradingSuspension = message.substring(last, ++last);
        circuitBreakersHighLimit = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        circuitBreakersLowLimit = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        exercisePriceForDisplaying = KoreaFloat.getFloat(8, message.substring(last, last += 17));
        // The one character at 710 is parsed as an Integer first, so it must be a digit or
        // NumberFormatException is thrown; the number is then mapped by KoreaATMCode.getATMCode.
        aTMCode = KoreaATMCode.getATMCode(Integer.valueOf(message.substring(last, ++last)));
        theLastTradingDateCode = message.substring(last, ++last);
        theDividendValueForSettlementPrice = KoreaFloat.getFloat(6, message.substring(last, last += 15));
        // Each previous-day price (close at 728, open at 742, high at 755, low at 768) comes after
        // its own one-character sign field.
        previousDayClosingPriceSign = message.substring(last, ++last);
        previousDayClosingPrice = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        typeOfThePreviousDayClosingPrice = message.substring(last, ++last);
        previousDayOpeningPriceSign = message.substring(last, ++last);
        previousDayOpeningPrice = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        previousDayHighPriceSign = message.substring(last, ++last);
        previousDayHighPrice = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        previousDayLowPriceSign = message.substring(last, ++last);
        previousDayLowPrice = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        // Two 8-character strings at 780 and 788 and a 2-character code at 796, kept as text.
        theFirstClearingDate = message.substring(last, last += 8);
        previousdayTheLastClearingTime = message.substring(last, last += 8);
        previousdayTheSettlementPriceCode = message.substring(last, last += 2);
        disperateRatioSign = message.substring(last, ++last);
        // Unlike the other 12-character fields, disperateRatio is passed 6; its sign is the
        // separate character read at 798.
        disperateRatio = KoreaFloat.getFloat(6, message.substring(last, last += 12));
        // Ten characters at 811 to 821; Integer.valueOf accepts at most 2147483647, so a larger
        // value throws NumberFormatException and leaves the remaining fields unset.
        PreviousDayOpenInterest = Integer.valueOf(message.substring(last, last += 10));
        previousDayBestAskQuoteSign = message.substring(last, ++last);
        previousDayBestAskQuote = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        previousDayBestBidQuoteSign = message.substring(last, ++last);
        previousDayBestBidQuote = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        // Ten characters at 847 passed 4, followed by four sign and premium pairs that end at 909.
        impliedVolatility = KoreaFloat.getFloat(4, message.substring(last, last += 10));
        highPremiumOfTheLifeTimeSign = message.substring(last, ++last);
        highPremiumOfTheLifeTime = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        lowPremiumOfTheLifeTimeSign = message.substring(last, ++last);
        lowPremiumOfTheLifeTime = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        yearlyHighPremiumSign = message.substring(last, ++last);
        yearlyHighPremium = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        yearlyLowPremiumSign = message.substring(last, ++last);
        yearlyLowPremium = KoreaFloat.getFloat(2, message.substring(last, last += 12));
        highPremiumDateOfTheLifeTime = message.substring(last, last += 8);
        lowPremiumDateOfTheLifeTime = message.substring(last, last += 8);
        yearlyHighPremiumDate = message.substring(last, last += 8);
        yearlyLowPremiumDate = message.substring(last, last += 8);
        // Three 8-character counts in a row, from 941 to 965, each parsed by Integer.valueOf.
        listingDaysPerAYear = Integer.valueOf(message.substring(last, last += 8));
        tradingDaysPerAMonrh = Integer.valueOf(message.substring(last, last += 8));
        tradingDaysPerAYear = Integer.valueOf(message.substring(last, last += 8));
        // Sixteen characters at 965 to 981 parsed as an Integer, so only values up to 2147483647
        // parse; a larger one throws NumberFormatException.
        noThePreviousDayClearing = Integer.valueOf(message.substring(last, last += 16));
        previousDayClearingVolume = Integer.valueOf(message.substring(last, last += 12));
        // Double.valueOf trims surrounding whitespace, unlike Integer.valueOf, so the 22-character
        // amounts at 993 and 1027 accept space padding.
        previousDayClearingValue = Double.valueOf(message.substring(last, last += 22));
        previousDayTheClearingVolumeOfBlockTrading = Integer.valueOf(message.substring(last, last += 12));
        previousDayTheClearingValueOfBlockTrading = Double.valueOf(message.substring(last, last += 22));
        // Six characters at 1049 passed 3.
        cDInterestRate = KoreaFloat.getFloat(3, message.substring(last, last += 6));
        // Fifteen characters at 1055 parsed as an Integer, with the same 2147483647 ceiling.
        openInterestVolume = Integer.valueOf(message.substring(last, last += 15));
        underlyingGroupID = message.substring(last, last += 4);
        assetGroupOffsetRate = KoreaFloat.getFloat(2, message.substring(last, last += 9));
        // Four 5-character permission fields from 1083 end the parse at offset 1103; characters
        // past that are never read.
        limitOrderPermissionType = message.substring(last, last += 5);
        marketPriceOrderPermissionType = message.substring(last, last += 5);
        conditionedOrderPermissionType = message.substring(last, last += 5);
        bestFavorableOrderPermissionType = message.substring(last, last += 5);
    }

    /**
     * Does nothing for snapshot and live calls alike, so dispatching this message to the handler
     * has no effect and the parsed data can be reached only through the getters.
     */
    @Override
    public void process(KoreaFeedHandler feedHandler, boolean snapshot) {
        // NOP
    }

    /**
     * Null until setMessage gets past offset 25, and stays null for the sentinel record.
     */
    public Integer getIssueSeqNo() {
        return issueSeqNo;
    }

    /**
     * Holds the default-charset decode when filled through the byte overload, or the caller's text
     * when the string overload is used alone.
     */
    public String getIssueNameKoreanAbbrev() {
        return issueNameKoreanAbbrev;
    }

    public String getIssueNameEnglishAbbrev() {
        return issueNameEnglishAbbrev;
    }

    public Float getBasePrice() {
        return basePrice;
    }

    public String getUnderlyingAssetD() {
        return underlyingAssetD;
    }

    public KoreaExerciseType getExerciseType() {
        return exerciseType;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public Float getExercisePrice() {
        return exercisePrice;
    }

    /**
     * False only after a sentinel ISIN was read; a new or fully parsed message reports true.
     */
    public boolean isUse() {
        return use;
    }

    /**
     * Returns 999999999999 itself for a skipped record, since isin is set before the sentinel
     * check.
     */
    public String getIsin() {
        return isin;
    }

    @Override
    public String toString() {
        // Some labels differ from the field names: the class prints as MarketBatchDataMessage,
        // isin as issueCode, priceLimitExpansionDirectionCode as highLimitSign and
        // openInterestVolume as openInterestLimitedContractVolume, so search logs by these labels;
        // unset fields print as null.
        return "MarketBatchDataMessage{" +
                "issueCode='" + isin + '\'' +
                ", issueCount=" + issueCount +
                ", tradingDate='" + tradingDate + '\'' +
                ", issueSeqNo=" + issueSeqNo +
                ", abbreviationCode='" + abbreviationCode + '\'' +
                ", issueNameKorean='" + issueNameKorean + '\'' +
                ", issueNameKoreanAbbrev='" + issueNameKoreanAbbrev + '\'' +
                ", issueNameEnglish='" + issueNameEnglish + '\'' +
                ", issueNameEnglishAbbrev='" + issueNameEnglishAbbrev + '\'' +
                ", listedDate='" + listedDate + '\'' +
                ", deListedDate='" + deListedDate + '\'' +
                ", distinguishTheSpreadTypeFirst=" + distinguishTheSpreadTypeFirst +
                ", typeOfTheLastPayment=" + typeOfTheLastPayment +
                ", highLimitSign='" + priceLimitExpansionDirectionCode + '\'' +
                ", priceLimitFinalStep=" + priceLimitFinalStep +
                ", basePrice=" + basePrice +
                ", underlyingAssetD='" + underlyingAssetD + '\'' +
                ", exerciseType=" + exerciseType +
                ", distinguishTheSpreadTypeSecond=" + distinguishTheSpreadTypeSecond +
                ", issueCodeForTheFirstMonthSpread='" + issueCodeForTheFirstMonthSpread + '\'' +
                ", issueCodeForTheFirstOtherSpread='" + issueCodeForTheFirstOtherSpread + '\'' +
                ", lastTradingDate='" + lastTradingDate + '\'' +
                ", lastPaymentDate='" + lastPaymentDate + '\'' +
                ", expirationDate='" + expirationDate + '\'' +
                ", exercisePrice=" + exercisePrice +
                ", typeOfAdjustment=" + typeOfAdjustment +
                ", tradingUnit=" + tradingUnit +
                ", tradingMultiplier=" + tradingMultiplier +
                ", typeOfTheLP='" + typeOfTheLP + '\'' +
                ", listingType='" + listingType + '\'' +
                ", aTM=" + aTM +
                ", adjustmentCode=" + adjustmentCode +
                ", underlyingAssetIssueCode='" + underlyingAssetIssueCode + '\'' +
                ", theClosingPriceOfAUnderlyingAsset=" + theClosingPriceOfAUnderlyingAsset +
                ", remainingDays=" + remainingDays +
                ", adjustmentBasePrice=" + adjustmentBasePrice +
                ", basePriceType='" + basePriceType + '\'' +
                ", theBasePriceCodeForTrading='" + theBasePriceCodeForTrading + '\'' +
                ", previousDayAdjustmentClosingPriceSign='" + previousDayAdjustmentClosingPriceSign + '\'' +
                ", previousDayAdjustmentClosingPrice=" + previousDayAdjustmentClosingPrice +
                ", blockTradingType=" + blockTradingType +
                ", previousDayBPMM=" + previousDayBPMM +
                ", previousDayBPMMTypeCode='" + previousDayBPMMTypeCode + '\'' +
                ", theSettlementTheoreticalPrice=" + theSettlementTheoreticalPrice +
                ", theBasisTheoreticalPrice=" + theBasisTheoreticalPrice +
                ", previousDaySettlementPrice=" + previousDaySettlementPrice +
                ", tradingSuspension='" + tradingSuspension + '\'' +
                ", circuitBreakersHighLimit=" + circuitBreakersHighLimit +
                ", circuitBreakersLowLimit=" + circuitBreakersLowLimit +
                ", exercisePriceForDisplaying=" + exercisePriceForDisplaying +
                ", aTMCode=" + aTMCode +
                ", theLastTradingDateCode='" + theLastTradingDateCode + '\'' +
                ", theDividendValueForSettlementPrice=" + theDividendValueForSettlementPrice +
                ", previousDayClosingPriceSign='" + previousDayClosingPriceSign + '\'' +
                ", previousDayClosingPrice=" + previousDayClosingPrice +
                ", typeOfThePreviousDayClosingPrice='" + typeOfThePreviousDayClosingPrice + '\'' +
                ", previousDayOpeningPriceSign='" + previousDayOpeningPriceSign + '\'' +
                ", previousDayOpeningPrice=" + previousDayOpeningPrice +
                ", previousDayHighPriceSign='" + previousDayHighPriceSign + '\'' +
                ", previousDayHighPrice=" + previousDayHighPrice +
                ", previousDayLowPriceSign='" + previousDayLowPriceSign + '\'' +
                ", previousDayLowPrice=" + previousDayLowPrice +
                ", theFirstClearingDate='" + theFirstClearingDate + '\'' +
                ", previousdayTheLastClearingTime='" + previousdayTheLastClearingTime + '\'' +
                ", previousdayTheSettlementPriceCode='" + previousdayTheSettlementPriceCode + '\'' +
                ", disperateRatioSign='" + disperateRatioSign + '\'' +
                ", disperateRatio=" + disperateRatio +
                ", PreviousDayOpenInterest=" + PreviousDayOpenInterest +
                ", previousDayBestAskQuoteSign='" + previousDayBestAskQuoteSign + '\'' +
                ", previousDayBestAskQuote=" + previousDayBestAskQuote +
                ", previousDayBestBidQuoteSign='" + previousDayBestBidQuoteSign + '\'' +
                ", previousDayBestBidQuote=" + previousDayBestBidQuote +
                ", impliedVolatility=" + impliedVolatility +
                ", highPremiumOfTheLifeTimeSign='" + highPremiumOfTheLifeTimeSign + '\'' +
                ", highPremiumOfTheLifeTime=" + highPremiumOfTheLifeTime +
                ", lowPremiumOfTheLifeTimeSign='" + lowPremiumOfTheLifeTimeSign + '\'' +
                ", lowPremiumOfTheLifeTime=" + lowPremiumOfTheLifeTime +
                ", yearlyHighPremiumSign='" + yearlyHighPremiumSign + '\'' +
                ", yearlyHighPremium=" + yearlyHighPremium +
                ", yearlyLowPremiumSign='" + yearlyLowPremiumSign + '\'' +
                ", yearlyLowPremium=" + yearlyLowPremium +
                ", highPremiumDateOfTheLifeTime='" + highPremiumDateOfTheLifeTime + '\'' +
                ", lowPremiumDateOfTheLifeTime='" + lowPremiumDateOfTheLifeTime + '\'' +
                ", yearlyHighPremiumDate='" + yearlyHighPremiumDate + '\'' +
                ", yearlyLowPremiumDate='" + yearlyLowPremiumDate + '\'' +
                ", listingDaysPerAYear=" + listingDaysPerAYear +
                ", tradingDaysPerAMonrh=" + tradingDaysPerAMonrh +
                ", tradingDaysPerAYear=" + tradingDaysPerAYear +
                ", noThePreviousDayClearing=" + noThePreviousDayClearing +
                ", previousDayClearingVolume=" + previousDayClearingVolume +
                ", previousDayClearingValue=" + previousDayClearingValue +
                ", previousDayTheClearingVolumeOfBlockTrading=" + previousDayTheClearingVolumeOfBlockTrading +
                ", previousDayTheClearingValueOfBlockTrading=" + previousDayTheClearingValueOfBlockTrading +
                ", cDInterestRate=" + cDInterestRate +
                ", openInterestLimitedContractVolume=" + openInterestVolume +
                ", underlyingGroupID='" + underlyingGroupID + '\'' +
                ", assetGroupOffsetRate=" + assetGroupOffsetRate +
                ", limitOrderPermissionType='" + limitOrderPermissionType + '\'' +
                ", marketPriceOrderPermissionType='" + marketPriceOrderPermissionType + '\'' +
                ", conditionedOrderPermissionType='" + conditionedOrderPermissionType + '\'' +
                ", bestFavorableOrderPermissionType='" + bestFavorableOrderPermissionType + '\'' +
                ", use=" + use +
                '}';
    }
}
