/*
 * Holds the dialog settings for the bulk-create-jobs request and gives the node model its response
 * mapper, accept type and validation. Each optional query parameter is a pair of fields: a boolean
 * flag, and a value that an Effect shows only while the flag is on. The model sends a value only
 * when its flag is true. The sparse-fieldset choices are stored through a custom persistor as a
 * flat string array, and the result format is stored as the identifier of one entry in MAPPERS.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecategoriesjobs;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetBulkCreateCategoriesJobsNodeSettings implements DefaultNodeSettings{

    /**
     * Offers every mapper in MAPPERS as a dropdown option, storing its identifier and showing its
     * label, so a dialog choice is something getResponseMapper can match.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Saves the wrapper array as a plain string array under one key and rebuilds one wrapper per
     * string on load; getConfigPaths reports that single key.
     */
    private static final class Fields_Catalog_Category_Bulk_Create_JobPersistor implements NodeSettingsPersistor<Fields_Catalog_Category_Bulk_Create_Job[]> {

        static String CONFIG_KEY = "fieldsCatalogCategoryBulkCreateJob";

        @Override
        public Fields_Catalog_Category_Bulk_Create_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // An empty stored array loads as an empty array, so execute sends no fields parameter.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Category_Bulk_Create_Job::new)
                    .toArray(Fields_Catalog_Category_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            var stringArray =
                    Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{ CONFIG_KEY }};
        }
    }

    /**
     * Wraps one field name so the array widget can show each entry as its own row with a dropdown
     * of the allowed names.
     */
    static final class Fields_Catalog_Category_Bulk_Create_Job implements WidgetGroup {

        private static final class Fields_Catalog_Category_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                // Every entry offers the full list, so the same name can appear twice, and each
                // occurrence becomes its own query parameter.
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Category_Bulk_Create_JobChoicesProvider.class)
        String text;

        Fields_Catalog_Category_Bulk_Create_Job() {
        }

        Fields_Catalog_Category_Bulk_Create_Job(String text) {
            this.text = text;
        }
    }

    /**
     * When false, execute skips the fields parameter whatever the array holds; loadDefaultIfAbsent
     * loads false when saved settings lack this key.
     */
    @Widget(title = "Set Fields[catalog Category Bulk Create Job]", description = "Enable to set the optional field <b>Fields[catalog Category Bulk Create Job]</b>")
    @ValueReference(FieldsCatalogCategoryBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryBulkCreateJobEnabled = false;
    private static final class FieldsCatalogCategoryBulkCreateJobEnabledRef implements BooleanReference {
    }

    @Widget(title =  "Fields[catalog Category Bulk Create Job]",
            description = """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Category_Bulk_Create_JobPersistor.class)
    Fields_Catalog_Category_Bulk_Create_Job[] fieldsCatalogCategoryBulkCreateJob = new Fields_Catalog_Category_Bulk_Create_Job[] {new Fields_Catalog_Category_Bulk_Create_Job(FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES[0])};
    /**
     * Static, so it is set when the class loads, before the instance initializer above reads it;
     * MAPPERS works the same way.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_BULK_CREATE_JOB_VALUES = {
            "status",
            "created_at",
            "total_count",
            "completed_count",
            "failed_count",
            "completed_at",
            "errors",
            "expires_at" };

    /**
     * Controls whether execute appends the filter parameter; the text is sent as typed.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;
    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title =  "Filter",
            description = """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>
    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Controls whether execute appends page[cursor]; the cursor text is copied into the query
     * unchanged.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;
    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title =  "Page[cursor]",
            description = """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
    """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent as the revision header; the widget blocks empty input in the dialog, and
     * validateSettings checks again at configure time.
     */
    @Widget(title = "Revision", description = """
    API endpoint revision (format: YYYY-MM-DD[.suffix])
    """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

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
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format. The first mapper reshapes the JSON body into rows of five
     * columns, and the second returns the body as described for the raw format.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .build(),
            new SimpleResponseMapper.Builder()
                .withBody()
                .build()
    };

    /**
     * When the stored settings have no resultFormat string, the value "raw_response" is loaded in
     * its place rather than the field default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations(){
            return Arrays.asList(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat; if none matches, orElseThrow
     * raises NoSuchElementException, and configure and execute both fail.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Rejects a null or empty revision or result format with an InvalidSettingsException that
     * names the dialog field.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * A fixed JSON:API media type, used by the model both as the accept header and as the type
     * handed to the mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
