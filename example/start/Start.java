/*
 * Runs the search plugins end to end against an in-process host. setUpHost resets stored data and
 * the searchable-entity cache, starts an Elasticsearch server once per JVM, sets system properties
 * and seeds two users and the bos_user form metadata. main then opens the portal, edits and saves
 * the search config form, and reopens the portal. It fires search events on the search box and on
 * the result form, then calls the web API plugin, printing each outcome as JSON. The tests reuse
 * setUpHost, openPortal, openConfig, lastChild and save, so they share this seeded state.
 */
package start;

import com.alibaba.fastjson.JSON;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.ais.core.db.SearchEntityUserCache;
import kd.bos.ais.plugin.PortalNLPSearchWebApiPlugin;
import kd.bos.bill.BillShowParameter;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.operate.Save;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import standin.ElasticsearchServer;

/**
 * The start: the host's part, then every job with the words given on the command line.
 */
public class Start {

    /**
     * Admin user, seeded with isadmin true; setUpHost makes it the current user, and the config
     * tests expect Save to be refused for anyone else.
     */
    public static final long ADMIN_ID = 1L;
    /**
     * Non-admin user; the search examples query for its record.
     */
    public static final long USER_ID = 2L;
    /**
     * Control keys of the portal's search box and the result form's list; events are fired on
     * these and their data is read back.
     */
    public static final String SEARCH_CTRL = "nlp_searching_ctrl";
    public static final String RESULT_CTRL = "nlp_search_result_ctrl";

    /**
     * Address returned by ElasticsearchServer.start, kept for the JVM so that repeated setUpHost
     * calls, one per test, reuse the same server.
     */
    private static String esServer;

    /**
     * The host's settings and data: users, bos_user's metadata and form record, Elasticsearch.
     */
    public static void setUpHost() throws IOException {
        BusinessDataServiceHelper.reset();
        SearchEntityUserCache.get().removeAllCache();
        if (esServer == null) {
            esServer = ElasticsearchServer.start();
        }
        // Restored on every call, which undoes tests that clear or change ais.asr.secret,
        // ais.help.url, ais.dts.enable or the Elasticsearch address; ais.help.url ends in kw= so
        // the encoded words can be appended directly.
        String[][] settings = {{"elasticsearch.server.aisearch", esServer}, {"ais.dts.enable", "true"}, {"bos.portal.new", "true"},
                {"ais.asr.appid", "ais-asr"}, {"ais.asr.secret", "asr-secret"}, {"ais.help.url", "http://localhost:8080/help/search?kw="}};
        for (String[] setting : settings) {
            System.setProperty(setting[0], setting[1]);
        }
        // Admin as current user and Chinese as language: the tests show the new search box only
        // under zh_CN and Save refused for a non-admin.
        RequestContext.get().setCurrUserId(ADMIN_ID);
        RequestContext.get().setLang(Lang.zh_CN);
        save("bos_user", "id", ADMIN_ID, "name", "张三", "number", "zhangsan", "phone", "13800000001", "isadmin", true);
        save("bos_user", "id", USER_ID, "name", "李四", "number", "lisi", "phone", "13800000002", "isadmin", false);
        // Links bos_user to base_app, which DBQueryUtil returns as the bizappid stored on the
        // created search config.
        save("bos_formmeta", "number", "bos_user", "entityid", "bos_user", "bizappid", "base_app");
        // LinkedHashMap keeps the order name, number, phone; SearchActionExecutor selects fields
        // and builds each result record in this order.
        Map<String, String> captions = new LinkedHashMap<>();
        captions.put("name", "姓名");
        captions.put("number", "工号");
        captions.put("phone", "手机");
        EntityMetadataCache.register(new MainEntityType("bos_user", "人员", captions));
    }

    /**
     * Takes alternating field names and values, so save("bos_user", "id", 2L, "name", "x") sets id
     * to 2 and name to x; an odd count of values fails on values[i + 1].
     */
    public static void save(String entityName, Object... values) {
        DynamicObject obj = BusinessDataServiceHelper.newDynamicObject(entityName);
        for (int i = 0; i < values.length; i += 2) {
            obj.set((String) values[i], values[i + 1]);
        }
        SaveServiceHelper.save(new DynamicObject[]{obj});
    }

