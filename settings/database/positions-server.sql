-- Positions schema of the PositionsServer (HibernatePositionsServer.cfg.xml maps AccountBean,
-- BankBean, DealBean, HistoryDealBean, PortfolioBean, TradableBean). Load as root after mmm.sql,
-- which creates the positions database, the user mmm and its grants, and the tables
-- deals_history, portfolios and tradables:
--   mysql < settings/database/mmm.sql && mysql < settings/database/positions-server.sql
-- Safe to load again. Tables are as Hibernate 3.6 generates them (MySQL5InnoDBDialect); the
-- configuration runs hbm2ddl.auto=update, which adds the foreign keys on first use.

CREATE DATABASE IF NOT EXISTS positions CHARACTER SET utf8;
GRANT ALL PRIVILEGES ON positions.* TO 'mmm'@'localhost', 'mmm'@'127.0.0.1';

USE positions;
CREATE TABLE IF NOT EXISTS accounts (hibernateID integer not null auto_increment, accountName varchar(255), bank_hibernateID integer, primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS banks (hibernateID integer not null auto_increment, bankName varchar(255), primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS deals (hibernateID integer not null auto_increment, action integer, activitySum float not null, aggregated bit not null, amount integer not null, date datetime, dealAdditionalData varchar(255), dealID varchar(255), orderID varchar(255), price float not null, account_hibernateID integer, portfolio_hibernateID integer, tradable_hibernateId integer, primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS deals_history (hibernateID integer not null auto_increment, action integer, activitySum float not null, amount integer not null, date datetime, dealID varchar(255), price float not null, account_hibernateID integer, portfolio_hibernateID integer, tradable_hibernateId integer, primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS portfolios (hibernateID integer not null auto_increment, portfolioName varchar(255), primary key (hibernateID)) ENGINE=InnoDB;
CREATE TABLE IF NOT EXISTS tradables (hibernateId integer not null auto_increment, baseAsset varchar(255), exchange varchar(255), expirationDate datetime, moneyMultiplier float not null, tradableId varchar(255), tradableName varchar(255), type integer, primary key (hibernateId)) ENGINE=InnoDB;
