/*
 * Connects a native game library to an Android surface view and gives the native side the Android
 * services it needs. The first surfaceCreated starts a thread that runs the subclass's run().
 * Touch, key and lifecycle events are queued in m_clInput for that loop, and surface sizes are
 * recorded in m_iWidth/m_iHeight. Work on views, dialogs and music is wrapped in Command objects
 * and posted through m_clHandler. The WaitCommand versions (AddEditCtrl, MessageBox, ShowLogonDlg)
 * make the caller wait in WaitFinish until the posted side calls Finish. The volatile flags m_bRun
 * and m_bPaused are shared between the callbacks here and the loop thread, and OutErrInfo, Exit
 * and Release clear m_bRun.
 */
package common;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

// GameSurfaceView派生类应实现run函数, 负责主循环的调度
public abstract class GameSurfaceView extends SurfaceView implements
		SurfaceHolder.Callback, Runnable {
	SurfaceHolder m_clSurfaceHolder = null;
	GameActivity m_clActivity = null;
	Handler m_clHandler = null;
	Thread m_clThread = null;
	/**
	 * Starts true and is cleared by Release, OutErrInfo and Exit. Once it is false, Pause, Resume
	 * and SysKeyDown queue nothing, and SysKeyDown returns false for every key.
	 */
	volatile boolean m_bRun = true;
	/**
	 * Raised only on a size change after the first one; nothing in this class sets it back to
	 * false.
	 */
	volatile boolean m_bResetSize = false;
	/**
	 * Both values stay 0 until surfaceChanged sees the first positive size, and 0x0 is how that
	 * first size is recognised.
	 */
	int m_iWidth = 0;
	int m_iHeight = 0;

	static {
		// Runs when the class is first initialised, so the native methods at the end of the class
		// are bound before any instance can call them.
		System.loadLibrary("MainLogic");
	}

	/**
	 * One queued event. key holds a touch action (0-2), a key code, or a negative lifecycle code:
	 * -401 pause, -402 resume with surface reload, -403 resume without. x and y are filled only
	 * for touches and are 0 otherwise.
	 */
	public class InputInfo_st {
		public int key;
		public float x;
		public float y;

		public InputInfo_st (int newKey) {
			key = newKey;
			x = 0;
			y = 0;
		}

		public InputInfo_st (int newKey, float newX, float newY) {
			key = newKey;
			x = newX;
			y = newY;
		}
	}
	
	/**
	 * Events are added from UI callbacks and Release, and every add here locks the list itself, so
	 * code that drains it must lock the same object.
	 */
	LinkedList<InputInfo_st> m_clInput = new LinkedList<InputInfo_st>();
	int m_iIndex = 0;
	/**
	 * A position in this list is the iTrackIndex that PlayMusic and StopMusic take. The
	 * constructor adds one player, so index 0 works by default.
	 */
	ArrayList<MediaPlayer> m_clMusicTracks = new ArrayList<MediaPlayer>();
	SoundPool m_clSoundPool = null;
	volatile boolean m_bPaused = false;
	/**
	 * Scratch glyph bitmap for GetFontLattice, with m_memFontCanvas drawing into it. Both are kept
	 * between calls and recreated only for a larger size.
	 */
	Bitmap m_memFontBitmap = null;
	Canvas m_memFontCanvas = null;

	public GameSurfaceView(GameActivity activity, Handler clHandler) {
		super(activity);
		this.m_clActivity = activity;
		this.m_clHandler = clHandler;
		m_clSurfaceHolder = this.getHolder();
		m_clSurfaceHolder.addCallback(this);
		// Makes the view focusable so it can receive key events and so that ActiveEditCtrl(0) can
		// hand focus back to it.
		this.setFocusable(true);
		// 增加一个播放音乐的Track
		m_clMusicTracks.add(new MediaPlayer());
	}

	// 尺寸变化时记录新尺寸, 非首次变化时置m_bResetSize
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Zero sizes and repeats of the current size are ignored. With both fields at 0, a 480x800
		// report only stores the size; a later 800x480 report stores it and raises m_bResetSize.
		if ((w > 0 && h > 0) && (w != m_iWidth || h != m_iHeight)) {
			if (m_iWidth == 0 && m_iHeight == 0) {
				m_iWidth = w;
				m_iHeight = h;
			}
			else {
				m_iWidth = w;
				m_iHeight = h;
				m_bResetSize = true;
			}
		}
	}

	/**
	 * The first call starts the loop thread on this object's run(). A later call, when the surface
	 * is created again, does not start a second thread; it queues -402 through Resume(true).
	 */
	public void surfaceCreated(SurfaceHolder holder) {
		// 创建了surface
		if (m_clThread == null) {
			m_clThread = new Thread(this);
			m_clThread.start();
		}
		else {
			Resume(true);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
	}

	/**
	 * Resume(false) runs while m_bRun is still true, so a -403 event is queued and m_bPaused is
	 * cleared before the flag drops. join then blocks the caller until run() returns, and a
	 * failure such as a null thread is swallowed.
	 */
	public void Release() {
		// 恢复并停止主循环线程, 等待其退出
		Resume(false);
		m_bRun = false;
		try {
			m_clThread.join();
		} catch (Exception e) {
		}
	}

	/**
	 * Marks the pause and queues -401 so the loop sees it in order with other input. After m_bRun
	 * is cleared it does nothing.
	 */
	public void Pause() {
		if (m_bRun) {
			m_bPaused = true;
			synchronized (m_clInput) {
				m_clInput.add(new InputInfo_st(-401));
			}
		}
	}

	/**
	 * Clears the pause and queues -402 (reload the surface) or -403 (do not), depending on
	 * reloadSurface.
	 */
	void Resume(boolean reloadSurface) {
		if (m_bRun) {
			m_bPaused = false;
			synchronized (m_clInput) {
				m_clInput.add(new InputInfo_st(reloadSurface ? -402 : -403));
			}
		}
	}

	// 通用代码 C层报告错误
	public void OutErrInfo(String sErrInfo) {
		// The error report is shown through the handler, and m_bRun is then cleared. Callers such
		// as ReadResFile and AddSound still return normally after calling this.
		Message msg = m_clHandler.obtainMessage(0, 0, 0,
				new ReportErrorCommand(m_clActivity, sErrInfo));
		m_clHandler.sendMessage(msg);
		m_bRun = false;
	}

	// 通用代码 读取assets中的文件
	public byte[] ReadResFile(String sFilePath) {
		byte[] bs;
		try {
			// The buffer is sized from available() and filled with a single read. A short read is
			// reported but the partly filled buffer is still returned. Any exception returns null.
			// Both cases go through OutErrInfo, which also clears m_bRun.
			InputStream is = this.getResources().getAssets().open(sFilePath);
			int iLength = is.available();
			bs = new byte[iLength];
			int iReadLength = is.read(bs, 0, iLength);
			is.close();
			if (iLength != iReadLength) {
				this.OutErrInfo("从文件中读出的数据和文件大小不一致");
			}
		} catch (Exception e) {
			bs = null;
			this.OutErrInfo("打开资源文件失败\r\n" + sFilePath);
		}
		return bs;
	}

	// 通用代码 触屏操作相关
	public boolean onTouchEvent(MotionEvent event) {
		boolean result;
		// Only down, up and move are queued, with the action code stored as key. Every key code
		// accepted by SysKeyDown is 4 or more, so it cannot collide with the touch values 0-2 in
		// the same field. Multi-touch pointer actions go to the default case.
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_MOVE:
			synchronized (m_clInput) {
				m_clInput.add(new InputInfo_st(event.getAction(),
					event.getX(), event.getY()));
			}
			result = true;
			break;

		default:
			result = super.onTouchEvent(event);
			break;
		}
		return result;
	}
	
	// 处理部分系统按键
	public boolean SysKeyDown(int keyCode, KeyEvent event) {
		boolean result = false;
		// Listed keys are queued and reported as handled by returning true. Other keys, and all
		// keys once m_bRun is false, return false so the caller can pass them on.
		if (this.m_bRun) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
			case KeyEvent.KEYCODE_0:
			case KeyEvent.KEYCODE_1:
			case KeyEvent.KEYCODE_2:
			case KeyEvent.KEYCODE_3:
			case KeyEvent.KEYCODE_4:
			case KeyEvent.KEYCODE_5:
			case KeyEvent.KEYCODE_6:
			case KeyEvent.KEYCODE_7:
			case KeyEvent.KEYCODE_8:
			case KeyEvent.KEYCODE_9:
			case KeyEvent.KEYCODE_STAR:
			case KeyEvent.KEYCODE_POUND:
			case KeyEvent.KEYCODE_DPAD_UP:
			case KeyEvent.KEYCODE_DPAD_DOWN:
			case KeyEvent.KEYCODE_DPAD_LEFT:
			case KeyEvent.KEYCODE_DPAD_RIGHT:
			case KeyEvent.KEYCODE_DPAD_CENTER:
			case KeyEvent.KEYCODE_ENTER:
			case KeyEvent.KEYCODE_MENU:
				synchronized (m_clInput) {
					m_clInput.add(new InputInfo_st(keyCode));
				}
				result = true;
				break;
			}
		}
		return result;
	}
	
	// 播放音乐
	public void PlayMusic(String sMusicFile, boolean loop, int iTrackIndex) {
		// Run executes on the handler's thread. A name starting with '/' is treated as a file
		// path, and anything else is opened from assets. The charAt check is inside the try, so an
		// empty name is logged like any other open failure. A failure is only logged, and the loop
		// keeps running.
		class PlayMusicCommand extends Command {
			String m_sMusicFile;
			boolean m_bLoop;
			int m_iTrackIndex;

			PlayMusicCommand(String sMusicFile, boolean loop, int iTrackIndex) {
				this.m_sMusicFile = sMusicFile;
				this.m_bLoop = loop;
				this.m_iTrackIndex = iTrackIndex;
			}

			public void Run() {
				MediaPlayer mediaPlayer = m_clMusicTracks.get(m_iTrackIndex);
				// reset returns the player to its idle state, so the same track can be loaded
				// again whatever it was playing before.
				mediaPlayer.reset();
				try {
					// 外部文件
					if (m_sMusicFile.charAt(0) == '/') {
						mediaPlayer.setDataSource(m_sMusicFile);
					}
					else {
						AssetFileDescriptor fd = getResources().getAssets()
							.openFd(m_sMusicFile);
						mediaPlayer.setDataSource(fd.getFileDescriptor(),
									fd.getStartOffset(), fd.getLength());
						fd.close();
					}
					mediaPlayer.prepare();
				} catch (Exception e) {
					Log.i("MediaPlayer", "打开音乐文件失败: " + e.getMessage() + "\r\n"
									+ m_sMusicFile);
					return;
				}
				mediaPlayer.setLooping(m_bLoop);
				mediaPlayer.start();
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0,
				new PlayMusicCommand(sMusicFile, loop, iTrackIndex));
		m_clHandler.sendMessage(msg);
	}

	// 停止音乐
	public void StopMusic(int iTrackIndex) {
		class StopMusicCommand extends Command {
			int m_iTrackIndex;

			StopMusicCommand(int iTrackIndex) {
				m_iTrackIndex = iTrackIndex;
			}

			public void Run() {
				// Only a player that is currently playing is stopped. A prepared or paused player
				// is left as it is.
				MediaPlayer mediaPlayer = m_clMusicTracks.get(m_iTrackIndex);
				if (null != mediaPlayer && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0,
				new StopMusicCommand(iTrackIndex));
		m_clHandler.sendMessage(msg);
	}

	// 设置音乐播放音量, fVolume: 0.0-1.0
	public void SetMusicVolume(float fVolume) {
		class SetMusicVolumeCommand extends Command {
			float m_fVolume;

			SetMusicVolumeCommand(float fVolume) {
				m_fVolume = fVolume;
			}

			public void Run() {
				// Applies to the tracks that exist when the command runs. Players added later by
				// SetMusicTrackCount do not get this volume.
				for (int i = 0; i < m_clMusicTracks.size(); i++) {
					m_clMusicTracks.get(i).setVolume(m_fVolume, m_fVolume);
				}
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new SetMusicVolumeCommand(
						fVolume));
		m_clHandler.sendMessage(msg);
	}

	// 设置播放音乐的Track数目, 不是本机设备最大音乐播放数, 是逻辑层使用的存放音乐
	// 直接调用GSV中的PlayMusic等函数的函数容器个数. 默认为1
	public void SetMusicTrackCount(int iTrackNum) {
		// Existing players are released, and track indices then refer to the new players.
		for (int i = 0; i < m_clMusicTracks.size(); i++) {
			// Runs directly on the calling thread, not through m_clHandler. A count of 0 leaves no
			// tracks at all.
			m_clMusicTracks.get(i).release();
		}
		m_clMusicTracks.clear();
		for (int i = 0; i < iTrackNum; i++) {
			m_clMusicTracks.add(new MediaPlayer());
		}
	}

	// 初始化音效池
	public void InitSoundPool(int iMaxSoundCount) {
		// Must be called before AddSound and PlaySound, which use m_clSoundPool without checking
		// for null. iMaxSoundCount limits how many sounds can play at once.
		m_clSoundPool = new SoundPool(iMaxSoundCount,
				AudioManager.STREAM_MUSIC, 5);
	}

	// 添加音效
	public int AddSound(String sSoundFile) {
		// The returned value is the SoundPool id minus one; an id of 3 is returned as 2. PlaySound
		// adds the one back before SoundPool.play.
		int iSoundIndex = 0;
		// A name starting with '/' is loaded from a file path, and anything else from assets. If
		// loading fails, the error is reported and 0 is returned.
		try {
			if (sSoundFile.charAt(0) == '/') {
				iSoundIndex = m_clSoundPool.load(sSoundFile, 1);
				iSoundIndex--;
			}
			else {
				AssetFileDescriptor file = this.getResources().getAssets().
					openFd(sSoundFile);
				iSoundIndex = m_clSoundPool.load(file, 1);
				iSoundIndex--;
			}
		} catch (Exception e) {
			OutErrInfo("打开音效文件失败\r\n" + sSoundFile);
		}
		return iSoundIndex;
	}

	// 播放声音 fVolume取值0-1.0
	public void PlaySound(int iSoundIndex, float fVolume) {
		AudioManager audioManager = (AudioManager) m_clActivity
				.getSystemService(Context.AUDIO_SERVICE);
		int iSystemVolume = audioManager
				.getStreamVolume(AudioManager.STREAM_MUSIC);
		int iSystemMaxVolume = audioManager
				.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// fVolume is a float, so the division stays fractional. For example, stream volume 6 of
		// max 15 with fVolume 1.0 gives 0.4, and with fVolume 0.5 gives 0.2.
		float fRealVolume = iSystemVolume * fVolume / iSystemMaxVolume;
		// Priority 1, no loop (0) and normal rate (1f). The +1 undoes the -1 applied in AddSound.
		m_clSoundPool.play(iSoundIndex + 1, fRealVolume, fRealVolume, 1, 0, 1f);
	}

	// 关闭所有音乐和音效
	protected void CloseAudio() {
		// MediaPlayer
		if (null != m_clMusicTracks) {
			// Each player is stopped if it is playing and then released, and the list is emptied.
			// Audio can be used again only after SetMusicTrackCount and InitSoundPool have been
			// called.
			for (int i = 0; i < m_clMusicTracks.size(); i++) {
				MediaPlayer mediaPlayer = m_clMusicTracks.get(i);
				if (null != mediaPlayer && mediaPlayer.isPlaying()) {
					mediaPlayer.stop();
				}
				if (null != mediaPlayer) {
					mediaPlayer.release();
				}
			}
			m_clMusicTracks.clear();
		}
		// Sound
		if (null != m_clSoundPool) {
			m_clSoundPool.release();
		}
		m_clSoundPool = null;
	}

	// 退出
	public void Exit() {
		// Clears the loop flag and then finishes the activity, directly on the calling thread.
		this.m_bRun = false;
		this.m_clActivity.finish();
	}

	// 控件操作
	public void MoveCtrl( final int ctrlId, final int x, final int y,
				final int width, final int height) {
		// The view manager is taken from the activity when the call is made, while the move itself
		// runs later on the handler's thread. The caller does not wait, and the same pattern is
		// used by EnableCtrl, EnableCtrlVisible, DeleteCtrl and SetEditCtrlText.
		class MoveCtrlCommand extends Command {
			GameViewGroup m_clViewManager;
			int m_iCtrlId, m_iX, m_iY;
			int m_iWidth, m_iHeight;

			MoveCtrlCommand(GameViewGroup viewManager, int ctrlId, int x, int y,
					int width, int height) {
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
				m_iX = x;
				m_iY = y;
				m_iWidth = width;
				m_iHeight = height;
			}

			public void Run() {
				m_clViewManager.MoveView(m_iCtrlId, m_iX, m_iY, m_iWidth,
						m_iHeight);
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new MoveCtrlCommand(
				this.m_clActivity.ViewManager(), ctrlId, x, y, width, height));
		m_clHandler.sendMessage(msg);
	}

	public void EnableCtrl(final int ctrlId, final boolean enable) {
		class EnableCtrlCommand extends Command {
			GameViewGroup m_clViewManager;
			int m_iCtrlId;
			boolean m_bEnable;

			EnableCtrlCommand(GameViewGroup viewManager, int ctrlId,
					boolean enable) {
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
				m_bEnable = enable;
			}

			public void Run() {
				m_clViewManager.EnableView(m_iCtrlId, m_bEnable);
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new EnableCtrlCommand(
				this.m_clActivity.ViewManager(), ctrlId, enable));
		m_clHandler.sendMessage(msg);
	}

	public void EnableCtrlVisible(final int ctrlId, final boolean visible) {
		class EnableCtrlVisibleCommand extends Command {
			GameViewGroup m_clViewManager;
			int m_iCtrlId;
			boolean m_bVisible;

			EnableCtrlVisibleCommand(GameViewGroup viewManager, int ctrlId,
					boolean visible) {
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
				m_bVisible = visible;
			}

			public void Run() {
				m_clViewManager.EnableViewVisible(m_iCtrlId, m_bVisible);
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0,
				new EnableCtrlVisibleCommand(this.m_clActivity.ViewManager(),
						ctrlId, visible));
		m_clHandler.sendMessage(msg);
	}

	public void DeleteCtrl(final int ctrlId) {
		class DeleteCtrlCommand extends Command {
			GameViewGroup m_clViewManager;
			int m_iCtrlId;

			DeleteCtrlCommand(GameViewGroup viewManager, int ctrlId) {
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
			}

			public void Run() {
				m_clViewManager.DeleteView(m_iCtrlId);
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new DeleteCtrlCommand(
				this.m_clActivity.ViewManager(), ctrlId));
		m_clHandler.sendMessage(msg);
	}

	public int AddEditCtrl(final int x, final int y, final int width,
			final int height, final int textSize, final boolean visible,
			final boolean number, final boolean password,
			final boolean mulLine, final boolean enable, final boolean customDraw) {
		// The description is filled in on the caller's thread. Only AddEditView runs on the
		// handler's thread.
		GameViewGroup.EditViewInfo viewInfo = m_clActivity.ViewManager().new EditViewInfo();
		viewInfo.x = x;
		viewInfo.y = y;
		viewInfo.width = width;
		viewInfo.height = height;
		viewInfo.textSize = textSize;
		viewInfo.visible = visible;
		viewInfo.enable = enable;
		viewInfo.number = number;
		viewInfo.password = password;
		viewInfo.mulLine = mulLine;
		viewInfo.customDraw = customDraw;
		class AddEditCtrlCommand extends WaitCommand {
			GameViewGroup m_clViewManager;
			GameViewGroup.EditViewInfo m_clEditViewInfo;
			int m_iCtrlId = -1;

			AddEditCtrlCommand(GameViewGroup viewManager,
					GameViewGroup.EditViewInfo editViewInfo) {
				m_clViewManager = viewManager;
				m_clEditViewInfo = editViewInfo;
			}

			public void Run() {
				m_iCtrlId = m_clViewManager.AddEditView(m_clEditViewInfo);
				super.Finish();
			}

			/**
			 * Calls WaitFinish before reading, so the value returned is the one Run stored before
			 * Finish; -1 is the starting value.
			 */
			public int GetCtrlId() {
				super.WaitFinish();
				return m_iCtrlId;
			}
		}
		AddEditCtrlCommand command = new AddEditCtrlCommand(
				this.m_clActivity.ViewManager(), viewInfo);
		Message msg = m_clHandler.obtainMessage(0, 0, 0, command);
		m_clHandler.sendMessage(msg);

		return command.GetCtrlId();
	}
	
	public void SetEditCtrlText(final int ctrlId, final String text) {
		class SetEditCtrlTextCommand extends Command {
			GameViewGroup m_clViewManager;
			int m_iCtrlId;
			String m_clText;

			SetEditCtrlTextCommand(GameViewGroup viewManager, int ctrlId,
								   String text) {
				m_clViewManager = viewManager;
				m_iCtrlId = ctrlId;
				m_clText = text;
			}

			public void Run() {
				m_clViewManager.SetEditViewText(m_iCtrlId, m_clText);
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new SetEditCtrlTextCommand(
				this.m_clActivity.ViewManager(), ctrlId, text));
		m_clHandler.sendMessage(msg);
	}
	
	public String GetEditCtrlText(final int ctrlId) {
		// Unlike the setters, this reads the text directly on the calling thread without posting a
		// command.
		String result = this.m_clActivity.ViewManager().GetEditViewText(ctrlId);
		// null转为空串返回
		if (result == null) {
			result = "";
		}
		return result;
	}

	public void ActiveEditCtrl(final int viewId) {
		class ActiveViewCommand extends Command {
			GameViewGroup m_clViewManager;
			GameSurfaceView m_clMainview;
			int m_iViewId;

			ActiveViewCommand(GameViewGroup viewManager, GameSurfaceView mainview,
					int viewId) {
				m_clViewManager = viewManager;
				m_clMainview = mainview;
				m_iViewId = viewId;
			}

			public void Run() {
				// An id of 0 gives focus back to the game view itself. Any other id is passed to
				// the view manager.
				if (m_iViewId == 0) {
					m_clMainview.requestFocus();
				}
				else {
					m_clViewManager.ActiveView(m_iViewId);
				}
			}
		}
		Message msg = m_clHandler.obtainMessage(0, 0, 0, new ActiveViewCommand(
				this.m_clActivity.ViewManager(), this, viewId));
		m_clHandler.sendMessage(msg);
	}

	/////////////////////////////////////////////////////////////////////////////////////
	// 函数: GetFontLattice
	// 功能: 获得字符点阵信息
	// 参数: text == 所取字符，fontname == 字体名，size == 字体大小，color == 字体颜色（白色为#ffffffff），
	//		bold == 是否粗体，italic == 是否斜体
	// 返回值: 返回size*size的像素数组, 从左至右, 从上至下依次为每个像素的颜色值
	// 备注：只绘制text的第一个字符, 字符间距需自行设置
	/////////////////////////////////////////////////////////////////////////////////////
	public int[] GetFontLattice(final String text, final String fontName,
								final int size, final int color, final boolean bold,
								final boolean italic) {
			// A cached bitmap is kept if it is at least size wide; it is square, so the height
			// check is not needed. For example, a 32 bitmap is reused for size 24, and getPixels
			// with stride size reads only its top-left 24x24 area.
			if (m_memFontBitmap != null) {
				if (m_memFontBitmap.getWidth() < size) {
					m_memFontBitmap = null;
				}
			}
			if (m_memFontBitmap == null) {
				m_memFontBitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
				m_memFontCanvas = new Canvas(m_memFontBitmap);
			}
			// Clears the glyph drawn by the previous call, which matters when a larger cached
			// bitmap is reused.
			m_memFontBitmap.eraseColor(0x0);
			Paint paint = new Paint();
			paint.setColor(color); // 字体颜色
			paint.setTextSize(size); // 字体大小
			int flag = 0;
			if (bold) {
				flag |= Typeface.BOLD;
			}
			if (italic) {
				flag |= Typeface.ITALIC;
			}
			paint.setTypeface(Typeface.create(fontName, flag)); /* 字体类型 */

			// Only the first character is drawn, at x 0 with its baseline at size-4. For size 24
			// the baseline is row 20, leaving 4 rows below it.
			m_memFontCanvas.drawText(text, 0, 1, 0, size - 4, paint);
			int resultSize = size * size;
			int []pxs = new int[resultSize];
			m_memFontBitmap.getPixels(pxs, 0, size, 0, 0, size, size);
			return pxs;
	}

	// 转网址，如果postData为空，用系统浏览器打开; 否则在WebActivity中POST该内容
	public void Navigate(String website, String postData) {
		// An empty postData opens the address in an external viewer through ACTION_VIEW. Otherwise
		// WebActivity receives the address and the POST body as extras named "website" and "post".
		if (postData.equals("")) {
			Uri uri = Uri.parse(website);
			Intent it = new Intent(Intent.ACTION_VIEW, uri);
			m_clActivity.startActivity(it);
		}
		else {
			Intent intent = new Intent(m_clActivity, WebActivity.class);
			intent.putExtra("website", website);
			intent.putExtra("post", postData);
			m_clActivity.startActivity(intent);
		}
	}

	// 显示对话窗口, mode==1显示取消, 否则不显示
	public int MessageBox(final String text, String title, int mode) {
		// The builder is set up on the caller's thread, and show() runs on the handler's thread.
		// GetResult then holds the caller until a button or a cancel calls Finish.
		AlertDialog.Builder dlg = new AlertDialog.Builder(m_clActivity);
		dlg.setTitle(title);
		dlg.setMessage(text);

		class MessageBoxCommand extends WaitCommand {
			AlertDialog.Builder m_clDlg;
			int m_iResult = 0, m_iMode;

			MessageBoxCommand(AlertDialog.Builder dlg, int mode) {
				m_clDlg = dlg;
				m_iMode = mode;
				dlg.setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							// The result is set before Finish so the waiting GetResult reads it.
							// OK yields 1, Cancel yields 2, and closing the box without a button
							// leaves the initial 0.
							m_iResult = 1;
							Finish();
						}
					});
				if (m_iMode == 1) {
					dlg.setNegativeButton("取消",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int whichButton) {
								m_iResult = 2;
								Finish();
							}
						});
				}
				// 返回键或点击窗口外关闭时也结束等待
				dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						Finish();
					}
				});
			}

			public void Run() {
				m_clDlg.show();
			}

			public int GetResult() {
				super.WaitFinish();
				return m_iResult;
			}
		}

		MessageBoxCommand command = new MessageBoxCommand(dlg, mode);
		Message msg = m_clHandler.obtainMessage(0, 0, 0, command);
		m_clHandler.sendMessage(msg);

		return command.GetResult();
	}

	// 显示登录对话窗口
	// 返回"用户名|密码"或返回空串表示取消
	public String ShowLogonDlg(String userName, String password, String title,
							String userNamePrompt, String passwordPrompt, String website) {
		// The prompts, edit fields and password masking are built on the caller's thread, and the
		// dialog is shown through the handler. The caller waits in GetResult for Finish.
		AlertDialog.Builder dlg = new AlertDialog.Builder(m_clActivity);
		dlg.setTitle(title); /* 窗口标题 */

		/* 信息控件显示 */
		LinearLayout layout = new LinearLayout(m_clActivity);
		layout.setOrientation(LinearLayout.VERTICAL); /* 修改方向，控件才能竖向往下排列 */

		TextView UserNamePromptCtrl = new TextView(m_clActivity);
		UserNamePromptCtrl.setText(userNamePrompt); /* 用户名提示显示 */
		layout.addView(UserNamePromptCtrl);

		final EditText UserNameCtrl = new EditText(m_clActivity);
		UserNameCtrl.setSingleLine(true);
		UserNameCtrl.setText(userName);
		layout.addView(UserNameCtrl);

		TextView PasswordPromptCtrl = new TextView(m_clActivity);
		PasswordPromptCtrl.setText(passwordPrompt); /* 密码提示显示 */
		layout.addView(PasswordPromptCtrl);

		final EditText PasswordCtrl = new EditText(m_clActivity);
		PasswordCtrl.setSingleLine(true);
		PasswordCtrl.setTransformationMethod(new PasswordTransformationMethod());
		PasswordCtrl.setText(password);
		layout.addView(PasswordCtrl);

		dlg.setView(layout);

		class ShowLogonDlgCommand extends WaitCommand {
			AlertDialog.Builder m_clDlg;
			GameActivity m_clActivity;
			String m_clResult = "";
			String m_clWebsite;
			EditText m_clUserNameCtrl;
			EditText m_clPasswordCtrl;

			ShowLogonDlgCommand(GameActivity activity, AlertDialog.Builder dlg, String website,
					EditText userNameCtrl, EditText passwordCtrl) {
				m_clActivity = activity;
				m_clDlg = dlg;
				m_clWebsite = website;
				m_clUserNameCtrl = userNameCtrl;
				m_clPasswordCtrl = passwordCtrl;
				// 确定按钮
				m_clDlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						// Cancel, Register and closing the dialog without a button leave m_clResult
						// as "", so "" means no login either way. OK always yields "user|password",
						// even when both fields are empty, giving "|".
						m_clResult= m_clUserNameCtrl.getText() + "|" + m_clPasswordCtrl.getText();
						Finish();
						return;
					}
				});
				// 网址为空时显示取消按钮, 否则显示注册按钮并打开该网址
				if (m_clWebsite.equals("")) {  // 正常的取消按钮
					m_clDlg.setNegativeButton("取消", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							m_clResult = "";
							Finish();
							return;
						}
					});
				} else {  // 网址跳转模式
					m_clDlg.setNegativeButton("注册", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							Uri uri = Uri.parse(m_clWebsite);
							Intent it = new Intent(Intent.ACTION_VIEW, uri);
							m_clActivity.startActivity(it);
							Finish();
							return;
						}
					});
				}			
				// 返回键或点击窗口外关闭时也结束等待
				m_clDlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						Finish();
					}
				});
			}

			public void Run() {
				m_clDlg.show();
			}

			public String GetResult() {
				super.WaitFinish();
				return m_clResult;
			}
		}

		ShowLogonDlgCommand command = new ShowLogonDlgCommand(m_clActivity, dlg, 
				website, UserNameCtrl, PasswordCtrl);
		Message msg = m_clHandler.obtainMessage(0, 0, 0, command);
		m_clHandler.sendMessage(msg);

		return command.GetResult();
	}

	// 测试是否可以使用存储卡
	public boolean IsStorageCardUsable() {
		// Always returns true, whatever the storage state. GetStorageCardDirectory falls back to
		// private storage on its own.
		return	true;
	}

	// 获取存储卡目录, 未挂载时返回应用私有文件目录
	public String GetStorageCardDirectory() {
		String sFilePath;
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			// Both branches end with a separator, so callers can append a file name directly.
			sFilePath = Environment.getExternalStorageDirectory()
					.getAbsolutePath() + File.separator;
		}
		else {
			File dir = m_clActivity.getFilesDir();
			sFilePath = dir.getPath() + File.separator;
		}
		return sFilePath;
	}

	// 获得手机型号
	public String GetPhoneModel() {
		// Gives manufacturer and model joined by '/', for example "Maker/Model".
		return Build.MANUFACTURER + "/" + Build.MODEL;
	}

	// 获得手机设备ID
	public String GetPhoneIMEI() {
		String sIMEI = "";
		try {
			TelephonyManager tm = (TelephonyManager) m_clActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			// A null ID or any exception, such as a missing permission, gives an empty string.
			// GetPhoneIMSI and GetPhoneNumber handle errors the same way.
			sIMEI = tm.getDeviceId();
			if (sIMEI == null) {
				sIMEI = "";
			}
		} catch (Exception ex) {
		}
		return sIMEI;
	}

	// 获得手机IMSI
	public String GetPhoneIMSI() {
		String sIMSI = "";
		try {
			TelephonyManager telephonyManager = (TelephonyManager) m_clActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			sIMSI = telephonyManager.getSubscriberId();
			if (sIMSI == null) {
				sIMSI = "";
			}
		} catch (Exception ex) {
		}
		return sIMSI;
	}

	// 获得手机号码
	public String GetPhoneNumber() {
		String sNumber = "";
		try {
			TelephonyManager tm = (TelephonyManager) m_clActivity
					.getSystemService(Context.TELEPHONY_SERVICE);
			sNumber = tm.getLine1Number();
			if (sNumber == null) {
				sNumber = "";
			}
		} catch (Exception ex) {
		}
		return sNumber;
	}

	// 返回Mac地址
	public String GetMacAddress() {
		WifiManager wifiMan = (WifiManager) m_clActivity
				.getSystemService(Context.WIFI_SERVICE);
		String sMac = "";
		if (null == wifiMan) {
			sMac = "";
		}
		else {
			WifiInfo wifiInfo = wifiMan.getConnectionInfo();
			sMac = wifiInfo.getMacAddress();
			// Wi-Fi is switched on only when the address is null and Wi-Fi is off. The method then
			// polls up to 10 times, 500 ms apart, blocking for about 5 seconds at most, and
			// switches Wi-Fi off again only in that case.
			if (sMac == null && !wifiMan.isWifiEnabled()) {
				// 临时打开wifi以读取Mac地址
				wifiMan.setWifiEnabled(true);
				for (int i = 0; i < 10; i++) {
					sMac = wifiMan.getConnectionInfo().getMacAddress();
					if (sMac != null) {
						break;
					}
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
				wifiMan.setWifiEnabled(false);
			}
			if (sMac == null) {
				sMac = "";
			}
			// Removes colons and uppercases, so "0a:1b:2c:3d:4e:5f" becomes "0A1B2C3D4E5F".
			sMac = sMac.replaceAll(":", "").trim().toUpperCase();
		}
		return sMac;
	}
	
	// 震动
	public void Vibrate(int iTime) {
		Vibrator vibrator = (Vibrator) m_clActivity.getSystemService(Context.VIBRATOR_SERVICE);
		// iTime is the vibration length in milliseconds.
		vibrator.vibrate(iTime);
	}
	
	// 根据fullName路径获得图片数据
	// 返回图片包含的所有像素ARGB数据, 前3个依次为宽, 高, 原文件大小
	public int[] GetPicturePixels(String fullName) {
		byte[] imageData = null;

		// 打开文件并读出图片数据
		File file = null;
		FileInputStream fstream = null;
		BufferedInputStream stream = null;

		try {
			file = new File(fullName);
			fstream = new FileInputStream(file);
			stream = new BufferedInputStream(fstream);
			// The buffer is sized to the file length and filled with one read. A failure to open,
			// read or close returns null.
			imageData = new byte[(int) file.length()];
			stream.read(imageData);
		} 
		catch (Exception e) {
			e.printStackTrace();
			return null;
		} 
		finally {		
			if (stream != null) {
				try {
					stream.close();
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}
		}

		if (imageData == null) return null;
		Bitmap bitmap = BitmapFactory.decodeByteArray(imageData, 0, imageData.length);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int len = imageData.length;
		int[] pixels = new int[width * height];
		bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
		// The result is three header ints followed by the pixels, row by row. A 2x3 image gives 9
		// ints: width, height, byte length, then 6 ARGB values.
		int[] buf = new int[width * height + 3];
		buf[0] = width;
		buf[1] = height;
		buf[2] = len;
		for (int i = 0; i < width * height; i++) {
			buf[i + 3] = pixels[i];
		}
		return buf;
	}
	
	// 获得已安装的app名称列表, iFlag为0时只含非系统app, 大于0时也包含系统app
	// 包数不在1-2048之间时返回null
	public String[] GetInstalledApp(int iFlag)
	{
		PackageManager pckMan = m_clActivity.getPackageManager(); 
        // The array is sized to the number of packages. Skipped packages (null versionName, or
        // system apps when iFlag is 0 or less) leave null entries at the end, so only the first
        // installedNum entries hold names. For example, 100 packages of which 30 are system apps,
        // with iFlag 0, give 70 names followed by 30 nulls.
        List<PackageInfo> packs = pckMan.getInstalledPackages(0);  
        int count = packs.size();
        if (count <= 0 || count > 2048) {
        	return null;
        }
        String[] appList = new String[count];
        int installedNum = 0;
        for (int i= 0; i < count; i++) {  
        	PackageInfo p = packs.get(i);
            if (p.versionName == null) {  
                continue ;  
            }
            // 系统软件
        	if ((p.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0) {
        		String name = p.applicationInfo.loadLabel(pckMan).toString();
                Log.e(" 系统程序app name==", name);
                if (iFlag > 0) {
                	appList[installedNum++] = name;
                }
        	}
        	else {
        		String name = p.applicationInfo.loadLabel(pckMan).toString();
                Log.e(" 不是系统程序app name==", name);
                appList[installedNum++] = name;
        	}
        }
        return appList;
	}
	
	// 安装应用程序, 前台安装
	public boolean InstallApp(String fileName) {
		// 安装应用程序, 运行系统API
		Intent intent = new Intent(Intent.ACTION_VIEW);    
		// Returns true once the install screen is requested; the outcome of the install is not
		// reported.
		intent.setDataAndType(Uri.fromFile(new File(fileName)), "application/vnd.android.package-archive");    
		m_clActivity.startActivity(intent); 
		return true;
	}
	
	// 卸载应用程序, 安装包名
	public boolean UninstallApp(String packageName) {
		// 卸载应用程序, 运行系统API
		Uri packageURI = Uri.parse("package:" + packageName);   
		// The "package:" scheme identifies the app to remove by its package name.
		Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
		m_clActivity.startActivity(uninstallIntent); 
		return true;
	}  
	
	// 执行一条命令
	public boolean execCommand(String cmd) { 
		boolean result = false;
		Process process = null;
		try {
			// Runtime.exec(String) splits cmd on whitespace. Only stdout is drained. True means
			// the process ran and ended, whatever its exit code; any exception returns false.
			process = Runtime.getRuntime().exec(cmd);
			// 读完输出, 以免子进程在管道满时阻塞
			InputStream is = process.getInputStream();
			byte[] bs = new byte[1024];
			while (is.read(bs) != -1) {
			}
			process.waitFor();
			result = true;
		} 
		catch (Exception e) {
		} 
		finally {
			try {
				process.destroy();
			} 
			catch (Exception e) {
			}
		}
		return result;
	}
	/**
	 * These are implemented in the MainLogic library. Nothing in this class calls them, so the
	 * order they are called in is up to the run() implementation.
	 */
	public native void JNIInit(boolean s, int w, int h);

	public native void JNIUpdateProc();

	public native void JNIResetSize(int w, int h);

	public native void JNIReloadSurface();

	public native void JNIMainProc();

	public native void JNIRelease();

	public native void JNIInputProc(int key, float x, float y);


	/**
	 * Body of the loop thread started in surfaceCreated. Release waits for it to return after
	 * m_bRun is cleared.
	 */
	public abstract void run();
}
