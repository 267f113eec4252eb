/*
 * Shared fixture for the Robolectric tests. Start builds the lobby activity, and the helpers stand
 * in for the platform and the native layer. Until pumps the main looper while polling, which is
 * how the test thread meets UI work and the loop thread. Stop releases the view after every test,
 * so no loop thread outlives it.
 */
package common;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.SurfaceHolder;

import dormevia.GameLobby.GameLobbyActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSurfaceView;

// 测试基类: 像Android一样启动GameLobbyActivity, 并像C层一样从另一个线程调用游戏视图
@RunWith(RobolectricTestRunner.class)
public abstract class GameTest {
	ActivityController<GameLobbyActivity> m_clController;
	GameActivity m_clActivity;
	GameSurfaceView m_clView;

	void Start() {
		// setup runs create, start and resume, so the view is already resumed when Start returns.
		m_clController = Robolectric.buildActivity(GameLobbyActivity.class).setup();
		m_clActivity = m_clController.get();
		m_clView = m_clActivity.m_clGameView;
	}

	// Robolectric不调用surface回调, 这里代替Android调用
	void Surface(boolean created, int w, int h) {
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf(m_clView).getFakeSurfaceHolder();
		// Calls every registered callback. Pass created as false to change the size without a new
		// surface.
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			if (created) {
				callback.surfaceCreated(holder);
			}
			callback.surfaceChanged(holder, 0, w, h);
		}
	}

	// 运行主线程中已排队的消息
	void Idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	// 运行主线程的消息, 直到条件成立(最多5秒)
	void Until(BooleanSupplier condition) throws InterruptedException {
		// 500 rounds with a 10 ms sleep give the 5-second limit; the final assert fails the test
		// if the condition never held.
		for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
			Idle();
			Thread.sleep(10);
		}
		assertTrue(condition.getAsBoolean());
	}

	// 像C层一样在主循环以外的线程中调用
	<T> FutureTask<T> Engine(Callable<T> call) {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		return task;
	}

	boolean InputTaken() {
		// Locks the same queue object that the loop thread polls under.
		synchronized (m_clView.m_clInput) {
			return m_clView.m_clInput.isEmpty();
		}
	}

	@After
	public void Stop() {
		if (m_clView != null) {
			m_clView.Release();
		}
	}
}
