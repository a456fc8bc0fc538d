/*
 * Holds the dialog settings for the bulk-create jobs query: the optional fields, filter and
 * cursor, each with its own enable checkbox, plus the required revision and the result format.
 * Each checkbox is tied through a marker BooleanReference class to an Effect that shows the
 * matching input only while the box is ticked. The model reads the enable flags itself, so a
 * hidden field keeps its value but is not sent. The field list is stored by a custom persistor as
 * a flat string array, and the result format is an identifier that selects one of two response
 * mappers, with a migration for settings saved without it.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecatalogitemsjobs;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class GetBulkCreateCatalogItemsJobsNodeSettings implements DefaultNodeSettings {

    /**
     * Turns the array of field widgets into one string array under a single config key and back,
     * so the stored form is just the chosen field names.
     */
    private static final class Fields_Catalog_Item_Bulk_Create_JobPersistor
        implements NodeSettingsPersistor<Fields_Catalog_Item_Bulk_Create_Job[]> {

        static String CONFIG_KEY = "fieldsCatalogItemBulkCreateJob";

        @Override
        public Fields_Catalog_Item_Bulk_Create_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // Each stored string is wrapped in a new group object, so an empty stored array loads
            // as an empty selection rather than the default.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Fields_Catalog_Item_Bulk_Create_Job::new) //
                .toArray(Fields_Catalog_Item_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item_Bulk_Create_Job[] reference, final NodeSettingsWO settings) {
            // Only each element's text is written, in array order; the order is kept on load and
            // becomes the order of the query parameters.
            String[] stringArray = Arrays.stream(reference) //
                .map(ref -> ref.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor owns, so the framework knows where this setting
            // lives in the stored config.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * Wraps one chosen field name so the array widget can show a dropdown per entry; the
     * no-argument constructor lets the framework create empty entries.
     */
    static final class Fields_Catalog_Item_Bulk_Create_Job implements WidgetGroup {
        private static final class Fields_Catalog_Item_Bulk_Create_JobChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Every entry offers the same fixed eight names from the static list below.
                return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES);
            }
        }

        Fields_Catalog_Item_Bulk_Create_Job() {
        }

        Fields_Catalog_Item_Bulk_Create_Job(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Item_Bulk_Create_JobChoicesProvider.class)
        String text;
    }

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            // Builds one dialog choice per mapper from its identifier and label, in MAPPERS order,
            // so the first choice matches the default resultFormat.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    /**
     * Marker types that link each enable checkbox, through ValueReference, to the Effect predicate
     * of the field it controls.
     */
    private static final class FieldsCatalogItemBulkCreateJobEnabledRef implements BooleanReference {
    }

    private static final class FilterEnabledRef implements BooleanReference {
    }

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Fields[catalog Item Bulk Create Job]",
        description = "Enable to set the optional field <b>Fields[catalog Item Bulk Create Job]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(FieldsCatalogItemBulkCreateJobEnabledRef.class)
    boolean fieldsCatalogItemBulkCreateJobEnabled = false;

    @Widget(title = "Fields[catalog Item Bulk Create Job]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Catalog_Item_Bulk_Create_JobPersistor.class)
    Fields_Catalog_Item_Bulk_Create_Job[] fieldsCatalogItemBulkCreateJob =
        new Fields_Catalog_Item_Bulk_Create_Job[]{new Fields_Catalog_Item_Bulk_Create_Job(
            FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES[0])};

    private static final String[] FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES =
        new String[]{"status", "created_at", "total_count", "completed_count", "failed_count", "completed_at",
            "errors", "expires_at"};

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(FilterEnabledRef.class)
    boolean filterEnabled = false;

    @Widget(title = "Filter",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(PageCursorEnabledRef.class)
    boolean pageCursorEnabled = false;

    @Widget(title = "Page[cursor]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            \t<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Two choices. The first uses a Jolt shift spec that makes one row per element of the
     * response's data array, putting type, id, attributes, links and relationships into the five
     * columns in that order. The second returns the raw body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),

        new SimpleResponseMapper.Builder().withBody().build()};

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // When the saved settings have no resultFormat string, the value "raw_response" is
            // loaded instead of the current default.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response") //
                .withMatcher(nodeSettings -> nodeSettings.getString("resultFormat", null) == null) //
                .build());
        }

    }

    ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat; if none match, orElseThrow
        // throws NoSuchElementException, which surfaces from configure or execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // Both values are required here because the model sends revision as a header and uses
        // resultFormat to choose the mapper.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String getResponseType() {
        // A fixed JSON:API media type, used both as the accept header and to tell the mapper what
        // it is reading.
        return "application/vnd.api+json";
    }
}
