/*
 * Tests the search config form opened from the portal. It covers which record the form opens, and
 * closing when search is unusable or the Elasticsearch probe fails. It also covers creating or
 * updating the bos_user search config and its DTS row on open, and the limits on entry rows and on
 * saving. Each test starts from Start.setUpHost, which restores any properties a test changes.
 */
package kd.bos.ais.plugin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.Save;
import kd.bos.form.IFormView;
import kd.bos.form.operate.formop.NewEntry;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import org.junit.Before;
import org.junit.Test;
import start.Start;

public class SearchConfigPluginTest {

    private IFormView portal;

    @Before
    public void setUp() throws Exception {
        Start.setUpHost();
        portal = Start.openPortal();
    }

    /**
     * Returns the first stored row of a table, used to check what the form wrote.
     */
    private static DynamicObject stored(String entityName) {
        return BusinessDataServiceHelper.table(entityName).get(0);
    }

    private IFormView configWithRows(String... guideWords) {
        IFormView config = Start.openConfig(portal, 1L);
        // Rows come from the model's batch creation rather than the NewEntry operation, which is
        // how the six-row case is built.
        config.getModel().batchCreateNewEntryRow("entryentity", guideWords.length);
        for (int i = 0; i < guideWords.length; i++) {
            config.getModel().setValue("guidewords", guideWords[i], i);
        }
        return config;
    }

    @Test
    public void opensFixedRecord() {
        // Whatever pkId is passed, the form is expected to open the same fixed record.
        assertEquals(1825549716176342016L, Start.openConfig(portal, 5L).getModel().getDataEntity(true).getPkValue());
    }

    @Test
    public void closesWhenUnusableOrProbeFails() {
        // DTS disabled makes search unusable, and port 1 makes the Elasticsearch probe fail; each
        // case must close the form and add one notification.
        System.setProperty("ais.dts.enable", "false");
        IFormView unusable = Start.openConfig(portal, 1L);
        System.setProperty("ais.dts.enable", "true");
        System.setProperty("elasticsearch.server.aisearch", "http://localhost:1");
        IFormView probeFailed = Start.openConfig(portal, 1L);
        assertEquals(Arrays.asList(true, true, 2), Arrays.asList(unusable.isClosed(), probeFailed.isClosed(), portal.getNotifications().size()));
    }

    @Test
    public void missingIndexCreatesUserSearchConfig() {
        // With no stored config, opening creates one for bos_user: enabled, status ing, the form's
        // app, and dtsid set to the key of the new DTS row.
        assertFalse(Start.openConfig(portal, 1L).isClosed());
        DynamicObject cfg = stored("ais_entity_cfg");
        assertEquals(Arrays.asList("bos_user", true, "ing", "base_app", stored("ais_entity_dts").getPkValue()),
                Arrays.asList(cfg.get("entitynumber"), cfg.get("enable"), cfg.get("status"), cfg.get("bizappid"), cfg.get("dtsid")));
    }

    @Test
    public void missingIndexUpdatesExistingConfig() {
        // A disabled config pointing at DTS row 7 must come out re-enabled with status ing, and
        // its entityfield copied onto that DTS row.
        Start.save("ais_entity_cfg", "entitynumber", "bos_user", "entityfield", "name", "enable", false, "status", "disable", "dtsid", 7L);
        Start.save("ais_entity_dts", "id", 7L);
        Start.openConfig(portal, 1L);
        DynamicObject cfg = stored("ais_entity_cfg");
        assertEquals(Arrays.asList(true, "ing", "name"), Arrays.asList(cfg.get("enable"), cfg.get("status"), stored("ais_entity_dts").get("entityfield")));
    }

    @Test
    public void newEntryRefusedAtFiveRows() {
        // With four rows, NewEntry makes the fifth and then refuses a sixth with one notification.
        IFormView config = configWithRows("1", "2", "3", "4");
        assertTrue(config.invokeOperation(new NewEntry("entryentity")));
        assertFalse(config.invokeOperation(new NewEntry("entryentity")));
        assertEquals(1, config.getNotifications().size());
    }

    @Test
    public void saveDropsBlankGuideWords() {
        // The blank middle row is left out of the stored entry list.
        assertTrue(configWithRows("a", "", "b").invokeOperation(new Save()));
        assertEquals("[a, b]", Arrays.toString(stored("ais_search_config").getDynamicObjectCollection("entryentity").stream().map(row -> row.get("guidewords")).toArray()));
    }

    @Test
    public void saveRefusedForSixRowsOrNonAdmin() {
        // Six rows are refused even though two are blank. They are built as admin before switching
        // to the non-admin user, whose own save is also refused. Each refusal gives one
        // notification.
        IFormView sixRows = configWithRows("1", "2", "", "4", "", "6");
        RequestContext.get().setCurrUserId(Start.USER_ID);
        IFormView nonAdmin = configWithRows("a");
        assertEquals(Arrays.asList(false, false), Arrays.asList(nonAdmin.invokeOperation(new Save()), sixRows.invokeOperation(new Save())));
        assertEquals(Arrays.asList(1, 1), Arrays.asList(sixRows.getNotifications().size(), nonAdmin.getNotifications().size()));
    }
}
