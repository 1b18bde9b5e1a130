/*
 * Holds one menu entry's name, type, icon, owning company id and usage status.
 */
package com.dorritec.hrvv.entries;

/**菜单项*/
public class AppMenu {
	public String appName;
	public String appType;
	public String id;
	public String companyId;
	public int usingStatus;
	public String appIcon;
}
