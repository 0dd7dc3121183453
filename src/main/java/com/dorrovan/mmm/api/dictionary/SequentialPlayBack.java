/*
 * Replays recorded market days one after another through a platform runner and forwards market,
 * ticker, order and deal events to a Dictionary. The singleton builds a small status window and
 * picks a dictionary listener from simulationRunner.xml. start() launches a loop thread that
 * advances currentDay whenever state is ready, sets it to creating and runs the configured
 * PlatformRunner. createRecordingUIHook then looks for the valid recording of currentDay,
 * registers this object as a module, sets state to playing and plays the recording on a new
 * thread. tradableChanged forwards in-window events and, once market time passes the window end,
 * sums module P&L and calls stop(). stop() releases the runner, replaces static singletons by
 * reflection, interrupts unregistered threads and returns state to ready; a watchdog thread stops
 * any day that goes quiet too long.
 */
package com.dorrovan.mmm.api.dictionary;

import com.dalrolio.capital.model.entity.Tradable;
import com.dalrolio.capital.model.entity.refactor.Position;
import com.dalrolio.capital.model.positionsserver.utils.ManualDealsRandomizer;
import com.dalrolio.capital.ui.LabelChangeHighlighter;
import com.dalrolio.capital.util.ThreadUtils;
import com.dorrovan.mmm.api.BidAskChange;
import com.dorrovan.mmm.api.gen.fh.feed.player.Recording;
import com.dorrovan.mmm.api.gen.fh.feed.player.RecordingsManager;
import com.dorrovan.mmm.api.gen.fh.impl.feedhandler.feed.player.PlayerFeed;
import com.dorrovan.mmm.api.gen.fh.FeedHandlerType;
import com.dorrovan.mmm.api.gen.oms.listeners.DealHappenedListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OMSListener;
import com.dorrovan.mmm.api.gen.oms.listeners.OrderChangeListener;
import com.dorrovan.mmm.api.gen.positions.utils.PositionsServerSubscriptionManager;
import com.dorrovan.mmm.api.sivron.feedhandler.k300.time.MarketTimeManager;
import com.dorrovan.mmm.model.Ticker;
import com.dorrovan.mmm.model.otc.BTSOtcRegistry;
import com.dorrovan.mmm.model.tradablegroups.TradableGroup;
import com.dorrovan.mmm.modules.Module;
import com.dorrovan.mmm.modules.ModuleContext;
import com.dorrovan.mmm.modules.ModuleImpl;
import com.dorrovan.mmm.modules.ModuleManager;
import com.dorrovan.mmm.modules.utils.Stuff;
import com.dorrovan.mmm.orders.Deal;
import com.dorrovan.mmm.orders.Order;
import com.dorrovan.mmm.runner.PlatformRunner;
import com.dorrovan.mmm.settings.loaders.SettingsLoader;
import com.dorrovan.mmm.utils.BarakTimestamp;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.GlobalTimer;
import com.dorrovan.mmm.utils.PlatformEnvironment;
import com.dorrovan.mmm.utils.bindings.BeanChangeSupport;
import com.dorrovan.mmm.utils.commission.CommissionsUtil;
import com.dorrovan.mmm.utils.guards.value.ValueGuardManager;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.lang.management.ManagementFactory;
import java.lang.management.ThreadMXBean;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.apache.log4j.Logger;
import org.joda.time.DateMidnight;
import org.joda.time.DateTime;
import org.joda.time.Duration;
import org.joda.time.Seconds;

/**
 * Hook playback functionality of the Platform
 * 
 */
