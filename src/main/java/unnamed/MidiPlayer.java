/*
 * Plays one MIDI resource at a time through the MMAPI. play stops and closes any current player,
 * then creates, realizes and prefetches a new one, sets its loop count and full volume, and starts
 * it. The object also listens to its own player and raises finished at each end of media.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.media.Manager;
import javax.microedition.media.MediaException;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.media.control.VolumeControl;

public final class MidiPlayer implements PlayerListener {
	
	private Player player = null;
	private VolumeControl volume = null;
	public boolean muted = false;
	public int loops = -1;
	public int track = -1;
	/** Set when the track started last reaches its end; a looping track sets it at each loop's end. */
	public boolean finished = false;
	
	public final boolean play(int trackID, int loopCount)
	{
		try
		{
			if(muted)
			{
				return false;
			}
			// Only the pair of -1 values is rejected; a single -1 still tries to load a track.
			if(trackID == -1 &&
			   loopCount == -1)
			{
				return false;
			}
			// Track 3, for example, loads "/engine/audio/3.mid".
			InputStream stream = getClass().getResourceAsStream("/engine/audio/" + trackID + ".mid");
			if(stream == null)
			{
				return false;
			}
			// Stopping first releases the previous player, so at most one is held.
			stop();
			// These are cleared before creation so that if creation throws, track and loops read
			// -1.
			track = -1;
			loops = -1;
			finished = false;
			player = Manager.createPlayer(stream, "audio/midi");
			player.addPlayerListener(this);
			player.realize();
			player.prefetch();
			if(player == null)
			{
				return false;
			}
			track = trackID;
			loops = loopCount;
			// In MMAPI a loop count of -1 plays indefinitely.
			player.setLoopCount(loopCount);
			volume = (VolumeControl) player.getControl("VolumeControl");
			volume.setLevel(100);
			if(player.getState() == Player.UNREALIZED)
			{
				player.realize();
			}
			if(player.getState() == Player.REALIZED)
			{
				player.prefetch();
			}
			player.start();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		// True is returned even after a caught exception, so it means only that playback was
		// attempted.
		return true;
	}
	
	public final void stop() throws MediaException
	{
		if(player != null)
		{
			// Stop, deallocate and close run in order down the player's states before the
			// reference is dropped.
			if(player.getState() == Player.STARTED)
			{
				player.stop();
			}
			if(player.getState() == Player.PREFETCHED)
			{
				player.deallocate();
			}
			player.close();
			player = null;
			volume = null;
		}
	}
	
	public final boolean isMuted()
	{
		return muted;
	}
	
	public final void setMuted(boolean mute)
	{
		muted = mute;
	}

	public final void playerUpdate(Player source, String event, Object data)
	{
		if(PlayerListener.END_OF_MEDIA.equals(event))
		{
			finished = true;
		}
	}
}
