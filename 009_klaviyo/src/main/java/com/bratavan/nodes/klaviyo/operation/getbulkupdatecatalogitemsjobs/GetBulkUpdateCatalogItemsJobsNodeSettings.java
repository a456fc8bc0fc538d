/*
 * Holds the dialog settings for the job-listing request: a sparse-fieldset list, a filter and a
 * page cursor, each hidden until its enable flag is set, a required revision header, and the
 * result format that picks one of two response mappers. A custom persistor stores the fieldset
 * selection as a flat string array, and a migration gives settings saved without a result format
 * the value raw_response. The node model reads the fields directly, and it calls validateSettings,
 * getResponseMapper and getResponseType to check the settings, build the request headers and map
 * the response.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecatalogitemsjobs;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class GetBulkUpdateCatalogItemsJobsNodeSettings implements DefaultNodeSettings {

    /**
     * Wraps one chosen field name so the array widget can add and remove rows, each limited to the
     * names in FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES.
     */
    static final class Fields_Catalog_Item_Bulk_Update_Job implements WidgetGroup {

        private static final class Fields_Catalog_Item_Bulk_Update_JobChoicesProvider
                implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Arrays.asList returns a fixed-size view backed by the constant array, so callers
                // cannot add or remove choices through it.
                return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Item_Bulk_Update_JobChoicesProvider.class)
        String text;

        Fields_Catalog_Item_Bulk_Update_Job() {
        }

        Fields_Catalog_Item_Bulk_Update_Job(final String text) {
            this.text = text;
        }
    }

    /*
     * Stores the selected values as a single string array.
     */
    private static final class Fields_Catalog_Item_Bulk_Update_JobPersistor
            implements NodeSettingsPersistor<Fields_Catalog_Item_Bulk_Update_Job[]> {
        /**
         * The key equals the settings field name, and getConfigPaths reports it so the framework
         * knows where the persistor writes.
         */
        static String CONFIG_KEY = "fieldsCatalogItemBulkUpdateJob";


        @Override
        public Fields_Catalog_Item_Bulk_Update_Job[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Each stored string is wrapped in a new group element; an empty stored array yields a
            // list with no rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Item_Bulk_Update_Job::new)
                    .toArray(Fields_Catalog_Item_Bulk_Update_Job[]::new);
        }

        @Override
        public void save(Fields_Catalog_Item_Bulk_Update_Job[] obj, NodeSettingsWO settings) {
            // Only the text of each row is saved, so a row with no selection is saved as a null
            // entry in the array.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * The ValueReference lets the Effect on the list below show that list only while this flag is
     * true.
     */
    @Widget(title = "Set Fields[catalog Item Bulk Update Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Update Job]</b>")
    @ValueReference(FieldsCatalogItemBulkUpdateJobEnabledRef.class)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemBulkUpdateJobEnabled = false;

    private static final class FieldsCatalogItemBulkUpdateJobEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to a single row holding the first name, status.
     */
    @Widget(title = "Fields[catalog Item Bulk Update Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Item_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Item_Bulk_Update_Job[] fieldsCatalogItemBulkUpdateJob = new Fields_Catalog_Item_Bulk_Update_Job[]{
            new Fields_Catalog_Item_Bulk_Update_Job(FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES[0]) };

    /**
     * This static array is declared after the instance field that reads it, which works because
     * static initializers run before any instance is built.
     */
    private static final String[] FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES =
    {"status", "created_at", "total_count", "completed_count", "failed_count", "completed_at", "errors", "expires_at"};

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * The text goes into the filter query parameter exactly as typed; the description allows only
     * equals on status.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>\n")
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent as the revision header on every request, and required both by this widget and by
     * validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores the identifier of a mapper from MAPPERS, not its label; the default is the first
     * mapper, the structured table.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Links:</b> </li>
        	<li><b>Relationships:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = GetBulkUpdateCatalogItemsJobsNodeSettings.MAPPERS[0].identifier();

    /**
     * Offers one choice per mapper, in the order of MAPPERS, pairing each identifier with its
     * display label.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(GetBulkUpdateCatalogItemsJobsNodeSettings.MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    /**
     * The matcher applies only when the saved settings have no resultFormat key; such settings get
     * raw_response instead of the structured-table default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder((t) -> "raw_response")
                    .withMatcher((t) -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Order matters: index 0 is the default for resultFormat, and getResponseMapper returns the
     * first identifier match.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        // the jolt mapping turns each entry of "data" into one row of the columns below
        new TransformToTableMapper.Builder()
        	.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
        	.addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
        	.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
        	.build(),
		new SimpleResponseMapper.Builder()
			.withBody()
			.build()
    };

    /**
     * Looks up the mapper whose identifier equals resultFormat; orElseThrow raises
     * NoSuchElementException when none matches.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(this.resultFormat))
            .findFirst().orElseThrow();
    }

    /**
     * A fixed JSON:API media type, used both as the accept header and as the format the mapper
     * parses.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

    /**
     * Checks only revision and resultFormat; the optional fieldset, filter and cursor values are
     * not checked even when their flags are on.
     */
    void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
		}
    if (resultFormat == null || resultFormat.isEmpty()) {
        throw new InvalidSettingsException("Value for “Result Format” is required.");
    }
    }
}
