import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.microedition.media.PlayerListener;

import org.junit.Test;

/**
 * SoundPlayer on the game's shipped clips, as GameCanvas uses it.
 */
public class SoundPlayerTest {

	/**
	 * Index 0 is the music and 1 the effect, as in GameCanvas.
	 */
	private final SoundPlayer sound = new SoundPlayer(new String[]{"music", "effect"});

	@Test
	public void loopsMusicThenPlaysEffectOnceAfterStop() {
		assertTrue(sound.loop(0));
		// A clip cannot be played once while the loop is playing.
		assertFalse(sound.playOnce(1));
		// The music's end of media only starts its next loop.
		sound.playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
		assertFalse(sound.playOnce(1));
		// stop() lets the effect play, and stop() at the end of each test releases the player.
		sound.stop();
		assertTrue(sound.playOnce(1));
		sound.stop();
	}

	@Test
	public void endOfMediaMakesPlayedOnceClipPlayableAgain() {
		assertTrue(sound.playOnce(1));
		// A refused loop request must not turn the clip into a loop.
		assertFalse(sound.loop(0));
		sound.playerUpdate(null, PlayerListener.END_OF_MEDIA, null);
		assertTrue(sound.playOnce(1));
		sound.stop();
	}

	@Test
	public void deviceUnavailableClosesPlayer() {
		assertTrue(sound.loop(0));
		// DEVICE_UNAVAILABLE closes the looping player, so the effect plays without a stop().
		sound.playerUpdate(null, PlayerListener.DEVICE_UNAVAILABLE, null);
		assertTrue(sound.playOnce(1));
		sound.stop();
	}

	@Test
	public void clipMissingFromJarDoesNotPlay() {
		// loop() reports false when the clip is not in the jar.
		assertFalse(new SoundPlayer(new String[]{"missing"}).loop(0));
	}
}