public class SequentialPlayBack extends ModuleImpl<Tradable, ModuleContext> implements OMSListener,
		DealHappenedListener, OrderChangeListener {
    private static Logger log = Logger.getLogger(SequentialPlayBack.class);
    
    /**
     * IDs of threads that interruptAllThreads leaves running; registerThread adds to it, and IDs
     * are never removed.
     */
    private ArrayList<Long> threadsToKeepAlive;
    
    /**
     * The watchdog in start() stops a day once 120 seconds pass without an in-window tradable
     * change.
     */
    public static final int RECORDING_MAX_TIME = 2*60; //2 minutes, in seconds
    
    private RecordingsManager recordingsManager;
    /**
     * Created lazily by instance(); every caller shares this one object.
     */
    private static SequentialPlayBack instance;
    private ModuleManager moduleManager;
    
    /**
     * Set by start() before the loop thread starts, and read by the loop, the play thread and
     * tradableChanged, so it must not be used before start().
     */
    private PlayBackMetaData recordingsMetaData = null;
    public PlayBackMetaData getRecordingsMetaData() {
		return recordingsMetaData;
	}
    
    private PlatformRunner platformRunner; //Runner created for every recording
    private Dictionary dictionary;
    /**
     * Stays null until the loop picks its first day; the watchdog checks for null, so it cannot
     * fire before then.
     */
    private DateMidnight currentDay;
    private Recording currentRecording;
    /**
     * Cycles ready, then creating (loop thread), then playing (createRecordingUIHook), then back
     * to ready (stop or a failed creation).
     */
    private SequentialPlaybackState state = SequentialPlaybackState.ready;
    /**
     * Starts at construction time and is refreshed by each in-window tradable change and each time
     * the watchdog fires.
     */
    private DateTime lastTradableChangedEventTime = new DateTime();
    /**
     * Days listed as errors in the final message: days whose runner failed to start and days the
     * watchdog stopped.
     */
    private List<DateMidnight> badRecordingsDates = new ArrayList<DateMidnight>();
    private SequentialPlaybackThread mainThread;
    /**
     * Reset to false before each recording plays, so the full snapshot goes out at most once per
     * day.
     */
    private boolean doneWithTheSnapshot;
    /**
     * Summed over every finished day and reported when the loop ends.
     */
    private float totalPAndL;
    
    //This is very simple UI stuff
    private JFrame frame;
    private JLabel dateLabel;
    private JLabel stateLabel;
    private JLabel state2Label;
    
    
    
	/**
     * Cannot create instance of this class, as it's a singleton  
     */
    private SequentialPlayBack() {
        // Any failure here is only logged, so instance() still returns an object, possibly with
        // dictionary left null.
        try {
        	frame = new JFrame();
        	threadsToKeepAlive = new ArrayList<Long>();
        	
            frame.setBounds(100, 100, 450, 200);
            final JLabel activeLabel = new JLabel("The server is active");
            activeLabel.setFont (new Font(activeLabel.getFont().getName(), activeLabel.getFont().getStyle(), 25));
            frame.getContentPane().add(activeLabel, BorderLayout.CENTER);
            dateLabel = new JLabel();
            frame.getContentPane().add(dateLabel, BorderLayout.SOUTH);
            stateLabel = new JLabel();
            stateLabel.setPreferredSize(new Dimension(150, 20));
            frame.getContentPane().add(stateLabel, BorderLayout.WEST);
            state2Label = new JLabel();
            frame.getContentPane().add(state2Label, BorderLayout.NORTH);
            frame.setVisible(true);
            // Closing this status window ends the JVM; closeAllFrames spares only this frame.
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            
            
            //Read simulationRunnerProperties.
            final SimulationRunnerProperties properties = SimulationRunnerProperties.createFromFileName("./simulationRunner.xml");            
            // Server address and port are used only by the socket listener.
            final String serverIp = properties.getServerIp();
            final int serverPort = properties.getServerPort();
            final SimulationWrapperListenerType simulationWrapperListenerType = properties.getSimulationWrapperListenerType();
            
            //Add a listener to the dictionary.
            DictionaryListener dictionaryManager = null;
            
			dictionary = new Dictionary();

            // For any listener type other than socket or csv, dictionaryManager stays null and
            // that null is what gets passed to addDictionaryListener.
            switch (simulationWrapperListenerType) {
					case socket:
						dictionaryManager = new SocketDictionaryManager(serverIp, serverPort, this);						
						break;
					case csv:
						// Only the first metadata entry is used; an empty list throws here and
						// ends in the outer catch.
						dictionaryManager = new CsvDictionaryListener(properties.getRecordingsMetaData().get(0), this);
						break;
					default:
						break;
			
            }
            dictionary.addDictionaryListener(dictionaryManager);           
        } catch (Exception ex) {
            log.error("Execute Recordings ", ex);
        }
    }
    
    /**
     * Return the instance of the Platform api hook object
     * 
     * @return the instance of the Platform api hook object
     */
    public static synchronized SequentialPlayBack instance() {
        if (instance == null) {
            instance = new SequentialPlayBack();
        }

        return instance;
    }
        
    /**
     * UI hook point
     * Selects the valid recording of the current day, registers this module and starts playing it.
     */
    public void createRecordingUIHook(RecordingsManager rm) {
        // Fields are overwritten on each call, so they always refer to the latest runner.
        this.recordingsManager = rm;
        Recording[] recordings = recordingsManager.recordings;
        // Both are cleared so the check after the loop sees a null manager unless a recording for
        // this day was registered.
        currentRecording = null;
        this.moduleManager = null;
        
        //Get States, check if there is a recording we need to play
        if (SequentialPlaybackState.creating.equals(state)) {
	        for (Recording recording : recordings) {
	            if (recording.isValid() == true) {
	            	DateMidnight dateMidnight = new DateMidnight(recording.getDate().getTime());
	            	// Both sides are reduced to midnight, so any recording dated on currentDay
	            	// matches; the first valid match wins and the method returns.
	            	if (dateMidnight.equals(new DateMidnight(currentDay))) {
	            		try {
		                    currentRecording = recording;
		                    moduleManager = recordingsManager.player.getModuleManager();
		                    // The manager is kept so that stop(), connected(), getModuleContext()
		                    // and tradableChanged() can reach this runner's modules.
		                    moduleManager.registerModule(this);
		                    state = SequentialPlaybackState.playing;
		                    stateLabel.setText(state.name());
		                    // Playback runs on its own thread, so the hook returns at once; after
		                    // a 5-second pause it reads recordingsManager and currentRecording
		                    // again and plays only if both are still set.
		                    Thread thread = new Thread(new Runnable() {
		                    	
        		           		@Override
        		           		public void run() {
        		           			ThreadUtils.sleep(5000);
        		           			log.info("######################  starting new recording " + currentDay + " ######################");
			            			dictionary.loadMetaData(recordingsMetaData);
			            			if (recordingsManager != null && currentRecording != null) {
			            				recordingsManager.s().selectedRecording = currentRecording;
			            				doneWithTheSnapshot = false;
										recordingsManager.s().feedState.nosleep = true; //Instruct the recordings to run as quickly as possible
			            				recordingsManager.play();
			            			}
        		           		}
            		    	});
		                	thread.start();
		                	
		                   return;
	            		} catch (Exception ex) {
	            			log.error("Fail to execute recording" + recording, ex);
		                }
	            	}
	            }           
        	}
        }

        // When no recording matches, the day's runner is released and state goes back to ready,
        // so the main loop moves on to the next day.
        if (moduleManager == null) {
        	stop();
        }
       
        return;
    }
	
    public void start(PlayBackMetaData playBackMetaData) {
    	log.info("received start event: " + playBackMetaData);
    	state2Label.setText("Start loop");
    	// The loop thread is created first so the watchdog can end when that thread terminates.
    	final SequentialPlaybackThread loopThread = new SequentialPlaybackThread();

    	//Watchdog: stop a recording that produced no tradable changes for too long
    	Thread thread = new Thread(new Runnable() {

		           		@Override
		           		public void run() {
		           		// Checks once a second. Example: if the last in-window event came at t and
		           		// no other arrives, the first check after t+120s records the day as bad,
		           		// resets the timestamp so it does not fire again at once, and calls
		           		// stop(). Time spent creating a day counts too.
		           		while(loopThread.getState() != Thread.State.TERMINATED) {
			           			ThreadUtils.sleep(1000);
	            				if (currentDay != null && lastTradableChangedEventTime.plus(Seconds.seconds(RECORDING_MAX_TIME)).isBeforeNow()) {
	            					lastTradableChangedEventTime = new DateTime();
	            					badRecordingsDates.add(currentDay);
	            					stop();
	            				}
	            			}
		           		}
		    	});
    	thread.start();
    	
    	// Assigned before mainThread.start(), so the loop thread sees the metadata.
    	this.recordingsMetaData = playBackMetaData;
    	mainThread = loopThread;
    	// Registered so that stop() never interrupts the main loop.
    	registerThread(mainThread);
    	mainThread.start();
    }
    
    /**
     * Stop the playback of the current recording: reset the singletons, close the other frames,
     * interrupt the other threads and mark the state as ready for the next recording.
     */
	 public void stop() {
	 	state2Label.setText("Stop single recording");
	 	try {
	        // Each cleanup step has its own catch, so a failure in one still lets the others run
	        // and state still returns to ready.
	        // The runner of this recording is released first (its modules close their connections),
	        // so the next day's runner can bind the same ports.
	        if (moduleManager != null) {
	        	// Every registered module is cast to ModuleImpl, this one included; a module of
	        	// another type throws and falls to the outer catch.
	        	for (Module module : moduleManager.getAllModules().values()) {
	        		((ModuleImpl) module).releaseAllTasksBeforeClose();
	        	}
	        }
	        // These run before initSingleton replaces the instances, so they act on the outgoing
	        // runner's environment and timer.
	        PlatformEnvironment.getInstance().prepareToClose(null);
	        GlobalTimer.getInstance().releaseAllTasks();
	        try {
	        	//Reset the singletons so the next recording starts from a fresh state
	        	initSingleton();
	        } catch (Exception  e) {
	        	log.error("Fail to init singletons");
	        }
	        try {
	        	// Frames are disposed later on the Swing event thread, not before stop() returns.
	        	closeAllFrames();
	        } catch (Exception e) {
	        	log.error("Fail to close all frames");
	        }
	        
	        try {
	        	// The thread calling stop(), whether the watchdog, an event thread or a reset()
	        	// caller, is spared by ID.
	        	interruptAllThreads();
	        } catch (Exception ex) {
	        	log.error("Fail to interrupt all threads");
	        }
	        Runtime.getRuntime().gc();
	        // recordingsManager must already be set by createRecordingUIHook; if it is null, the
	        // outer catch handles the error and still resets state.
	        recordingsManager.stop();
	        state = SequentialPlaybackState.ready;
       	 	stateLabel.setText(state.name());
		}  catch (Exception e) {
        	// Whatever fails, state still returns to ready so the loop can pick the next day.
        	e.printStackTrace();
        	state = SequentialPlaybackState.ready;
        	stateLabel.setText(state.name());
       }
    }

	 /**
	  * interrupt() only sets the flag; each thread reacts in its own way. Threads not created by
	  * this class, the Swing event thread among them, are included.
	  */
	 private void interruptAllThreads() {
		 	Thread[] allThreads = getAllThreads();
		 	Thread currentThread = Thread.currentThread();
		 	for (Thread thread : allThreads) {
		 		if (thread.getId() != currentThread.getId() && !threadsToKeepAlive.contains(thread.getId())) {
		 			thread.interrupt();
		 		}	 		
		 	}
	 }

	private void closeAllFrames() {
		SwingUtilities.invokeLater(new Runnable() {
		      @Override
		      public void run() {
		        // Every frame except the status window is disposed.
		        Frame[] frames = (Frame.getFrames());
		        for (Frame frame : frames) {
		        	if (!SequentialPlayBack.this.frame.equals(frame)) {
		        		frame.dispose();
		        	}
		        }
		}});		
	}
	 
	 /**
	  * With create true the field gets a new instance; with false it is left null.
	  */
	 private void initSingleton() throws Exception {
		initializeSingleTon(PlatformEnvironment.class, "instance", true);
		initializeSingleTon(GlobalTimer.class, "instance", false);
		initializeSingleTon(ManualDealsRandomizer.class, "instance", true);
		initializeSingleTon(LabelChangeHighlighter.class, "instance", true);
		initializeSingleTon(MarketTimeManager.class, "instance", true);
		initializeSingleTon(ValueGuardManager.class, "instance", true);
		initializeSingleTon(ValueGuardManager.class, "instance", true);
		initializeSingleTon(BeanChangeSupport.class, "instance", true);
		initializeSingleTon(BTSOtcRegistry.class, "instance", true);
		initializeSingleTon(PositionsServerSubscriptionManager.class, "instance", true);
		initializeSingleTon(SettingsLoader.class, "instance", false);
		initializeSingleTon(BeanChangeSupport.class, "instance", true);
		initializeSingleTon(CommissionsUtil.class, "instance", false);
		// the next runner's feed gets a fresh recordings manager, as on the first day
		setValue(RecordingsManager.class, "instancesMap", new HashMap<FeedHandlerType, RecordingsManager>());
		setValue(RecordingsManager.class, "defaultRM", null);
		setValue(PlayerFeed.class, "midnight", null);
	}
	

	/**
	 * Follows parent links until the group with no parent, which holds every live thread.
	 */
	private ThreadGroup getRootThreadGroup( ) {
		ThreadGroup rootThreadGroup = null;
		ThreadGroup threadGroup = Thread.currentThread().getThreadGroup();
	    ThreadGroup parentThreadGroup;
	    
	    while ( (parentThreadGroup = threadGroup.getParent()) != null )
	      threadGroup = parentThreadGroup;
	   
	    rootThreadGroup = threadGroup;

	    return rootThreadGroup;
	}
	
	/**
	 * Starts with twice the live thread count. If enumerate fills the buffer exactly, threads may
	 * have been left out, so the buffer is doubled again and the pass repeated. Example: 20
	 * threads gives a buffer of 40; a return of 40 retries with 80.
	 */
	private Thread[] getAllThreads( ) {
		final ThreadGroup root = getRootThreadGroup( );
		final ThreadMXBean thbean = ManagementFactory.getThreadMXBean( );
		int nAlloc = thbean.getThreadCount( );
		int n = 0;
		Thread[] threads;
		do {
		    nAlloc *= 2;
		    threads = new Thread[ nAlloc ];
		    n = root.enumerate( threads, true );
		} while ( n == nAlloc );
		// Trims the result to the n threads actually found.
		return Arrays.copyOf( threads, n );
	}
	
	/**
	 * Reflection replaces the static field on the given class; the declared field name must exist
	 * or getDeclaredField throws. With create set, the class needs a no-argument constructor, which
	 * is made accessible even if private; without it the field is set to null.
	 */
	private void initializeSingleTon(Class singletonClass, String fieldName, boolean create) throws Exception {
			Object value = null;
			if (create) {
				Constructor<PlatformEnvironment> constructor = singletonClass.getDeclaredConstructor(new Class[0]);
				constructor.setAccessible(true);
				value = constructor.newInstance();
			}
			setValue(singletonClass, fieldName, value);
	 }
	
	/**
	 * Writes the static field through sun.misc.Unsafe, so a final field can be written too: the JDK
	 * 17 that runs this project no longer lets reflection clear FINAL through Field.modifiers.
	 */
	private void setValue(Class singletonClass, String fieldName, Object object) throws Exception {
		// getDeclaredField looks only at this class, not at its superclasses.
		Field field = singletonClass.getDeclaredField(fieldName);
		Class<?> unsafeClass = Class.forName("sun.misc.Unsafe");
		Field theUnsafe = unsafeClass.getDeclaredField("theUnsafe");
		theUnsafe.setAccessible(true);
		Object unsafe = theUnsafe.get(null);
		// staticFieldBase and staticFieldOffset locate the field's storage. putObjectVolatile
		// writes a reference there with volatile semantics, so the target field must be of a
		// reference type.
		Object base = unsafeClass.getMethod("staticFieldBase", Field.class).invoke(unsafe, field);
		long offset = (Long) unsafeClass.getMethod("staticFieldOffset", Field.class).invoke(unsafe, field);
		unsafeClass.getMethod("putObjectVolatile", Object.class, long.class, Object.class).invoke(unsafe, base, offset, object);
	}
	
    /**
     * Notification from the Market to our platform module that the state of the Market has changed.
     * Intercept it when the simulation rolls out.
     */
	@Override
	public void tradableChanged(Tradable t, BidAskChange bacc,
			BarakTimestamp timestamp) {
		// The window is the recording's midnight plus the start and end hours and minutes.
		// Example: start 9:30 and end 17:00 give from at midnight+9h30 and to at midnight+17h.
		int playBackStartHour = recordingsMetaData.getPlayBackStartHour();
		int playBackStartMinute = recordingsMetaData.getPlayBackStartMinute();
		int playBackEndHour = recordingsMetaData.getPlayBackEndHour();
		int playBackEndMinute = recordingsMetaData.getPlayBackEndMinute();
		
		DateMidnight dateMidnight = new DateMidnight(recordingsManager.s().selectedRecording.getDate().getTime());
		DateTime from = dateMidnight.toDateTime();
		from = from.plus(Duration.standardHours(playBackStartHour)).plus(Duration.standardMinutes(playBackStartMinute));
		DateTime to = dateMidnight.toDateTime();
		to = to.plus(Duration.standardHours(playBackEndHour)).plus(Duration.standardMinutes(playBackEndMinute));
		// Market time comes from the current MarketTimeManager instance, which stop() replaces
		// each day.
		DateTime currentDateTime = new DateTime(MarketTimeManager.instance.getMarketTime());
		float pAndL = 0;
		// The day ends only when market time is past to and more than 10,000 ms behind the wall
		// clock. An event exactly at from or to, or past to but within 10 seconds of now, matches
		// neither branch and is dropped.
		if (currentDateTime.isAfter(to) && new DateTime().getMillis() - currentDateTime.getMillis() > 10000) {
			//Playback window is over: collect the P&L of all modules and stop the recording
			try {
				// totalPAndL is updated only after the whole sum succeeds, so any failure drops
				// this day's P&L entirely.
				Collection<Module> values = moduleManager.getAllModules().values();
				for (Module module : values) {
					ModuleImpl moduleImpl = (ModuleImpl)module;
					float pL = moduleImpl.getPandL();
					pAndL += pL;
				}
				totalPAndL += pAndL;
			} catch (Exception ex) {
				log.error("Fail to calculate P&l ", ex);
			}
			// Runs stop() on the event's thread, which interruptAllThreads leaves running.
			stop();
		} else if (currentDateTime.isBefore(to) && currentDateTime.isAfter(from)) {
	        // Only in-window events reset the watchdog timer.
	        lastTradableChangedEventTime = new DateTime();
	        
	        // On the first in-window event, every tradable is sent with the flag true; the
	        // triggering tradable then goes out again with false.
	        if (!doneWithTheSnapshot && recordingsMetaData.isSendSnapshotOnStartTime()) {
	        	doneWithTheSnapshot = true;     	
	        	Collection<Tradable> allTradables = recordingsManager.player.getMarketManager().getAllTradablesFromMasterOfTradables(); 
	        	for (Tradable tradable : allTradables) {
					dictionary.tradableChanged(tradable, true);
				}
	        }
	        dictionary.tradableChanged(t, false);
        }
	}

    /**
     * Notification from the Market to our platform module that a ticker has changed.
     * Intercept it when the simulation runs.
     */
	@Override
	public void tickerChanged(Ticker ticker, BarakTimestamp timestamp) {
		// Tickers are forwarded in all states, with no time-window check.
		dictionary.tickerChanged(ticker, timestamp);
	}

	@Override
	public void connected() {
		// Uses the first module the manager returns, which may be this one, to hand the dictionary
		// a copy of all tradables as a new day.
		if (SequentialPlaybackState.playing.equals(state)) {
			Collection<Module> values = moduleManager.getAllModules().values();
			Module module = values.iterator().next();
			ModuleContext moduleContext = module.getModuleContext();
			Collection<Tradable> allTradables = moduleContext.getMarketsManager().getMasterOfTradables().getAllTradables();
			dictionary.dayChanged(new ArrayList<Tradable>(allTradables));
		}
	}

	@Override
	public ModuleContext getModuleContext() {
		// Returns the context of the first registered module other than this one, or null if only
		// this one is registered.
		Collection<Module> values = moduleManager.getAllModules().values();
		for (Module module : values) {
			if (module != this) {
				return module.getModuleContext();
			}
		}
		return null;
	}
	
	@Override
	public Set<TradableGroup> createTradableGroups() {
		return new HashSet<TradableGroup>();
	}
	
	@Override
	public boolean isInterested(Deal deal) {
		// Every deal, order, tradable and position is accepted.
		return true;
	}

	@Override
	public boolean isInterested(Order order) {
		return true;
	}

	@Override
	public boolean isInterested(Tradable object) {
		return true;
	}

	@Override
	public boolean isInterested(Position position) {
		return true;
	}

	@Override
	public String getName() {
		return SequentialPlayBack.class.getName();
	}

	@Override
	public void recover() {
		
	}

	@Override
	public void cleanUp() {
		
	}

	/**
	 * Deal and order callbacks pass straight to the dictionary without the time-window check.
	 */
	@Override
	public void dealHappened(Deal deal) {
		dictionary.dealHappened(deal);
		
	}

	@Override
	public void orderApproved(Order order) {
		dictionary.orderApproved(order);
	}

	@Override
	public void orderDeleted(Order order) {
		dictionary.orderDeleted(order);
	}
	
	public class SequentialPlaybackThread extends Thread {
	    	
    	/**
    	 * Checked once per pass, so a kill takes effect at the next pass.
    	 */
    	private boolean active = true;
    	    	
	    @Override
    	public void run() {
	    	// Cleared so the first ready pass starts from the start date.
	    	currentDay = null;
			// Despite its name, holds the end date. The loop stops right after currentDay becomes
			// the end date, while that day may still be playing. The end date must not be before
			// the start date, or the days run past it and only killThread ends the loop.
			DateMidnight now = new DateMidnight(recordingsMetaData.getPlayBackEndDate().getTime());
			while (!now.equals(currentDay) && active) {
	    		if (SequentialPlaybackState.ready.equals(state)) {
	    			if (currentDay == null) {
		    			currentDay = new DateMidnight(recordingsMetaData.getPlayBackStartDate().getTime());
	    			} else {
						currentDay = currentDay.plusDays(1);		  
	    			}
					
			        // Each calendar day is tried; a day with no matching recording is released by
			        // the hook and the loop moves on.
			        dateLabel.setText(currentDay.toString());
			        
			         state= SequentialPlaybackState.creating;
			         stateLabel.setText(state.name());
			        
			        //Create and run the platform runner that plays the current day
					Class mainRunnerClass=null;
					try
					{
					    // The runner class needs a public no-argument constructor, because
					    // getConstructor finds only public ones.
					    String mainClassName= GlobalProperties.getInstance().getRunnerName();
						mainRunnerClass = Class.forName(mainClassName);
						Constructor mainRunnerConstructor = mainRunnerClass.getConstructor(new Class[]{});
						if(mainRunnerConstructor !=null )
						{
							state2Label.setText("Start single recording");
							platformRunner=(PlatformRunner)mainRunnerConstructor.newInstance();
							platformRunner.run();
						}
			
					}catch(Exception ex)
					{
						ex.printStackTrace();
						// The day is marked bad only if the hook has not already moved state to
						// playing.
						if (SequentialPlaybackState.creating.equals(state)) {
							badRecordingsDates.add(currentDay);
							state = SequentialPlaybackState.ready;
							stateLabel.setText(state.name());
						}
					}
	    		}
	        	ThreadUtils.sleep(1000);
	    	}

	    	// Waits for the last day to be stopped before reporting.
	    	while (!SequentialPlaybackState.ready.equals(state)) {
	    		Stuff.zzz(1000L);
	    	}
	    	
	    	// Bad dates are appended one after another with no separator.
	    	String message = "\n\nSimulation ended with PNL= " + totalPAndL + ".\nSimulation ended with the following errors :\n";
	    	for (DateMidnight badRecordingDate : badRecordingsDates) {
	    		message += "recording error : " + badRecordingDate; 
	    	}
	     	state2Label.setText("Finish loop");
			dictionary.finish(message);
	    }
		    
	    public void killThread() {
	    	active = false;
	    }
	}

	/**
	 * Stops the current day first, which sets state to ready. The killed loop then leaves at its
	 * next pass and sends the final message.
	 */
	public void reset() {
		stop();
		if (mainThread != null) {
			log.info("killing sequentialPlayback main loop thread");
			mainThread.killThread();
		}
	}

	public RecordingsManager getRecordingsManager() {
		return recordingsManager;
	}

	public void registerThread(Thread thread) {
		threadsToKeepAlive.add(thread.getId());
	}
}
