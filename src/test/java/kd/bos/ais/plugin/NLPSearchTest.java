/*
 * Exercises the portal search box, the result form and the web API plugin against the host seeded
 * by Start.setUpHost. Before each test, setUpHost runs and a fresh portal is opened. Because
 * setUpHost restores the system properties, a test that clears one does not affect the next.
 * Control data is compared as fastjson text.
 */
package kd.bos.ais.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alibaba.fastjson.JSON;

import java.util.Arrays;
import java.util.Collections;
import java.util.Map;

import kd.bos.ais.core.db.SearchEntityUserCache;
import kd.bos.ais.model.api.WebApiResponse;
import kd.bos.bill.events.AICommandEvent;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.EntityMetadataCache;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.api.ApiResult;
import kd.bos.form.FormShowParameter;
import kd.bos.form.IFormView;
import kd.bos.lang.Lang;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.Before;
import org.junit.Test;
import start.Start;

public class NLPSearchTest {

    /**
     * Query for the non-admin user's record by name; the search tests expect that user's number
     * lisi in the result.
     */
    private static final String QUERY = "查找人员 姓名为李四";

    private IFormView portal;

    @Before
    public void setUp() throws Exception {
        Start.setUpHost();
        portal = Start.openPortal();
    }

    /**
     * Serializes a control's data with fastjson so that assertions compare JSON text.
     */
    private static String data(IFormView view, String control) {
        return JSON.toJSONString(view.getControl(control).getData());
    }

    @Test
    public void newBoxOnlyForChinese() {
        assertEquals(Arrays.asList(true, false), Arrays.asList(portal.getVisible(Start.SEARCH_CTRL), portal.getVisible("searchap")));
        RequestContext.get().setLang(Lang.en_US);
        IFormView legacy = Start.openPortal();
        assertEquals(Arrays.asList(false, true), Arrays.asList(legacy.getVisible(Start.SEARCH_CTRL), legacy.getVisible("searchap")));
    }

    @Test
    public void initialDataInOrder() {
        // Without the secret the Asr area carries only timestamp 0; the next setUpHost restores
        // the cleared property.
        System.clearProperty("ais.asr.secret");
        DynamicObject row = new DynamicObject("entryentity");
        row.set("guidewords", "报销");
        // Adds a guide word to the stored config so that the AlertMsg area lists it.
        BusinessDataServiceHelper.table("ais_search_config").get(0).getDynamicObjectCollection("entryentity").add(row);
        // Expects five areas in this order: search types, guide words, ASR, user info and the
        // new-portal flag.
        assertEquals("[{\"data\":[\"App\",\"AppMenu\",\"MPQingCard\",\"Help\"],\"key\":\"SearchType\"},{\"data\":[\"报销\"],\"key\":\"AlertMsg\"},"
                + "{\"data\":{\"timestamp\":0},\"key\":\"Asr\"},{\"data\":{\"name\":\"张三\",\"id\":1},\"key\":\"UserInfo\"},"
                + "{\"data\":true,\"key\":\"NewPortal\"}]", data(Start.openPortal(), Start.SEARCH_CTRL));
    }

    @Test
    public void prepareLoadsSearchableEntities() {
        // Saved after setUp, so a list already cached for the admin is returned unchanged; the
        // assertion expects that list to be empty.
        Start.save("ais_entity_cfg", "entitynumber", "bos_user", "enable", true);
        assertTrue(SearchEntityUserCache.get().getSearchableEntities(Start.ADMIN_ID).isEmpty());
    }

    @Test
    public void nlpSearchOpensResultForm() {
        portal.fireCustomEvent(Start.SEARCH_CTRL, "nlpSearch", QUERY);
        IFormView result = Start.lastChild(portal);
        // The result form receives the action as its searchAction custom parameter.
        assertEquals("nlpSearch", result.getFormShowParameter().getCustomParam("searchAction"));
        // The bill record is keyed by field caption, in the order the captions were registered.
        assertTrue(data(result, Start.RESULT_CTRL).contains("{\"姓名\":\"李四\",\"工号\":\"lisi\",\"手机\":\"13800000002\"}"));
    }

    @Test
    public void helpSearchOpensResultForm() {
        portal.fireCustomEvent(Start.SEARCH_CTRL, "helpSearch", "报销");
        IFormView result = Start.lastChild(portal);
        assertEquals("helpSearch", result.getFormShowParameter().getCustomParam("searchAction"));
        // The help URL is the configured prefix followed by the UTF-8 encoded words.
        assertEquals("{\"data\":\"http://localhost:8080/help/search?kw=%E6%8A%A5%E9%94%80\",\"key\":\"HelpResult\"}", data(result, Start.RESULT_CTRL));
    }

    @Test
    public void unknownEventAndErrors() {
        // An unknown event first, then a help search with the URL property cleared; together they
        // must leave no child form and exactly one message.
        portal.fireCustomEvent(Start.SEARCH_CTRL, "unknown", QUERY);
        System.clearProperty("ais.help.url");
        portal.fireCustomEvent(Start.SEARCH_CTRL, "helpSearch", QUERY);
        assertEquals(Arrays.asList(0, 1), Arrays.asList(portal.getChildViews().size(), portal.getMessages().size()));
    }

    @Test
    public void resultFormRunsArgsAndEvents() {
        FormShowParameter param = new FormShowParameter();
        param.setFormId("ais_search_result");
        IFormView result = IFormView.open(portal, param);
        // Opened directly without a search action, the result control holds no data until an event
        // arrives.
        assertEquals("null", data(result, Start.RESULT_CTRL));
        result.fireCustomEvent(Start.RESULT_CTRL, "nlpSearch", QUERY);
        assertTrue(data(result, Start.RESULT_CTRL).contains("\"工号\":\"lisi\""));
    }

    private static ApiResult doAICommand(String query) {
        AICommandEvent e = new AICommandEvent(Collections.singletonMap("query", query));
        new PortalNLPSearchWebApiPlugin().doAICommand(e);
        return e.getResult();
    }

    @Test
    public void webApiAnswersBillQuery() {
        // A bill query answers with the entity name, the condition text, and unseenData carrying
        // the parsed billFormId.
        Map<String, Object> content = ((WebApiResponse) doAICommand(QUERY).getData()).getContent();
        assertEquals(Arrays.asList("人员", "姓名=李四"), Arrays.asList(content.get("entityName"), content.get("queryCondition")));
        assertTrue(content.get("unseenData").toString().contains("\"billFormId\":\"bos_user\""));
    }

    @Test
    public void webApiFailures() {
        // bos_org is given metadata only, and the last case below uses it.
        EntityMetadataCache.register(new MainEntityType("bos_org", "组织", Collections.singletonMap("name", "名称")));
        // Cases in order: an empty query, a query routed away from bill search (error code
        // NOT_MINE), a query without a condition, and a bill search that fails.
        assertEquals("参数query为空", doAICommand("").getMessage());
        assertEquals("NOT_MINE", doAICommand("今天天气").getErrorCode());
        assertEquals("小K不明白你说的查询条件，请换个说法试试", doAICommand("查找人员").getMessage());
        assertEquals("小k找单据时遇到了些问题，请稍后再试", doAICommand("组织 名称为总部").getMessage());
    }
}
