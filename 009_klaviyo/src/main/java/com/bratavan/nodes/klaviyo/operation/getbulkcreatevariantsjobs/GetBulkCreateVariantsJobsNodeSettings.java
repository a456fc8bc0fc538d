/*
 * Holds the node's dialog settings, which the model reads directly. There are three optional query
 * parameters, each gated by a boolean that both enables it for the request and shows or hides its
 * input, a required revision header, and a result format that selects one of two response mappers.
 * The model calls validateSettings in configure and uses getResponseMapper and getResponseType in
 * both configure and execute. The field selections are stored through a custom persistor as a flat
 * string array. A migration supplies a result format when stored settings lack one.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatevariantsjobs;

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

class GetBulkCreateVariantsJobsNodeSettings implements DefaultNodeSettings {

    // Fields[catalog Variant Bulk Create Job]

    private static final class Fields_Catalog_Variant_Bulk_Create_JobPersistor //
        implements NodeSettingsPersistor<Fields_Catalog_Variant_Bulk_Create_Job[]> {

        /**
         * The field list is stored under this single key as a string array, and getConfigPaths
         * reports the same one-element path.
         */
        static String CONFIG_KEY = "fieldsCatalogVariantBulkCreateJob";

        @Override
        public Fields_Catalog_Variant_Bulk_Create_Job[] load( //
            final NodeSettingsRO settings //
        ) throws InvalidSettingsException {

            // Each stored string is wrapped in one element. For example, {"status","errors"} loads
            // as two elements whose text is status and errors, in the same order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Fields_Catalog_Variant_Bulk_Create_Job::new) //
                .toArray(Fields_Catalog_Variant_Bulk_Create_Job[]::new);
        }

        @Override
        public void save( //
            final Fields_Catalog_Variant_Bulk_Create_Job[] obj, //
            final NodeSettingsWO settings //
        ) {
            // Only each element's text is written, which is exactly what load reads back, so a
            // save followed by a load round-trips the selection.
            final String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the array widget; its text holds a single sparse-fieldset name that the model
     * sends as one query parameter value.
     */
    static final class Fields_Catalog_Variant_Bulk_Create_Job implements WidgetGroup {

        private static final class Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider
            implements StringChoicesProvider {
            /**
             * Every row offers the same fixed list of names, in declaration order.
             */
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES);
            }
        }

        /**
         * Leaves text null until a value is chosen or loaded.
         */
        Fields_Catalog_Variant_Bulk_Create_Job() {
        }

        Fields_Catalog_Variant_Bulk_Create_Job(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Catalog_Variant_Bulk_Create_JobChoicesProvider.class)
        String text;
    }

    /**
     * Index 0, status, is the value used for the default single-element selection.
     */
    private static final String[] FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES = {
            "status", "created_at", "total_count", "completed_count", "failed_count", "completed_at", "errors",
            "expires_at"};

    /**
     * When false, the model adds no fields parameter at all, whatever the array holds; the Effect
     * on the array field reads this flag through its reference.
     */
    @Widget(title = "Set Fields[catalog Variant Bulk Create Job]", description = "Enable to set the optional field "
            + "<b>"
            + "Fields[catalog Variant Bulk Create Job]" + "</b>")
    @ValueReference(FieldsCatalogVariantBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCatalogVariantBulkCreateJobEnabled = false;

    private static final class FieldsCatalogVariantBulkCreateJobEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[catalog Variant Bulk Create Job]", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCatalogVariantBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Catalog_Variant_Bulk_Create_JobPersistor.class)
    Fields_Catalog_Variant_Bulk_Create_Job[] fieldsCatalogVariantBulkCreateJob = {
            new Fields_Catalog_Variant_Bulk_Create_Job(FIELDS_CATALOG_VARIANT_BULK_CREATE_JOB_VALUES[0])};

    // Filter

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Filter",
        description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    // Page[cursor]

    @Widget(title = "Set Page[cursor]",
        description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = "For more information please visit "
            + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    // parameter revision
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    // Response format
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
     * Order matters: index 0 is the default format, and the choices list shows the mappers in this
     * order. The shift spec sends each data[i] to rows[i], placing type, id, attributes, links and
     * relationships at positions 0 to 4. These positions line up with the five body columns in
     * declaration order, so data[1].id becomes the Id cell of the second row.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .build(), //
            new SimpleResponseMapper.Builder() //
                .withBody() //
                .build() //
    };

    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState( //
            final DefaultNodeSettingsContext context //
        ) throws StateComputationFailureException {

            // Each choice stores the mapper identifier as its value and shows its label, so
            // resultFormat always holds an identifier that getResponseMapper can match.
            return Arrays.stream(MAPPERS) //
                .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                .toList();
        }
    }

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        public List<ConfigMigration<String>> getConfigMigrations() {
            // When stored settings have no resultFormat key, the value raw_response is loaded
            // instead of the field's default.
            return Arrays.asList( //
                ConfigMigration.builder(settings -> "raw_response") //
                    .withMatcher(t -> t.getString("resultFormat", null) == null) //
                    .build());
        }
    }

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. An unknown or null value
        // finds no match and orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {

        // Both checks treat null and empty the same, and each throws InvalidSettingsException with
        // the field's dialog title.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String getResponseType() {

        // A fixed JSON:API media type is used both as the accept header and as the format argument
        // given to the mapper.
        return "application/vnd.api+json";
    }

}
