/*
 * Tests the game view methods that the native layer calls, using Robolectric shadows in place of
 * device services. Calls that block on a UI dialog are started on another thread with Engine. The
 * test then pumps the main looper with Until or Dialog until the dialog appears, and reads the
 * result from the FutureTask. Other calls run directly on the test thread and are checked against
 * shadow state, such as started intents, the vibrator and the package manager.
 */
package common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Vibrator;
import android.telephony.TelephonyManager;
import android.text.InputType;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowEnvironment;

// C层从主循环线程调用的游戏视图函数
public class EngineCallsTest extends GameTest {

	/**
	 * Polls until some AlertDialog has been shown. It then resets the shadow record, so the next
	 * call waits for a new dialog instead of returning this one.
	 */
	AlertDialog Dialog() throws InterruptedException {
		Until(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		ShadowAlertDialog.reset();
		return dialog;
	}

	@Test
	public void assets() throws Exception {
		Start();
		// A missing asset is expected to return null, show an error dialog ending with the file
		// name, and clear m_bRun.
		assertArrayEquals("OggS test data\n".getBytes(), m_clView.ReadResFile("music.ogg"));
		assertNull(m_clView.ReadResFile("none.dat"));
		assertTrue(shadowOf(Dialog()).getMessage().toString().endsWith("none.dat"));
		assertFalse(m_clView.m_bRun);
	}

	@Test
	public void editControls() throws Exception {
		Start();
		// Runs off the main thread because the control must be created on the UI thread before its
		// id returns. The assertions below expect a visible, enabled, single-line numeric password
		// control.
		FutureTask<Integer> add = Engine(() -> m_clView.AddEditCtrl(10, 20, 100, 30, 12,
				true, true, true, false, true, false));
		Until(add::isDone);
		int id = add.get();
		assertTrue(id > 0);
		EditText edit = m_clActivity.ViewManager().m_clViews.get(id);
		assertEquals(m_clActivity.ViewManager(), edit.getParent());
		AbsoluteLayout.LayoutParams params = (AbsoluteLayout.LayoutParams) edit.getLayoutParams();
		assertEquals(Arrays.asList(10, 20, 100, 30),
				Arrays.asList(params.x, params.y, params.width, params.height));
		assertEquals(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD,
				edit.getInputType());
		// No multi-line flag, so setInputType left it single-line.
		assertEquals(1, edit.getMaxLines());
		assertTrue(edit.isEnabled());
		m_clView.SetEditCtrlText(id, "123");
		// Idle runs the queued UI work before the check.
		Idle();
		assertEquals("123", m_clView.GetEditCtrlText(id));
		// Text typed into the control is read back live, with no Idle needed.
		edit.append("4");
		assertEquals("1234", m_clView.GetEditCtrlText(id));
		m_clView.MoveCtrl(id, 1, 2, 3, 4);
		m_clView.ActiveEditCtrl(id);
		Idle();
		assertEquals(1, ((AbsoluteLayout.LayoutParams) edit.getLayoutParams()).x);
		assertTrue(edit.isFocused());
		// Id 0 returns focus to the game view itself.
		m_clView.ActiveEditCtrl(0);
		m_clView.EnableCtrl(id, false);
		m_clView.EnableCtrlVisible(id, false);
		Idle();
		assertTrue(m_clView.isFocused());
		assertFalse(edit.isEnabled());
		assertEquals(View.INVISIBLE, edit.getVisibility());
		m_clView.DeleteCtrl(id);
		Idle();
		assertNull(edit.getParent());
		// After deletion the getter is expected to yield an empty string, while GameViewGroup
		// itself returns null for an unknown id.
		assertEquals("", m_clView.GetEditCtrlText(id));
		// 自绘的多行文本控件: 背景和文字透明
		add = Engine(() -> m_clView.AddEditCtrl(0, 0, 50, 50, 12, false, false, false, true, false, true));
		Until(add::isDone);
		edit = m_clActivity.ViewManager().m_clViews.get(add.get());
		assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE, edit.getInputType());
		assertEquals(View.INVISIBLE, edit.getVisibility());
		assertFalse(edit.isEnabled());
		// Custom draw sets the text color to transparent, which reads as 0.
		assertEquals(0, edit.getCurrentTextColor());
	}

