/*
 * Each test calls runJob with a job name and asserts on text the job printed. runJob copies
 * settings/BarakOMSServerDB into a temp folder and starts a child JVM with the test's class path
 * in that folder, which runs main here. It waits up to 50 seconds, reads the child's merged output
 * from out.log and deletes the folder. main picks the job by its first argument, loads data from
 * the database through the named component, prints it as "key=value" text, and ends the JVM with
 * System.exit.
 */
package com.dorrovan.mmm.settings;

import com.dalrolio.capital.logic.manualdeals.ManualDealsProvider;
import com.dalrolio.capital.model.entity.Call;
import com.dalrolio.capital.model.entity.MonthSettingsImpl;
import com.dalrolio.capital.model.entity.StrikeGroup;
import com.dalrolio.capital.model.entity.manualdeals.AbstractManualDeal;
import com.dalrolio.capital.settings.AccountEntity;
import com.dalrolio.capital.settings.RunnerEntity;
import com.dalrolio.capital.settings.SivronUser;
import com.dalrolio.capital.util.bond.BondLoader;
import com.dorrovan.mmm.api.TheOnlyTradingConnection;
import com.dorrovan.mmm.api.simlight.feedhandler.SimLightFeedHandler;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.model.baseasset.dynamic.DynamicBaseAssetDBUtils;
import com.dorrovan.mmm.model.baseasset.steps.StepStrategy;
import com.dorrovan.mmm.model.tradablegroups.AnyStock;
import com.dorrovan.mmm.model.tradablegroups.OptionsGroup;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.database.DatabaseProperties;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * The settings database jobs against MariaDB loaded with settings/database/mmm.sql. Each job runs
 * in its own JVM (main below) from a temp copy of settings/BarakOMSServerDB, the way a tool is run
 * from a settings folder, since GlobalProperties is read once from the working directory.
 */
public class SettingsDatabaseTest {

    /**
     * Guards from the runner's guards profile come back along with the runner, its accounts and
     * its users.
     */
    @Test(timeout = 60000)
    public void settingsLoaderLoadsSeededRunnerUserAccountAndGuards() throws Exception {
        String out = runJob("settings");
        // Account numbers and user names are appended with no separator, so each bracket shows its
        // values run together.
        assertTrue(out, out.contains("runner=BarakOMSServer profile=Default accounts=[12345] users=[mmm_user]"));
        assertTrue(out, out.contains("maxSumValueOnNormal=1000000.0"));
    }

    @Test(timeout = 60000)
    public void manualDealsProviderReturnsSeededDeals() throws Exception {
        // The count and both seeded deal names are checked, so a missing, extra or misnamed deal
        // fails.
        String out = runJob("manualDeals");
        assertTrue(out, out.contains("deals=2"));
        assertTrue(out, out.contains("Seed forward USD"));
        assertTrue(out, out.contains("Seed option EUR"));
    }

    @Test(timeout = 60000)
    public void bondLoaderLoadsSeededBonds() throws Exception {
        String out = runJob("bonds");
        // The dates, index prices and coupon count all come through the Hibernate mapping of
        // BondMetaData.
        assertTrue(out, out.contains("bond expires=2030-12-31 base=100.0 current=102.5 coupons=2"));
    }

    @Test(timeout = 60000)
    public void bondMetaDataProviderLoadsSeededBond() throws Exception {
        String out = runJob("bondProvider");
        // Loads by id through the provider's own connection settings, not through a Hibernate
        // session.
        assertTrue(out, out.contains("bond 1111111 Seed bond type=Bond"));
    }

    @Test(timeout = 60000)
    public void stepStrategiesLoadFromDatabase() throws Exception {
        String out = runJob("steps");
        // One step for the constant strategy; three quantities that fall in different ranges of
        // the range strategy, each giving a different step.
        assertTrue(out, out.contains("constant Seed constant step(12)=0.05"));
        assertTrue(out, out.contains("range Seed range step(5)=0.01 step(50)=0.1 step(500)=1.0"));
    }

    @Test(timeout = 60000)
    public void strikePricesAmericanCallWithSeededDividend() throws Exception {
        // The escrowed-dividend tree (100 steps, as the model's) for S 100, K 90, r 5%, vol 20%, T 1,
        // D 5 at 0.5 years and an hour, computed apart from the model, times AAPL's multiplier 100;
        // with no dividend it would be 1671.05.
        String out = runJob("dividend");
        // The first "call=" followed by digits and dots is taken as the price.
        Matcher call = Pattern.compile("call=([0-9.]+)").matcher(out);
        assertTrue(out, call.find());
        // A tolerance of 0.01 allows for rounding in the printed float.
        assertEquals(1399.867, Double.parseDouble(call.group(1)), 0.01);
    }

