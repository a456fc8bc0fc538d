/*
 * Holds the dialog settings for the job lookup node. The job id and revision are required. Three
 * optional multi-value query fields are each shown only while their enable toggle is on, and a
 * result format picks one of two response mappers. Each multi-value field is an array of small
 * wrapper groups whose text is picked from a fixed list, and a matching persistor stores that
 * array as a plain string array under its own key. The node model calls validateSettings,
 * getResponseMapper and getResponseType from both configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatecatalogitemsjob;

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

class GetBulkUpdateCatalogItemsJobNodeSettings implements DefaultNodeSettings {

    /**
     * Offers every entry of MAPPERS as a choice, storing its identifier and showing its label. The
     * array order puts the structured table first.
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

    /**
     * Stores the Include array as a flat string array of the wrapped texts. load rebuilds one
     * Include per stored string, in the same order.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        /**
         * This key is shared by load, save and getConfigPaths, so all three must agree on it.
         */
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // NodeSettingsRO.getStringArray throws InvalidSettingsException when the key is
            // absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {
                    { CONFIG_KEY } };
        }
    }

    /**
     * One row of the Include array widget, with its text chosen from INCLUDE_VALUES. The empty
     * constructor leaves text null.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                // Arrays.asList returns a fixed-size list view backed by INCLUDE_VALUES.
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as IncludePersistor, under the key fieldsCatalogItemBulkUpdateJob.
     */
    private static final class Fields_Catalog_Item_Bulk_Update_JobPersistor
            implements NodeSettingsPersistor<Fields_Catalog_Item_Bulk_Update_Job[]> {

        static String CONFIG_KEY = "fieldsCatalogItemBulkUpdateJob";

        @Override
        public Fields_Catalog_Item_Bulk_Update_Job[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Item_Bulk_Update_Job::new)
                    .toArray(Fields_Catalog_Item_Bulk_Update_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item_Bulk_Update_Job[] obj,
                final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {
                    { CONFIG_KEY } };
        }
    }

    /**
     * One row of the job field list, with its text chosen from
     * FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES.
     */
    static final class Fields_Catalog_Item_Bulk_Update_Job implements WidgetGroup {

        private static final class Fields_Catalog_Item_Bulk_Update_JobChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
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

    /**
     * Same scheme as IncludePersistor, under the key fieldsCatalogItem.
     */
    private static final class Fields_Catalog_ItemPersistor
            implements NodeSettingsPersistor<Fields_Catalog_Item[]> {

        static String CONFIG_KEY = "fieldsCatalogItem";

        @Override
        public Fields_Catalog_Item[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Item::new)
                    .toArray(Fields_Catalog_Item[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Item[] obj,
                final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {
                    { CONFIG_KEY } };
        }
    }

    /**
     * One row of the catalog item field list, with its text chosen from
     * FIELDS_CATALOG_ITEM_VALUES.
     */
    static final class Fields_Catalog_Item implements WidgetGroup {

        private static final class Fields_Catalog_ItemChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_ITEM_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_ItemChoicesProvider.class)
        String text;

        Fields_Catalog_Item() {
        }

        Fields_Catalog_Item(final String text) {
            this.text = text;
        }
    }

    /**
     * Starts as null, so a new node fails validateSettings until an id is entered.
     * loadDefaultIfAbsent returns this null when the key is missing from saved settings.
     */
    @Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String jobId = null;

    /**
     * The ValueReference exposes this toggle to the Effect on the matching array, which is shown
     * only while the toggle is true. The model adds that parameter only when the toggle is on.
     */
    @Widget(title = "Set Fields[catalog Item Bulk Update Job]", description = "Enable to set the optional field <b>Fields[catalog Item Bulk Update Job]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(FieldsCatalogItemBulkUpdateJobEnabledRef.class)
    boolean fieldsCatalogItemBulkUpdateJobEnabled = false;

    private static final class FieldsCatalogItemBulkUpdateJobEnabledRef
            implements BooleanReference {
    }

    /**
     * Defaults to a single row holding the first allowed value, status. Static arrays are set when
     * the class loads, so this instance default can use a list declared further down.
     */
    @Widget(title = "Fields[catalog Item Bulk Update Job]", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemBulkUpdateJobEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Item_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Item_Bulk_Update_Job[] fieldsCatalogItemBulkUpdateJob = {
            new Fields_Catalog_Item_Bulk_Update_Job(
                    FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES[0]) };

    /**
     * The allowed job field names. Index 0 provides the default row.
     */
    private static final String[] FIELDS_CATALOG_ITEM_BULK_UPDATE_JOB_VALUES = {
            "status",
            "created_at",
            "total_count",
            "completed_count",
            "failed_count",
            "completed_at",
            "errors",
            "expires_at" };

    /**
     * Controls both whether the catalog item field list is shown and whether the model sends it.
     */
    @Widget(title = "Set Fields[catalog Item]", description = "Enable to set the optional field <b>Fields[catalog Item]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(FieldsCatalogItemEnabledRef.class)
    boolean fieldsCatalogItemEnabled = false;

    private static final class FieldsCatalogItemEnabledRef
            implements BooleanReference {
    }

    /**
     * Defaults to a single row holding external_id, the first entry of FIELDS_CATALOG_ITEM_VALUES.
     */
    @Widget(title = "Fields[catalog Item]", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogItemEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_ItemPersistor.class)
    Fields_Catalog_Item[] fieldsCatalogItem = {
            new Fields_Catalog_Item(FIELDS_CATALOG_ITEM_VALUES[0]) };

    private static final String[] FIELDS_CATALOG_ITEM_VALUES = {
            "external_id",
            "title",
            "description",
            "price",
            "url",
            "image_full_url",
            "image_thumbnail_url",
            "images",
            "custom_metadata",
            "published",
            "created",
            "updated" };

    /**
     * Controls both whether the Include list is shown and whether the model sends the include
     * parameter.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(IncludeEnabledRef.class)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(INCLUDE_VALUES[0]) };

    /**
     * items is the only include value offered, so it is also the default row.
     */
    private static final String[] INCLUDE_VALUES = { "items" };

    /**
     * Sent unchanged as the revision request header. The input widget and validateSettings both
     * reject an empty value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier, and getResponseMapper matches it against MAPPERS. A new node
     * starts with the structured-table mapper.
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
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift moves data.type, data.id, data.attributes, data.links and data.relationships
     * into columns 0 to 4 of row 0. The five body columns below must keep that same order. The
     * second mapper returns the response without reshaping it.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * When saved settings have no resultFormat entry, the field loads as raw_response instead of
     * the field default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null)
                            .build());
        }
    }

    /**
     * Finds the first mapper whose identifier equals resultFormat. An identifier that matches no
     * mapper makes orElseThrow throw NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks the three required strings, failing on null or empty values. Array fields and toggles
     * are not checked.
     */
    void validateSettings() throws InvalidSettingsException {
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

    /**
     * A fixed JSON:API media type. It is sent as the accept header and also passed to the mapper
     * for both spec and table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
