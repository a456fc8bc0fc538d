/*
 * Holds the dialog settings for the job lookup: the required job id and revision, an optional list
 * of field names shown only while its flag is on, and the result format that selects one of two
 * response mappers. The field list is stored as a plain string array through a custom persistor,
 * and each entry is picked from a fixed list of attribute names. The node model reads these fields
 * directly, calls validateSettings in configure, and uses getResponseMapper and getResponseType
 * both for the output spec and for parsing the reply.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkdeletevariantsjob;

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

@SuppressWarnings("restriction")
class GetBulkDeleteVariantsJobNodeSettings implements DefaultNodeSettings {

    /**
     * loadDefaultIfAbsent makes saved settings without this key load null, which validateSettings
     * then rejects, since the widget validation acts only in the dialog.
     */
    @Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;

    /**
     * Wraps each entry in a one-field group so the array widget can show it as a row with a
     * dropdown, and text is the only value the persistor stores.
     */
    static final class Fields_Catalog_Variant_Bulk_Delete_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Delete_JobChoicesProvider
                implements StringChoicesProvider {
            /**
             * The dropdown offers exactly the eight names in
             * FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES, in that order.
             */
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(GetBulkDeleteVariantsJobNodeSettings.FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES);
            }
        }

        Fields_Catalog_Variant_Bulk_Delete_Job() {
        }

        Fields_Catalog_Variant_Bulk_Delete_Job(final String text) {
            this.text = text;
        }
    }

    /**
     * The flag controls both whether the list is visible and whether execute sends it, and hiding
     * the list keeps its entries.
     */
    @Widget(title = "Set Fields[catalog Variant Bulk Delete Job]",
            description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Delete Job]</b>")
    @ValueReference(FieldsCatalogVariantBulkDeleteJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkDeleteJobEnabled = false;

    /**
     * Marker type that links the flag to the SHOW effect on the field list.
     */
    private static final class FieldsCatalogVariantBulkDeleteJobEnabledRef implements BooleanReference {
    }

    /**
     * The default list holds one entry, the first allowed value "status".
     */
    @Widget(title = "Fields[catalog Variant Bulk Delete Job]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Variant_Bulk_Delete_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Delete_Job[] fieldsCatalogVariantBulkDeleteJob =
            new Fields_Catalog_Variant_Bulk_Delete_Job[] {new Fields_Catalog_Variant_Bulk_Delete_Job(
                    GetBulkDeleteVariantsJobNodeSettings.FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES[0])};

    private static final class Fields_Catalog_Variant_Bulk_Delete_JobPersistor
            implements NodeSettingsPersistor<Fields_Catalog_Variant_Bulk_Delete_Job[]> {

        static String CONFIG_KEY = "fieldsCatalogVariantBulkDeleteJob";

        @Override
        public Fields_Catalog_Variant_Bulk_Delete_Job[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Each stored string becomes one entry in the same order, and getStringArray throws
            // InvalidSettingsException if the key is absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Catalog_Variant_Bulk_Delete_Job::new)
                    .toArray(Fields_Catalog_Variant_Bulk_Delete_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
            // Only text is kept, so an entry whose text was never set is saved as a null element.
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Tells the framework that this field occupies the single config key CONFIG_KEY.
         */
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Static, so it is initialised when the class loads, before the instance initialiser of the
     * field list reads index 0.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_DELETE_JOB_VALUES =
            new String[] {"status", "created_at", "total_count", "completed_count", "failed_count", "completed_at",
                    "errors", "expires_at"};

    /**
     * Sent unchanged as the revision header, and validation checks only that it is not empty, not
     * the stated format.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * New settings default to the first mapper, the structured table, and the migration below
     * covers saved settings without this key.
     */
    @Widget(title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. \
            The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
            	<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with \
            the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * When saved settings have no resultFormat string, the value loads as the fixed identifier
     * raw_response instead of the default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Order matters because index 0 is the default format. The shift spec moves data.type, id,
     * attributes, links and relationships into cells 0 to 4 of row 0, matching the five body
     * columns in order, so a reply gives one row. The second mapper keeps the whole body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
                    .addBodyColumn(
                            new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(
                            new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Each choice uses the mapper identifier as its stored value and its label as the text
            // shown, in MAPPERS order.
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    // Interface access methods

    ResponseMapper getResponseMapper() {
        // A linear search by identifier, and orElseThrow raises NoSuchElementException when
        // resultFormat matches none of the mappers.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
                .orElseThrow();
    }

    // Validation

    void validateSettings() throws InvalidSettingsException {
        // Repeats the dialog's non-empty checks, because settings loaded from storage skip widget
        // validation.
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

    // Utilities

    String getResponseType() {
        // The fixed JSON:API media type, used both for the accept header and to tell the mapper
        // how to read the body.
        return "application/vnd.api+json";
    }
}
