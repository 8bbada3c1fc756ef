/*
 * Search types whose names SearchTypeManager passes to the control.
 */
package kd.bos.ais.model;

/**
 * 检索类型：应用、菜单、轻卡片、帮助
 */
public enum SearchTypeEnum {
    App, AppMenu, MPQingCard, Help
}