	@Test
	public void messageBox() throws Exception {
		Start();
		// Type 0 shows only an OK button. The expected results are 1 for OK, 2 for Cancel and 0
		// when dismissed.
		FutureTask<Integer> ok = Engine(() -> m_clView.MessageBox("内容", "标题", 0));
		AlertDialog dialog = Dialog();
		assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Until(ok::isDone);
		assertEquals(1, (int) ok.get());
		FutureTask<Integer> cancel = Engine(() -> m_clView.MessageBox("内容", "标题", 1));
		Dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Until(cancel::isDone);
		assertEquals(2, (int) cancel.get());
		// 返回键或点击窗口外关闭
		FutureTask<Integer> back = Engine(() -> m_clView.MessageBox("内容", "标题", 1));
		Dialog().cancel();
		Until(back::isDone);
		assertEquals(0, (int) back.get());
	}

	@Test
	public void logonDialog() throws Exception {
		Start();
		FutureTask<String> ok = Engine(() -> m_clView.ShowLogonDlg("user", "pw", "登录", "用户名", "密码", ""));
		AlertDialog dialog = Dialog();
		// The dialog view is expected to be a LinearLayout with the user field at child 1 and the
		// password field at child 3.
		LinearLayout layout = (LinearLayout) shadowOf(dialog).getView();
		assertEquals("user", ((TextView) layout.getChildAt(1)).getText().toString());
		((TextView) layout.getChildAt(3)).setText("secret");
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Until(ok::isDone);
		// OK returns the user and password joined by a bar; cancel and dismissal both return an
		// empty string.
		assertEquals("user|secret", ok.get());
		FutureTask<String> cancel = Engine(() -> m_clView.ShowLogonDlg("user", "pw", "登录", "用户名", "密码", ""));
		Dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Until(cancel::isDone);
		assertEquals("", cancel.get());
		FutureTask<String> back = Engine(() -> m_clView.ShowLogonDlg("user", "pw", "登录", "用户名", "密码", ""));
		Dialog().cancel();
		Until(back::isDone);
		assertEquals("", back.get());
		// With a registration address, the negative button still returns empty and also starts a
		// view intent for that address.
		FutureTask<String> register = Engine(() -> m_clView.ShowLogonDlg("user", "pw", "登录", "用户名", "密码",
				"http://example.com/reg"));
		Dialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Until(register::isDone);
		assertEquals("", register.get());
		Intent intent = shadowOf(m_clActivity).getNextStartedActivity();
		assertEquals(Uri.parse("http://example.com/reg"), intent.getData());
	}

