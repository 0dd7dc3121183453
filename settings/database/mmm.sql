-- Settings database for the mmm platform: schemas, tables and seed rows, and the user the code
-- connects with. Load as root (MariaDB, unix socket):  mysql < settings/database/mmm.sql
-- Safe to load again: tables are created only when missing, seed rows are inserted only when their
-- key is free.
--
-- The server must run with lower_case_table_names=1: Hibernate names tables after the entity
-- classes (SivronUser, RunnerEntity_AccountEntity) while the plain JDBC code reads them in other
-- cases (sivronUser, runnerentity_accountentity). See the README.
--
-- Hibernate tables are as Hibernate 3.6 generates them for the mappings in src/main/resources
-- (MySQL5InnoDBDialect); the configurations run hbm2ddl.auto=update, which adds the foreign keys
-- on first use.

CREATE DATABASE IF NOT EXISTS settings CHARACTER SET utf8;
CREATE DATABASE IF NOT EXISTS risk CHARACTER SET utf8;
CREATE DATABASE IF NOT EXISTS baseasset CHARACTER SET utf8;
CREATE DATABASE IF NOT EXISTS positions CHARACTER SET utf8;

-- The user of sql_db_User_name / sql_db_password in the settings folders and of the Hibernate
-- configuration files.
CREATE USER IF NOT EXISTS 'mmm'@'localhost' IDENTIFIED BY 'mmm';
CREATE USER IF NOT EXISTS 'mmm'@'127.0.0.1' IDENTIFIED BY 'mmm';
GRANT ALL PRIVILEGES ON settings.* TO 'mmm'@'localhost', 'mmm'@'127.0.0.1';
GRANT ALL PRIVILEGES ON risk.* TO 'mmm'@'localhost', 'mmm'@'127.0.0.1';
GRANT ALL PRIVILEGES ON baseasset.* TO 'mmm'@'localhost', 'mmm'@'127.0.0.1';
GRANT ALL PRIVILEGES ON positions.* TO 'mmm'@'localhost', 'mmm'@'127.0.0.1';

