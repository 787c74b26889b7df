/*
 * Builds a configurable dialog with an optional title bar, message, text input, divider lines and
 * two buttons, and leaves both button actions to subclasses through performLeftBtn and
 * performRightBtn. The seven-argument constructor picks the layout, finds the views and applies
 * visibility. For input dialogs it also adds a watcher that limits the text to the characters
 * stringFilter accepts. The nine-argument constructor builds on it and then sets the visibility of
 * the left button, the button bar and the horizontal line, which the shorter constructors leave as
 * the layout defines them.
 */
package calnora.kotisuper.ui.dialog;

import android.content.Context;
import android.text.Editable;
import android.text.InputFilter;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.UnsupportedEncodingException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.regex.PatternSyntaxException;

import calnora.kotisuper.R;
import calnora.kotisuper.macro.NameLengthFilter;
import calnora.kotisuper.utils.Utils;

/**
 * 自定义Dialog
 * 
 * 
 */
public abstract class CustomDialog extends BaseDialog implements View.OnClickListener {
	public LinearLayout btnLayout;
	public TextView mTitle;
	protected LinearLayout title_ll;
	public TextView mMessage;
	public EditText mEditText;
	public ImageView hor_line_img;
	public ImageView ver_line_img;
	boolean isTitlell;
	boolean isMessageTv;
	boolean isContentEt;
	boolean isVerLineMsg;
	boolean isLeftBt;
	boolean isRightBt;

