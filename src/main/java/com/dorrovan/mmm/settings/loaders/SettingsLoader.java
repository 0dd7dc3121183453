/*
 * Loads one runner's settings from a settings database through Hibernate, keeps them in a
 * process-wide instance, and writes settings, users and positions back. The constructor runs once
 * through create. In offline mode it builds an empty runner with empty guard lists. Otherwise it
 * builds a session factory, finds the runner that matches the chosen class (or a slave class) and
 * the account for a user, and scales that runner's guard limits by a factor. Static helpers look
 * up or create accounts, users, runners and default setting rows in one caller-supplied
 * transaction. Other methods open a short session per call, and self-managed positions are saved
 * per tradable and restored with a roll-over when the day has changed.
 */
package com.dorrovan.mmm.settings.loaders;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.TradableRegistry;
import com.dalrolio.capital.model.entity.refactor.SimplePosition;
import com.dalrolio.capital.model.entity.refactor.TradablePosition;
import com.dalrolio.capital.model.enums.TradableType;
import com.dalrolio.capital.settings.AccountEntity;
import com.dalrolio.capital.settings.AllTypesLowLevelSettings;
import com.dalrolio.capital.settings.BarakUserEntity;
import com.dalrolio.capital.settings.BasketRunner;
import com.dalrolio.capital.settings.BasketSettings;
import com.dalrolio.capital.settings.ContractSpreadModuleSettings;
import com.dalrolio.capital.settings.FuturesLowLevelSettings;
import com.dalrolio.capital.settings.GeneralStockOptionSettings;
import com.dalrolio.capital.settings.GuardsProfile;
import com.dalrolio.capital.settings.OptionSettings;
import com.dalrolio.capital.settings.OrderRhythm;
import com.dalrolio.capital.settings.OutStandingPosition;
import com.dalrolio.capital.settings.PlatformSetting;
import com.dalrolio.capital.settings.RollingSettings;
import com.dalrolio.capital.settings.RollingSettingsRow;
import com.dalrolio.capital.settings.RunnerEntity;
import com.dalrolio.capital.settings.RunnerTypeEntity;
import com.dalrolio.capital.settings.SettingTypeEntity;
import com.dalrolio.capital.settings.SivronUser;
import com.dalrolio.capital.settings.StockLowLevelSettings;
import com.dalrolio.capital.settings.StockOptionLowLevelSettings;
import com.dalrolio.capital.settings.TradableGroup;
import com.dalrolio.capital.settings.TradablesForUser;
import com.dalrolio.capital.util.CommonProperties;
import com.dalrolio.capital.util.DateUtils;
import com.dorrovan.mmm.api.external.feed.server.FeedsServerRunner;
import com.dorrovan.mmm.api.external.oms.server.BarakOMSServerRunner;
import com.dorrovan.mmm.api.gen.oms.OMS;
import com.dorrovan.mmm.api.gen.oms.OMSAccount;
import com.dorrovan.mmm.model.baseasset.TABaseAsset;
import com.dorrovan.mmm.position.SelfManagedTradablePosition;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformEnvironment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import javax.swing.JOptionPane;

import org.apache.log4j.Logger;
import org.hibernate.HibernateException;
import org.hibernate.Query;
import org.hibernate.Session;
import org.hibernate.SessionFactory;
import org.hibernate.Transaction;
import org.hibernate.cfg.AnnotationConfiguration;
import org.hibernate.cfg.Configuration;

public class SettingsLoader {

	private static final Logger log = Logger.getLogger(SettingsLoader.class);
	/**
	 * These flags are computed once when the class loads, so later changes to GlobalProperties are
	 * not seen by them.
	 */
	private static final boolean isAcademy = GlobalProperties.getInstance().isAcademy();
	private static final boolean isManagement = GlobalProperties.getInstance().isManagement();
	public static final boolean isFeedServer = GlobalProperties.getInstance().getRunnerName()
			.equals(FeedsServerRunner.class.getName());

	/**
	 * getSlaveClassNames is a String here, so contains is a substring test on the whole
	 * semicolon-separated list, not a match against one exact entry.
	 */
	public static final boolean isOMSServer = GlobalProperties.getInstance().getRunnerName()
			.equals(BarakOMSServerRunner.class.getName())
			|| (GlobalProperties.getInstance().areThereSlaveModules() && GlobalProperties.getInstance()
					.getSlaveClassNames().contains(BarakOMSServerRunner.class.getName()));

	public static final boolean workOffline = GlobalProperties.getInstance().workOffline();
	/**
	 * True in academy, management, feed-server or feed-for-OMS mode. It also decides which
	 * Hibernate configuration file is loaded below.
	 */
	public static boolean isRunWithoutModules() 
	{
		return isAcademy || isManagement || isFeedServer || GlobalProperties.getInstance().isFeedForOMSServer();
	}
	
	/**
	 * Set during static initialisation, so everything isRunWithoutModules reads must already be
	 * available when the class loads.
	 */
	private static final String hibernateSchemeFileName = 
		isRunWithoutModules() ? "academyHibernateSettings.cfg.xml" : "hibernateSettings.cfg.xml";
	
	/**
	 * Display values for the GUI. getRunnerData fills each one only while it is still the empty
	 * string, so a value assigned before create keeps priority. UsingGuards_GUI is not written in
	 * this class.
	 */
	public static String Runner_Name_GUI = "";
	public static String Runner_Type_GUI = "";
	public static String UsingGuards_GUI = "True";
	public static String GuardsProfile_GUI = "";
	public static String User_Name_GUI = "";
	public static String Account_GUI = "";

	/**
	 * Assigned only by create. It stays null until a constructor call completes.
	 */
	private static SettingsLoader instance;
    /**
     * Null in offline mode. getSession dereferences it, so every database method needs an online
     * instance.
     */
    private final SessionFactory sessionFactory;
    /**
     * Points at the chosen runner's own settings collection, not a copy. getSettings and
     * getOptionSettings read it.
     */
    private Collection<PlatformSetting> settings;
    
    private RunnerEntity runner;
    /**
     * Null unless slave modules are configured. loadAllSettings fills it before runners are
     * matched.
     */
    private String[] slaveClassNamesArray = null;

