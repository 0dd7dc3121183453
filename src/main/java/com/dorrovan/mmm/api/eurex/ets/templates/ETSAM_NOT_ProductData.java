/*
 * Decodes one product reference-data notification from a tag-length stream into reusable typed
 * fields. read walks the message body, where ETSParsingUtil.readLenAndEID fills a header holder
 * with an element id, header length and content length. The id then chooses which field reader
 * consumes the content. Ids above ETS_EID.ARR mark repeating groups, whose entries are parsed into
 * preallocated fixed-size arrays with a counter giving how many slots hold data. Unknown ids are
 * skipped by length, and every field is reset at the start of read so one instance can be reused
 * across messages.
 */
package com.dorrovan.mmm.api.eurex.ets.templates;

import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_PriceStepGrp;
import com.dorrovan.mmm.api.eurex.ets.templates.common.ETSS_SpreadExpiryGrp;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_AsciiString;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Dec32;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Flag;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int16;
import com.dorrovan.mmm.api.eurex.ets.types.ETST_Int8;
import com.dorrovan.mmm.api.eurex.ets.util.ETSLenAndEID;
import com.dorrovan.mmm.api.eurex.ets.util.ETSParsingUtil;
import com.dorrovan.mmm.api.eurex.ets.util.ETS_EID;
import com.dorrovan.mmm.api.gen.util.feed.CByteBuffer;

public class ETSAM_NOT_ProductData implements ETSAM_Notification {
	public final ETST_AsciiString product = new ETST_AsciiString();
	public final ETST_Int16 productId = new ETST_Int16();
	
	public final ETST_AsciiString productName = new ETST_AsciiString();
	public final ETST_AsciiString productLine = new ETST_AsciiString();
	public final ETST_AsciiString productType = new ETST_AsciiString();
	public final ETST_AsciiString productTypeName = new ETST_AsciiString();
	public final ETST_AsciiString isinCode = new ETST_AsciiString();
	public final ETST_AsciiString currencyCode = new ETST_AsciiString();
	public final ETST_AsciiString matchTypeCode = new ETST_AsciiString();
	public final ETST_AsciiString optiGatewayLocId = new ETST_AsciiString();
	
	public final ETST_Dec32 tickSize = new ETST_Dec32();
	public final ETST_Dec32 tickValue = new ETST_Dec32();
	public final ETST_Int8 priceDecimalPlaces = new ETST_Int8();
	public final ETST_Dec32 maxPrice = new ETST_Dec32();
	
	/**
	 * Count of filled priceStepGrps slots, reset to 0 by each read and capped at the array length.
	 */
	public int priceStepGrps_len;
	/**
	 * Eight preallocated entries; only indexes below priceStepGrps_len hold data from the latest
	 * read.
	 */
	public final ETSS_PriceStepGrp[] priceStepGrps = new ETSS_PriceStepGrp[8];
	
	public final ETST_Flag oneSideQuoteAlwdFlag = new ETST_Flag();
	public final ETST_Flag eqBidAskQtyReqrFlag = new ETST_Flag();
	public final ETST_Int16 quoteMinQty = new ETST_Int16();
	public final ETST_Int16 massQuoteMaxQuotes = new ETST_Int16();
	public final ETST_Int16 fastMktQuoteMinQty = new ETST_Int16();
	public final ETST_Int16 fastMarketQuotePcnt = new ETST_Int16();
	
	public int spreadExpiryGrps_len;
	/**
	 * Twenty preallocated entries, filled and capped like priceStepGrps and counted by
	 * spreadExpiryGrps_len.
	 */
	public final ETSS_SpreadExpiryGrp[] spreadExpiryGrps = new ETSS_SpreadExpiryGrp[20];
	
	public final ETST_AsciiString undrId = new ETST_AsciiString();
	public final ETST_AsciiString undrIsinCode = new ETST_AsciiString();
	public final ETST_AsciiString volaStratUndrId = new ETST_AsciiString();
	public final ETST_Dec32 ipsOffsetPrice = new ETST_Dec32();
	public final ETST_Int16 ipsTradeQtyFirstLeg = new ETST_Int16();
	public final ETST_Int16 ipsTradeQtySecLeg = new ETST_Int16();
	public final ETST_AsciiString ipsFirstProduct = new ETST_AsciiString();
	public final ETST_AsciiString ipsSecondProduct = new ETST_AsciiString();
	
