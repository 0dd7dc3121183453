/*
 * Numeric element identifiers for messages, structures and fields, compared against the eid read
 * from each element header. Each constant carries only its id and the enum does no lookup, so
 * matching is done by comparing state.eid with a constant's id field.
 */
package com.dorrovan.mmm.api.xetra.ets.util;

public enum XETS_EID {
	/**
	 * Added to a structure id to mark an array of that structure: RespNotifHeaderGrp treats any
	 * eid above this value as an array and subtracts it to get the element type. Every other
	 * constant here has an id below 16384, so a sum such as 16384 + 5081 = 21465 never equals a
	 * plain id.
	 */
	ARR(16384),

	TM_Request(5064),
	TM_ResponseNotif(5067),
	TM_EventNotif(5060),
	TM_InfoNotif(5061),

	AM_REQ_SessionLogon(5017),
	AM_NOT_SessionLogon(5016),
			
	AM_REQ_SessionLogout(5018),
	AM_NOT_SessionLogout(5076),
			
	AM_REQ_TraderLogon(5021),
	AM_NOT_TraderLogon(5020),
			
	/**
	 * Several constants carry -1, so their ids are not distinct and cannot be told apart by id
	 * alone.
	 */
	AM_REQ_TraderLogout(-1),
	AM_NOT_TraderLogout(-1),
	
	AM_REQ_InquireInstrumentSets(-1),
	AM_NOT_InstrumentSetData(5077),
	
	AM_REQ_InquireInstruments(5013),
	AM_NOT_InstrumentData(5012),
	AM_NOT_Trade(5080),
			
	AM_REQ_EnterOrder(5072),
	AM_REQ_DeleteOrder(5070),
	AM_REQ_ModifyOrder(5014),
	AM_NOT_OrderStatus(5015),
	AM_REQ_InquireOrderQuoteStatus(5011),
	AM_REQ_InquireSingleOrderStatus(5068),
			
	AM_REQ_EnterQuote(5005),
	AM_REQ_DeleteQuote(5002),
	AM_REQ_EnterMassQuote(5004),
	AM_NOT_EnterMassQuote(5003),
			
	AM_REQ_DeleteAllOrdersAndQuotes(5001),
	AM_NOT_DeleteAllOrdersAndQuotes(5078),
	
	AM_REQ_EnterHeartbeat(-1),
	AM_NOT_Heartbeat(-1),
	
	AM_REQ_EnterRetransmission(5006),
			
	AM_NOT_Error(5008),
			
	AM_NOT_SessionParameterUpdate(5019),
	
	S_EventNotifHeaderGrp(5024),
	S_ExecGrp(5044),
	S_GatewayIpGrp(5079),
	S_InfoNotifHeaderGrp(5027),
	S_InstrGrp(5073),
	/**
	 * Matched by RespNotifHeaderGrp after ARR is subtracted from an array element's eid.
	 */
	S_MidGrp(5081),
	/**
	 * These two structure ids sit among the small field ids 3 to 12 but match none of them.
	 */
	S_QuoteGrp(11),
	S_QuoteInfoGrp(1),
	S_ReqHeaderGrp(5036),
	S_RespNotifHeaderGrp(5037),
	S_TickGrp(5033),
	S_EventNotifData(5059),
	
	AS_ApplNotif(5065),
	AS_ApplReq(5062),
			
