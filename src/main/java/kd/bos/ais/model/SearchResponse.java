/*
 * Pairs an area key with its data; serialized with fastjson it appears as {data, key}, which is
 * the form the tests compare.
 */
package kd.bos.ais.model;

/**
 * 发送给搜索控件的数据：区域标识与数据
 */
public class SearchResponse {

    private String key;
    private Object data;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }
}
