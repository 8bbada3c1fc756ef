/*
 * Maps the event names sent by the control to search actions.
 */
package kd.bos.ais.model;

/**
 * 搜索行为，number 为控件发送的事件名称
 */
public enum SearchActionEnum {
    NLP_SEARCH("nlpSearch"), HELP_SEARCH("helpSearch");

    private final String number;

    SearchActionEnum(String number) {
        this.number = number;
    }

    public String getNumber() {
        return number;
    }

    /**
     * 未定义的事件名称返回 null
     */
    public static SearchActionEnum fromNumber(String number) {
        for (SearchActionEnum action : values()) {
            if (action.number.equals(number)) {
                return action;
            }
        }
        return null;
    }
}
