/*
 * Names the result areas of the search control; name() is used as each SearchResponse key.
 */
package kd.bos.ais.model;

/**
 * 搜索控件的数据区域
 */
public enum AreaEnum {
    SearchType, AlertMsg, Asr, UserInfo, NewPortal, BillResult, HelpResult
}