	@Test
	public void web() throws Exception {
		Start();
		// Empty post data opens the address with ACTION_VIEW. Nonempty data is carried in the post
		// extra to WebActivity, which posts it.
		m_clView.Navigate("http://example.com/a", "");
		Intent view = shadowOf(m_clActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(Uri.parse("http://example.com/a"), view.getData());
		m_clView.Navigate("http://example.com/b", "k=v");
		Intent post = shadowOf(m_clActivity).getNextStartedActivity();
		assertEquals("k=v", post.getStringExtra("post"));
		WebActivity web = Robolectric.buildActivity(WebActivity.class, post).setup().get();
		// The custom shadow records what postUrl received.
		ShadowPostWebView shadow = Shadow.extract(web.m_clWebview);
		assertEquals("http://example.com/b", shadow.m_sUrl);
		assertArrayEquals("k=v".getBytes(), shadow.m_bsPostData);
		View content = ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		// WebActivity shows a loading label until onPageFinished swaps in the WebView.
		assertEquals("加载中...", ((TextView) content).getText().toString());
		shadowOf(web.m_clWebview).getWebViewClient().onPageFinished(web.m_clWebview, "http://example.com/b");
		content = ((android.view.ViewGroup) web.findViewById(android.R.id.content)).getChildAt(0);
		assertEquals(web.m_clWebview, content);
	}

	@Test
	public void fontLattice() throws Exception {
		Start();
		// Size 16 yields 256 values, a 16 by 16 grid, with at least one set pixel.
		int[] pixels = m_clView.GetFontLattice("A", "sans-serif", 16, 0xffffffff, true, false);
		assertEquals(256, pixels.length);
		assertTrue(Arrays.stream(pixels).anyMatch(p -> p != 0));
	}

	@Test
	public void deviceFacts() throws Exception {
		Start();
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		// Mounted storage gives a directory ending in the separator. Unmounted storage falls back
		// to the app files directory plus the separator.
		assertTrue(m_clView.GetStorageCardDirectory().endsWith(File.separator));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		assertEquals(m_clActivity.getFilesDir().getPath() + File.separator, m_clView.GetStorageCardDirectory());
		ShadowBuild.setManufacturer("Maker");
		ShadowBuild.setModel("M1");
		// The model is the manufacturer and model joined by a slash.
		assertEquals("Maker/M1", m_clView.GetPhoneModel());
		TelephonyManager tm = (TelephonyManager) m_clActivity.getSystemService(Context.TELEPHONY_SERVICE);
		shadowOf(tm).setDeviceId("860000000000001");
		shadowOf(tm).setSubscriberId("460000000000002");
		shadowOf(tm).setLine1Number("13800000000");
		assertEquals(Arrays.asList("860000000000001", "460000000000002", "13800000000"),
				Arrays.asList(m_clView.GetPhoneIMEI(), m_clView.GetPhoneIMSI(), m_clView.GetPhoneNumber()));
		// Without phone-state permission, all three values come back empty rather than null or an
		// exception.
		shadowOf(tm).setReadPhoneStatePermission(false);
		assertEquals(Arrays.asList("", "", ""),
				Arrays.asList(m_clView.GetPhoneIMEI(), m_clView.GetPhoneIMSI(), m_clView.GetPhoneNumber()));
		WifiManager wifi = (WifiManager) m_clActivity.getSystemService(Context.WIFI_SERVICE);
		shadowOf(wifi.getConnectionInfo()).setMacAddress("aa:bb:cc:dd:ee:ff");
		// The MAC address loses its colons and is upper-cased.
		assertEquals("AABBCCDDEEFF", m_clView.GetMacAddress());
	}

	@Test
	public void vibrate() throws Exception {
		Start();
		m_clView.Vibrate(300);
		Vibrator vibrator = (Vibrator) m_clActivity.getSystemService(Context.VIBRATOR_SERVICE);
		assertTrue(shadowOf(vibrator).isVibrating());
		// The duration passes through unchanged in milliseconds.
		assertEquals(300, shadowOf(vibrator).getMilliseconds());
	}

	/**
	 * Builds a fake package labelled with name. FLAG_SYSTEM marks it as a system app for the
	 * GetInstalledApp filter.
	 */
	PackageInfo App(String name, int flags) {
		PackageInfo info = new PackageInfo();
		info.packageName = "test." + name;
		info.versionName = "1";
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = info.packageName;
		info.applicationInfo.nonLocalizedLabel = name;
		info.applicationInfo.flags = flags;
		return info;
	}

	@Test
	public void apps() throws Exception {
		Start();
		shadowOf(m_clActivity.getPackageManager()).installPackage(App("Game", 0));
		shadowOf(m_clActivity.getPackageManager()).installPackage(App("System", ApplicationInfo.FLAG_SYSTEM));
		// Mode 0 lists only non-system apps by label; mode 1 lists all of them.
		List<String> user = Arrays.asList(m_clView.GetInstalledApp(0));
		assertTrue(user.contains("Game") && !user.contains("System"));
		List<String> all = Arrays.asList(m_clView.GetInstalledApp(1));
		assertTrue(all.contains("Game") && all.contains("System"));
		File apk = new File(m_clActivity.getFilesDir(), "game.apk");
		// InstallApp only launches an install intent for the path; the file is never created here.
		assertTrue(m_clView.InstallApp(apk.getPath()));
		Intent install = shadowOf(m_clActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// Uninstall uses ACTION_DELETE with a package: URI.
		assertTrue(m_clView.UninstallApp("test.Game"));
		Intent uninstall = shadowOf(m_clActivity).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, uninstall.getAction());
		assertEquals(Uri.parse("package:test.Game"), uninstall.getData());
	}

	@Test
	public void execCommand() throws Exception {
		Start();
		File file = new File(m_clActivity.getFilesDir(), "done");
		// touch creating the file shows the command really ran; a missing program returns false.
		assertTrue(m_clView.execCommand("touch " + file.getPath()));
		assertTrue(file.exists());
		assertFalse(m_clView.execCommand("/no/such/command"));
	}

	@Test
	public void exit() throws Exception {
		Start();
		Surface(true, 480, 800);
		// Exit is called from another thread. The loop thread must end within 5 s, and the
		// activity must be finishing.
		Engine(() -> { m_clView.Exit(); return null; }).get();
		m_clView.m_clThread.join(5000);
		assertFalse(m_clView.m_clThread.isAlive());
		assertTrue(m_clActivity.isFinishing());
	}
}