    private SettingsLoader(String runnerClass, String userName, String accountNumber, String accountManager) {
        // Offline mode never touches the database. It gives the runner a guards profile whose
        // lists exist but are empty.
        if (workOffline) {
            sessionFactory = null;
            createEmptyRunner();
            return;
            }
        try {
            // configure(String) reads the named XML file as a classpath resource. The user name,
            // password and URL set next override whatever that file holds.
            Configuration config = new AnnotationConfiguration().configure(hibernateSchemeFileName);
            String dbUserName = GlobalProperties.getInstance().getSql_Db_UserName();
            String dbUPassword = GlobalProperties.getInstance().getSql_Db_Password();
            config.setProperty("hibernate.connection.username", dbUserName);
            config.setProperty("hibernate.connection.password", dbUPassword);
            // hbm2ddl.auto "none" turns off the automatic schema creation or update that the XML
            // file may request.
            if (GlobalProperties.getInstance().disableHibernateSchemaUpdate()) {
                config.setProperty("hibernate.hbm2ddl.auto", "none");
            }
            // Every occurrence of the text "schemaName" in the configured URL becomes "settings",
            // so a URL ending "/schemaName" points at the "settings" schema.
            String dbUrl = GlobalProperties.getInstance().getSql_Db_Url().replace("schemaName", "settings");
            config.setProperty("hibernate.connection.url", dbUrl);
            sessionFactory = config.buildSessionFactory();
            // loadAllSettings can return early and leave runner null. getRunnerData below
            // tolerates that.
            loadAllSettings(runnerClass, userName, accountNumber);           
            // The banner is logged at error level so it still appears when lower log levels are
            // filtered out.
            log.error("*******************************************************************************************************************************************");
            log.error("*******************************************************************************************************************************************");
            log.error(getRunnerData(runnerClass, userName, accountNumber, accountManager));
            log.error("*******************************************************************************************************************************************");
            log.error("*******************************************************************************************************************************************");
        } catch (Throwable ex) {
            throw new ExceptionInInitializerError(ex);
        }
    }

    /**
     * settings is aliased to the new runner's own collection, whatever RunnerEntity starts it as.
     */
    private void createEmptyRunner() {
        runner = new RunnerEntity();
        settings = runner.getSettings();
        GuardsProfile guardsProfile = new GuardsProfile();
        guardsProfile.setAllTypesLowLevelSettings(new AllTypesLowLevelSettings());
        guardsProfile.setFuturesLowLevelSettings(createEmptyFuturesLowLevelSettings());
        guardsProfile.setStockLowLevelSettings(createEmptyStockLowLevelSettings());
        guardsProfile.setStockOptionLowLevelSettings(createEmptyStockOptionLowLevelSettings());
        runner.setGuardsProfile(guardsProfile);
    }

    /**
     * Empty lists, not nulls, so code that iterates outstanding positions on an offline runner
     * finds nothing instead of failing.
     */
    private FuturesLowLevelSettings createEmptyFuturesLowLevelSettings() {
        FuturesLowLevelSettings settings = new FuturesLowLevelSettings();
        settings.setOutstandingPositions(new ArrayList<OutStandingPosition>());
        return settings;

    }

    /**
     * The stock guards need both of their lists present, even though both are empty.
     */
    private StockLowLevelSettings createEmptyStockLowLevelSettings() {
        StockLowLevelSettings settings = new StockLowLevelSettings();
        settings.setMaxStockOutStandingPositions(new ArrayList<OutStandingPosition>());
        settings.setSumSettings(new ArrayList<OrderRhythm>());
        return settings;
    }

    
    /**
     * All three option guard lists are created empty for the same reason as the stock ones.
     */
    private StockOptionLowLevelSettings createEmptyStockOptionLowLevelSettings() {
        StockOptionLowLevelSettings settings = new StockOptionLowLevelSettings();
        settings.setGeneralStockOptionSettings(new ArrayList<GeneralStockOptionSettings>());
        settings.setDeltaRithm(new ArrayList<OrderRhythm>());
        settings.setMaxOptionOutStandingPositions(new ArrayList<OutStandingPosition>());
        return settings;
    }
    
    /**
     * Builds the one-line summary logged at start-up and, as a side effect, fills any still-empty
     * GUI fields. For example, with a null runner and user "u1" the result starts "runnerClass:
     * ... * userName: u1 * ...". A loaded runner adds its name, type and profile in front.
     */
    private String getRunnerData(String runnerClass, String userName, String accountNumber, String accountManager) {
    	String runnerString = "runnerClass: " + runnerClass + " * " + "userName: " + userName + " * " + "accountNumber: " + 
    						accountNumber + " * " + "accountManager: " + accountManager;  
		User_Name_GUI = User_Name_GUI.equals("")?userName:User_Name_GUI;
		Account_GUI = Account_GUI.equals("")?accountNumber:Account_GUI;
    	if(runner != null) {
    		String preDataString = "runnerName: " + runner.getName() + " * "+ "type: " + runner.getRunnerType() + " * ";
    		Runner_Name_GUI = Runner_Name_GUI.equals("")?runner.getName():Runner_Name_GUI;
    		// Assumes a loaded runner always has a runner type, because toString is called on it
    		// directly.
    		Runner_Type_GUI = Runner_Type_GUI.equals("")?runner.getRunnerType().toString():Runner_Type_GUI;
    		if(runner.getGuardsProfile() != null) {
    			preDataString += "runner profile: " + runner.getGuardsProfile().getName() + " * ";
    			GuardsProfile_GUI = GuardsProfile_GUI.equals("")?runner.getGuardsProfile().getName():GuardsProfile_GUI;
    		}
    		runnerString = preDataString + runnerString;
    	}
    	return runnerString;
    }
    
    /**
     * Synchronized so only one instance is ever built. Once an instance exists, the arguments of
     * later calls are ignored.
     */
    public static synchronized SettingsLoader create(String runnerClass, String userName, String accountNumber, String accountManager) {
        if (instance == null) {
            instance = new SettingsLoader(runnerClass, userName, accountNumber, accountManager);
        }
        return instance;
    }

    /**
     * Returns null before create has succeeded, and is not synchronized.
     */
    public static SettingsLoader getInstance() {
        return instance;
    }

