/*
 * Runs the game loop on its own thread. It waits for a nonzero surface size and initializes the
 * native layer. Then, about every 10 ms, it applies a pending resize, drains the queued input, and
 * steps the native layer unless paused. It stops when m_bRun clears.
 */
package common;

import android.os.Handler;

// GameSurfaceView的派生类, 在主循环线程中调度C层
public class GameMainView extends GameSurfaceView {

	public GameMainView(GameActivity activity, Handler clHandler) {
		super(activity, clHandler);
	}

	public void run() {
		// 等待surfaceChanged给出尺寸
		while (m_bRun && (m_iWidth <= 0 || m_iHeight <= 0)) {
			Sleep();
		}
		JNIInit(IsStorageCardUsable(), m_iWidth, m_iHeight);
		while (m_bRun) {
			if (m_bResetSize) {
				m_bResetSize = false;
				JNIResetSize(m_iWidth, m_iHeight);
			}
			// 逐个取出输入, 在锁外调用C层(C层可能在WaitCommand中等待UI线程)
			while (true) {
				InputInfo_st info;
				synchronized (m_clInput) {
					info = m_clInput.poll();
				}
				if (info == null) {
					break;
				}
				// -402 requests a surface reload and is not passed on as input.
				if (info.key == -402) {
					JNIReloadSurface();
				}
				else {
					JNIInputProc(info.key, info.x, info.y);
				}
			}
			if (!m_bPaused) {
				JNIMainProc();
				JNIUpdateProc();
			}
			Sleep();
		}
		JNIRelease();
		CloseAudio();
	}

	void Sleep() {
		try {
			Thread.sleep(10);
		} catch (InterruptedException e) {
		}
	}
}
