/*
 * ViewGroup that holds draggable FreeView circles, places each at the frame that circle stores,
 * and keeps a list of GameKeyInfoData in step with their positions so the set can be saved to the
 * database. Circles come in from a saved list or one at a time. The shared positionListener copies
 * each drag's frame into the list entry with the same tag, and insertDBData writes the list out.
 * Tags are the link between views and entries, so they must be Strings and distinct among the
 * circles.
 */
package com.pelviza.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.pelviza.db.DBSQLManager;
import com.pelviza.db.GameKeyInfoData;
import com.pelviza.manager.ToastManager;
import com.pelviza.vegarena.R;

import java.util.ArrayList;

public class DragViewLayout extends ViewGroup
{
	private String Tag = "DragViewLayout";
	/**
	 * Entries keyed by tag; the layout's own copy, replaced by addChild(list) and extended by
	 * addChild(String).
	 */
	private ArrayList<GameKeyInfoData> circleList = new ArrayList<>();//脚本圆点的集合
	private Context context;
	public DragViewLayout(Context context)
	{
		super(context);
		this.context = context;
	}
	public DragViewLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		this.context = context;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)
	{
		measureChildren(widthMeasureSpec, heightMeasureSpec);
		// Each dimension comes from its measure spec, or the suggested minimum when unspecified;
		// children do not affect this layout's size.
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b)
	{
		int count = getChildCount();
		for (int i = 0; i < count; i++)
		{
			View child = getChildAt(i);
			// Children that are not FreeView are measured but never laid out.
			if (child instanceof FreeView){
				int measuredWidth = child.getMeasuredWidth();
				int measuredHeight = child.getMeasuredHeight();
				FreeView freeView = (FreeView) child;
				int left = freeView.getLeftPosition();
				int right = freeView.getRightPosition();
				// A right or bottom of 0 is treated as unset and replaced by the child's current
				// left or top plus its measured size.
				if (right == 0){
					right = freeView.getLeft() + measuredWidth;
				}
				int top = freeView.getTopPosition();
				int bottom = freeView.getBottomPosition();
				if (bottom == 0){
					bottom = freeView.getTop() + measuredHeight;
				}
				child.layout(left, top, right, bottom);
			}
		}
	}

	/***
	 * 按tag移除子控件
	 * @param tag
	 */
	public void removeViewByTag(String tag){
		int childCount = getChildCount();
		for (int i = 0; i < childCount; i++){
			// Only the first child with an equal tag is removed, and tag must not be null. The
			// matching list entry is kept; removeBeanByTag handles that.
			if (tag.equals(getChildAt(i).getTag())){
				removeView(getChildAt(i));
				break;
			}
		}
	}

	private final FreeView.OnPositionChangeListener positionListener = new FreeView.OnPositionChangeListener() {
		@Override
		public void onPositionChange(String tag, int left, int top, int right, int bottom) {
			// Copies the reported frame into the first entry with the same tag; a tag with no
			// entry is ignored.
			if (circleList != null && circleList.size() > 0) {
				for (int i = 0; i < circleList.size(); i++) {
					if (tag.equals(circleList.get(i).tag)) {
						circleList.get(i).leftPos = left;
						circleList.get(i).topPos = top;
						circleList.get(i).rightPos = right;
						circleList.get(i).bottomPos = bottom;
						break;
					}
				}
			}
		}

		@Override
		public void fingerUp(String tag) {

		}
	};

	/**
	 * 给viewLayout 添加孩子
	 */
	public void addChild(ArrayList<GameKeyInfoData> list)
	{
		// The list is replaced, not merged, but views already in the layout stay, so a second call
		// adds a second set of circles.
		circleList.clear();
		circleList.addAll(list);
		for (int i = 0; i < list.size(); i++)
		{
			FreeView freeView = new FreeView(context);
			freeView.setBackground(getResources().getDrawable(R.drawable.selector_circle_view));
			freeView.setTag(list.get(i).tag);
			// The stored frame is applied before the view is added, so the view's own measure pass
			// keeps it and onLayout places the view there.
			freeView.setPosition(list.get(i).leftPos,list.get(i).topPos,list.get(i).rightPos,list.get(i).bottomPos);
			freeView.setOnPositionChangeListener(positionListener);
			// Each circle is 150 by 150 pixels.
			FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(150,150);
			addView(freeView,params);
		}
	}

	/**
	 * 给viewLayout 添加孩子
	 */
	public void addChild(String tag)
	{
		FreeView freeView = new FreeView(context);
		freeView.setBackground(getResources().getDrawable(R.drawable.selector_circle_view));
		// The argument is ignored; the tag is the current time in milliseconds as a decimal
		// string.
		tag = Long.toString(System.currentTimeMillis());
		freeView.setTag(tag);
		LayoutParams params = new FrameLayout.LayoutParams(150,150);


		freeView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				deleteDialog(view);
			}
		});

		freeView.setOnPositionChangeListener(positionListener);


		addView(freeView, params);

		// The view has not been measured yet, so the new entry starts with four zeros and gets
		// real values from positionListener on the first drag.
		circleList.add(new GameKeyInfoData(
				(String)freeView.getTag(),
				freeView.getLeftPosition(),
				freeView.getTopPosition(),
				freeView.getRightPosition(),
				freeView.getBottomPosition() ,""));


	}

	/**
	 * 从集合中移除数据
	 * @param tag
	 */
	public void removeBeanByTag(String tag){
		for (int i = 0; i < circleList.size(); i++){
			if (tag.equals(circleList.get(i).tag)){
				circleList.remove(i);
			}
		}
	}

	private void deleteDialog(View view){
		FreeView freeView=null;
		if (view instanceof FreeView)
			freeView = (FreeView) view;
	}
	/**
	 * 保存数据
	 */
	public void insertDBData(){
		ArrayList<String> typeList = DBSQLManager.getDBManager(context).queryGameType();
		// Nothing is saved when the list is empty; a toast says so instead.
		if (circleList.size() == 0){
			ToastManager.showLongToast(context.getResources().getString(R.string.no_save_data));
			return;
		}
		for (int i = 0; i < circleList.size(); i++){
			// Every entry gets the same fixed type string and an isCanMove of 0, so checking entry
			// 0 covers the whole list.
			circleList.get(i).setType("王者荣耀");
			circleList.get(i).setIsCanMove(0);
		}
		Log.e(Tag,"保存数据 = " + circleList.size());
		if (typeList != null && typeList.size() > 0){
			// If that type is already among the stored types, the save is refused with a toast;
			// with no stored types, the list is inserted directly.
			if (typeList.contains(circleList.get(0).type)){
				ToastManager.showLongToast(context.getString(R.string.save_fail) + circleList.get(0).type + context.getString(R.string.already_exist));
			}else {
				DBSQLManager.getDBManager(context).insertGameInfo(circleList);
			}
		}else {
			DBSQLManager.getDBManager(context).insertGameInfo(circleList);
		}
	}


}
