/*
 * Holds the dialog settings for the job lookup and derives from them what the model needs: the job
 * id, the revision header, three optional repeated query parameters and the response mapper. Each
 * optional parameter has a boolean toggle, named by a marker class, that shows or hides an array
 * widget; each entry in that widget picks one value from a fixed string list. A custom persistor
 * stores each such array as a plain string array under one config key. The result format string
 * selects a mapper by identifier, and a migration fills that string in for settings saved without
 * it. validateSettings checks the required strings before the model uses them.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecatalogitemsjob;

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

@SuppressWarnings("restriction")
class GetBulkCreateCatalogItemsJobNodeSettings implements DefaultNodeSettings {

    /**
     * Starts as null, so a fresh node has no id: the non-empty widget validation flags it in the
     * dialog and validateSettings rejects it at configure. Settings lacking the key load this
     * default instead of failing.
     */
    @Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    @Widget(title = "Set Fields[catalog Item Bulk Create Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Create Job]</b>")
    @ValueReference(FieldsCatalogItemBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemBulkCreateJobEnabled = false;

    private static final class FieldsCatalogItemBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * Visible only while the toggle is on. The default holds one entry set to index 0 of the value
     * list. The initializer may read that static list even though it is declared further down,
     * because static fields are set when the class initializes, before any instance is built.
     */
    @Widget(title = "Fields[catalog Item Bulk Create Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemBulkCreateJobEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Item_Bulk_Create_JobPersistor.class)
    Fields_Catalog_Item_Bulk_Create_Job[] fieldsCatalogItemBulkCreateJob = {
            new Fields_Catalog_Item_Bulk_Create_Job(
                    FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES[0]) };

    /**
     * Choices in dropdown order; index 0 seeds the default entry above.
     */
    private static final String[] FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES = { "status", "created_at",
            "total_count", "completed_count", "failed_count", "completed_at", "errors", "expires_at" };

    @Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogItemEnabled = false;

    private static final class FieldsCatalogItemEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Item]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = { new Fields_Catalog_Item(
            FIELDS_CATALOG_ITEM_VALUES[0]) };

    /**
     * Same role for the catalog-item parameter; its default entry is this list's first value.
     */
    private static final String[] FIELDS_CATALOG_ITEM_VALUES = { "external_id", "title", "description", "price", "url",
            "image_full_url", "image_thumbnail_url", "images", "custom_metadata", "published", "created", "updated" };

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(
            INCLUDE_VALUES[0]) };

    /**
     * A single choice, so every include entry can only name this one relationship.
     */
    private static final String[] INCLUDE_VALUES = { "items" };

    /**
     * Sent unchanged as the revision request header; the non-empty check mirrors validateSettings.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores the identifier of the chosen mapper, not the mapper itself. The default is the first
     * mapper's identifier, i.e. the structured-table mapper built below.
     */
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
     * Lists MAPPERS in array order, using each identifier as the stored value and each label as
     * the shown text; no description is supplied.
     */
    private static final class ResponseMapperChoicesProvider
            implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m
                            .label(),
                    null))
                    .toList();
        }
    }

    /**
     * The first mapper's Jolt shift moves data.type, data.id, data.attributes, data.links and
     * data.relationships into row 0, columns 0 to 4. These match the five body columns added in
     * the same order: two string columns, then three JSON columns. Since the spec addresses only
     * row 0, the table holds one row. The second mapper is built with withBody and no Jolt spec.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder().useJoltMapping("""
                       [
                           {
                               "operation": "shift",
                               "spec": {
                                   "data": {
                                       "type": "rows[0][0]",
                                       "id": "rows[0][1]",
                                       "attributes": "rows[0][2]",
                                       "links": "rows[0][3]",
                                       "relationships": "rows[0][4]"
                                   }
                               }
                           }
                       ]
                    """) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(
                            new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                    .build(),
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build(),
    };

    /**
     * Matches only settings whose resultFormat string is absent or null (getString falls back to
     * null), and then sets it to "raw_response". Stored values are left alone.
     */
    private static final class ResponseMapperMigration
            implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder((ns) -> "raw_response")
                            .withMatcher(t -> t.getString(
                                    "resultFormat", null) == null)
                            .build());
        }
    }

    /**
     * Searches MAPPERS in order for the identifier equal to resultFormat. An unknown identifier
     * leaves the Optional empty, and orElseThrow then throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat)).findFirst()
                .orElseThrow(/* Should never occur */);
    }

    /**
     * Checks job id, revision and result format in that order for null or empty, so only the first
     * missing one is reported. The optional arrays are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (jobId == null || jobId.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Job Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    /**
     * Saves the entries as a flat array of their text under "include" and, on load, rebuilds one
     * Include per string. getConfigPaths reports that single key. An empty array round-trips as
     * zero entries.
     */
    private static final class IncludePersistor
            implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays
                    .stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new).toArray(i -> new Include[i]);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays
                    .stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One entry of the include array; the no-argument constructor leaves text null until a value
     * is set.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider
                implements StringChoicesProvider {
            public List<String> choices(
                    DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(String text) {
            this.text = text;
        }

        /**
         * Holds one of INCLUDE_VALUES as picked in the dropdown; the empty title and description
         * leave each entry without a label.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
    }

    /**
     * Same scheme as the include persistor, under the key "fieldsCatalogItemBulkCreateJob"; array
     * order is kept, and so is the order of repeated query parameters.
     */
    private static final class Fields_Catalog_Item_Bulk_Create_JobPersistor
            implements NodeSettingsPersistor<Fields_Catalog_Item_Bulk_Create_Job[]> {
        static String CONFIG_KEY = "fieldsCatalogItemBulkCreateJob";

        @Override
        public Fields_Catalog_Item_Bulk_Create_Job[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays
                    .stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Item_Bulk_Create_Job::new).toArray(i -> new Fields_Catalog_Item_Bulk_Create_Job[i]);
        }

        @Override
        public void save(Fields_Catalog_Item_Bulk_Create_Job[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays
                    .stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One selected field of the bulk-create job, restricted by its choices provider to
     * FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES.
     */
    static final class Fields_Catalog_Item_Bulk_Create_Job implements WidgetGroup {

        private static final class Fields_Catalog_Item_Bulk_Create_JobChoicesProvider
                implements StringChoicesProvider {
            public List<String> choices(
                    DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_BULK_CREATE_JOB_VALUES);
            }
        }

        Fields_Catalog_Item_Bulk_Create_Job() {
        }

        Fields_Catalog_Item_Bulk_Create_Job(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Item_Bulk_Create_JobChoicesProvider.class)
        String text;
    }

    /**
     * Same scheme again, under the key "fieldsCatalogItem"; load keeps one entry per stored
     * string, duplicates included.
     */
    private static final class Fields_Catalog_ItemPersistor
            implements NodeSettingsPersistor<Fields_Catalog_Item[]> {
        static String CONFIG_KEY = "fieldsCatalogItem";

        @Override
        public Fields_Catalog_Item[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays
                    .stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Item::new).toArray(i -> new Fields_Catalog_Item[i]);
        }

        @Override
        public void save(Fields_Catalog_Item[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays
                    .stream(obj).map(s -> s.text).toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One selected catalog-item field, limited to FIELDS_CATALOG_ITEM_VALUES.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {

        private static final class Fields_Catalog_ItemChoicesProvider
                implements StringChoicesProvider {
            public List<String> choices(
                    DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
            }
        }

        Fields_Catalog_Item() {
        }

        Fields_Catalog_Item(String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        String text;
    }

    /**
     * Fixed JSON:API media type. It serves as the accept header and as the type handed to the
     * mapper in both configure and execute.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
