-- What the InteractiveData FeedsServer (workOffline=false) reads from the database, on top of
-- settings/database/mmm.sql (load that first). Load as root:  mysql < InteractiveData.sql
-- A FeedsServer runner for the mmm_user user and account 12345 (SettingsLoader), the feed safety
-- settings table, and the index
-- weights schema that IndexesAndWeights.loadMmm reads once the stocks are in (empty: no weights).
USE settings;
INSERT IGNORE INTO RunnerTypeEntity (type, clazz) VALUES (122, 'com.dorrovan.mmm.api.external.feed.server.FeedsServerRunner');
INSERT IGNORE INTO RunnerEntity (runnerid, name, runnerType_type, guardsProfile_profileId) VALUES (122, 'InteractiveDataFeedsServer', 122, 1);
INSERT IGNORE INTO RunnerEntity_SivronUser (runners_runnerid, sivronUsers_id)
 SELECT 122, 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM RunnerEntity_SivronUser WHERE runners_runnerid = 122 AND sivronUsers_id = 1);
INSERT IGNORE INTO RunnerEntity_AccountEntity (runners_runnerid, accounts_accountId)
 SELECT 122, 1 FROM DUAL WHERE NOT EXISTS (SELECT 1 FROM RunnerEntity_AccountEntity WHERE runners_runnerid = 122 AND accounts_accountId = 1);
-- Per-feed safety settings (FeedSafetySettings); empty: the defaults.
CREATE TABLE IF NOT EXISTS safetysettings_feed (id varchar(255) not null, tradeHours varchar(255), mainTradables varchar(255), feedMaxTimeNoMessage integer, primary key (id)) ENGINE=InnoDB;

CREATE DATABASE IF NOT EXISTS weights CHARACTER SET utf8;
GRANT ALL PRIVILEGES ON weights.* TO 'mmm'@'localhost', 'mmm'@'127.0.0.1';
USE weights;
CREATE TABLE IF NOT EXISTS indexweights (tradableId varchar(255), indexBaseAsset integer, publicHoldings float,
    mmm bigint, factor float, amount decimal(19,4), qi bigint, rf float, fff float, kv decimal(19,4), fit float) ENGINE=InnoDB;