    /**
     * Opens a new session on every call. The caller owns it and must close it, as every method
     * here does in a finally block.
     */
    public Session getSession() throws HibernateException {
        return sessionFactory.openSession();
    }

    
    /*
     * read the settings of the runners matching the chosen runner class and account
     */
    private void loadAllSettings(String runnerClass, String userName, String accountNumber) {
        // The slave list is split on ';', so "A; B" gives "A" and " B". Entries are trimmed only
        // at compare time in runnerIncludedInSlave.
        if(GlobalProperties.getInstance().areThereSlaveModules()) {
        	String slaveClassNames = GlobalProperties.getInstance().getSlaveClassNames();
        	slaveClassNamesArray = slaveClassNames.split(";");
        }
        Session session = getSession();
        try {
            // Positional HQL parameter. The user name is trimmed, so surrounding spaces in the
            // input do not block a match.
            Query query = session.createQuery(" from SivronUser where sivronUserName =  ? ");
            query.setString(0, userName.trim());
                     
            List<SivronUser>sivronUserList = query.list();
            // An unknown user shows a modal dialog and leaves runner and settings unset. The
            // constructor continues and logs a summary without runner data.
            if(sivronUserList.isEmpty()) {
            	JOptionPane.showMessageDialog(null, "sivron user does not exist in data base",
                        "sivron user does not exist in data base",
                        JOptionPane.INFORMATION_MESSAGE);
            	return;
            }
            boolean runnerForClassNameExist = false;
            for (SivronUser sivronUser : sivronUserList) {
            	
            	Collection<RunnerEntity> runners = sivronUser.getRunners();
            	
            	// A user with no runners ends the whole load, even if later users in the list
            	// could have matched.
            	if(runners.isEmpty()) {
                	JOptionPane.showMessageDialog(null, "user does not have runners",
                            "user does not have runners",
                            JOptionPane.INFORMATION_MESSAGE);
                	return;
                }
	            // The same factor multiplies every guard value of every matching runner. A factor
	            // of 1 leaves the values unchanged.
	            float guardsFactor = CommonProperties.getInstance().getGuardsFactor();
	            for (RunnerEntity runner : runners) {
	            	
	                String dbRunnerName = runner.getRunnerType().getClazz().trim();                
	                // A runner is taken when its trimmed class equals the chosen class or any
	                // slave class, and only if it also holds the account. When several runners
	                // qualify, each one is scaled but the last one processed becomes the current
	                // runner.
	                if (dbRunnerName.equals(runnerClass.trim()) || runnerIncludedInSlave(dbRunnerName)) {//runnerClass is the runner that was chosen
	                	if(!accountBelongToRunner(runner, accountNumber))
	                		continue;
	                    // walk the lazy collections so they are loaded while the session is open
	                    Collection<SivronUser> sivronUsers = runner.getSivronUsers();
	                    if (sivronUsers != null) {
	                        for (SivronUser user : runner.getSivronUsers()) {
	                        	
	                        }
	                    }
	                    Collection<AccountEntity> accountEntities = runner.getAccounts();
	                    if (accountEntities != null) {
	                        for (AccountEntity entity : runner.getAccounts()) {
	                        	
	                        }
	                    }
	                    for (PlatformSetting setting : runner.getSettings()) {

	                        // init options
	                        if (setting instanceof OptionSettings) {
	                            // Calling getMonthSetting on each group loads it while the session
	                            // is still open, so it can be read after the close below.
	                            Collection<TradableGroup> tradableGroupCollection = ((OptionSettings) setting).getTradablesGroups();
	                            
	                            for(TradableGroup tradableGroup: tradableGroupCollection) {
	                        		tradableGroup.getMonthSetting();
	                            }
	                        }
	                        // The empty loop only iterates the rows, which loads them for use
	                        // after the session closes.
	                        if (setting instanceof RollingSettings) {
	                            for (RollingSettingsRow row : ((RollingSettings) setting).getRollingSettingsRows()) {
	                            	
	                            }

	                        }
	                        
	                        // Guard values kept among the runner's settings are scaled in place on
	                        // the loaded objects.
	                        if(setting instanceof StockLowLevelSettings){
	                        	StockLowLevelSettings slSettings = (StockLowLevelSettings)setting;
	                        	handleStockLowLevelSettings(guardsFactor, slSettings);
	                        }
	                        
	                        if(setting instanceof StockOptionLowLevelSettings){
	                        	StockOptionLowLevelSettings soSettings = (StockOptionLowLevelSettings)setting;
	                        	handleStockOptionLowLevelSettings(guardsFactor, soSettings);
	                        }
	                    }
	                    
	            		/*Guards settings*/
	                    if(runner.getGuardsProfile() != null) {
	                    	handleStockLowLevelSettings(guardsFactor, runner.getGuardsProfile().getStockLowLevelSettings());
	                    	handleStockOptionLowLevelSettings(guardsFactor, runner.getGuardsProfile().getStockOptionLowLevelSettings());
	                    }
	            		

	                    // The fields are overwritten on every match, which is why the last
	                    // qualifying runner wins.
	                    this.settings = runner.getSettings();
	                    this.runner = runner;
	                    runnerForClassNameExist = true;
	                }
	            }
	            // This test sits inside the user loop. The first user that leaves the flag false
	            // logs the error and stops the loop, while a match found for an earlier user keeps
	            // it true.
	            if(!runnerForClassNameExist) {
	            	log.error("User does not have runner permissions."); 
	            	return;
	            }
            }
        }
        finally
        {
        	// Lazy associations not walked above can no longer be loaded once this session is
        	// closed.
        	session.close();
        }
    }

	/**
	 * Multiplies the option guard limits by guardsFactor on the loaded objects. For example, a
	 * factor of 2 turns a max of 100 into 200. Null entries and null limits inside the lists are
	 * skipped. Nothing is saved here, so the scaled values live only in memory until something
	 * saves these objects.
	 */
	private void handleStockOptionLowLevelSettings(float guardsFactor,
			StockOptionLowLevelSettings soSettings) {
		soSettings.setMaxDeltaSingleOrder(soSettings.getMaxDeltaSingleOrder() * guardsFactor);
		soSettings.setDiffFromTheoreticInPrice(soSettings.getDiffFromTheoreticInPrice() * guardsFactor);
		soSettings.setStrikeGroupValueGuardDiff(soSettings.getStrikeGroupValueGuardDiff() * guardsFactor);
		
	        	
		// Both the overall max and the per-strike max are scaled, each only when it is present.
		for(OutStandingPosition outStandingPosition: soSettings.getMaxOptionOutStandingPositions()) {
		    if(outStandingPosition != null) 
			{
		    	if(outStandingPosition.getMax() != null)
		    		outStandingPosition.setMax(outStandingPosition.getMax() * guardsFactor);
		    	if(outStandingPosition.getMaxPerStrike() != null)
		    		outStandingPosition.setMaxPerStrike(outStandingPosition.getMaxPerStrike() * guardsFactor);
		    }
		}
		
		// Only the max of each delta rhythm is scaled. Its other fields are left as loaded.
		for(OrderRhythm orderRhythm: soSettings.getDeltaRithm()) {
		    if(orderRhythm != null
		    		&& orderRhythm.getMax() != null) {
	        	orderRhythm.setMax(orderRhythm.getMax() * guardsFactor);
		    }
		}
	            		
	            		
		// The per-group general settings get the same scaling as the top-level single-order delta
		// and theoretical price difference.
		for(GeneralStockOptionSettings generalSettings: soSettings.getGeneralStockOptionSettings())
	            {
	            	if(generalSettings != null) {
	            		if(generalSettings.getMaxDeltaSingleOrder() != null)
	            			generalSettings.setMaxDeltaSingleOrder(generalSettings.getMaxDeltaSingleOrder() * guardsFactor);
	            		
	            		if(generalSettings.getDiffFromTheoreticInPrice() != null)
	            			generalSettings.setDiffFromTheoreticInPrice(generalSettings.getDiffFromTheoreticInPrice() * guardsFactor);
	            	}
	            			
	            }
		
	}