    @Test(timeout = 60000)
    public void emptyPortfolioNameGivesNoNames() throws Exception {
        // The length of the portfolio name array is printed; the seeded setting gives no names.
        String out = runJob("portfolioNames");
        assertTrue(out, out.contains("portfolioNames=0"));
    }

    /**
     * Runs main below with the job name in a fresh JVM, in a temp copy of the settings folder, and
     * returns what it printed.
     */
    private static String runJob(String job) throws Exception {
        // Each job gets its own folder, so parallel or repeated jobs never share GlobalProperties
        // or out.log.
        Path dir = Files.createTempDirectory("settingsdb-" + job);
        try {
            // Only the folder's top-level entries are copied.
            for (File file : new File("settings", "BarakOMSServerDB").listFiles()) {
                Files.copy(file.toPath(), dir.resolve(file.getName()));
            }
            // The child runs on the same Java installation as the test.
            String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
            // The working directory is set to the temp folder so GlobalProperties in the child
            // reads the copied settings. Headless mode stops AWT code from needing a display, and
            // stderr goes to out.log together with stdout.
            Process process = new ProcessBuilder(java, "-Djava.awt.headless=true", "-cp", System.getProperty("java.class.path"),
                    SettingsDatabaseTest.class.getName(), job)
                    .directory(dir.toFile()).redirectErrorStream(true).redirectOutput(dir.resolve("out.log").toFile()).start();
            // On timeout the child is killed and awaited. Whatever it logged is still returned, so
            // the failing assertion shows it.
            if (!process.waitFor(50, TimeUnit.SECONDS)) {
                process.destroyForcibly().waitFor();
            }
            return new String(Files.readAllBytes(dir.resolve("out.log")), StandardCharsets.UTF_8);
        } finally {
            // Sorting in reverse order deletes files before their parent folders, and the finally
            // block does this even if the job failed.
            for (Path path : (Iterable<Path>) Files.walk(dir).sorted(Comparator.reverseOrder())::iterator) {
                Files.delete(path);
            }
        }
    }

