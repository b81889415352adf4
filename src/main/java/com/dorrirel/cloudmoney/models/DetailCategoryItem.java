/*
 * Mutable row state for the invoice categorising screen: the name starts empty, the icon null, the
 * row unselected, and the select position at -1 until a setter changes it.
 */
package com.dorrirel.cloudmoney.models;

/**
 * 發票分類畫面中的一行：名稱、分類圖示(TypeID)、是否選取與選取時的位置
 */
public class DetailCategoryItem {
	private String name = "";
	private String icon;
	private boolean select = false;
	private int selectItemPosition = -1;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public boolean getSelect() {
		return select;
	}

	public void setSelect(boolean select) {
		this.select = select;
	}

	public int getSelectItemPosition() {
		return selectItemPosition;
	}

	public void setSelectItemPosition(int selectItemPosition) {
		this.selectItemPosition = selectItemPosition;
	}
}