	/**
	 * Stock counterpart of the option scaling. The four sum and value limits are multiplied
	 * directly, and list entries are skipped when the entry or its max is null.
	 */
	private void handleStockLowLevelSettings(float guardsFactor,
			StockLowLevelSettings slSettings) {
		slSettings.setMaxSumValueOnNormal(slSettings.getMaxSumValueOnNormal() * guardsFactor);
		slSettings.setMaxSumValueOnClosing(slSettings.getMaxSumValueOnClosing() * guardsFactor);
		slSettings.setMaxSumValueOnOpening(slSettings.getMaxSumValueOnOpening() * guardsFactor);
		slSettings.setStockValueGuardDiff(slSettings.getStockValueGuardDiff() * guardsFactor);		
		
		for(OutStandingPosition outStandingPosition: slSettings.getMaxStockOutStandingPositions()) {
		    if(outStandingPosition != null && outStandingPosition.getMax() != null) 
			{
		    	outStandingPosition.setMax(outStandingPosition.getMax() * guardsFactor);
		    }
		}
		
		for(OrderRhythm orderRhythm: slSettings.getSumSettings()) {
		    if(orderRhythm != null
		    		&& orderRhythm.getMax() != null) {
	        	orderRhythm.setMax(orderRhythm.getMax() * guardsFactor);
		    }
		}
	}
    
    /**
     * Returns false when no slave modules are configured. Matching is exact after trimming the
     * slave entry, and the loop keeps running after a hit without changing the result.
     */
    private boolean runnerIncludedInSlave(String runnerClass) {
    	boolean returnValue = false;
    	if(slaveClassNamesArray != null) {
    		for(String slaveRunner : slaveClassNamesArray) {
    			if(runnerClass.equals(slaveRunner.trim())) {
    				returnValue = true;
    			}
    		}
    	}
    	
    	return returnValue;
    }
    
    /**
     * Exact, case-sensitive comparison of the account string. Every runner that lacks the account
     * writes an error line, so the log shows one line per rejected runner.
     */
    private static boolean accountBelongToRunner(RunnerEntity runner, String accountNumber) {
    	for(AccountEntity accountEntity : runner.getAccounts()) {
    		if(accountEntity.getAccount().equals(accountNumber)) {
    			return true;
    		}
    	}
    	log.error("!!!!!!!!!!!!!!********************** the account from GP :" + accountNumber);
    	return false;
    }

    /**
     * A null filter returns the live settings collection itself, which may be null, through an
     * unchecked cast. Otherwise a new list keeps only settings whose class equals the filter
     * exactly, so subclass instances are not returned.
     */
    public <T extends PlatformSetting> Collection<T> getSettings(Class<T> filter) {

    	if (filter == null) {
    		return (Collection<T>)settings;
    	} else {
    		
			List<T> returnList = new ArrayList<T>();
	    	if (settings != null)
	    	{
	    		for (PlatformSetting setting:settings)
	    		{
	    			if (setting.getClass().equals(filter))
	    			{
	    				returnList.add((T)setting);
	    			}
	    		}
	    	}
            return returnList;
    	}
    	
    }

    /**
     * Needs a loaded runner. If the load stopped early, runner is null here.
     */
    public Collection<AccountEntity> getAccounts() {
        return runner.getAccounts();
    }

    /**
     * Unlike getSettings, this uses instanceof, so a subclass of OptionSettings also matches.
     * Returns the first match, or null when there is none or nothing was loaded.
     */
    public OptionSettings getOptionSettings() {
        if (settings != null)
        {
            for (PlatformSetting setting:settings)
            {
                if (setting instanceof OptionSettings)
                {
                    return (OptionSettings)setting;
                }
            }
        }
        return null;
    }

    /**
     * The password is changed on the in-memory users of the current runner. The transaction
     * saves those users, the option tradable groups and their month settings.
     */
    public void updateDB(String UserName, String password)
    {
        Session session = getSession();

        try
        {
            // The password is changed in memory before the transaction begins. Only users whose
            // name matches exactly are then saved.
            updateSivronUser(UserName, password);
            Transaction transaction = session.beginTransaction();
            for (SivronUser sivronUser : runner.getSivronUsers())
            {
                if (UserName.equals(sivronUser.getSivronUserName()))
                {
                    session.saveOrUpdate(sivronUser);
                }
            }
            OptionSettings optionSettings = getOptionSettings();
            // Requires the runner to have an OptionSettings, because the result is used without a
            // null check.
            for (TradableGroup tradableGroup : optionSettings.getTradablesGroups())
            {
                session.saveOrUpdate(tradableGroup);
                session.saveOrUpdate(tradableGroup.getMonthSetting());
            }
            // One commit writes the users, groups and month settings together.
            transaction.commit();
        }
        finally
        {
            session.close();
        }
    }


    /**
     * Every in-memory user of the current runner with exactly this name gets the new password, so
     * duplicates are all updated.
     */
    private void updateSivronUser(String userName, String password) {

        Collection<SivronUser> sivronUsers = runner.getSivronUsers();

        for (SivronUser sivronUser : sivronUsers)
        {
            if (userName.equals(sivronUser.getSivronUserName()))
            {
                sivronUser.setSivronPassword(password);
            }
        }
        
    }

    /**
     * Returns the first stored user with this name. Otherwise it returns a new, unsaved user with
     * empty relation lists. The password argument is used only for a new user, so an existing
     * user's password is not changed.
     */
    private static SivronUser getSivronUser(String sivronUserName, String sivronPassword, Session session) {

        Query query = session.createQuery(" from SivronUser where sivronUserName =  ?");
        query.setString(0, sivronUserName);
        List<SivronUser>sivronUserList = query.list();
        if(sivronUserList != null && !sivronUserList.isEmpty()) {
        	return sivronUserList.get(0);
        }
        
        SivronUser sivronUser = new SivronUser();
        sivronUser.setSivronUserName(sivronUserName);
        sivronUser.setSivronPassword(sivronPassword);
        sivronUser.setBarakUsers(new ArrayList<BarakUserEntity>());
        sivronUser.setRunners(new ArrayList<RunnerEntity>());
        return sivronUser;
    }

