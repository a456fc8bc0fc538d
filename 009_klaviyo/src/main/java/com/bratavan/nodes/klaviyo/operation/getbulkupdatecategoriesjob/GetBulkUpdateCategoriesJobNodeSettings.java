/*
 * Holds the dialog settings for the job-lookup node, together with the choices and persistence
 * they need. Each of the three optional query options pairs a boolean toggle with an array of
 * single-string wrapper objects. The toggle's reference drives a SHOW effect on its array, each
 * wrapper offers a fixed list of values, and a dedicated persistor stores the array as a flat
 * string array under one key. The result-format string selects one entry of the static MAPPERS
 * array through getResponseMapper, and validateSettings checks the required text fields. The node
 * model calls both during configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecategoriesjob;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect.EffectType;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetBulkUpdateCategoriesJobNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one choice per mapper, in MAPPERS order. Each mapper's identifier is the stored value
     * and its label is the display text.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    @Widget(title = "Job Id", description = """
            ID of the job to retrieve.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    @Widget(title = "Set Fields[catalog Category Bulk Update Job]",
            description = "Enable to set the optional field <b>Fields[catalog Category Bulk Update Job]</b>")
    @ValueReference(FieldsCatalogCategoryBulkUpdateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryBulkUpdateJobEnabled = false;

    private static final class FieldsCatalogCategoryBulkUpdateJobEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Category Bulk Update Job]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryBulkUpdateJobEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Category_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Category_Bulk_Update_Job[] fieldsCatalogCategoryBulkUpdateJob = {
            new Fields_Catalog_Category_Bulk_Update_Job(
                    FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES[0])};

    /**
     * Stores only each wrapper's text. Saving entries status and errors writes the string array
     * {"status","errors"} under CONFIG_KEY, and load rebuilds one wrapper per string in the same
     * order.
     */
    private static final class Fields_Catalog_Category_Bulk_Update_JobPersistor implements NodeSettingsPersistor<Fields_Catalog_Category_Bulk_Update_Job[]> {

        static String CONFIG_KEY = "fieldsCatalogCategoryBulkUpdateJob";

        @Override
        public Fields_Catalog_Category_Bulk_Update_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Category_Bulk_Update_Job::new).toArray(Fields_Catalog_Category_Bulk_Update_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category_Bulk_Update_Job[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Names the single key this persistor reads and writes, so the framework knows where
            // this setting is stored.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Wraps one string so the array widget can show each element as its own choice field. The
     * empty constructor leaves text null.
     */
    static final class Fields_Catalog_Category_Bulk_Update_Job implements WidgetGroup {

        private static final class Fields_Catalog_Category_Bulk_Update_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Category_Bulk_Update_JobChoicesProvider.class)
        String text;

        Fields_Catalog_Category_Bulk_Update_Job() {}

        Fields_Catalog_Category_Bulk_Update_Job(final String text) {
            this.text = text;
        }

    }

    /**
     * Allowed values for the job's sparse fieldset. The first value, status, is the default entry.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_BULK_UPDATE_JOB_VALUES =
            {"status", "created_at", "total_count", "completed_count", "failed_count", "completed_at", "errors", "expires_at"};

    @Widget(title = "Set Fields[catalog Category]",
            description = "Enable to set the optional field <b>Fields[catalog Category]</b>")
    @ValueReference(FieldsCatalogCategoryEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogCategoryEnabled = false;

    private static final class FieldsCatalogCategoryEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Category]",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogCategoryEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_CategoryPersistor.class)
    Fields_Catalog_Category[] fieldsCatalogCategory = {
            new Fields_Catalog_Category(
                    FIELDS_CATALOG_CATEGORY_VALUES[0])};

    /**
     * Round-trips the wrappers as a plain string array under its own key, keeping element order.
     */
    private static final class Fields_Catalog_CategoryPersistor implements NodeSettingsPersistor<Fields_Catalog_Category[]> {

        static String CONFIG_KEY = "fieldsCatalogCategory";

        @Override
        public Fields_Catalog_Category[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Category::new).toArray(Fields_Catalog_Category[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Category[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    static final class Fields_Catalog_Category implements WidgetGroup {

        private static final class Fields_Catalog_CategoryChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_CATEGORY_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_CategoryChoicesProvider.class)
        String text;

        Fields_Catalog_Category() {}

        Fields_Catalog_Category(final String text) {
            this.text = text;
        }

    }

    /**
     * Allowed values for the related category fieldset.
     */
    private static final String[] FIELDS_CATALOG_CATEGORY_VALUES =
            {"external_id", "name", "updated"};

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include",
            description = """
                    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
                    """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(INCLUDE_VALUES[0])};

    /**
     * Same flat string-array storage as the other persistors, under the key include.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }

        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {}

        Include(final String text) {
            this.text = text;
        }

    }

    /**
     * Only one relationship is offered, so the default entry and the sole choice are the same
     * value.
     */
    private static final String[] INCLUDE_VALUES =
            {"categories"};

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
     * When stored settings have no resultFormat key at all, the value loads as "raw_response"
     * instead of the structured default, so such settings do not switch output format.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response").withMatcher(config -> config.getString("resultFormat", null) == null).build()
            );
        }
    }

    /**
     * Index 0 shifts data.type, data.id, data.attributes, data.links and data.relationships into
     * columns 0 to 4 of row 0, matching the five body columns in the order they are declared. For
     * example, {"data":{"type":"t","id":"7",...}} becomes one row with Type t, Id 7 and the other
     * three values as JSON cells. Index 1 is the body-only simple mapper.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(), new SimpleResponseMapper.Builder().withBody().build(),};

    ResponseMapper getResponseMapper() {
        // Scans MAPPERS for the first identifier equal to resultFormat. A value that matches no
        // mapper makes orElseThrow throw NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // Only the three required text settings are checked here. The toggles and option arrays
        // are not checked.
        if (jobId == null || jobId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Job Id” is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String getResponseType() {
        // The JSON:API media type serves as both the accept header and the format handed to the
        // mapper in configure and execute.
        return "application/vnd.api+json";
    }

}
