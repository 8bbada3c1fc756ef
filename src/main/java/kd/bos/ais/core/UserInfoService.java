/*
 * Builds the UserInfo area data for the current user taken from RequestContext: the user's id and
 * the name read from bos_user.
 */
package kd.bos.ais.core;

import java.util.HashMap;
import java.util.Map;

import kd.bos.ais.model.AreaEnum;
import kd.bos.ais.model.SearchResponse;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;

/**
 * 当前用户信息
 */
public class UserInfoService {

    private static final UserInfoService INSTANCE = new UserInfoService();

    public static UserInfoService get() {
        return INSTANCE;
    }

    public SearchResponse getUserInfo() {
        long userId = RequestContext.get().getCurrUserId();
        DynamicObject user = BusinessDataServiceHelper.loadSingle("bos_user", "id,name", new QFilter[]{new QFilter("id", "=", userId)});
        Map<String, Object> info = new HashMap<>();
        info.put("id", userId);
        // A user id with no bos_user row still gets an answer, with the name set to null while the
        // id is kept.
        info.put("name", user == null ? null : user.getString("name"));
        SearchResponse resp = new SearchResponse();
        resp.setKey(AreaEnum.UserInfo.name());
        resp.setData(info);
        return resp;
    }
}