    /**
     * Links the runner to the user, Sivron user and account on both sides, but only where a link
     * is missing, so repeated calls add no duplicates. It then adds any missing default settings,
     * saves the four entities and commits the transaction that the caller opened.
     */
    private static RunnerEntity createRunner(Transaction transaction, Session session, BarakUserEntity barakUserEntity, SivronUser sivronUser, String runnerName, RunnerTypeEntity runnerType, AccountEntity accountEntity) {
    		
            RunnerEntity runnerEntity =  getRunnerForSivronUser(sivronUser, runnerType, runnerName, accountEntity);
            // contains depends on the entities' equals. With identity equality, only the same
            // in-memory object counts as present.
            if (!runnerEntity.getBarakUsers().contains(barakUserEntity))
            {
                runnerEntity.getBarakUsers().add(barakUserEntity);    // runner --> barakUser
                barakUserEntity.getRunners().add(runnerEntity);       // barakUser --> runner
            }
            if (!runnerEntity.getSivronUsers().contains(sivronUser))
            {
                runnerEntity.getSivronUsers().add(sivronUser);        // runner-->sivronUser
                sivronUser.getRunners().add(runnerEntity);            // sivronUser-->runner
            }
            if (!runnerEntity.getAccounts().contains(accountEntity))
            {
                runnerEntity.getAccounts().add(accountEntity);
                accountEntity.getRunners().add(runnerEntity);
            }

            // The default settings are built before the saves, so they are part of the runner's
            // settings collection when it is written.
            createStockLowLevelSettings(session, runnerEntity);

            createStockOptionLowLevelSettings(session, runnerEntity);

            createOptionSettings(session, runnerEntity);

            createBasketSettings(runnerType, session, runnerEntity);

            createContractSpreadModuleSettings(runnerType, session, runnerEntity);

            createTradableForUserSettings(session, runnerEntity);

            createRollingSettings(runnerType, session, runnerEntity);

            
            // The commit here ends the transaction begun in createUsersAndRunner. The caller must
            // not commit it again.
            session.saveOrUpdate(runnerEntity);
            session.saveOrUpdate(barakUserEntity);
            session.saveOrUpdate(sivronUser);
            session.saveOrUpdate(accountEntity);
            transaction.commit();
        return runnerEntity;
    }

	/**
	 * Tops up the first stock low-level setting found with default rhythms and outstanding rows.
	 * If none exists, it adds a new one linked both to the runner and to its setting type.
	 * Matching compares against the entity returned by session.get.
	 */
	private static void createStockLowLevelSettings(Session session, RunnerEntity runnerEntity) {
		boolean containsSettings = false;
		SettingTypeEntity stoclLowLevelSettingTypeEntity = getSettingsType(session, SettingTypeEntity.STOCK_LOW_LEVEL_SETTINGS);
		for (PlatformSetting platformSetting : runnerEntity.getSettings())
		{
			// The !containsSettings test means only the first matching setting receives defaults.
			// Later matches are passed over.
			if (platformSetting.getSettingType().equals(stoclLowLevelSettingTypeEntity) && !containsSettings)
			{
				addRhythms((StockLowLevelSettings)platformSetting);
				addOutStandingPositions((StockLowLevelSettings)platformSetting);
				containsSettings = true;
			}
		}
		if (!containsSettings)
		{
		    StockLowLevelSettings stockLowLevelSettings = new StockLowLevelSettings(); 
		    addRhythms(stockLowLevelSettings);
		    addOutStandingPositions(stockLowLevelSettings);
		    runnerEntity.getSettings().add(stockLowLevelSettings);
		    stoclLowLevelSettingTypeEntity.getSettings().add(stockLowLevelSettings);
		    stockLowLevelSettings.setSettingType(stoclLowLevelSettingTypeEntity);
		}
	}
	
	/**
	 * Runs only when the option outstanding list is null or empty, and then replaces it with six
	 * rows. Each row has a base asset id and the option tradable type and links back to the
	 * settings. Their limits stay unset, and a non-empty list is left untouched.
	 */
	private static void addOutStandingPositions(StockOptionLowLevelSettings stockOptionLowLevelSettings) 
	{
		Collection<OutStandingPosition> outStandingPositions = stockOptionLowLevelSettings.getMaxOptionOutStandingPositions();
		if (outStandingPositions == null || outStandingPositions.isEmpty())
		{
			List<OutStandingPosition> list = new ArrayList<OutStandingPosition>();
			stockOptionLowLevelSettings.setMaxOptionOutStandingPositions(list);

			OutStandingPosition b25 = new OutStandingPosition();
			b25.setBaseAsset(TABaseAsset.DOLLAR.getGuardId());
			b25.setTradableType(TradableType.option.getSivronTradableType());
			b25.setOptionSettings(stockOptionLowLevelSettings);

			OutStandingPosition bond = new OutStandingPosition();
			bond.setBaseAsset(TABaseAsset.TA25.getGuardId());
			bond.setTradableType(TradableType.option.getSivronTradableType());
			bond.setOptionSettings(stockOptionLowLevelSettings);
		
			list.add(b25);
			list.add(bond);
		
			OutStandingPosition chil = new OutStandingPosition();
			chil.setBaseAsset(TABaseAsset.CHIL.getGuardId());
			chil.setTradableType(TradableType.option.getSivronTradableType());
			chil.setOptionSettings(stockOptionLowLevelSettings);
			list.add(chil);
			
			OutStandingPosition poalim = new OutStandingPosition();
			poalim.setBaseAsset(TABaseAsset.POALIM.getGuardId());
			poalim.setTradableType(TradableType.option.getSivronTradableType());
			poalim.setOptionSettings(stockOptionLowLevelSettings);
			list.add(poalim);
			
			OutStandingPosition leumi = new OutStandingPosition();
			leumi.setBaseAsset(TABaseAsset.LEUMI.getGuardId());
			leumi.setTradableType(TradableType.option.getSivronTradableType());
			leumi.setOptionSettings(stockOptionLowLevelSettings);
			list.add(leumi);
			
			OutStandingPosition teva = new OutStandingPosition();
			teva.setBaseAsset(TABaseAsset.TEVA.getGuardId());
			teva.setTradableType(TradableType.option.getSivronTradableType());
			teva.setOptionSettings(stockOptionLowLevelSettings);
			list.add(teva);
		}
	}

	/**
	 * Runs only when the stock outstanding list is null or empty. It then adds three rows with no
	 * limits, in this order: the stock-type row, the bond-type row, then the future-type row.
	 */
	public static void addOutStandingPositions(StockLowLevelSettings stockLowLevelSettings) 
	{
        Collection<OutStandingPosition> outStandingPositions = stockLowLevelSettings.getMaxStockOutStandingPositions();
        if (outStandingPositions == null || outStandingPositions.isEmpty())
		{
        	List<OutStandingPosition> list = new ArrayList<OutStandingPosition>();
			stockLowLevelSettings.setMaxStockOutStandingPositions(list);
			OutStandingPosition stock = new OutStandingPosition();
			stock.setTradableType(TradableType.bond.getSivronTradableType());
			stock.setStockSettings(stockLowLevelSettings);

			OutStandingPosition bond = new OutStandingPosition();
			bond.setTradableType(TradableType.stock.getSivronTradableType());
			bond.setStockSettings(stockLowLevelSettings);

			OutStandingPosition future = new OutStandingPosition();
			future.setTradableType(TradableType.future.getSivronTradableType());
			future.setStockSettings(stockLowLevelSettings);
			
			list.add(bond);
			list.add(stock);
			list.add(future);
		}
	}