    /**
     * GlobalProperties is read here, in the child's working directory, which runJob set to the
     * copied settings folder.
     */
    public static void main(String[] args) throws Exception {
        GlobalProperties gp = GlobalProperties.getInstance();
        switch (args[0]) {
            case "settings": {
                // Runner name, user, account number and account manager all come from the copied
                // GlobalProperties.
                SettingsLoader loader = SettingsLoader.create(gp.getRunnerName(), gp.getSivronUserName(),
                        gp.getSivronAccountNumber(), gp.getSivronAccountManager());
                RunnerEntity runner = loader.getRunner();
                StringBuilder accounts = new StringBuilder();
                for (AccountEntity account : runner.getAccounts()) {
                    accounts.append(account.getAccount());
                }
                StringBuilder users = new StringBuilder();
                for (SivronUser user : runner.getSivronUsers()) {
                    users.append(user.getSivronUserName());
                }
                System.out.println("runner=" + runner.getName() + " profile=" + runner.getGuardsProfile().getName()
                        + " accounts=[" + accounts + "] users=[" + users + "]");
                System.out.println("maxSumValueOnNormal=" + runner.getGuardsProfile().getStockLowLevelSettings().getMaxSumValueOnNormal());
                break;
            }
            case "manualDeals": {
                // The provider is reached through the database URL from GlobalProperties.
                java.util.List<AbstractManualDeal> deals = ManualDealsProvider.getInstance(gp.getSql_Db_Url()).getAllManualDeals();
                System.out.println("deals=" + deals.size());
                for (AbstractManualDeal deal : deals) {
                    System.out.println(deal.getDealName());
                }
                break;
            }
            case "bonds": {
                BondLoader loader = new BondLoader();
                org.hibernate.Session session = loader.getSession();
                // An HQL query on the entity's class name returns every BondMetaData row.
                for (Object o : session.createQuery("from " + com.dalrolio.capital.model.entity.BondMetaData.class.getName()).list()) {
                    com.dalrolio.capital.model.entity.BondMetaData bond = (com.dalrolio.capital.model.entity.BondMetaData) o;
                    System.out.println("bond expires=" + bond.getCalcExpireDate().toString("yyyy-MM-dd")
                            + " base=" + bond.getBaseIndexPrice().getPrice() + " current=" + bond.getCurrentIndexPrice().getPrice()
                            + " coupons=" + bond.getCoupons().size());
                }
                // The session is closed by hand after printing; an exception while printing ends
                // the job before this line.
                session.close();
                break;
            }
            case "bondProvider": {
                // The provider is built from the URL, user name and password in GlobalProperties.
                com.dalrolio.capital.model.entity.Bond bond = com.dalrolio.capital.util.BondMetaDataProvider
                        .getInst(gp.getSql_Db_Url(), gp.getSql_Db_UserName(), gp.getSql_Db_Password()).getBondById("1111111");
                System.out.println("bond " + bond.getId() + " " + bond.getName() + " type=" + bond.getType());
                break;
            }
            case "steps": {
                // Strategies are mapped by type and then by name. A missing seed makes get return
                // null, and the next call then throws.
                Map<StepStrategy.StepStrategyType, Map<String, StepStrategy>> strategies = DynamicBaseAssetDBUtils.loadAllStepStrategy();
                StepStrategy constant = strategies.get(StepStrategy.StepStrategyType.constant).get("Seed constant");
                StepStrategy range = strategies.get(StepStrategy.StepStrategyType.range).get("Seed range");
                // The other two getStep arguments are null; only the quantity chooses the step.
                System.out.println("constant " + constant.getName() + " step(12)=" + constant.getStep(12, null, null));
                System.out.println("range " + range.getName() + " step(5)=" + range.getStep(5, null, null)
                        + " step(50)=" + range.getStep(50, null, null) + " step(500)=" + range.getStep(500, null, null));
                break;
            }
            case "dividend": {
                // An American AAPL call, S 100, K 90, vol 20%, 5% interest, 365 days; the seeded dividend
                // (5, ex-date 2027-06-30) half a year and an hour after market time (the hour keeps the
                // running market clock past the tree's step at 0.5). Priced as settings/BarakOMSServer runs
                // (feedForOMSServer: without modules), on the binomial model for American options.
                gp.setProperty("feedForOMSServer", "true");
                // The American flag selects the binomial pricing named in the comment above.
                gp.setProperty("useAmericanBSCalculator", "true");
                // The ex-date is parsed as midnight in the JVM's default time zone.
                long exDate = new SimpleDateFormat("yyyy-MM-dd").parse("2027-06-30").getTime();
                // 365L * 12 * 3600 * 1000 is 15,768,000,000 ms, which is 182.5 days, and one more
                // hour is taken off. The market clock therefore sits half of a 365-day year plus
                // an hour before the ex-date.
                MarketTimeManager.instance.marketTimeChanged(exDate - 365L * 12 * 3600 * 1000 - 3600 * 1000);
                MonthSettingsImpl month = new MonthSettingsImpl("JUL", 365, 5f);
                // The groups passed to the feed handler are any stock plus AAPL options for this
                // month.
                Set<TradableGroup> groups = new HashSet<>();
                groups.add(new AnyStock());
                groups.add(new OptionsGroup(TABaseAsset.AAPL, month, false));
                TheOnlyTradingConnection tc = new TheOnlyTradingConnection(null, null);
                SimLightFeedHandler fh = new SimLightFeedHandler(tc, null, groups);
                // The feed handler is registered with the connection before any market is read
                // from it.
                tc.registerFeedHandler(fh);
                // The first options market's first month mapping gives the strike group the call
                // is added to.
                StrikeGroup sg = fh.getMarketsManager().getOptionsMarkets().iterator().next().getMonthMapping().get(0);
                Call call = new Call("AAPL C90", 90, TABaseAsset.AAPL, sg, month);
                // The call is registered in its strike group before its strike gets a volatility,
                // and it is priced only after both steps.
                sg.registerCall(call);
                call.getStrike().setVolatility(0.2f);
                // Priced at spot 100 as a call, "C".
                System.out.println("call=" + call.getStrike().calcBSValueByCalculatedMarket(100, "C"));
                break;
            }
            case "portfolioNames":
                // An empty portfolio name setting is expected to give a zero-length array.
                System.out.println("portfolioNames=" + DatabaseProperties.getInstance().getPortfolioName().length);
                break;
            default:
                // An unknown job name throws, and the stack trace ends up in out.log.
                throw new IllegalArgumentException(args[0]);
        }
        // System.exit ends the child even if a loader left a non-daemon thread running, which
        // would otherwise hold runJob until its 50-second timeout.
        System.exit(0);
    }
}
