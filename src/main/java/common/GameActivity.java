/*
 * Hosts the game full screen. onCreate builds a main-looper Handler that runs the Command carried
 * by each message, places a GameMainView inside a GameViewGroup, and gives the view focus. The
 * view is handed that handler, so commands it posts run on the UI thread. Key presses go to the
 * view first, and pause, resume and destroy are passed on to it.
 */
package common;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

// 游戏Activity: 全屏显示GameViewGroup及其中的游戏视图, 在UI线程中执行游戏视图发来的Command
public class GameActivity extends Activity {
	GameViewGroup m_clViewManager = null;
	GameSurfaceView m_clGameView = null;
	Handler m_clHandler = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Must come before setContentView, or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Every message sent to this handler must carry a Command in obj, or the cast fails.
		m_clHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				((Command) msg.obj).Run();
			}
		};
		m_clViewManager = new GameViewGroup(this);
		m_clGameView = new GameMainView(this, m_clHandler);
		m_clViewManager.addView(m_clGameView, new GameViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 0, 0));
		setContentView(m_clViewManager);
		// 触屏模式下也能取得焦点, ActiveEditCtrl(0)才能从控件收回焦点
		m_clGameView.setFocusableInTouchMode(true);
		m_clGameView.requestFocus();
	}

	public GameViewGroup ViewManager() {
		return m_clViewManager;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A true result means the view consumed the key; otherwise default handling runs.
		if (m_clGameView.SysKeyDown(keyCode, event)) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		m_clGameView.Pause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		m_clGameView.Resume(false);
	}

	@Override
	protected void onDestroy() {
		// Release runs before the activity tears down, while the view is still attached.
		m_clGameView.Release();
		super.onDestroy();
	}
}