	/**
	 * A null or empty sum-settings list is replaced by one rhythm built from 1 and 1000000f,
	 * linked back to these settings. An existing list is kept as it is.
	 */
	public static void addRhythms(StockLowLevelSettings stockLowLevelSettings) 
	{
		if (stockLowLevelSettings.getSumSettings() == null || stockLowLevelSettings.getSumSettings().isEmpty()) 
		{
			OrderRhythm rhythm1 = new OrderRhythm(Integer.valueOf(1), Float.valueOf(1000000f));
			List<OrderRhythm> list = new ArrayList<OrderRhythm>();
			list.add(rhythm1);
			rhythm1.setSumSettings(stockLowLevelSettings);
			stockLowLevelSettings.setSumSettings(list);
		}
	}
	
	/**
	 * A null or empty delta list is replaced by one rhythm built from 1 and 10f, tied to the TA25
	 * guard id and linked back to these settings.
	 */
	private static void addRhythms(StockOptionLowLevelSettings stockOptionLowLevelSettings) 
	{
		if (stockOptionLowLevelSettings.getDeltaRithm() == null || stockOptionLowLevelSettings.getDeltaRithm().isEmpty()) 
		{
			OrderRhythm deltaRhythm1 = new OrderRhythm(Integer.valueOf(1), Float.valueOf(10f));
			deltaRhythm1.setBaseAsset(TABaseAsset.TA25.getGuardId());
			List<OrderRhythm> list = new ArrayList<OrderRhythm>();
			list.add(deltaRhythm1);
			deltaRhythm1.setDeltaSettings(stockOptionLowLevelSettings);
			stockOptionLowLevelSettings.setDeltaRithm(list);
		}
	}

	/**
	 * Option counterpart of createStockLowLevelSettings, with the same first-match top-up and the
	 * same both-ways linking of a new setting.
	 */
	private static void createStockOptionLowLevelSettings(Session session, RunnerEntity runnerEntity) {
		boolean containsSettings = false;
		SettingTypeEntity stoclOptionLowLevelSettingTypeEntity = getSettingsType(session, SettingTypeEntity.STOCK_OPTION_LOW_LEVEL_SETTINGS);
		for (PlatformSetting platformSetting : runnerEntity.getSettings())
		{
			if (platformSetting.getSettingType().equals(stoclOptionLowLevelSettingTypeEntity) && !containsSettings)
			{
				addRhythms((StockOptionLowLevelSettings) platformSetting);
				addOutStandingPositions((StockOptionLowLevelSettings) platformSetting);
				containsSettings = true;
			}
		}
		if (!containsSettings)
		{
		    StockOptionLowLevelSettings stockOptionLowLevelSettings = new StockOptionLowLevelSettings();
		    addRhythms(stockOptionLowLevelSettings);
		    addOutStandingPositions(stockOptionLowLevelSettings);
			runnerEntity.getSettings().add(stockOptionLowLevelSettings);
		    stoclOptionLowLevelSettingTypeEntity.getSettings().add(stockOptionLowLevelSettings);
		    stockOptionLowLevelSettings.setSettingType(stoclOptionLowLevelSettingTypeEntity);
		}
		
		
	}
	
	/**
	 * Checks only for presence. An existing OptionSettings is not filled with defaults, and a new
	 * one starts empty.
	 */
	private static void createOptionSettings(Session session, RunnerEntity runnerEntity) {
		boolean containSetting = false;
		SettingTypeEntity optionSettingTypeEntity = getSettingsType(session, SettingTypeEntity.OPTION_SETTING);
		for (PlatformSetting platformSetting : runnerEntity.getSettings())
		{
			if (platformSetting.getSettingType().equals(optionSettingTypeEntity))
			{
				containSetting = true;
				break;
			}
		}
		if (!containSetting)
		{
		    OptionSettings optionSettings = new OptionSettings();
		    runnerEntity.getSettings().add(optionSettings);
		    optionSettingTypeEntity.getSettings().add(optionSettings);
		    optionSettings.setSettingType(optionSettingTypeEntity);
		}	
	}
	
    /**
     * Only BASKET runners get basket settings. For any other type nothing is looked up or added.
     */
    private static void createBasketSettings(RunnerTypeEntity runnerType, Session session, RunnerEntity runnerEntity) {
        if (runnerType.equals(RunnerTypeEntity.BASKET))
        {
            boolean containSetting = false;
            SettingTypeEntity settingTypeEntity = getSettingsType(session, SettingTypeEntity.BASKET_SETTINGS);
            for (PlatformSetting platformSetting : runnerEntity.getSettings())
            {
                if (platformSetting.getSettingType().equals(settingTypeEntity))
                {
                    containSetting = true;
                    break;
                }
            }
            if (!containSetting)
            {
                BasketSettings basketSettings = new BasketSettings();
                runnerEntity.getSettings().add(basketSettings);
                settingTypeEntity.getSettings().add(basketSettings);
                basketSettings.setSettingType(settingTypeEntity);
            }
        }
    }

    /**
     * Either contract spread runner type gets one contract spread setting, added only if the
     * runner has none.
     */
    private static void createContractSpreadModuleSettings(RunnerTypeEntity runnerType, Session session, RunnerEntity runnerEntity) {
        if (runnerType.equals(RunnerTypeEntity.CONTRACT_SPREAD_QUOTER) || runnerType.equals(RunnerTypeEntity.CONTRACT_SPREAD_REACTOR) )
        {
            boolean containSetting = false;
            SettingTypeEntity settingTypeEntity = getSettingsType(session, SettingTypeEntity.CONTRACT_SPREAD_MODULE_SETTINGS);
            for (PlatformSetting platformSetting : runnerEntity.getSettings())
            {
                if (platformSetting.getSettingType().equals(settingTypeEntity))
                {
                    containSetting = true;
                    break;
                }
            }
            if (!containSetting)
            {
                ContractSpreadModuleSettings contractSpreadModuleSettings = new ContractSpreadModuleSettings();
                runnerEntity.getSettings().add(contractSpreadModuleSettings);
                settingTypeEntity.getSettings().add(contractSpreadModuleSettings);
                contractSpreadModuleSettings.setSettingType(settingTypeEntity);
            }
        }
    }

