import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

/**
 * Plays MIDI clips from memory through one Player at a time, and listens for its own end-of-media
 * and device events.
 */
public final class SoundPlayer implements PlayerListener{
		
	private boolean playOnceFlag; /// true if the current sound is played only once
	/**
	 * These are slots in params, which has three entries; slot 0 is never used.
	 */
	public static int volumeIndex = 1, stateIndex = 2; /// indices of possible parameters of the player
	public int currentSound = -1;	 /// recently played sound, -1: none played yet
	public int[] params;	//params of the player - volume, state, etc.
	private int requestedSound = 0;	//sound requested for looping
	private String[] soundPaths = null;// array with sound paths inside the jar
	private byte[][] soundData = null; // array with sound raw data
	private Player player; /// Player instance
	
	/**
	 * Constructor, containing only default values.
	 */
	public SoundPlayer()
	{
		playOnceFlag = true;
	}
	
	/**
	 * Constructor which loads the sources.
	 * @param sources sources to be loaded.
	 */
	public SoundPlayer(String[] sources)
	{	
		playOnceFlag = true;
		loadSources(sources);
	}

	private synchronized boolean loadSources(String[] sources) 
	{
		try
		{
			soundPaths = new String[sources.length]; 
			/// Initialize the sources array.
			for (int i = 0; i < sources.length; i++)
			{
			   // A leading slash is added when it is missing, so "snd/a" becomes "/snd/a.mid" and
			   // is looked up from the JAR root.
			   soundPaths[i] = (sources[i].indexOf('/') != 0 ? "/" : "");
			   soundPaths[i] += sources[i] + ".mid";
			}

			// params is only created once loading gets this far, so any earlier failure leaves it
			// null for the later methods.
			params = new int[3];
			 
			 soundData = new byte[soundPaths.length][];
			
			 for (int i = 0; i < soundPaths.length; i++)
		     {
		    	// A missing resource leaves a null entry here, and playing that index later fails
		    	// inside play.
		    	soundData[i] = readResource(soundPaths[i]);
		     }
			 return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	private synchronized boolean allocatePlayer(int sound)
	{
		try
		{
			/// Allocate new player.
			
			/// Create new player from the sound source.
			InputStream stream = openSound(sound);
			
			// Each allocation reads from a fresh stream over the cached bytes, so a clip can be
			// replayed without reading the JAR again.
			player = Manager.createPlayer(stream, "audio/midi"); 

			try
			{
				player.realize();
			}
			catch (Exception e)
			{
			}

			
			try
			{
				player.prefetch();
			}
			catch (Exception e)
			{
			}
			// Recorded so that closePlayer releases this player if starting it fails.
			params[stateIndex] = Player.PREFETCHED;
			
			try
			{
				player.addPlayerListener(this);
			}
			catch (Exception e)
			{
			}
			
			// Volume starts at 70 on each allocation, on the 0 to 100 scale that VolumeControl
			// uses.
			params[volumeIndex] = 70;
			
			try
			{
				stream.close();
				stream = null;
			}
			catch (Exception e)
			{
			}
			
			/// Initialize volume.
			setVolume(params[volumeIndex]);

			/// Switch to other thread.
			Thread.yield();

			return true;
		}
		catch (Exception e)
		{
			return false;
		}
	}
	
	private synchronized boolean play(int sound, int loop)
	{
		try
		{
			/// Check if trying to play when all players are busy.
			if (getState() == Player.STARTED)
			  return false;
 
			/// Close the player if another sound is requested.
			if (currentSound != sound) 
			{
			  closePlayer();
			}
			 
			/// Allocate the player if it is not allocated already.
			if ((null == player) || ((Player.STARTED != getState()) && (Player.PREFETCHED != getState())))
			{
			  if (!allocatePlayer(sound))
				return false;
			}
			 
			/// Start the player.
			player.setLoopCount(loop);
			player.start();
			params[stateIndex] = Player.STARTED;

			currentSound = sound;
			 
			return true;
		}
		catch (Exception e)
		{
			/// Ensure, that the player will be closed in case of any problems.
			closePlayer();
			return false;
		}
	}
	
	private synchronized void stopAll()
	{
		closePlayer();
	}
	
	/**
	 * Each release step has its own catch, so a failing stop or deallocate still lets close run
	 * and the field be cleared.
	 */
	private synchronized void closePlayer() 
	{
		try 
		{
			/// Check if the player is allocated or started.
			if ((null == player) || ((Player.STARTED != getState()) && (Player.PREFETCHED != getState())))
			  return;

			/// Stop, deallocate and close the player.
			if (Player.STARTED == getState())
			  try
			  {
				 player.stop();
			  }
			catch (Exception e) 
			{
			}
			 
			try
			{
				player.removePlayerListener(this);
			}
			catch (Exception e)
			{
			}
				 
			try 
			{
				player.deallocate();
			}
			catch (Exception e) 
			{
			}
			try 
			{
				player.close();
			}
			catch (Exception e)
			{
			}

			player = null;

			
			/// Set the state.
			params[stateIndex] = 0;
			 
		} catch (Exception e)
		{
		}
	}
	
	private int getState()
	{
		/// Check if the players are allocated.
		if (null == player)
		  return 0;
		  
		/// Return the state.
		return params[stateIndex];
	}
	
	private synchronized void setVolume(int volume)
	{
		try {
			/// Store the new volume.
			params[volumeIndex] = volume;
				
			/// Change the volume in the player.
			VolumeControl volumeControl = (VolumeControl) player.getControl("VolumeControl");
			volumeControl.setLevel(params[volumeIndex]);

		} catch (Exception e)
		{
		}
	}
	
	public final boolean playOnce(int newSound)
	{
		// A refused request leaves the flag of the clip that is still playing.
		if (getState() == Player.STARTED)
			return false;
		playOnceFlag = true;	 
		return play(newSound, 1);
	}
	
	public final void stop()
	{
		stopAll();	
	}
	
	public final boolean loop(int newSound)
	{
		requestedSound = newSound;	 
		if (getState() == Player.STARTED)
			return false;
		playOnceFlag=false;
		return play(requestedSound, -1);
	}
	
	public final void halt()
	{
		stopAll();	
	}
    	
	/**
	 * Method, which catches the player's events.
	 */
	public final void playerUpdate(Player player, String event, Object eventData)
	{
	 try
	 {
		/// If the end of the music is reached, and play once, than set the state to PREFETCHED, in order to check the loop mode.
		if ((event == PlayerListener.END_OF_MEDIA) && playOnceFlag)
		{
			params[stateIndex] = Player.PREFETCHED;
		}
			
		/// If the device becomes unavailable, close the player.
		if (event == PlayerListener.DEVICE_UNAVAILABLE)
		{
			try 
			{
			 
			  closePlayer();
				 
			  /// Revert to other thread.
			  Thread.yield();
				 
			  return;
				 
			} catch (Exception e) 
				{
			  
				}					
		}	
	 } catch (Exception e) 
	 {
		/// Ignore any exception.
	 }
	}
	
	/**
	 * Return array of bytes from INSIDE THE JAR.
	 * @param resource the path of the resource, INCLUDING THE RESOURCE NAME AND EXTENSION.
	 * @return array of bytes, or null if reading fails.
	 */
	private byte[] readResource(String resource)
	{
		byte[] data = null;
		try
		{
			/// Try to get the resource as stream.
			InputStream istr = getClass().getResourceAsStream(resource);

			/// Read the stream till the end and parse the data.
			ByteArrayOutputStream bo = new ByteArrayOutputStream();
			int a;
			// Bytes are read one at a time; a null stream throws here and makes the method return
			// null.
			while ((a = istr.read()) >= 0)
			  bo.write(a);

			/// Get the data.
			data = bo.toByteArray();

			/// Clean.
			istr.close();
			istr = null;
			System.gc();

		} catch (Exception e)
		{
		}

		return data;
	}
 
	private InputStream openSound(int sound){
		return new ByteArrayInputStream(soundData[sound]);
 }
}
