package com.dorrovan.mmm.utils.sounds;

import com.dalrolio.capital.model.exception.ExceptionSeverity;
import com.dalrolio.capital.model.exception.PlatformException;
import com.google.common.cache.CacheBuilder;
import com.google.common.cache.CacheLoader;
import com.google.common.cache.LoadingCache;
import com.dorrovan.mmm.utils.GlobalProperties;
import com.dorrovan.mmm.utils.PlatformUIUtils;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.DataLine;

import org.apache.log4j.Logger;
import org.jetbrains.annotations.NotNull;

/**
 * This class handles playing sounds.
 * 
 * @see SoundUtil
 */
public class RealSoundPlayer
{
	private static final Logger	log	= Logger.getLogger(RealSoundPlayer.class);

	/**
	 * Loader for the sounds. pairs sound name to a clip (already loaded with data)
	 */
	private static final LoadingCache<String, Clip>	sounds					= CacheBuilder.newBuilder().build(new CacheLoader<String, Clip>()
																				{
																					// Each name maps to "<name>.wav", resolved against
																					// the working directory when relative. The clip is
																					// opened once and kept, with no eviction. A failed
																					// load is not cached, so the next play tries again.
																					@Override
																					public Clip load(@NotNull String file)
																					{
																						File soundFile = new File(file + ".wav");
																						try
																						{
																							AudioInputStream soundIn = AudioSystem.getAudioInputStream(soundFile);
																							AudioFormat af = soundIn.getFormat();
																							// The cast applies to the frame count before
																							// multiplying. An unspecified frame length (-1)
																							// gives a negative size, and the allocation fails
																							// into the generic catch below.
																							int length = (int) soundIn.getFrameLength() * af.getFrameSize();
																							byte[] soundBA = new byte[length];
																							DataInputStream dis = new DataInputStream(soundIn);
																							dis.readFully(soundBA);
																							dis.close();
																							DataLine.Info info = new DataLine.Info(Clip.class, af);
																							Clip clip = (Clip) AudioSystem.getLine(info);
																							clip.open(af, soundBA, 0, soundBA.length);
																							return clip;
																						} catch(FileNotFoundException e)
																						{
																							String msg = "Error loading sound : " + soundFile.getPath() + ", FILE NOT FOUND";
																							// A missing file is shown to the user until
																							// reportError marks it. After that, only the path is
																							// logged.
																							if(!errorsReported.containsKey(file))
																								PlatformUIUtils.reportInfoMsg(msg);
																							else
																								log.info(soundFile.getPath());
																							// Thrown at recover severity. playSound reports a
																							// PlatformException only when its severity
																							// isWarning().
																							throw new PlatformException(msg, ExceptionSeverity.recover);
																						} catch(Exception e)
																						{
																							if(!errorsReported.containsKey(file))
																								log.error("Error loading sound : " + soundFile.getPath(), e);
																							else
																								log.info(soundFile.getPath());
																							throw new PlatformException("Error loading sound : " + soundFile + ", from file.", ExceptionSeverity.warning, e);
																						}
																					}
																				});

	/**
	 * holds a map to check if for the file there was already an error that was reported, if yes it will not be
	 * reported again
	 */
	private static final Map<String, Boolean>		errorsReported			= new HashMap<String, Boolean>();

	/**
	 * Used for playing the sounds. A single thread, so the sounds are played one after another.
	 */
	private static final ExecutorService			lowPriority				= Executors.newFixedThreadPool(1);


	/**
	 * Instances come from SoundUtil or subclasses, and all of them share the static cache and
	 * thread.
	 */
	protected RealSoundPlayer()
	{
	}

	/**
	 * Plays a sound from the file, does not wait for the previous to play. this simply sends the request to the
	 * background thread, and returns.
	 * 
	 * @param file
	 *            the file
	 */
	public void play(final String file)
	{
		// Returns at once. Errors are handled inside playSound, since the Future is discarded.
		lowPriority.submit(new Callable<Object>()
		{
			@Override
			public Object call()
			{
				playSound(file);
				return null;
			}
		});

	}

	/**
	 * Plays all sounds on the background thread. plays each one, then sleeps for sleepMillis, then moves on.
	 * 
	 * @param sleepMillis
	 *            time to sleep between each sound being played
	 * @param sounds
	 *            sounds to play
	 */
	public void playAll(final int sleepMillis, final String... sounds)
	{
		lowPriority.submit(new Callable<Object>()
		{
			@Override
			public Object call() throws InterruptedException
			{
				// Clip.start does not wait for playback, so only sleepMillis spaces the sounds. An
				// interrupt during the sleep drops the remaining sounds, and the pause also
				// follows the last one.
				for(String sound : sounds)
				{
					playSound(sound);
					Thread.sleep(sleepMillis);
				}
				return null;
			}
		});
	}

	/**
	 * Plays the sound, taking the clip from the sounds cache. also handles the case of an error.
	 */
	private static void playSound(String file)
	{

		try
		{
			// Checked before the cache, so no clip is loaded when sounds are disabled.
			if(!GlobalProperties.getInstance().doesSoundExist())
			{
				log.info("No Sound for " + file);
				return;
			}
			// playSound runs only on the lowPriority thread. That thread is the only one touching
			// the cache and errorsReported.
			Clip clip = sounds.get(file);
			// Stopping and rewinding makes a clip that is still playing restart from its first
			// frame.
			clip.stop();
			clip.setFramePosition(0);
			clip.start();
		} catch(Throwable e)
		{
			if(e instanceof PlatformException)
			{
				if(((PlatformException) e).getExceptionSeverity().isWarning())
					reportError(file, e);
			} else
				reportError(file, e);
		}
	}

	/**
	 * report the error to screen, once per file.
	 * 
	 * @param file
	 *            file that produced the error
	 * @param e
	 *            the error that occourred
	 */
	private static void reportError(String file, Throwable e)
	{
		// Marking the file means each file is shown at most once. The loader also checks this map.
		if(!errorsReported.containsKey(file))
		{
			String message = "Error in playing sound : " + file;
			PlatformUIUtils.reportInfoMsg(message + " " + e.getMessage(), e);
			errorsReported.put(file, Boolean.TRUE);
		}
	}
}