	/**
	 * @param context
	 * @param isTitlell
	 *            是否需要标题栏
	 * @param isMessageTv
	 *            是否有Message
	 * @param isContentEt
	 *            是否有内容输入框
	 * @param isVerLineMsg
	 *            是否显示竖线
	 * @param isLeftBt
	 *            是否显示左按钮
	 */
	public CustomDialog(Context context, boolean isTitlell, boolean isBtnll,
			boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
			boolean isHorLineMsg, boolean isRightBt, boolean isLeftBt) {
		// Delegating first means every view field has already been found when the lines below
		// change its visibility; isLeftBt is stored only after that call.
		this(context, R.style.Theme_base_Transparent, isTitlell, isMessageTv,
				isContentEt, isVerLineMsg, isRightBt);
		this.isLeftBt = isLeftBt;

		int mLefterBtnType = View.GONE;
		if (this.isLeftBt) {
			mLefterBtnType = View.VISIBLE;
		}
		mLefterBtn.setVisibility(mLefterBtnType);
		btnLayout.setVisibility(isBtnll == true ? View.VISIBLE : View.GONE);
		hor_line_img.setVisibility(isHorLineMsg == true ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * @param context
	 * @param isTitlell
	 *            是否需要标题栏
	 * @param isMessageTv
	 *            是否有Message
	 * @param isContentEt
	 *            是否有内容输入框
	 * @param isVerLineMsg
	 *            是否显示竖线
	 * @param isRightBt
	 *            是否显示右按钮
	 */
	public CustomDialog(Context context, boolean isTitlell,
			boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
			boolean isRightBt) {
		this(context, R.style.Theme_base_Transparent, isTitlell, isMessageTv,
				isContentEt, isVerLineMsg, isRightBt);
	}

	public CustomDialog(Context context, int theme, boolean isTitlell,
			boolean isMessageTv, boolean isContentEt, boolean isVerLineMsg,
			boolean isRightBt) {
		super(context, theme);
		// 利用isContentEt来确定是否可以编辑文本内容
		// 如果是确定/取消类型对话框，则不需要编辑文本内容

		this.isTitlell = isTitlell;
		this.isMessageTv = isMessageTv;
		this.isContentEt = isContentEt;
		this.isVerLineMsg = isVerLineMsg;
		this.isRightBt = isRightBt;

		// The layout depends on isContentEt, and mEditText is only assigned in this branch, so it
		// stays null for dialogs built without an input box.
		if (this.isContentEt) {
			setContentView(R.layout.custom_dialog_et);
			mEditText = (EditText) this.findViewById(R.id.edittext_content);
			// 按GBK字节长度限制输入（未添加到输入框）
			InputFilter stringfilter = new InputFilter() {
				public CharSequence filter(CharSequence source, int start,
						int end, Spanned dest, int dstart, int dend) {
					try {
						boolean isSuorceLong = true;
						// 超出长度时逐个去掉末尾的字符
						do {
							SpannableStringBuilder builder = new SpannableStringBuilder(
									dest).replace(dstart, dend, source
									.subSequence(start, end));

							isSuorceLong = builder.toString().getBytes("GBK").length>32;

							if (isSuorceLong) {
								end -= 1;
								source = source.subSequence(start, end);
							}
						} while (isSuorceLong);
					} catch (UnsupportedEncodingException e) {
						source = "Exception";
					}

					return source;
				}
			};

			mEditText.addTextChangedListener(new TextWatcher() {
			

				public void afterTextChanged(Editable s) {
				}

				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
					// The whole current text is filtered, not just the changed range. Calling
					// setText re-enters this method, and that nested call only sets the text again
					// if filtering changes the result once more. setSelection then puts the cursor
					// after the last filtered character.
					String editable = mEditText.getText().toString();
					// 利用正则表达式对输入框中的值进行过滤合法性
					String str = stringFilter(editable.toString());
					// 内容有变化时，设置过滤后的值
					if (!editable.equals(str)) {
						mEditText.setText(str);
						mEditText.setSelection(str.length());
					}
				}
			});

			// 添加字符限制
			InputFilter[] filters = { new NameLengthFilter(32) };
			mEditText.setFilters(filters);
			mEditText
					.setVisibility(isContentEt == true ? View.VISIBLE
							: View.GONE);
		} else {
			setContentView(R.layout.custom_dialog);
		}
		
		// Both layouts must provide these ids, because the click listeners and visibility calls
		// below run on the results whichever layout was chosen.
		btnLayout = (LinearLayout) this.findViewById(R.id.linearLayout1);
		// 初始化标题
		mTitle = (TextView) this.findViewById(R.id.title);
		title_ll = (LinearLayout) this.findViewById(R.id.dialog_title_ll);
		// 初始化内容
		mMessage = (TextView) this.findViewById(R.id.text_message);
		// 初始化Btn
		mLefterBtn = (Button) this.findViewById(R.id.left_button);
		right_button = (Button) this.findViewById(R.id.right_button);

		hor_line_img = (ImageView) findViewById(R.id.hor_line_img);
		ver_line_img = (ImageView) findViewById(R.id.ver_line_img);
		mLefterBtn.setOnClickListener(this);
		right_button.setOnClickListener(this);

		// 设置Dialog的属性
		title_ll.setVisibility(isTitlell == true ? View.VISIBLE : View.GONE);
		mMessage.setVisibility(isMessageTv == true ? View.VISIBLE : View.GONE);
		ver_line_img.setVisibility(isVerLineMsg == true ? View.VISIBLE
				: View.GONE);
		//判断按钮显示状态
		right_button.setVisibility(isRightBt == true ? View.VISIBLE
				: View.GONE);
	}

	/**
	 * These are declared after the constructor but have no initializers, so the values assigned
	 * there are kept.
	 */
	public Button mLefterBtn;
	public Button right_button;

	/**
	 * 
	 * 字符串过滤，只能输入中文 英文 数字 空白 下划线
	 * 
	 * 
	 */
	public String stringFilter(String str) throws PatternSyntaxException {
		// Matches any character that is not an ASCII letter, a digit, whitespace, an underscore or
		// a CJK ideograph from U+4E00 to U+9FA5, and the matches are removed: "a-b 中!" becomes "ab
		// 中".
		String regEx = "[^a-zA-Z0-9\\s_\u4E00-\u9FA5]";
		Pattern p = Pattern.compile(regEx);
		Matcher m = p.matcher(str);
		str = m.replaceAll("");
		if (str.length() != 0) {
			// 去掉开头的空格
			if (" ".equals(str.substring(0, 1))) {
				str = str.substring(1, str.length());
				int index = Utils.findNextIsNotNull(str);
				if (index == -1)
					return "";
				str = str.substring(index, str.length());
			}
			// 去掉末尾的空格
			if (" ".equals(str.substring(str.length() - 1, str.length()))) {
				str = str.substring(0, str.length() - 1);
				int index = Utils.findPreIsNotNull(str);
				if (index != -1) {
					str = str.substring(0, index + 1);
				}
			}
		}
		return str;
	}

	/**
	 * 执行RightBtn点击事件
	 */
	protected abstract void performRightBtn();

	/**
	 * 执行LeftBtn点击事件
	 */
	protected abstract void performLeftBtn();

	@Override
	public void onClick(View v) {
		// Neither branch dismisses the dialog; closing it is left to the subclass implementations.
		switch (v.getId()) {
		case R.id.right_button:
			this.performRightBtn();
			break;
		case R.id.left_button:
			this.performLeftBtn();
			break;
		}
	}

}
