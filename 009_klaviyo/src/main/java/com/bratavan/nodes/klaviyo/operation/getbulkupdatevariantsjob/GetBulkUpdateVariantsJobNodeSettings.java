/*
 * Holds the dialog settings for fetching a bulk update job: the required job ID and revision,
 * three optional multi-value lists, and the result format. Each optional list is paired with a
 * boolean whose ValueReference drives an Effect that shows the list only while the boolean is
 * true, and the node model sends a list only when its flag is set. The lists are stored by custom
 * persistors as plain string arrays, and each entry's choices come from a fixed value table. The
 * result format names one of the MAPPERS entries, which getResponseMapper resolves for both
 * configure and execute.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatevariantsjob;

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

/**
 * Input parameters from dialog as well as methods to validate them.
 */
@SuppressWarnings({"restriction", "unused"})
class GetBulkUpdateVariantsJobNodeSettings implements DefaultNodeSettings {

    // Starts as null, so a new node fails validateSettings until an ID is entered.
    // loadDefaultIfAbsent lets settings saved without this key still load.
    @Widget(title = "Job Id", description = """
        ID of the job to retrieve.
        """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String jobId = null;

    // While false, the list below stays hidden and is left out of the request, though its entries
    // are still saved.
    @Widget(title = "Set Fields[catalog Variant Bulk Update Job]", description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Update Job]</b>")
    @ValueReference(FieldsCatalogVariantBulkUpdateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkUpdateJobEnabled = false;

    // Marker type that links the toggle's value, through ValueReference, to the Effect predicate
    // on the list.
    private static final class FieldsCatalogVariantBulkUpdateJobEnabledRef implements BooleanReference {
    }

    // By default the list holds one entry with the first value of
    // FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES.
    @Widget(title = "Fields[catalog Variant Bulk Update Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets" +
        "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Catalog_Variant_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Update_Job[] fieldsCatalogVariantBulkUpdateJob =
        { new Fields_Catalog_Variant_Bulk_Update_Job(FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES[0]) };

    // One row of the array widget, holding a single chosen field name in text.
    static final class Fields_Catalog_Variant_Bulk_Update_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider
            implements StringChoicesProvider {
            @Override
            public List<String>
                choices(final DefaultNodeSettingsContext context) {
                // Offers the fixed value table in its declared order as the choices for every row.
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES);
            }
        }

        /**
         * Default constructor, empty group
         */
        Fields_Catalog_Variant_Bulk_Update_Job() {
        }

        /**
         * Constructor for initializing with text.
         *
         * @param text      the string to be stored in the `text` field.
         */
        Fields_Catalog_Variant_Bulk_Update_Job(final String text) {
            this.text = text;
        }
    }

    // Static, so it is set up before any instance field initializer reads element 0, even though
    // it is declared later. The first entry is the default selection.
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES = new String[]{
        "status",
        "created_at",
        "total_count",
        "completed_count",
        "failed_count",
        "completed_at",
        "errors",
        "expires_at"
    };

    // Saves each row's text into one string array under CONFIG_KEY and rebuilds one row per string
    // on load. An empty list round-trips as zero rows.
    private static final class Fields_Catalog_Variant_Bulk_Update_JobPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant_Bulk_Update_Job[]> {
        static String CONFIG_KEY = "fieldsCatalogVariantBulkUpdateJob";

        @Override
        public Fields_Catalog_Variant_Bulk_Update_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // getStringArray throws InvalidSettingsException when the key is absent, so loading
            // fails instead of producing a partial list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Variant_Bulk_Update_Job::new)
                .toArray(Fields_Catalog_Variant_Bulk_Update_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant_Bulk_Update_Job[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        @SuppressWarnings("java:S1192")
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor writes, so the framework knows which
            // config path belongs to the field.
            return new String[][]{{CONFIG_KEY}};
        }
    }
    // Same toggle pattern as above: false hides the variant field list and keeps it out of the
    // request.
    @Widget(title = "Set Fields[catalog Variant]", description = "Enable to set the optional field <b>Fields[catalog Variant]</b>")
    @ValueReference(FieldsCatalogVariantEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantEnabled = false;

    // Marker type connecting this toggle to the Effect on fieldsCatalogVariant.
    private static final class FieldsCatalogVariantEnabledRef implements BooleanReference {
    }

    // Defaults to one entry holding the first value of FIELDS_CATALOG_VARIANT_VALUES.
    @Widget(title = "Fields[catalog Variant]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets" +
        "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Catalog_VariantPersistor.class)
    Fields_Catalog_Variant[] fieldsCatalogVariant =
        { new Fields_Catalog_Variant(FIELDS_CATALOG_VARIANT_VALUES[0]) };

    // One row of the variant field list, storing a single choice in text.
    static final class Fields_Catalog_Variant implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_VariantChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_VariantChoicesProvider
            implements StringChoicesProvider {
            @Override
            public List<String>
                choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_VALUES);
            }
        }

        /**
         * Default constructor, empty group
         */
        Fields_Catalog_Variant() {
        }

        /**
         * Constructor for initializing with text.
         *
         * @param text      the string to be stored in the `text` field.
         */
        Fields_Catalog_Variant(final String text) {
            this.text = text;
        }
    }

    // Field names offered for variant rows. Element 0 supplies the default entry.
    private static final String[] FIELDS_CATALOG_VARIANT_VALUES = new String[]{
        "external_id",
        "title",
        "description",
        "sku",
        "inventory_policy",
        "inventory_quantity",
        "price",
        "url",
        "image_full_url",
        "image_thumbnail_url",
        "images",
        "custom_metadata",
        "published",
        "created",
        "updated"
    };

    // Stores the variant rows as a string array under its own key, the same way as the job field
    // persistor.
    private static final class Fields_Catalog_VariantPersistor implements NodeSettingsPersistor<Fields_Catalog_Variant[]> {
        static String CONFIG_KEY = "fieldsCatalogVariant";

        @Override
        public Fields_Catalog_Variant[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Variant::new)
                .toArray(Fields_Catalog_Variant[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        @SuppressWarnings("java:S1192")
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }
    // Controls whether include parameters are sent. False hides the list and omits them.
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    // Defaults to one entry with the only value in INCLUDE_VALUES.
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships" +
        "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(IncludePersistor.class)
    Include[] include =
        { new Include(INCLUDE_VALUES[0]) };

    // One row of the include list. Every row can only hold the single offered value, so repeated
    // rows repeat the same parameter.
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider
            implements StringChoicesProvider {
            @Override
            public List<String>
                choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * Default constructor, empty group
         */
        Include() {
        }

        /**
         * Constructor for initializing with text.
         *
         * @param text      the string to be stored in the `text` field.
         */
        Include(final String text) {
            this.text = text;
        }
    }

    // Only one related resource can be included, and it is also the default.
    private static final String[] INCLUDE_VALUES = new String[]{
        "variants"
    };

    // Stores include rows as a string array under the key include.
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new)
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        @SuppressWarnings("java:S1192")
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }
    // Sent as the revision header on every request. The dialog requires a non-empty value, and
    // validateSettings checks it again.
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision =  "2025-07-15";

    // Turns each MAPPERS entry into a dialog choice of identifier and label, in array order.
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(
            final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                .toList();
        }
    }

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
    String resultFormat=MAPPERS[0].identifier();

    // When saved settings have no resultFormat value, the loader puts "raw_response" in place of
    // the default mapper.
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return List.of(
                ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    // The first mapper uses a Jolt shift to copy data.type, data.id, data.attributes, data.links
    // and data.relationships into columns 0 to 4 of row 0, matching the five body columns in the
    // same order. For example, a reply whose data.id is "abc" gives one row with Id "abc". The
    // second mapper returns the body as is.
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]","relationships":"rows[0][4]"}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
        new SimpleResponseMapper.Builder().withBody().build()
    };

    ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat. A stored value that matches
        // none throws NoSuchElementException from orElseThrow.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    // Checks only that the three required strings are non-null and non-empty. The list contents
    // and the enable flags are not checked.
    void validateSettings()
        throws InvalidSettingsException {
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

    // A fixed media type, used both as the accept header and as the type the mapper parses.
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