    public static IFormView openPortal() {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("bos_portal");
        // Opened with no parent, so the portal is a top-level view.
        return IFormView.open(null, param);
    }

    public static IFormView openConfig(IFormView portal, long pkId) {
        BillShowParameter param = new BillShowParameter();
        param.setFormId("ais_search_config");
        param.setPkId(pkId);
        portal.showForm(param);
        return lastChild(portal);
    }

    /**
     * Returns the most recently added child view; a view with no children throws
     * IndexOutOfBoundsException.
     */
    public static IFormView lastChild(IFormView view) {
        List<IFormView> children = view.getChildViews();
        return children.get(children.size() - 1);
    }

    public static void main(String[] args) throws IOException {
        // Command-line words joined by spaces, or a default query asking for a person by name.
        String words = args.length > 0 ? String.join(" ", args) : "查找人员 姓名为张三";
        setUpHost();
        IFormView portal = openPortal();
        IFormView config = openConfig(portal, 1L);
        // Prints the key of the record the form actually opened; the tests expect a fixed record
        // whatever pkId is passed.
        show("opened record", config.getModel().getDataEntity(true).getPkValue());
        show("config closed", config.isClosed());
        // Opening the config form is expected to have stored one ais_entity_cfg row for bos_user,
        // and its status and dtsid are printed here.
        DynamicObject cfg = BusinessDataServiceHelper.table("ais_entity_cfg").get(0);
        show("bos_user search config: status, dtsid", Arrays.asList(cfg.get("status"), cfg.get("dtsid")));
        // Per the config tests, NewEntry is refused with a notification once the grid has five
        // rows, so this loop is expected to reach that limit.
        for (int i = 0; i < 6; i++) {
            config.invokeOperation(new NewEntry("entryentity"));
        }
        show("six NewEntry: notifications", config.getNotifications());
        // Row 0 gets the query and row 2 a help phrase, leaving row 1 blank; the tests show that
        // blank guide words are dropped on Save.
        config.getModel().setValue("guidewords", words, 0);
        config.getModel().setValue("guidewords", "帮助 报销", 2);
        show("Save", config.invokeOperation(new Save()));
        // Reopened so that the portal's initial data reflects the saved guide words.
        portal = openPortal();
        show("new box, legacy box visible", Arrays.asList(portal.getVisible(SEARCH_CTRL), portal.getVisible("searchap")));
        show("search box data", portal.getControl(SEARCH_CTRL).getData());
        portal.fireCustomEvent(SEARCH_CTRL, "nlpSearch", words);
        // nlpSearch opens a result form as the portal's newest child; that form is kept for the
        // later event.
        IFormView result = lastChild(portal);
        show("search result", result.getControl(RESULT_CTRL).getData());
        portal.fireCustomEvent(SEARCH_CTRL, "helpSearch", words);
        show("help result", lastChild(portal).getControl(RESULT_CTRL).getData());
        // Fires a search on the result form itself, which reruns the bill search there.
        result.fireCustomEvent(RESULT_CTRL, "nlpSearch", "人员 工号=lisi");
        show("result form event", result.getControl(RESULT_CTRL).getData());
        // Uses an event name that is not in SearchActionEnum and prints the messages the portal is
        // left with.
        portal.fireCustomEvent(SEARCH_CTRL, "unknownEvent", words);
        show("unknown event: messages", portal.getMessages());
        // Sends the same words through the web API plugin under the key query.
        AICommandEvent e = new AICommandEvent(Collections.singletonMap("query", words));
        new PortalNLPSearchWebApiPlugin().doAICommand(e);
        show("doAICommand", e.getResult());
        // the Elasticsearch stand-in's server thread would keep the start running
        System.exit(0);
    }

    private static void show(String label, Object value) {
        System.out.println(label + ": " + JSON.toJSONString(value));
    }
}
