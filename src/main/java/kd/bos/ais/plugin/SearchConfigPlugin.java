/*
 * Drives a bill form holding the intelligent search settings, including up to five guide-word
 * rows. Before opening, it pins the form to one fixed record. After loading, it asks the entity
 * service whether search is usable and, when an Elasticsearch server property is set, probes the
 * index for bos_user. If that probe reports a missing index, the ais_entity_cfg record for
 * bos_user is created or re-enabled, related caches are refreshed and sync is triggered. Before
 * operations it caps guide-word rows at five on adding, and on save it requires an admin user and
 * rebuilds the rows without blank entries.
 */
package kd.bos.ais.plugin;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.EventObject;
import java.util.List;
import java.util.stream.Collectors;

import kd.bos.ais.core.EntityConfigProxy;
import kd.bos.ais.core.db.EntityMetaManager;
import kd.bos.ais.core.db.SearchEntityConfigCache;
import kd.bos.ais.core.db.SearchEntityUserCache;
import kd.bos.ais.core.searcher.NLPEsAccess;
import kd.bos.ais.mservice.AisEntityServiceImpl;
import kd.bos.ais.util.DBQueryUtil;
import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.BillShowParameter;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.Save;
import kd.bos.form.IFormView;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.PreOpenFormEventArgs;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import kd.bos.servicehelper.permission.PermissionServiceHelper;
import kd.bos.util.StringUtils;

/**
 * 智能搜索配置表单插件
 */
public class SearchConfigPlugin  extends AbstractBillPlugIn {

    private static final Log logger = LogFactory.getLog(SearchConfigPlugin.class);
    private static final String KEY_GUIDEWORDS = "guidewords";
    // 引导语对应的分录
    private static final String KEY_ENTRYENTITY = "entryentity";

    /**
     * System property key whose presence alone decides whether the index probe in afterLoadData
     * runs.
     */
    private static final String PROP_ES = "elasticsearch.server.aisearch";

    /**
     * Resource project name passed to every ResManager.loadKDString call so the messages are
     * localized.
     */
    private static final String BOS_AIS_FORMPLUGIN = "bos-ais-formplugin";


    /**
     * 界面打开前事件
     */
    @Override
    public void preOpenForm(PreOpenFormEventArgs e){
        super.preOpenForm(e);

        // Setting the primary key makes every open of this form load the same single settings
        // record.
        BillShowParameter formParam = (BillShowParameter) e.getFormShowParameter();
        if (formParam != null) {
            formParam.setPkId(1825549716176342016L);
        }
    }

    /**
     * 检查实体搜索是否可用
     */
    @Override
    public void afterLoadData(EventObject e){
        IFormView view = this.getView();
        AisEntityServiceImpl aisEntityService = new AisEntityServiceImpl();
        // validAisUsable returns a JSON string, and only its usableFlag field is read here.
        String usableStr = aisEntityService.validAisUsable();
        JSONObject jsonObject = JSON.parseObject(usableStr);
        Boolean usableFlag = jsonObject.getBoolean("usableFlag");
        logger.info("useableFlag:{}", usableFlag);
        // A missing flag counts as unusable, so the error is shown on the parent view, the
        // parent's actions are sent, and this form closes.
        if (usableFlag == null || !usableFlag) {
            logger.error("智能搜索不可用，请检查对应配置项是否配置正常。");
            view.getParentView().showErrorNotification(ResManager.loadKDString("智能搜索不可用，请联系管理员按照“智能搜索配置检查”页面要求配置好后再试。",
                    "SearchConfigPlugin_004", BOS_AIS_FORMPLUGIN, new Object[0]));
            view.sendFormAction(view.getParentView());
            view.close();
        } else {
            // bos_user 实体配置项检查，包含触发
            String entityNumber = "bos_user";
            try {
                // Without the property the probe is skipped and the form opens with no further
                // check.
                if (null != System.getProperty(PROP_ES)){
                    List<String> entityList = new ArrayList<>();
                    entityList.add(entityNumber);
                    // The count result is ignored; the call serves only as a test, and what
                    // matters is whether it throws.
                    NLPEsAccess.get(null).countByEntityNumber(entityList);
                    logger.info("检查完毕。。。");
                }
            } catch (Exception ex) {
                logger.error("初始化测试失败,错误信息{}", ex.getMessage(), ex);
                String message = ex.getMessage();
                // Only a message containing both index_not_found_exception and "no such index" is
                // treated as recoverable by creating or refreshing the bos_user search config; any
                // other failure closes the form as in the unusable case.
                if (StringUtils.isNotEmpty(message) && message.contains("type=index_not_found_exception") && message.contains("no such index")) {
                    errorHandler(entityNumber);
                } else {
                    logger.error("error智能搜索不可用，请检查对应配置项是否配置正常。");
                    view.getParentView().showErrorNotification(ResManager.loadKDString("智能搜索不可用，请联系管理员按照“智能搜索配置检查”页面要求配置好后再试。",
                            "SearchConfigPlugin_004", BOS_AIS_FORMPLUGIN, new Object[0]));
                    view.sendFormAction(view.getParentView());
                    view.close();
                }
            }
        }
    }

