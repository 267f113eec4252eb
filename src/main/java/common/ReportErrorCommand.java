/*
 * A Command that, once run on the UI thread, builds and shows the error dialog.
 */
package common;

import android.app.AlertDialog;
import android.content.DialogInterface;

// 显示C层报告的错误, 确定后关闭程序
public class ReportErrorCommand extends Command {
	GameActivity m_clActivity;
	String m_sErrInfo;

	public ReportErrorCommand(GameActivity activity, String sErrInfo) {
		m_clActivity = activity;
		m_sErrInfo = sErrInfo;
	}

	public void Run() {
		AlertDialog.Builder dlg = new AlertDialog.Builder(m_clActivity);
		dlg.setTitle("错误");
		dlg.setMessage(m_sErrInfo);
		dlg.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				m_clActivity.finish();
			}
		});
		// The dialog stays cancelable, so dismissing it without the button leaves the activity
		// running.
		dlg.show();
	}
}