    /**
     * Added for every runner type, but only when the runner has none yet.
     */
    private static void createTradableForUserSettings(Session session, RunnerEntity runnerEntity) {
        boolean containSetting = false;
        SettingTypeEntity settingTypeEntity = getSettingsType(session, SettingTypeEntity.TRADABLES_FOR_USER_SETTINGS);
        for (PlatformSetting platformSetting : runnerEntity.getSettings())
        {
            if (platformSetting.getSettingType().equals(settingTypeEntity))
            {
                containSetting = true;
                break;
            }
        }
        if (!containSetting)
        {
            TradablesForUser tradablesForUserSettings = new TradablesForUser();
            runnerEntity.getSettings().add(tradablesForUserSettings);
            settingTypeEntity.getSettings().add(tradablesForUserSettings);
            tradablesForUserSettings.setSettingType(settingTypeEntity);
        }
    }

    /**
     * A new rolling setting for a ROLLING runner comes with two empty rows, each linked back to
     * it.
     */
    private static void createRollingSettings(RunnerTypeEntity runnerType, Session session, RunnerEntity runnerEntity) {
        if (runnerType.equals(RunnerTypeEntity.ROLLING) )
        {
            boolean containSetting = false;
            SettingTypeEntity settingTypeEntity = getSettingsType(session, SettingTypeEntity.ROLLING_SETTINGS);
            for (PlatformSetting platformSetting : runnerEntity.getSettings())
            {
                if (platformSetting.getSettingType().equals(settingTypeEntity))
                {
                    containSetting = true;
                    break;
                }
            }
            if (!containSetting)
            {
                RollingSettings rollingSettings = new RollingSettings();
                runnerEntity.getSettings().add(rollingSettings);
                settingTypeEntity.getSettings().add(rollingSettings);
                rollingSettings.setSettingType(settingTypeEntity);
                RollingSettingsRow row1 = new RollingSettingsRow();
                RollingSettingsRow row2 = new RollingSettingsRow();
                row1.setRollingSettings(rollingSettings);
                row2.setRollingSettings(rollingSettings);
                List<RollingSettingsRow> rollingSettingsRows = new ArrayList<RollingSettingsRow>();
                rollingSettingsRows.add(row1);
                rollingSettingsRows.add(row2);
                rollingSettings.setRollingSettingsRows(rollingSettingsRows);
            }
        }

    }

    /**
     * Reuses the user's first runner that has the same type and already holds the account, and
     * that runner keeps its existing name. Otherwise it builds a new unsaved runner, a
     * BasketRunner for the BASKET type, with empty relation lists.
     */
    private static RunnerEntity getRunnerForSivronUser(SivronUser sivronUser, RunnerTypeEntity runnerType, String runnerName, AccountEntity account) {
    	for(RunnerEntity runnerEntity : sivronUser.getRunners()) {
    		if(runnerEntity.getRunnerType().equals(runnerType) 
    				&& accountBelongToRunner(runnerEntity, account.getAccount())) {
    			return runnerEntity;
    		}
    	}
    	
    	RunnerEntity runnerEntity; 
    	if(runnerType == RunnerTypeEntity.BASKET) {
    		runnerEntity = new BasketRunner();
    	} else {
    		runnerEntity = new RunnerEntity();
    	}
        
        runnerEntity.setName(runnerName);
        runnerEntity.setBarakUsers(new ArrayList<BarakUserEntity>());
        runnerEntity.setSivronUsers(new ArrayList<SivronUser>());
        runnerEntity.setAccounts(new ArrayList<AccountEntity>());
        runnerEntity.setSettings(new ArrayList<PlatformSetting>());
        runnerEntity.setRunnerType(runnerType);
        return runnerEntity;
    }


    /**
     * Uses the session factory passed in, so it works without a created instance. One session and
     * one transaction cover the look-ups, the links and the runner. createRunner commits, and the
     * finally block closes the session.
     */
    public static RunnerEntity createUsersAndRunner(SessionFactory sessionFactory, String runnerName, String userName, String sivronUserName, String sivronPassword, String account, RunnerTypeEntity runnerType) {
        Session session = sessionFactory.openSession();
        try {
            Transaction transaction = session.beginTransaction();
            AccountEntity accountEntity = getAccount(account, session);
            SivronUser sivronUser = getSivronUser(sivronUserName, sivronPassword, session);
            BarakUserEntity barakUserEntity = getBarakUser(userName, session);

            // Account and user links are added on both sides, and only when missing, so running
            // this again for the same names adds no duplicates.
            if (!barakUserEntity.getAccounts().contains(accountEntity))
            {
                barakUserEntity.getAccounts().add(accountEntity);
                accountEntity.getBarakUsers().add(barakUserEntity);
            }

            // The two directions between the Sivron user and the user are checked separately, so a
            // link present on one side only is completed on the other.
            if (!sivronUser.getBarakUsers().contains(barakUserEntity))
            {
                sivronUser.getBarakUsers().add(barakUserEntity);
            }
            if (!barakUserEntity.getSivronUsers().contains(sivronUser))
            {
                barakUserEntity.getSivronUsers().add(sivronUser);
            }

            session.saveOrUpdate(barakUserEntity);
            session.saveOrUpdate(accountEntity);
            session.saveOrUpdate(sivronUser);

            return  createRunner(transaction, session, barakUserEntity, sivronUser, runnerName, runnerType, accountEntity);
        } finally {
            session.close();
        }
    }

    /**
     * Returns the first stored account with this number. Otherwise it returns a new, unsaved
     * account with empty lists, which is saved later in createUsersAndRunner.
     */
    private static AccountEntity getAccount(String account, Session session) {
        Query query = session.createQuery(" from AccountEntity where account =  ?");
        query.setString(0, account);
        List<AccountEntity>accountEntities = query.list();
        if(accountEntities != null && !accountEntities.isEmpty()) {
        	return accountEntities.get(0);
        }
        
        AccountEntity accountEntity = new AccountEntity();
        accountEntity.setAccount(account);
        accountEntity.setBarakUsers(new ArrayList<BarakUserEntity>());
        accountEntity.setRunners(new ArrayList<RunnerEntity>());
        return accountEntity;

    }

    /**
     * Same look-up-or-create pattern for users, keyed by exact user name.
     */
    private static BarakUserEntity getBarakUser(String userName, Session session) {
        Query query = session.createQuery(" from BarakUserEntity where username =  ?");
        query.setString(0, userName);
        List<BarakUserEntity>barakUserEntityList = query.list();
        if(barakUserEntityList != null && !barakUserEntityList.isEmpty()){
        	return barakUserEntityList.get(0);
        }
        
        BarakUserEntity barakUserEntity = new BarakUserEntity();
        barakUserEntity.setUsername(userName);
        barakUserEntity.setSivronUsers(new ArrayList<SivronUser>());
        barakUserEntity.setRunners(new ArrayList<RunnerEntity>());
        barakUserEntity.setAccounts(new ArrayList<AccountEntity>());
        return barakUserEntity;

    }

