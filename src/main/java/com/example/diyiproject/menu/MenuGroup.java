/*
 * Holds a named group of menu items, each with an id, a title and a count; getMaxCount scans the
 * items for the largest count.
 */
package com.example.diyiproject.menu;

/**
 * 菜单项的组
 */
public class MenuGroup {
	private final String name;
	private final MenuItem[] items;

	public MenuGroup(String name, MenuItem[] items) {
		this.name = name;
		this.items = items;
	}

	public String getName() {
		return name;
	}

	public MenuItem[] getItems() {
		return items;
	}

	/**
	 * 获取组中各项计数的最大值
	 */

	public int getMaxCount() {
		// Starting at 0 means an empty group, or one whose counts are all negative, reports 0; for
		// counts 3, 7 and 2 the result is 7.
		int max = 0;
		for (MenuItem item : items) {
			max = Math.max(max, item.getCount());
		}
		return max;
	}

	/**
	 * 菜单项
	 */
	public static class MenuItem {
		private final int id;// 标识或索引
		private final String title;// 标题
		private int count;// 计数

		public MenuItem(int id, String title, int count) {
			this.id = id;
			this.title = title;
			this.count = count;
		}

		public int getCount() {
			return count;
		}

		public int getId() {
			return id;
		}

		public String getTitle() {
			return title;
		}
	}
}