    /**
     * 错误处理
     * 情况一: 不存在 bos_user 实体搜索对象，新增并触发。
     * 情况二: 存在 bos_user 实体搜索对象，更新并触发。
     * @param entityNumber 实体编码
     */
    private void errorHandler(String entityNumber) {
        // Default searchable fields, used only when no config record exists yet.
        String entityfield = "name,number,fullpinyin,phone";
        // 判断是否存在该实体的实体搜索对象
        QFilter qFilter = new QFilter("entitynumber", "=", entityNumber);
        // Looks up the config by entity number; a null result selects the add path below.
        DynamicObject dObj = BusinessDataServiceHelper.loadSingle("ais_entity_cfg", "id,entitynumber,entityfield,enable,status,bizappid,dtsid", new QFilter[]{qFilter});
        // 删除同步时间缓存
        EntityConfigProxy.removeSycTimeCache(entityNumber);
        if (dObj == null) {
            // 不存在bos_user实体搜索对象
            logger.info("不存在bos_user实体搜索对象，新增并触发。");
            addNewTrigger(entityNumber, entityfield);
        } else {
            // 存在bos_user实体搜索对象
            logger.info("存在bos_user实体搜索对象，更新并触发。");
            updateTrigger(dObj, entityNumber);
        }
    }

    /**
     * 更新实体搜索对象，并触发
     * @param dObj 实体搜索对象
     * @param entityNumber 实体编码
     */
    private void updateTrigger(DynamicObject dObj, String entityNumber) {
        // The stored entityfield and dtsid, not the defaults, are passed on to the cache and DTS
        // updates.
        boolean enable = dObj.getBoolean("enable");
        String entityfield = dObj.getString("entityfield");
        long dtsId = dObj.getLong("dtsid");
        String status = dObj.getString("status");
        if (!enable) {
            dObj.set("enable", true);
        }
        // Only a disable status becomes ing; other statuses are saved unchanged, while enable is
        // forced to true.
        if (status.equals("disable")) {
            dObj.set("status", "ing");
        }
        // The record is persisted first, then the searchable, field, user and form-metadata caches
        // for this entity are refreshed or cleared.
        SaveServiceHelper.update(dObj);
        // 更新可搜索实体缓存
        SearchEntityConfigCache.updateEntitySearchableCache(entityNumber, false);
        // 更新搜索字段缓存
        SearchEntityConfigCache.updateEntityFieldCache(entityNumber, entityfield);
        // 清除搜索实体用户缓存
        SearchEntityUserCache.get().removeAllCache();
        // 清除表单元数据缓存
        EntityMetaManager.get().removeBillFormMeta(entityNumber);
        EntityMetaManager.get().removeBillFormMetaWithOP(entityNumber);
        String selectFields = String.join(",", Arrays.asList("id","entityfield","dtsid"));
        // If no referenced record exists, getString yields null, which is passed as the nlu field
        // to updateDtsEntityField.
        DynamicObject refDo = EntityConfigProxy.queryFromRefByEntityNumber(entityNumber, selectFields);
        String nluField = getString(refDo, "entityfield");
        EntityConfigProxy.updateDtsEntityField(dtsId, entityNumber, entityfield, nluField, true);
    }

