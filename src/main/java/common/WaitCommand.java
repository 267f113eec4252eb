/*
 * One-shot completion flag guarded by the object's monitor.
 */
package common;

// 需要等待UI线程完成的命令: 调用线程在WaitFinish中阻塞, 直到Run或按钮调用Finish
public abstract class WaitCommand extends Command {
	boolean m_bFinished = false;

	public synchronized void Finish() {
		m_bFinished = true;
		notifyAll();
	}

	public synchronized void WaitFinish() {
		while (!m_bFinished) {
			try {
				wait();
			} catch (InterruptedException e) {
				// An interrupt returns early, even without Finish.
				return;
			}
		}
	}
}
