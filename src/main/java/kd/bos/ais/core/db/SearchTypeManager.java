/*
 * Gives a search control its initial search types as the enum names, in the order given: [App,
 * Help] becomes the strings App and Help.
 */
package kd.bos.ais.core.db;

import java.util.List;
import java.util.stream.Collectors;

import kd.bos.ais.model.SearchTypeEnum;

/**
 * 检索类型
 */
public class SearchTypeManager {

    private static final SearchTypeManager INSTANCE = new SearchTypeManager();

    public static SearchTypeManager get() {
        return INSTANCE;
    }

    /**
     * 控件的初始检索类型：已启用类型的名称
     */
    public List<String> getInitialSearchType(List<SearchTypeEnum> searchTypes) {
        return searchTypes.stream().map(SearchTypeEnum::name).collect(Collectors.toList());
    }
}
