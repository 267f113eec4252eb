/*
 * Tests the game view's music tracks, sound pool and image decoding against Robolectric's media
 * shadows. Music and sound calls run on the test thread. Idle then runs whatever the view posted
 * to the main looper before the state is checked.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.util.DataSource;

// 音乐, 音效, 图片像素
public class MediaTest extends GameTest {

	State TrackState(int i) {
		// Reads the shadow player state of track i.
		return shadowOf(m_clView.m_clMusicTracks.get(i)).getState();
	}

	@Test
	public void music() throws Exception {
		Start();
		// Every data source gets a 1000 ms duration and no preparation delay, so players can
		// prepare and start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		m_clView.SetMusicTrackCount(2);
		assertEquals(2, m_clView.m_clMusicTracks.size());
		// Track 0 loops. Track 1 is expected to use the given path as its data source.
		m_clView.PlayMusic("music.ogg", true, 0);
		m_clView.PlayMusic("/sdcard/bgm.ogg", false, 1);
		m_clView.SetMusicVolume(0.5f);
		Idle();
		assertEquals(State.STARTED, TrackState(0));
		assertTrue(m_clView.m_clMusicTracks.get(0).isLooping());
		assertEquals(DataSource.toDataSource("/sdcard/bgm.ogg"),
				shadowOf(m_clView.m_clMusicTracks.get(1)).getDataSource());
		// The volume change is expected to reach a track that is already playing.
		assertEquals(0.5f, shadowOf(m_clView.m_clMusicTracks.get(1)).getLeftVolume(), 0);
		m_clView.StopMusic(0);
		Idle();
		assertEquals(State.STOPPED, TrackState(0));
		// Stopping track 0 leaves track 1 playing.
		assertEquals(State.STARTED, TrackState(1));
	}

	// 每个序号播放AddSound为它加载的音效, 音量为系统音量比例乘以给定音量
	@Test
	public void sound() throws Exception {
		Start();
		AudioManager audio = (AudioManager) m_clActivity.getSystemService(Context.AUDIO_SERVICE);
		audio.setStreamVolume(AudioManager.STREAM_MUSIC, 6, 0);
		m_clView.InitSoundPool(4);
		int first = m_clView.AddSound("/sdcard/a.ogg");
		int second = m_clView.AddSound("/sdcard/b.ogg");
		m_clView.PlaySound(second, 0.5f);
		m_clView.PlaySound(first, 1f);
		ShadowSoundPool pool = shadowOf(m_clView.m_clSoundPool);
		// Example: with a stream max of 15, 6 * 0.5 / 15 = 0.2.
		float volume = 6f * 0.5f / audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		assertEquals(1, pool.getPathPlaybacks("/sdcard/b.ogg").size());
		assertEquals(volume, pool.getPathPlaybacks("/sdcard/b.ogg").get(0).leftVolume, 1e-6);
		assertEquals(1, pool.getPathPlaybacks("/sdcard/a.ogg").size());
		m_clView.CloseAudio();
		// CloseAudio empties the track list.
		assertEquals(0, m_clView.m_clMusicTracks.size());
	}

	// 返回宽, 高, 文件大小和ARGB像素, 文件保持不变; 文件不存在返回null
	@Test
	public void picturePixels() throws Exception {
		Start();
		// A 2 by 3 blue image with one green pixel at (1, 2), the last position.
		Bitmap bitmap = Bitmap.createBitmap(2, 3, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(0xff0000ff);
		bitmap.setPixel(1, 2, 0xff00ff00);
		File file = new File(m_clActivity.getFilesDir(), "pic.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		byte[] data = Files.readAllBytes(file.toPath());
		int[] pixels = m_clView.GetPicturePixels(file.getPath());
		// Expected layout: width, height and file size, then 6 pixels row by row, so 3 + 6 = 9
		// entries. Pixel (1, 2) lands at index 3 + 2*2 + 1 = 8.
		assertEquals(9, pixels.length);
		assertEquals(2, pixels[0]);
		assertEquals(3, pixels[1]);
		assertEquals(data.length, pixels[2]);
		assertEquals(0xff0000ff, pixels[3]);
		assertEquals(0xff00ff00, pixels[8]);
		// The file bytes must be unchanged after reading.
		assertArrayEquals(data, Files.readAllBytes(file.toPath()));
		assertNull(m_clView.GetPicturePixels(file.getPath() + ".none"));
	}
}