    /**
     * 新增实体对象，并触发
     * @param entityNumber 实体编码
     * @param entityfield 实体搜索字段
     */
    private void addNewTrigger(String entityNumber, String entityfield) {
        DynamicObject entityObj = BusinessDataServiceHelper.newDynamicObject("ais_entity_cfg");
        entityObj.set("entitynumber", entityNumber);
        entityObj.set("entityfield", entityfield);
        // 开启同步
        entityObj.set("enable", true);
        // 触发事件
        entityObj.set("status", "ing");
        // 获取业务应用
        entityObj.set("bizappid", DBQueryUtil.queryBizAppFidByTypeNumber(entityNumber));
        // Saving assigns the primary key read below, so doAfterAddCfg can only run after this
        // save.
        SaveServiceHelper.save(new DynamicObject[]{entityObj});
        // 更新可搜索实体缓存
        SearchEntityConfigCache.updateEntitySearchableCache(entityNumber, false);
        long cfgPk = (Long) entityObj.getPkValue();
        // 新增配置后的处理，返回dts主键
        long dtsPk = EntityConfigProxy.doAfterAddCfg(cfgPk, entityNumber, entityfield, true);
        // 回写dts主键
        EntityConfigProxy.updateDtsPk(cfgPk, dtsPk);
    }

    /**
     * Returns null when the object is null; otherwise it returns the named property as a string.
     */
    private static String getString(DynamicObject dmo, String propertyName) {
        return dmo == null ? null : dmo.getString(propertyName);
    }

    @Override
    public void beforeDoOperation(BeforeDoOperationEventArgs args) {
        super.beforeDoOperation(args);
        Object source = args.getSource();
        if (source instanceof NewEntry) {
            args.setCancel(!this.validAddOp(this.getView()));
        }else if (source instanceof Save) {
            args.setCancel(!this.readyToSave(this.getView()));
        }
    }

    /**
     * Returns false to cancel the save, after showing the reason to the user.
     */
    private boolean readyToSave(IFormView view) {
        final long currUserId = RequestContext.get().getCurrUserId();
        final boolean adminUser = PermissionServiceHelper.isAdminUser(currUserId);
        if (!adminUser) {
            view.showErrorNotification(ResManager.loadKDString("非管理员用户不允许修改该配置，若要修改请联系管理员用户。",
                    "SearchConfigPlugin_007", BOS_AIS_FORMPLUGIN, new Object[0]));
            return false;
        }
        final DynamicObjectCollection entryEntity = this.getModel().getEntryEntity(KEY_ENTRYENTITY);
        // An empty entry list skips both the limit check and the cleanup, and is saved as is.
        if (!entryEntity.isEmpty()) {
            // The count includes blank rows, so six rows fail here even if some are empty, because
            // blanks are removed only afterwards.
            if (entryEntity.size() > 5) {
                view.showErrorNotification(ResManager.loadKDString("保存失败，最多可配置5条引导语。",
                        "SearchConfigPlugin_008", BOS_AIS_FORMPLUGIN, new Object[0]));
                return false;
            } else {
                // Blank guide words are dropped, and the remaining texts are kept in order. All
                // model rows are then deleted and recreated so indexes run from 0 without gaps;
                // for example, rows "a", "", "b" become "a" at 0 and "b" at 1.
                entryEntity.removeIf(next -> StringUtils.isEmpty(next.getString(KEY_GUIDEWORDS)));
                List<String> list = entryEntity.stream().map(entry -> entry.getString(KEY_GUIDEWORDS)).collect(Collectors.toList());
                this.getModel().deleteEntryData(KEY_ENTRYENTITY);
                // If every row was blank, the entry ends up empty.
                if (!list.isEmpty()) {
                    this.getModel().batchCreateNewEntryRow(KEY_ENTRYENTITY, list.size());
                    for (int i = 0; i < list.size();i++) {
                        this.getModel().setValue(KEY_GUIDEWORDS, list.get(i), i);
                    }
                }
            }
        }
        return true;
    }

    private boolean validAddOp(IFormView view) {
        // Reads the current rows from the data entity; adding is refused once five exist, which
        // together with the save check keeps the total at most five.
        final DynamicObject dataEntity = view.getModel().getDataEntity(true);
        final DynamicObjectCollection entryObjCol = dataEntity.getDynamicObjectCollection(KEY_ENTRYENTITY);
        if (!entryObjCol.isEmpty() && entryObjCol.size() >= 5) {
            view.showErrorNotification(ResManager.loadKDString("最多5条引导语。",
                    "SearchConfigPlugin_003", BOS_AIS_FORMPLUGIN, new Object[0]));
            return false;
        } else {
            return true;
        }
    }
}