-- ---------------------------------------------------------------- settings
USE settings;
CREATE TABLE IF NOT EXISTS AccountEntity (accountId integer not null auto_increment, account varchar(255), manager varchar(255), primary key (accountId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS AllTypesLowLevelSettings (enableLongTermThrottleGuard bit, enableMaxOrdersPerSecGuard bit not null, enableRealDeltaGuard bit not null, enableShortTermThrottleGuard bit, longTermThrottleMaxOrders integer, longTermThrottleMinutes float, maxOrdersPerSecAuction integer not null, maxOrdersPerSecNormal integer not null, maxRealDeltaInMoney float not null, shortTermThrottleMaxOrders integer, shortTermThrottleMinutes float, superClassId integer not null, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS BarakUserEntity (id integer not null auto_increment, username varchar(255), primary key (id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS BarakUserEntity_AccountEntity (barakUsers_id integer not null, accounts_accountId integer not null) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS BarakUserEntity_RunnerEntity (barakUsers_id integer not null, runners_runnerid integer not null) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS BarakUserEntity_SivronUser (barakUsers_id integer not null, sivronUsers_id integer not null) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS BasketEvent (basketEventId integer not null auto_increment, basketPrice float, buy bit, contractPrice float, date datetime, numberOfBaskets integer, profit float, runner_superClassId integer, primary key (basketEventId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS GeneralStockOptionSettings (id integer not null auto_increment, baseAsset integer, diffFromTheoreticInPrice float, exchange varchar(255), maxDeltaSingleOrder float, maxDiffFromBS float, optionSettings_superClassId integer, primary key (id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS GuardsProfile (profileId integer not null auto_increment, name varchar(255), allTypesLowLevelSettings_superClassId integer, futuresLowLevelSettings_superClassId integer, stockLowLevelSettings_superClassId integer, stockOptionLowLevelSettings_superClassId integer, primary key (profileId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS InstrumentGroup (hibernateId integer not null auto_increment, name varchar(255), primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS MonthSettings (id integer not null auto_increment, daysToExpiration integer, expirationDate datetime, foreingInterest float, hasTwoInterest bit, FInterval float, localInterest float, month varchar(255), monthIndex integer, primary key (id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS PlatformSetting (settingId integer not null auto_increment, settingType_type integer, primary key (settingId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS RunnerEntity (runnerid integer not null auto_increment, name varchar(255), guardsProfile_profileId integer, runnerType_type integer not null, primary key (runnerid), unique (runnerType_type)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS RunnerEntity_AccountEntity (runners_runnerid integer not null, accounts_accountId integer not null) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS RunnerEntity_PlatformSetting (RunnerEntity_runnerid integer not null, settings_settingId integer not null) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS RunnerEntity_SivronUser (runners_runnerid integer not null, sivronUsers_id integer not null) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS RunnerTypeEntity (type integer not null, clazz varchar(255), primary key (type)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS SelfManagedTradablePosition (id varchar(255) not null, account varchar(255), amountDoneToday integer, startAmount integer, timestamp datetime, totalActivitySum float, tradableId varchar(255), primary key (id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS SettingTypeEntity (type integer not null, name varchar(255), primary key (type)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS SivronUser (id integer not null auto_increment, sivronPassword varchar(255), sivronUserName varchar(255), primary key (id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS TradableGroup (id integer not null auto_increment, active bit, baseAsset varchar(255), far bit, tradableType integer, monthSetting_id integer not null, primary key (id), unique (monthSetting_id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS basketRunner (basketRunnerId integer, superClassId integer, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS basketSettings (buyMinProfit float, maxLongBasketDelta float, maxNumberOfBaskets integer, maxShortBasketDelta float, minNumberOfBaskets integer, reactorDiff integer, sellMinProfit float, sleepTime float, superClassId integer, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS contractspreadmodulesettings (assetOneInterval float, assetTwoInterval float, buyAmount integer, farInterval float, maxBSDiff float, maxBuyProfit float, maxFarDelta integer, maxJump float, maxJumpIgnoreTime float, maxNearDelta integer, maxOptionDelta float, maxQuoteForOption integer, maxSellProfit float, minBuyProfit float, minOptionDelta float, minSellProfit float, sellAmount integer, sleepTime float, strikeSpreadSteps integer, superClassId integer, useMaxJump bit, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS futureslowlevelsettings (diffFromLast float, superClassId integer not null, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS optionSettings (optionSettingsId integer, superClassId integer, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS optionSettings_TradableGroup (settings_superClassId integer not null, tradablesGroups_id integer not null) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS orderrhythm (id integer not null auto_increment, baseAsset integer, max float, seconds integer, amountSettings_superClassId integer, deltaSettings_superClassId integer, sumSettings_superClassId integer, primary key (id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ordersAndDealsSnapshot (snapshotId integer not null auto_increment, account varchar(255), dealToOrdersCount bigint, dealsInOptionsCount bigint, deleteOrdersCount bigint, exporterId varchar(255), newOrdersCount bigint, quoterPrefix varchar(255), runnerName varchar(255), timestamp datetime, totalOrdersCount bigint, updateOrdersCount bigint, primary key (snapshotId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS outstandingposition (id integer not null auto_increment, additionalBaseAsset1 integer, additionalBaseAsset2 integer, baseAsset integer, diffFromFVSpreads float, diffFromLastInPrice float, exchange varchar(255), max float, maxLongPos integer, maxLongPosPerFuture integer, maxNetPosition integer, maxPerStrike float, maxShortPos integer, maxShortPosPerFuture integer, maxSingleOrder integer, tradableType integer, futuresSettings_superClassId integer, optionSettings_superClassId integer, stockSettings_superClassId integer, primary key (id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS rollingSettingsrow (id varchar(255) not null, amountForQuote integer not null, amountForSingleRoll integer not null, enabled bit not null, firstIndexAction integer, firstMonthIndex integer not null, maxAmountBeforeApproval integer not null, maxAmountBeforeApprovalForQuote integer not null, maxQuotePerStrike integer not null, maxQuotingDiff integer not null, minQuotingDiff integer not null, minReactorDiff integer not null, quotingEnabled bit not null, quotingRatio float not null, secondMonthIndex integer not null, rollingSettings_superClassId integer not null, primary key (id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS rollingsettings (superClassId integer not null, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS stocklowlevelsettings (diffFromBasePriceInPercentOnClosing float, diffFromBasePriceInPercentOnNormal float, diffFromBasePriceInPercentOnOpening float, diffFromLastInPercentOnClosing float, diffFromLastInPercentOnNormal float, diffFromLastInPercentOnOpening float, maxSumValueOnClosing float, maxSumValueOnNormal float, maxSumValueOnOpening float, stockValueGuardDiff float, superClassId integer not null, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS stockoptionlowlevelsettings (diffFromTheoreticInPrice float, enableImpliedVolGuard bit, impliedVolPoints float, maxDeltaSingleOrder float, sgDiffFromTheoOptionsNum integer, sgDiffFromTheoStrikesAroundMoney integer, sgDiffFromTheoValue float, strikeGroupValueGuardDiff float, useSGDiffFromTheoreticGuard bit, superClassId integer not null, primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS stockoptionlowlevelsettings_GeneralStockOptionSettings (stockoptionlowlevelsettings_superClassId integer not null, generalStockOptionSettings_id integer not null, unique (generalStockOptionSettings_id)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS tradablesforuser (superClassId integer, tradableIdList varchar(255), primary key (superClassId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS volatilityguardsettings (baseAssetId integer, maxJump float, maxJumpAroundTheMoney float, maxVol float, minVol float, numberOfStrikesAroundTheMoney integer, superClassId integer not null, primary key (superClassId)) ENGINE=InnoDB;

-- Read and written with plain JDBC by MSConfigDBUtils (upsert keyed on runner, account, username).
CREATE TABLE IF NOT EXISTS management_station_settings (runner varchar(255) not null, account varchar(255) not null, username varchar(255) not null, applicationname varchar(255), activity varchar(255), trader varchar(255), primary key (runner, account, username)) ENGINE=InnoDB;

-- Read and written with plain JDBC by StockDividendDBUtils (upsert keyed on dividendid); loaded
-- for the ex-dates from market time on, under the stock's id.
CREATE TABLE IF NOT EXISTS dividenddata (dividendid integer not null, baseasset integer, stock varchar(255), exdate date, divvalue float, tax float, fee float, approved bit, primary key (dividendid)) ENGINE=InnoDB;

-- Setting types, as SettingTypeEntity's constants number them.
INSERT IGNORE INTO SettingTypeEntity (type, name) VALUES
 (1,'OptionSetting'),(2,'BasketSettings'),(3,'RollinSettings'),(4,'StockLowLevelSettings'),
 (5,'StockOptionLowLevelSettings'),(6,'VolatilityGuardSettings'),(7,'ContractSpreadModuleSettings'),
 (8,'TradablesForUserSettings'),(9,'AssetsSpreadModuleSettings'),(10,'SkewTradingModuleSettings'),
 (11,'FullContractsQuoterSettings'),(12,'DollarETFsSettings'),(13,'SimpleSkewHunterModuleSettings'),
 (14,'BanksHunterModel'),(15,'GliderModuleSettings'),(16,'JellyAmbushModuleSettings'),
 (17,'FuturesLowLevelSettings'),(18,'AllTypesLowLevelSettings');

-- One runner type, user, account, runner and guards profile (settings folder BarakOMSServerDB:
-- sivronUserName=mmm_user, sivronAccountNumber=12345).
INSERT IGNORE INTO RunnerTypeEntity (type, clazz) VALUES (100, 'com.dorrovan.mmm.api.external.oms.server.BarakOMSServerRunner');
INSERT IGNORE INTO SivronUser (id, sivronUserName, sivronPassword) VALUES (1, 'mmm_user', 'MMM');
INSERT IGNORE INTO AccountEntity (accountId, account, manager) VALUES (1, '12345', '000');

INSERT IGNORE INTO PlatformSetting (settingId, settingType_type) VALUES (1, 4), (2, 5), (3, 17), (4, 18);
INSERT IGNORE INTO stocklowlevelsettings (superClassId, diffFromBasePriceInPercentOnClosing, diffFromBasePriceInPercentOnNormal, diffFromBasePriceInPercentOnOpening, diffFromLastInPercentOnClosing, diffFromLastInPercentOnNormal, diffFromLastInPercentOnOpening, maxSumValueOnClosing, maxSumValueOnNormal, maxSumValueOnOpening, stockValueGuardDiff)
 VALUES (1, 5, 5, 5, 3, 3, 3, 1000000, 1000000, 1000000, 10000);
INSERT IGNORE INTO outstandingposition (id, tradableType, max, maxPerStrike, maxSingleOrder, maxLongPos, maxShortPos, stockSettings_superClassId)
 VALUES (1, 1, 1000000, 0, 0, 0, 0, 1);
INSERT IGNORE INTO stockoptionlowlevelsettings (superClassId, diffFromTheoreticInPrice, enableImpliedVolGuard, impliedVolPoints, maxDeltaSingleOrder, sgDiffFromTheoOptionsNum, sgDiffFromTheoStrikesAroundMoney, sgDiffFromTheoValue, strikeGroupValueGuardDiff, useSGDiffFromTheoreticGuard)
 VALUES (2, 50, 0, 5, 100, 3, 3, 100, 1000, 0);
INSERT IGNORE INTO futureslowlevelsettings (superClassId, diffFromLast) VALUES (3, 2);
INSERT IGNORE INTO AllTypesLowLevelSettings (superClassId, enableLongTermThrottleGuard, enableMaxOrdersPerSecGuard, enableRealDeltaGuard, enableShortTermThrottleGuard, longTermThrottleMaxOrders, longTermThrottleMinutes, maxOrdersPerSecAuction, maxOrdersPerSecNormal, maxRealDeltaInMoney, shortTermThrottleMaxOrders, shortTermThrottleMinutes)
 VALUES (4, 0, 1, 0, 0, 1000, 10, 20, 50, 1000000, 200, 1);
INSERT IGNORE INTO GuardsProfile (profileId, name, stockLowLevelSettings_superClassId, stockOptionLowLevelSettings_superClassId, futuresLowLevelSettings_superClassId, allTypesLowLevelSettings_superClassId)
 VALUES (1, 'Default', 1, 2, 3, 4);

INSERT IGNORE INTO RunnerEntity (runnerid, name, runnerType_type, guardsProfile_profileId) VALUES (1, 'BarakOMSServer', 100, 1);
INSERT IGNORE INTO RunnerEntity_SivronUser (runners_runnerid, sivronUsers_id)
 SELECT 1, 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM RunnerEntity_SivronUser WHERE runners_runnerid = 1 AND sivronUsers_id = 1);
INSERT IGNORE INTO RunnerEntity_AccountEntity (runners_runnerid, accounts_accountId)
 SELECT 1, 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM RunnerEntity_AccountEntity WHERE runners_runnerid = 1 AND accounts_accountId = 1);

-- One approved dividend of 5 on AAPL (base asset 204, American exercise), ex-date 2027-06-30.
INSERT IGNORE INTO dividenddata (dividendid, baseasset, stock, exdate, divvalue, tax, fee, approved) VALUES (1, 204, 'AAPL', '2027-06-30', 5, 1, 0, 1);

-- ---------------------------------------------------------------- risk
USE risk;
CREATE TABLE IF NOT EXISTS AbstractManualDeal (hibernateId integer not null auto_increment, accountNumber varchar(255), approvedByBank bit, approvedByRiskManagement bit, dealDate datetime, dealDeliveryDate datetime, dealName varchar(255), expired bit, innerDeal bit, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS AbstractNonTradableDeal (buySell varchar(255), currency varchar(255), currencyAmount double precision, displayOppositeStrike bit, leadingAssetAmount double precision, month varchar(255), spot double precision, strike double precision, hibernateId integer not null, leadingAsset_hibernateId integer, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS Asset (type varchar(31) not null, hibernateId integer not null auto_increment, hebName varchar(255), name varchar(255), unitDisplayName varchar(255), currency varchar(255), indexBaseAsset tinyblob, tradableStringId varchar(255), primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ForwardDeal (dealType varchar(255), hibernateId integer not null, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS GeneralManualDealsMetaData (hibernateId integer not null, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS GeneralManualDealsMetaData_ManualDeal (GeneralManualDealsMetaData_hibernateId integer not null, deals_hibernateId integer not null) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS ManualDeal (hibernateId integer not null auto_increment, accountNumber varchar(255), amount integer, buySell varchar(255), dealDate datetime, dealExpirationDate datetime, dealName varchar(255), expired bit, pricePerUnit double precision, totalPrice double precision, tradableStringId varchar(255), primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS OptionDeal (callPut varchar(255), dealExpirationDate datetime, dealType varchar(255), forwardSpot double precision, interest double precision, premium double precision, premiumCurrency varchar(255), vol double precision, hibernateId integer not null, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS BondCoupon (hibernateId integer not null auto_increment, date datetime, pay float, ransoming float, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS BondMetaData (hibernateId integer not null auto_increment, calcExpireDate datetime, baseIndexPrice_hibernateId integer, currentIndexPrice_hibernateId integer, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS BondMetaData_BondCoupon (BondMetaData_hibernateId integer not null, coupons_hibernateId integer not null, unique (coupons_hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS IndexPrice (hibernateId integer not null auto_increment, price double precision, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS InstrumentIdentifier (type varchar(31) not null, hibernateId integer not null auto_increment, currencyEnum varchar(255), currencyMultiplier double precision, id varchar(255), name varchar(255), stringId varchar(255), tradableType integer, category integer, currencyFactor double precision, exchange integer, localSymbol varchar(255), bondIndexType integer, bondType integer, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS Instrument (type varchar(31) not null, hibernateId integer not null auto_increment, instrumentIdentifier_hibernateId integer, primary key (hibernateId)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS EtfMetaData (hibernateId integer not null auto_increment, baseAsset varchar(255), basePrice double precision, diClass varchar(255), etfTypeEnum varchar(255), id varchar(255), issuer varchar(255), name varchar(255), relation integer, primary key (hibernateId)) ENGINE=InnoDB;

-- Manual deals (ManualDealsProvider): one forward and one option deal.
INSERT IGNORE INTO AbstractManualDeal (hibernateId, dealName, approvedByBank, approvedByRiskManagement, dealDate, dealDeliveryDate, expired, innerDeal) VALUES
 (1, 'Seed forward USD', 1, 1, '2026-01-05 00:00:00', '2026-07-05 00:00:00', 0, 0),
 (2, 'Seed option EUR', 1, 1, '2026-01-06 00:00:00', '2026-06-30 00:00:00', 0, 0);
INSERT IGNORE INTO AbstractNonTradableDeal (hibernateId, buySell, currency, currencyAmount, displayOppositeStrike, spot, strike) VALUES
 (1, 'buy', 'USD', 1000000, 0, 3.6, 3.65),
 (2, 'sell', 'EUR', 500000, 0, 3.9, 4.0);
INSERT IGNORE INTO ForwardDeal (hibernateId, dealType) VALUES (1, 'forward');
INSERT IGNORE INTO OptionDeal (hibernateId, callPut, dealExpirationDate, dealType, premium, premiumCurrency, vol, interest, forwardSpot) VALUES
 (2, 'Call', '2026-06-30 00:00:00', 'vanilla', 12000, 'USD', 0.08, 0.04, 3.95);

-- Bonds (BondLoader): one bond's metadata with base and current index price and two coupons.
INSERT IGNORE INTO IndexPrice (hibernateId, price) VALUES (1, 100.0), (2, 102.5);
INSERT IGNORE INTO BondMetaData (hibernateId, calcExpireDate, baseIndexPrice_hibernateId, currentIndexPrice_hibernateId) VALUES (1, '2030-12-31 00:00:00', 1, 2);
INSERT IGNORE INTO BondCoupon (hibernateId, date, pay, ransoming) VALUES (1, '2027-12-31 00:00:00', 2.5, 0), (2, '2030-12-31 00:00:00', 2.5, 100);
INSERT IGNORE INTO BondMetaData_BondCoupon (BondMetaData_hibernateId, coupons_hibernateId) VALUES (1, 1), (1, 2);

-- Bonds (BondMetaDataProvider): one bond on TA (tradableType 5 = bond, exchange 0 = TA).
INSERT IGNORE INTO InstrumentIdentifier (type, hibernateId, id, stringId, name, tradableType, category, currencyFactor, currencyMultiplier, exchange) VALUES
 ('Bond', 1, '1111111', '1111111', 'Seed bond', 5, 0, 1, 1, 0);
INSERT IGNORE INTO Instrument (type, hibernateId, instrumentIdentifier_hibernateId) VALUES ('Bond', 1, 1);

-- ETF ids (ETFDataProvider reads the id column).
INSERT IGNORE INTO EtfMetaData (hibernateId, id, name, baseAsset) VALUES (1, '1084656', 'Seed ETF', 'TA35');

-- ---------------------------------------------------------------- baseasset
USE baseasset;
-- Read and written with plain JDBC by DynamicBaseAssetDBUtils.
CREATE TABLE IF NOT EXISTS constantstepstrategy (name varchar(255) not null, step double, primary key (name)) ENGINE=InnoDB;
-- fromPrice, toPrice and step are comma-joined lists; the token null is an open bound.
CREATE TABLE IF NOT EXISTS rangestepstrategy (name varchar(255) not null, fromPrice varchar(1024), toPrice varchar(1024), step varchar(1024), primary key (name)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS dynamicbaseasset (id integer not null, hebName varchar(255), name varchar(255), type varchar(255), exchange varchar(255), currency varchar(255), baseAssetMultiplier integer, optionsMoneyMultiplier integer, futuresMoneyMultiplier integer, bloombergOptPrefix varchar(255), bloombergFutPrefix varchar(255), underlyingStockId varchar(255), bloombergOptExchange varchar(255), exerciseType varchar(255), parentAssetId integer, optionStepStrategyType varchar(255), optionStepStrategyName varchar(255), futureStepStrategyType varchar(255), futureStepStrategyName varchar(255), spreadStepStrategyType varchar(255), spreadStepStrategyName varchar(255), primary key (id)) ENGINE=InnoDB;

INSERT IGNORE INTO constantstepstrategy (name, step) VALUES ('Seed constant', 0.05);
INSERT IGNORE INTO rangestepstrategy (name, fromPrice, toPrice, step) VALUES ('Seed range', 'null,10.0,100.0', '10.0,100.0,null', '0.01,0.1,1.0');

-- ---------------------------------------------------------------- positions
USE positions;
-- The positions server's tables (HibernatePositionsServer.cfg.xml maps AccountBean, BankBean, DealBean,
-- HistoryDealBean, PortfolioBean, TradableBean; hbm2ddl.auto=update adds the foreign keys on first use);
-- DealsImporter reads deals_history, portfolios and tradables.
CREATE TABLE IF NOT EXISTS accounts (hibernateID integer not null auto_increment, accountName varchar(255), bank_hibernateID integer, primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS banks (hibernateID integer not null auto_increment, bankName varchar(255), primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS deals (hibernateID integer not null auto_increment, action integer, activitySum float not null, aggregated bit not null, amount integer not null, date datetime, dealAdditionalData varchar(255), dealID varchar(255), orderID varchar(255), price float not null, account_hibernateID integer, portfolio_hibernateID integer, tradable_hibernateId integer, primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS deals_history (hibernateID integer not null auto_increment, action integer, activitySum float not null, amount integer not null, date datetime, dealID varchar(255), price float not null, account_hibernateID integer, portfolio_hibernateID integer, tradable_hibernateId integer, primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS portfolios (hibernateID integer not null auto_increment, portfolioName varchar(255), primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS tradables (hibernateId integer not null auto_increment, baseAsset varchar(255), exchange varchar(255), expirationDate datetime, moneyMultiplier float not null, tradableId varchar(255), tradableName varchar(255), type integer, primary key (hibernateId)) ENGINE=InnoDB;

INSERT IGNORE INTO portfolios (hibernateID, portfolioName) VALUES (1, 'SeedPortfolio');
INSERT IGNORE INTO tradables (hibernateId, tradableId, tradableName, baseAsset, exchange, moneyMultiplier, type) VALUES (1, '1084656', 'Seed ETF', 'TA35', 'TASE', 1, 0);
INSERT IGNORE INTO deals_history (hibernateID, dealID, action, amount, price, activitySum, date, portfolio_hibernateID, tradable_hibernateId) VALUES
 (1, 'D1', 0, 100, 15.5, 1550, '2026-01-05 10:15:00', 1, 1),
 (2, 'D2', 1, 40, 15.7, 628, '2026-01-05 11:30:00', 1, 1);
