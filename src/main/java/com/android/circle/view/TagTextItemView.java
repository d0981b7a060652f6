/*
 * Row that shows a tag label next to a text field and tells a listener whenever the text changes.
 * The row's layout is inflated and added once at construction, and getMainText returns the text
 * trimmed.
 */
package com.android.circle.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.diananxin.R;

/**
 * @描述：标签及编辑label
 */
public class TagTextItemView extends LinearLayout{
	private TextView tagView;
	private TextView mainTextView;
	//部分编辑事件监听
	private OnTextChangeListener changeListener;
	
	public TagTextItemView(Context context) {
		super(context);
		initViews();
	}

	public TagTextItemView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews();
	}

	public TagTextItemView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews();
	}
	
	private void initViews(){
		//创建标签视图
		View view = View.inflate(getContext(), R.layout.layout_lpbc_main_item, null);
		//获取分类标签
		tagView = (TextView)view.findViewById(R.id.tv_tag);
		//获取编辑视图内容
		mainTextView = (TextView)view.findViewById(R.id.tv_main);
		// The inflated layout becomes this LinearLayout's only child.
		addView(view);
		addTextWatcher();
	}
	
	private void addTextWatcher(){
		//主要编辑事件处理
		mainTextView.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Fires after every change, including text set through setMainText, and only when
				// a listener has been set.
				if (changeListener != null) {
					changeListener.onTextEdited();
				}
			}
		});
	}
	
	//设置标签
	public void setTagName(String tagName){
		tagView.setText(tagName);
	}
	
	//设置内容
	public void setMainText(String mainText){
		mainTextView.setText(mainText);
	}
	
	//获取内容
	public String getMainText(){
		// Leading and trailing whitespace is removed, so text of only spaces comes back empty.
		return mainTextView.getText().toString().trim();
	}
	
	public void setMainTextListener(OnTextChangeListener textChangeListener){
		changeListener = textChangeListener;
	}

	//编辑监听接口
	public interface OnTextChangeListener{
		public void onTextEdited();
	}

}
