/*
 * Holds the dialog settings for the bulk update jobs request. It has a list of sparse fields, a
 * filter and a page cursor, each guarded by its own enable flag, plus a required revision and a
 * result format. Each enable flag is exposed through a BooleanReference, so its input shows only
 * while the flag is on; the node model reads the same flags to decide which query parameters to
 * add. The result format stores a mapper identifier. getResponseMapper resolves that identifier
 * against the fixed MAPPERS array, and the same array supplies the format choices shown in the
 * dialog. The fields list is persisted as a plain string array by a custom persistor.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkupdatevariantsjobs;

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

class GetBulkUpdateVariantsJobsNodeSettings implements DefaultNodeSettings {

    /**
     * Offers one choice per entry of MAPPERS, with the identifier as the stored value and the
     * label as the display text, so choices picked in the dialog resolve in getResponseMapper.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
            throws StateComputationFailureException {

            return Arrays.stream(MAPPERS)
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Saves the field list as one string array under a single key instead of as nested group
     * entries. load and save must use the same key, and getConfigPaths reports that key as the
     * config entry this field owns.
     */
    private static final class Fields_Catalog_Variant_Bulk_Update_JobPersistor
        implements NodeSettingsPersistor<Fields_Catalog_Variant_Bulk_Update_Job[]> {

        static String CONFIG_KEY = "fieldsCatalogVariantBulkUpdateJob";

        @Override
        public Fields_Catalog_Variant_Bulk_Update_Job[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // Each stored string becomes a new group through the one-argument constructor, keeping
            // the saved order; for example ["status","errors"] loads as two rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Catalog_Variant_Bulk_Update_Job::new)
                .toArray(Fields_Catalog_Variant_Bulk_Update_Job[]::new);
        }

        @Override
        public void save(final Fields_Catalog_Variant_Bulk_Update_Job[] obj, final NodeSettingsWO settings) {
            // Only the text of each row is saved, so the row object carries nothing beyond that
            // string.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }

    }

    /**
     * One row of the array widget; its text is picked from the fixed list of field names. The
     * no-argument constructor creates a row with null text.
     */
    static final class Fields_Catalog_Variant_Bulk_Update_Job implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider.class)
        String text;

        private static final class Fields_Catalog_Variant_Bulk_Update_JobChoicesProvider
            implements StringChoicesProvider {
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES);
            }
        }

        Fields_Catalog_Variant_Bulk_Update_Job() {
        }

        Fields_Catalog_Variant_Bulk_Update_Job(String text) {
            this.text = text;
        }
    }

    @Widget(title = "Set Fields[catalog Variant Bulk Update Job]",
        description = "Enable to set the optional field <b>Fields[catalog Variant Bulk Update Job]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(FieldsCatalogVariantBulkUpdateJobEnabledRef.class)
    boolean fieldsCatalogVariantBulkUpdateJobEnabled = false;

    private static final class FieldsCatalogVariantBulkUpdateJobEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Variant Bulk Update Job]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkUpdateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Catalog_Variant_Bulk_Update_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Update_Job[] fieldsCatalogVariantBulkUpdateJob =
        new Fields_Catalog_Variant_Bulk_Update_Job[]{
            new Fields_Catalog_Variant_Bulk_Update_Job(FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES[0])};

    private static final String[] FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES;
    static {
        // The allowed sparse-field names. Index 0 doubles as the default row above, so reordering
        // this array changes that default.
        String[] arr = new String[8];
        arr[0] = "status";
        arr[1] = "created_at";
        arr[2] = "total_count";
        arr[3] = "completed_count";
        arr[4] = "failed_count";
        arr[5] = "completed_at";
        arr[6] = "errors";
        arr[7] = "expires_at";
        FIELDS_CATALOG_VARIANT_BULK_UPDATE_JOB_VALUES = arr;
    }

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(FilterEnabledRef.class)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Passed unchanged as the filter query parameter. The description lists status with equals as
     * the only allowed field and operator.
     */
    @Widget(title = "Filter",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    @ValueReference(PageCursorEnabledRef.class)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Sent as the page[cursor] query parameter when enabled.
     */
    @Widget(title = "Page[cursor]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Sent as the revision header. The text widget and validateSettings both reject an empty
     * value.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n\t<li><b>Relationships:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Entry 0 builds a structured table. Its Jolt shift sends each element of data to its own row,
     * and the n in rows[#2][n] matches the order of addBodyColumn calls. For example, data[1].id
     * lands in rows[1][1], the Id column of the second row, so the columns and those indexes must
     * change together. Entry 1 returns the raw body.
     */
    private static final ResponseMapper[] MAPPERS =
        new ResponseMapper[]{new TransformToTableMapper.Builder().useJoltMapping(
            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * When saved settings have no resultFormat key, the value is set to "raw_response" instead of
     * the field default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    ResponseMapper getResponseMapper() {
        // Linear search by identifier. An unknown value makes orElseThrow throw
        // NoSuchElementException, which fails both configure and execute.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
        // A null check is needed as well as the empty check, because loaded settings bypass the
        // widget validation.
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * The media type is fixed; it is used both as the accept header and as the type passed to the
     * mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
