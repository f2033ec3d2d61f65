package com.pelviza.view;

/**
 * Receives the result of a DragView gesture.
 */
public interface DragViewClick
{
	/***
	 * 0:靠右
	 * 1:靠左
	 * 2:点击
	 * @param type
	 */
	void dragClick(int type);

}