	/**
	 * The field ids below are compared directly with a header's eid; XETSS_QuoteGrp,
	 * XETSS_QuoteInfoGrp and XETSS_TickGrp match some of them and skip any other id they read.
	 */
	F_Account(1001),
	F_AccrInterestDays(1234),
	F_AccruedInterest(1236),
	F_BeginSeqNo(1000),
	F_BuyPrice(3),
	F_BuySellCode(1007),
	F_BuySystemOrderId(7),
	F_CcpClgMemberId(1208),
	F_ClgMemberId(1209),
	F_ClgSettlAccount(1210),
	F_ClgSettlLoc(1217),
	F_ClientOrderId(1011),
	F_ConfigId(1008),
	F_ConnClosedFlag(1012),
	F_ConnId(1159),
	F_CrtBusinessDay(1014),
	F_CtpyClgMemberId(1211),
	F_CtpyClgSettlAccount(1212),
	F_CtpyClgSettlLoc(1213),
	F_CtpyKvNo(1215),
	F_CtpyMemberId(1214),
	F_CumExecutedQty(1015),
	F_CurrencyCode(1016),
	F_DcnctLimit(1017),
	F_DelQty(1161),
	F_DiscOrderAlwdFlag(1181),
	F_DiscRange(1182),
	F_EndSeqNo(1021),
	F_ErrorId(1158),
	F_ErrorText(1024),
	F_EventSeqNo(1026),
	F_ExchMicCode(1192),
	F_ExecutedPrice(1027),
	F_ExecutedQty(1028),
	F_ExpiryDate(1031),
	F_GatewayIp(1201),
	F_GatewayReqInTimeStamp(1036),
	F_GatewayRespOutTimeStamp(1037),
	F_HeartbeatIntvl(1038),
	F_HiddenOrderAlwdFlag(1190),
	F_IcebergOrderAlwdFlag(1166),
	F_InstrGroupCode(1193),
	F_InstrMnemonic(1200),
	F_InstrSetId(1164),
	F_IsinCode(1047),
	F_Isix(12),
	F_KindOfDepot(1237),
	F_LastEventSeqNo(1048),
	F_LastEventTrnId(1049),
	F_LastFragmentFlag(1050),
	F_LastGuarTrnId(1207),
	F_LastGuarTrnTime(1206),
	F_LimitOrderAlwdFlag(1167),
	F_LimitPrice(1053),
	F_MarketOrderAlwdFlag(1168),
	F_MassQuoteErrorId(10),
	F_MatchId(1203),
	F_MaxNoOfReqPerIntvl(1093),
	F_MaxVisibleQty(1160),
	F_MemberId(1057),
	F_MemberKvNo(1216),
	F_MemberSubGrp(1058),
	F_Mid(1059),
	F_MidPointOrderAlwdFlag(1183),
	F_MinAcptQty(1186),
	F_MinHiddenOrderValue(1191),
	F_MinIcebergQty(1169),
	F_MinMidPointOrderValue(1184),
	F_MinOrderSize(1170),
	F_MinPeakSize(1171),
	F_MinTradableUnit(1172),
	F_MktSegmentCode(1194),
	F_MktSegmentSuplCode(1195),
	F_MktToLimOrderAlwdFlag(1173),
	F_MktValue(1218),
	F_MultiMid(1205),
	F_NetAvgTradePrice(1125),
	F_NetMktValue(1219),
	F_NetTradeQty(1155),
	F_NetTypeCode(1235),
	F_NonPersOrderDelFlag(1060),
	F_OboSesId(1188),
	F_OptiGatewayLocId(1189),
	F_OrderBookId(1185),
	F_OrderComplCode(1220),
	F_OrderCrteTime(1064),
	F_OrderEventStatusCode(1065),
	F_OrderQuoteCode(1066),
	F_OrderTypeCode(1069),
	F_OwnerId(1150),
	F_PagingBookmark(1070),
	F_Password(1071),
	F_PersOrderDelFlag(1072),
	F_PersOrderFlag(1061),
	F_PriceCurrencyCode(1221),
	F_PriceDiff(5),
	F_QuoteBookFlag(1179),
	F_QuoteDelFlag(1083),
	F_QuoteMaxSpread(1174),
	F_QuoteMaxSpreadLM(1175),
	F_QuoteMinQty(1086),
	F_QuoteMinQtyLM(1176),
	F_RefDataSign(1087),
	F_ReqSeqNo(1089),
	/**
	 * Matched by both XETSS_QuoteGrp and XETSS_QuoteInfoGrp, so one id serves both groups.
	 */
	F_RmngBuyQty(9),
	F_RmngQty(1092),
	F_RmngQtyDiff(6),
	F_RmngSellQty(4),
	F_RmngVisibleQty(1163),
	F_RoundLotQty(1177),
	F_RtrmBeginSeqNo(1095),
	F_SellPrice(1006),
	F_SellSystemOrderId(8),
	F_SesId(1099),
	F_SettlCurrencyCode(1231),
	F_SettlCurrencyExchRate(1228),
	F_SettlDate(1222),
	F_SettlMoneyAmount(1232),
	F_SkipHeartbeatCheckFlag(1094),
	F_SkipPriceRsblCheckFlag(1100),
	F_SpreadAbsPcntCode(1101),
	F_SpreadAbsPcntCodeLM(1178),
	F_StopPrice(1106),
	F_SubGrpTrader(1149),
	F_SystemOrderId(1115),
	F_Text1(1116),
	F_Text2(1151),
	F_ThrottleLimit(1118),
	F_TickSize(1119),
	F_TickValue(1120),
	F_TimeInForceCode(1121),
	F_TotalQty(1122),
	F_TradeId(1123),
	F_TradeIdSuffixNo(1224),
	F_TradeNotifType(1233),
	F_TradePrice(1225),
	F_TradeQty(1227),
	F_TradeType(1230),
	F_TradingModelCode(1180),
	F_TradingResCode(1162),
	F_TrnReasonCode(1187),
	F_TrnSubNo(1128),
	F_TrnTime(1129),
	F_TrnTypeCode(1130),
	F_UndrCode(1199),
	F_UnitOfQuotn(1197),
	F_UserApplId(1157),
	F_UserLoginId(1132),
	F_UserName(1133),
	F_YieldTradedInstrFlag(1198);
	
	/**
	 * Compared with the eid from ETSLenAndEID; changing an id changes which wire elements a reader
	 * accepts.
	 */
	public final int id;
	
	XETS_EID(int id) {
		this.id = id;
	}
}