	public final ETST_AsciiString exerStyleCode = new ETST_AsciiString();
	public final ETST_AsciiString stratMatchCode = new ETST_AsciiString();
	public final ETST_Int8 exerPriceDcmlPlaces = new ETST_Int8();
	
	
	/**
	 * True until the first read sets it false; each field carries its own isNull telling whether
	 * the last message contained it.
	 */
	public boolean isNull = true;
	
	
	/**
	 * Fills both group arrays up front so read parses into existing objects instead of allocating
	 * per entry.
	 */
	public ETSAM_NOT_ProductData() {
		for (int i = 0; i < priceStepGrps.length; ++i) {
			priceStepGrps[i] = new ETSS_PriceStepGrp();
		}
		for (int i = 0; i < spreadExpiryGrps.length; ++i) {
			spreadExpiryGrps[i] = new ETSS_SpreadExpiryGrp();
		}
	}

	/**
	 * len is the byte length of the body starting at input.pos. Each field reader must consume
	 * exactly the element's content length, because innerPos advances by the header's lengths
	 * while input.pos advances by what the reader actually consumes.
	 */
	public void read(CByteBuffer input, int len) {
		isNull = false;
		
		// Resetting every field first makes an element missing from this message read as null
		// rather than keep the previous message's value.
		product.isNull = true;
		productId.isNull = true;
		
		productName.isNull = true;
		productLine.isNull = true;
		productType.isNull = true;
		productTypeName.isNull = true;
		isinCode.isNull = true;
		currencyCode.isNull = true;
		matchTypeCode.isNull = true;
		optiGatewayLocId.isNull = true;
		
		tickSize.isNull = true;
		tickValue.isNull = true;
		priceDecimalPlaces.isNull = true;
		maxPrice.isNull = true;
		
		priceStepGrps_len = 0;
		
		// Flags have no null state here, so a flag absent from the message reads as false.
		oneSideQuoteAlwdFlag.value = false;
		eqBidAskQtyReqrFlag.value = false;
		quoteMinQty.isNull = true;
		massQuoteMaxQuotes.isNull = true;
		fastMktQuoteMinQty.isNull = true;
		fastMarketQuotePcnt.isNull = true;
		
		spreadExpiryGrps_len = 0;
		
		undrId.isNull = true;
		undrIsinCode.isNull = true;
		volaStratUndrId.isNull = true;
		ipsOffsetPrice.isNull = true;
		ipsTradeQtyFirstLeg.isNull = true;
		ipsTradeQtySecLeg.isNull = true;
		ipsFirstProduct.isNull = true;
		ipsSecondProduct.isNull = true;
		
		exerStyleCode.isNull = true;
		stratMatchCode.isNull = true;
		exerPriceDcmlPlaces.isNull = true;
		
		// state2 is kept separate so reading group entry headers does not overwrite the outer
		// content length still needed at the end of the iteration.
		ETSLenAndEID state = new ETSLenAndEID();
		ETSLenAndEID state2 = new ETSLenAndEID();
		
		int innerPos = 0;
		// For example, two elements with 2-byte headers and contents of 5 and 3 bytes take
		// innerPos to 7 and then 12, ending the loop when len is 12.
		while (innerPos < len) {
			ETSParsingUtil.readLenAndEID(input, state);
		
			if (state.eid == ETS_EID.F_Product.id) {
				product.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ProductId.id) {
				productId.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ProductName.id) {
				productName.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ProductLine.id) {
				productLine.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ProductType.id) {
				productType.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ProductTypeName.id) {
				productTypeName.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_IsinCode.id) {
				isinCode.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_CurrencyCode.id) {
				currencyCode.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_MatchTypeCode.id) {
				matchTypeCode.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_OptiGatewayLocId.id) {
				optiGatewayLocId.read(input, state.contentLen);
				
			} else if (state.eid == ETS_EID.F_TickSize.id) {
				tickSize.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_TickValue.id) {
				tickValue.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_PriceDecimalPlaces.id) {
				// The decimal-places readers take no length argument, so they decide for
				// themselves how many bytes to consume.
				priceDecimalPlaces.readAndDecode(input);
			} else if (state.eid == ETS_EID.F_MaxPrice.id) {
				maxPrice.readAndDecode(input, state.contentLen);
				
			} else if (state.eid == ETS_EID.F_OneSideQuoteAlwdFlag.id) {
				oneSideQuoteAlwdFlag.read(input);
			} else if (state.eid == ETS_EID.F_EqBidAskQtyReqrFlag.id) {
				eqBidAskQtyReqrFlag.read(input);
			} else if (state.eid == ETS_EID.F_QuoteMinQty.id) {
				quoteMinQty.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_MassQuoteMaxQuotes.id) {
				massQuoteMaxQuotes.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_FastMktQuoteMinQty.id) {
				fastMktQuoteMinQty.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_FastMarketQuotePcnt.id) {
				fastMarketQuotePcnt.readAndDecode(input, state.contentLen);
				
			} else if (state.eid == ETS_EID.F_UndrId.id) {
				undrId.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_UndrIsinCode.id) {
				undrIsinCode.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_VolaStratUndrId.id) {
				volaStratUndrId.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_IpsOffsetPrice.id) {
				ipsOffsetPrice.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_IpsTradeQtyFirstLeg.id) {
				ipsTradeQtyFirstLeg.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_IpsTradeQtySecLeg.id) {
				ipsTradeQtySecLeg.readAndDecode(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_IpsFirstProduct.id) {
				ipsFirstProduct.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_IpsSecondProduct.id) {
				ipsSecondProduct.read(input, state.contentLen);
				
			} else if (state.eid == ETS_EID.F_ExerStyleCode.id) {
				exerStyleCode.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_StratMatchCode.id) {
				stratMatchCode.read(input, state.contentLen);
			} else if (state.eid == ETS_EID.F_ExerPriceDcmlPlaces.id) {
				exerPriceDcmlPlaces.readAndDecode(input);
				
				
			} else if (state.eid > ETS_EID.ARR.id) {
				state.eid -= ETS_EID.ARR.id;
				
				if (state.eid == ETS_EID.S_PriceStepGrp.id) {
					// The group content is a run of entries, each with its own header read into
					// state2; innerPos2 sums their sizes until it reaches the group's content
					// length.
					int innerPos2 = 0;
					while (innerPos2 < state.contentLen) {
						ETSParsingUtil.readLenAndEID(input, state2);
						// For example, with ten entries the first eight are parsed into slots 0 to
						// 7 and the last two are skipped by their content length, leaving
						// priceStepGrps_len at 8.
						if (priceStepGrps_len < priceStepGrps.length) {
							priceStepGrps[priceStepGrps_len++].read(input, state2.contentLen);
						} else {
							// Skipping by length keeps input.pos in step with innerPos2 for
							// entries that do not fit.
							input.pos += state2.contentLen;
						}
						innerPos2 += state2.headerLen + state2.contentLen;
					}
					
				} else if (state.eid == ETS_EID.S_SpreadExpiryGrp.id) {
					int innerPos2 = 0;
					while (innerPos2 < state.contentLen) {
						ETSParsingUtil.readLenAndEID(input, state2);
						if (spreadExpiryGrps_len < spreadExpiryGrps.length) {
							spreadExpiryGrps[spreadExpiryGrps_len++].read(input, state2.contentLen);
						} else {
							input.pos += state2.contentLen;
						}
						innerPos2 += state2.headerLen + state2.contentLen;
					}
				} else {
					// Unrecognised group type: skip its content to reach the next header.
					input.pos += state.contentLen;
				}
			} else {
				// Unknown single-field ids are skipped by content length, so parsing continues
				// with the next element.
				input.pos += state.contentLen;
			}
			
			// Advances by the full element size, header included, because len covers headers as
			// well as contents.
			innerPos += state.headerLen + state.contentLen;
		}
	}
}
