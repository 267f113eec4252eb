/*
 * Drives GameActivity and the game view through their lifecycle under Robolectric. Each test
 * starts the lobby activity through GameTest and feeds the surface callbacks by hand. It waits on
 * the main looper with Until, because the game loop runs on its own thread.
 */
package common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.WindowManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

// 启动, 输入, 暂停恢复与尺寸变化, 错误报告
public class GameActivityTest extends GameTest {

	// 启动程序(README的启动命令): 首个surface和尺寸启动主循环, 触屏和按键交给C层, 销毁时主循环结束
	@Test
	public void start() throws Exception {
		Start();
		assertTrue(m_clActivity.ViewManager().getChildAt(0) == m_clView);
		assertTrue((m_clActivity.getWindow().getAttributes().flags
				& WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// No loop thread exists until a surface with a size arrives.
		assertEquals(null, m_clView.m_clThread);
		Surface(true, 480, 800);
		assertTrue(m_clView.m_clThread.isAlive());
		m_clView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		m_clActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_5));
		// Waits until the loop thread has drained the queue.
		Until(this::InputTaken);
		// The assertions right after destroy expect Release to have already stopped the loop
		// thread.
		m_clController.pause().stop().destroy();
		assertFalse(m_clView.m_clThread.isAlive());
		assertFalse(m_clView.m_bRun);
	}

	// 触屏和列出的按键按顺序排队, 其它按键交给Android默认处理
	@Test
	public void input() throws Exception {
		Start();
		m_clView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 20, 0));
		m_clView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 11, 21, 0));
		m_clView.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 12, 22, 0));
		assertTrue(m_clActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertTrue(m_clActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT)));
		// An unlisted key returns false, so Android handles it.
		assertFalse(m_clActivity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
		// The leading -403 comes from the resume during setup. Nothing drains the queue before a
		// surface exists.
		int[] keys = {-403, MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP,
				KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_DPAD_LEFT};
		assertEquals(keys.length, m_clView.m_clInput.size());
		for (int i = 0; i < keys.length; i++) {
			assertEquals(keys[i], m_clView.m_clInput.get(i).key);
		}
		// Coordinates are kept as floats; index 2 is the move event.
		assertEquals(21f, m_clView.m_clInput.get(2).y, 0);
		// Only now does the loop start and empty the queue.
		Surface(true, 480, 800);
		Until(this::InputTaken);
	}

	// 暂停排入-401并停帧, 恢复排入-403, 重建surface排入-402, 之后的尺寸变化交给JNIResetSize
	@Test
	public void pauseResumeResize() throws Exception {
		Start();
		Surface(true, 480, 800);
		m_clController.pause();
		assertTrue(m_clView.m_bPaused);
		Until(this::InputTaken);
		m_clController.resume();
		assertFalse(m_clView.m_bPaused);
		// Changing to 800 by 480 flags a resize instead of restarting the loop; the loop clears
		// the flag when it applies the new size.
		Surface(true, 800, 480);
		assertTrue(m_clView.m_bResetSize);
		Until(() -> !m_clView.m_bResetSize && InputTaken());
		assertEquals(800, m_clView.m_iWidth);
	}

	// C层报告错误: 主循环停止, 对话框显示错误, 确定关闭程序
	@Test
	public void errorReport() throws Exception {
		Start();
		Surface(true, 480, 800);
		// The error comes from off the main thread, as the native layer would call it.
		Engine(() -> { m_clView.OutErrInfo("引擎出错"); return null; }).get();
		m_clView.m_clThread.join(5000);
		assertFalse(m_clView.m_clThread.isAlive());
		Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("引擎出错", shadowOf(dialog).getMessage().toString());
		// The activity stays open until the button is clicked.
		assertFalse(m_clActivity.isFinishing());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Until(m_clActivity::isFinishing);
	}
}
