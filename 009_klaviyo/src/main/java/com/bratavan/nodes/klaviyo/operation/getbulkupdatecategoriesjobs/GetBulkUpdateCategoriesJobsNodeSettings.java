/*
 * Holds the dialog settings that the node model reads to build one GET request and to map its
 * response into a table. Three optional query values each pair with a boolean whose reference
 * shows the value's widget only when the boolean is on, and the model adds that query parameter
 * only when the boolean is true. The sparse-field list is stored through a custom persistor as a
 * plain string array. The revision and result format are required and are checked by
 * validateSettings before configure builds the output spec. The result format names one of the
 * MAPPERS, and getResponseMapper resolves it at both configure and execute time.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecategoriesjobs;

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

/**
 * GetBulkUpdateCategoriesJobsNodeSettings represents a helper class for configuring and executing a variant within the
 * REST connector framework. It consolidates the variant-specific settings.
 */
class GetBulkUpdateCategoriesJobsNodeSettings implements DefaultNodeSettings {

    /**
     * Older saved settings without this key load the field default of false, so the list is
     * ignored until the user turns it on.
     */
    @Widget(title = "Set Fields[catalog Category Bulk Update Job]",
        description = "Enable to set the optional field <b>Fields[catalog Category Bulk Update Job]</b>")
    @ValueReference(FieldsCatalogCategoryBulkUpdateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryBulkUpdateJobEnabled = false;

    private static final class FieldsCatalogCategoryBulkUpdateJobEnabledRef implements BooleanReference {
    }

    /**
     * Starts with one entry holding the first allowed value. The model sends each entry's text as
     * a repeated query parameter, so two entries give two parameters with the same name. Static
     * fields are initialized at class load, before any instance exists, so the array used here is
     * ready even though it is declared below.
     */
    @Widget(title = "Fields[catalog Category Bulk Update Job]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Category_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Category_Bulk_Update_Job[] fieldsCatalogCategoryBulkUpdateJob =
        {new Fields_Catalog_Category_Bulk_Update_Job(FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES[0])};

    /**
     * The allowed values, shared by the default entry above and the dropdown choices.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES =
        {"status", "created_at", "total_count", "completed_count", "failed_count", "completed_at", "errors",
            "expires_at"};

    /**
     * Wraps a single string so the array widget can show one dropdown per row.
     */
    static final class Fields_Catalog_Category_Bulk_Update_Job implements WidgetGroup {

        /**
         * Lets the settings framework create an entry without a value; text stays null until it is
         * set.
         */
        Fields_Catalog_Category_Bulk_Update_Job() {
        }

        Fields_Catalog_Category_Bulk_Update_Job(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Category_Bulk_Update_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Category_Bulk_Update_JobChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Returns a fixed-size list view over the shared array, so every dialog offers the
                // same values in the same order.
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES);
            }

        }

    }

    /**
     * Stores the entries as a flat string array under one key instead of as a nested structure per
     * entry.
     */
    private static final class Fields_Catalog_Category_Bulk_Update_JobPersistor
        implements NodeSettingsPersistor<Fields_Catalog_Category_Bulk_Update_Job[]> {

        static String CONFIG_KEY = "fieldsCatalogCategoryBulkUpdateJob";

        @Override
        public Fields_Catalog_Category_Bulk_Update_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // Each stored string becomes one entry, in the same order; if the key is absent,
            // getStringArray throws InvalidSettingsException.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Category_Bulk_Update_Job::new)
                .toArray(i -> new Fields_Catalog_Category_Bulk_Update_Job[i]);
        }

        @Override
        public void save(final Fields_Catalog_Category_Bulk_Update_Job[] obj, final NodeSettingsWO settings) {
            // Keeps only each entry's text, in order, so load rebuilds the same list.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single key this persistor writes, which is the same key used in load
            // and save.
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * Same enable pattern as the field list: off by default, and off when the key is absent from
     * saved settings.
     */
    @Widget(title = "Set Filter",
        description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while filterEnabled is true; the model passes this text as the filter query
     * parameter without changing it.
     */
    @Widget(title = "Filter",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]",
        description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Shown only while pageCursorEnabled is true; the model sends it as the page[cursor] query
     * parameter.
     */
    @Widget(title = "Page[cursor]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent by the model as the revision header. The widget rejects empty text, and
     * validateSettings repeats the check for settings that never passed through the dialog.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores the identifier of the chosen mapper; the default picks the first entry of MAPPERS.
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
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Settings saved without a resultFormat key load the fixed value raw_response instead of the
     * field default. The matcher reads the key with a null fallback, so only an absent or null
     * value triggers this migration. getResponseMapper later looks this value up among the mapper
     * identifiers.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String>{
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return List.of(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null)
                .build()
            );
        }
    }

    /**
     * Order matters: index 0 is the default format, and the choices list shows the mappers in this
     * order. The Jolt shift takes each element of the body's data array and places its type, id,
     * attributes, links and relationships into columns 0 to 4 of the row at that element's index.
     * These match the five body columns added next, in the same order.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()};

    /**
     * Builds one dropdown choice per mapper from its identifier and label, so a mapper added to
     * MAPPERS appears without further changes.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat; a value that matches none
        // makes orElseThrow throw NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow(); // if all mapper are covered, then this can never happen
    }

    /**
     * Only these two fields are required; the optional query values are not checked, even when
     * enabled.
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
     * Used both as the accept header and as the format the mapper parses, so the two always agree.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
