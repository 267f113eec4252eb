/*
 * Keeps native-created EditText controls at absolute positions in the layout that holds the game
 * view. AddEditView builds a control from EditViewInfo and registers it under a new positive id.
 * The other methods look up that id. For an unknown or deleted id they do nothing, or return null
 * for text.
 */
package common;

import android.content.Context;
import android.graphics.Color;
import android.text.InputType;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsoluteLayout;
import android.widget.EditText;

import java.util.HashMap;

// 游戏界面容器: 游戏视图铺满, C层添加的编辑控件按绝对位置放在其上
public class GameViewGroup extends AbsoluteLayout {
	/**
	 * Only AddEditView adds entries and only DeleteView removes them.
	 */
	HashMap<Integer, EditText> m_clViews = new HashMap<Integer, EditText>();
	// 控件id从1开始, 0表示游戏视图
	int m_iLastId = 0;

	public class EditViewInfo {
		public int x, y, width, height, textSize;
		public boolean visible, number, password, mulLine, enable, customDraw;
	}

	public GameViewGroup(Context context) {
		super(context);
	}

	public int AddEditView(EditViewInfo info) {
		EditText view = new EditText(getContext());
		// Example: number plus password gives TYPE_CLASS_NUMBER | TYPE_NUMBER_VARIATION_PASSWORD;
		// text plus multi-line gives TYPE_CLASS_TEXT | TYPE_TEXT_FLAG_MULTI_LINE.
		int inputType = info.number ? InputType.TYPE_CLASS_NUMBER : InputType.TYPE_CLASS_TEXT;
		if (info.password) {
			inputType |= info.number ? InputType.TYPE_NUMBER_VARIATION_PASSWORD
					: InputType.TYPE_TEXT_VARIATION_PASSWORD;
		}
		if (info.mulLine) {
			inputType |= InputType.TYPE_TEXT_FLAG_MULTI_LINE;
		}
		// 无多行标志时setInputType设为单行
		view.setInputType(inputType);
		// The size is in raw pixels, not scaled sp.
		view.setTextSize(TypedValue.COMPLEX_UNIT_PX, info.textSize);
		view.setEnabled(info.enable);
		// INVISIBLE rather than GONE, so the control keeps its place in the layout.
		view.setVisibility(info.visible ? View.VISIBLE : View.INVISIBLE);
		// 自绘: 背景和文字透明, 只显示C层的绘制
		if (info.customDraw) {
			view.setBackgroundColor(Color.TRANSPARENT);
			view.setTextColor(Color.TRANSPARENT);
		}
		addView(view, new LayoutParams(info.width, info.height, info.x, info.y));
		// Pre-increment: the first control gets 1, the next 2, and a deleted id is never handed
		// out again because the counter only grows.
		m_clViews.put(++m_iLastId, view);
		return m_iLastId;
	}

	public void MoveView(int id, int x, int y, int width, int height) {
		EditText view = m_clViews.get(id);
		if (view != null) {
			// Width and height come before x and y in this constructor.
			view.setLayoutParams(new LayoutParams(width, height, x, y));
		}
	}

	public void EnableView(int id, boolean enable) {
		EditText view = m_clViews.get(id);
		if (view != null) {
			view.setEnabled(enable);
		}
	}

	public void EnableViewVisible(int id, boolean visible) {
		EditText view = m_clViews.get(id);
		if (view != null) {
			view.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	public void DeleteView(int id) {
		// Removing from the map first makes later calls with this id no-ops.
		EditText view = m_clViews.remove(id);
		if (view != null) {
			removeView(view);
		}
	}

	public void SetEditViewText(int id, String text) {
		EditText view = m_clViews.get(id);
		if (view != null) {
			view.setText(text);
		}
	}

	// 无此id时返回null
	public String GetEditViewText(int id) {
		EditText view = m_clViews.get(id);
		return view == null ? null : view.getText().toString();
	}

	public void ActiveView(int id) {
		EditText view = m_clViews.get(id);
		if (view != null) {
			view.requestFocus();
		}
	}
}