	/**
	 * The argument only supplies the primary key. session.get returns the row from this session,
	 * or null when no setting type has that key.
	 */
	public static SettingTypeEntity getSettingsType(Session session, SettingTypeEntity settingTypeEntity) {
	    return (SettingTypeEntity) session.get(SettingTypeEntity.class, settingTypeEntity.getType());
	}
	
	/**
	 * Same look-up in a session of its own. The returned entity is detached once the session is
	 * closed.
	 */
	public SettingTypeEntity getSettingsType(SettingTypeEntity settingTypeEntity) {
		Session session = null;
		try
		{
			session = getSession();
			return (SettingTypeEntity) session.get(SettingTypeEntity.class, settingTypeEntity.getType());
		}
		finally
		{
			if (session != null)
			{
				session.close();
			}
		}
	    
	}

	/**
	 * Returns a detached entity, or null when no row has this id. Lazy associations on it cannot
	 * be loaded after the session closes.
	 */
	public Object getEntity(Class entity, Serializable id) throws HibernateException
    {
    	Session session = getSession();
    	try
    	{
    		return session.get(entity, id);
    	}
    	finally
    	{
    		session.close();
    	}
    }
	
    /**
     * A null entity is ignored. Any failure is logged and reported as a recoverable message
     * instead of being thrown, so callers never see the exception.
     */
    public void updateEntity(Object entity) throws HibernateException
    {
    	try
    	{
    	    if(entity != null)
    	    {
    	    	Session session = getSession();
    	    	try
    	    	{
    	    		Transaction transaction = session.beginTransaction();
    	    		session.saveOrUpdate(entity);
	                transaction.commit();
	    	    }
    	    	finally
    	    	{
    	    		session.close();
    	    	}
    	    }
    	}
    	catch (Exception ex)
    	{
    		log.error(ex,ex);
    		PlatformEnvironment.getInstance().dispatchRecoverableMessage("Error saving settings --> see log for details. You can try again.");
    	}
    }
	
	/**
	 * Null when offline creation did not run and the database load found no matching runner.
	 */
	public RunnerEntity getRunner() {
		return runner;
	}

    /**
     * Writes one row per registered tradable. The id is the account number followed by the
     * tradable id, for example "A1" and "T9" give "A1T9", so each later save replaces the same
     * row. The commit sits in finally, so it is attempted whenever a transaction was begun.
     */
    public void saveSelfManagedPositionsToDB(String account, TradableRegistry<Tradable> tradableRegistry) throws HibernateException
    {
    	Session session = null;
    	Transaction transaction = null;
    	try
    	{
    	    session = getSession();
    	    transaction = session.beginTransaction();
    	    Collection<Tradable> tradables = tradableRegistry.getAllTradables();
    	    for (Tradable tradable : tradables)
    	    {
    	    	String tradableId = tradable.getId();
	    	    TradablePosition tradablePosition = tradable.getPosition();
	    	    SelfManagedTradablePosition smTradablePosition = new SelfManagedTradablePosition();
	    	    smTradablePosition.setId(account + tradableId);
	    	    smTradablePosition.setAccount(account);
	    	    smTradablePosition.setTradableId(tradableId);
	    	    // The save time is stored so the loader can tell whether a row belongs to today.
	    	    smTradablePosition.setTimestamp(new Date(System.currentTimeMillis()));
	    	    smTradablePosition.setStartAmount(tradablePosition.getStartAmount());
	    	    smTradablePosition.setAmountDoneToday(tradablePosition.getAmountDoneToday());
	    	    smTradablePosition.setTotalActivitySum(tradablePosition.getTotalActivitySum());
	    	    session.saveOrUpdate(smTradablePosition);
    	    }
    	}
    	finally
    	{
    		if (transaction != null)
    		{
    			transaction.commit();
    		}
   	        if (session != null)
   	        {
   	    	    session.close();
   	        }
    	}
    }
    
    

    /**
     * Restores each stored position of the account whose tradable the markets manager still knows.
     * Rows for unknown tradables are skipped.
     */
    @SuppressWarnings("unchecked")
	public void loadSelfManagedPositionsFromDB(OMS oms, OMSAccount omsAccount)
    {
    	Session session = null;
    	try
    	{
    	    session = getSession();
    	    String accountNumber = omsAccount.getAccount().getAccountNumber();
            Query query = session.createQuery(" from SelfManagedTradablePosition where  account =  ?");
            query.setString(0, accountNumber);
            List<SelfManagedTradablePosition> queryResult = query.list();
            if (queryResult != null)
            {
                for (SelfManagedTradablePosition smTradablePosition : queryResult)
                {
                	String tradableId = smTradablePosition.getTradableId();
                	Tradable tradable = oms.getMarketsManager().getTradable(tradableId);
                	if (tradable != null)
                	{
                		Date timestamp = smTradablePosition.getTimestamp();
                		// A null timestamp leaves isSameDay false, so such a row is rolled over
                		// like an old one.
                		boolean isSameDay = false;
                		if (timestamp != null)
                		{
                    	    int currDay = DateUtils.getDay();
                		    int timestampDay = DateUtils.getDay(timestamp);
                		    int timestampDiffFromNowInDays = DateUtils.calcDayDiffFromToday(timestamp);
                		    // Counts as the same day only when the day difference from today is
                		    // zero and both getDay values match.
                		    isSameDay = timestampDiffFromNowInDays == 0 && currDay==timestampDay;
                		}
                		int startAmount;
                		int amountDoneToday;
                		float totalActivitySum;
                		if (isSameDay)
                		{
                		    startAmount = smTradablePosition.getStartAmount().intValue();
                		    amountDoneToday = smTradablePosition.getAmountDoneToday().intValue();
                		    totalActivitySum = smTradablePosition.getTotalActivitySum().floatValue();
                		}
                		else
                		{
                		    // A row from an earlier day rolls over: yesterday's activity becomes
                		    // part of the start amount. For example, start 100 with 30 done
                		    // becomes start 130, done 0 and sum 0.
                		    startAmount = (smTradablePosition.getStartAmount().intValue() + smTradablePosition.getAmountDoneToday().intValue());
                		    amountDoneToday = 0;
                		    totalActivitySum = 0f;
                		}
                		// The values go into the online position in place, and the OMS is told
                		// that the position changed.
                		SimplePosition position = tradable.getPosition().getOnlinePosition();
                	    position.setStartAmount(startAmount);
                	    position.setAmountDoneToday(amountDoneToday);
                	    position.setTotalActivitySum(totalActivitySum);
                	    oms.positionChanged(tradable.getPosition());
                	}
                }
            }
    	}
    	finally
    	{
	        if (session != null)
	        {
		        session.close();
	        }
    	}
    }
    
}
