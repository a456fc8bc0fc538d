/*
 * Holds the dialog settings for the form-versions request. Id and revision are required text
 * fields. Each optional query parameter pairs a boolean enable flag with a value widget that the
 * Effect annotation shows only while the flag is on. resultFormat selects one of two response
 * mappers, which both the model and the dialog read through MAPPERS. Persistors and migrations let
 * settings saved without newer keys load with defaults.
 */
package com.bratavan.nodes.klaviyo.operation.getversionsforform;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation.MaxValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation.MinValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class GetVersionsForFormNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the fixed SORT_VALUES list as the sort dropdown options.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Each mapper contributes its identifier as the stored value and its label as the visible
     * text, so a stored resultFormat always matches a MAPPERS entry when picked from the dialog.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Stores the wrapper array as a flat string array under one key and rebuilds one wrapper per
     * string on load; an empty array round-trips as an empty array.
     */
    private static final class Fields_Form_VersionPersistor implements NodeSettingsPersistor<Fields_Form_Version[]> {

        static String CONFIG_KEY = "fieldsFormVersion";

        @Override
        public Fields_Form_Version[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Form_Version::new)
                    .toArray(Fields_Form_Version[]::new);
        }

        @Override
        public void save(final Fields_Form_Version[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);

        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor writes, so the framework knows which config
            // path the field owns.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one field name so the array widget can render each entry as its own dropdown row.
     */
    static final class Fields_Form_Version implements WidgetGroup {

        private static final class Fields_Form_VersionChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_FORM_VERSION_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Form_VersionChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the other constructor sets a value directly.
         */
        Fields_Form_Version() {
        }

        Fields_Form_Version(final String text) {
            this.text = text;
        }
    }

    @Widget(title = "Id", description = """
            The ID of the form
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Set Fields[form Version]", description = "Enable to set the optional field <b>Fields[form Version]</b>")
    @ValueReference(FieldsFormVersionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormVersionEnabled = false;

    private static final class FieldsFormVersionEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[form Version]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormVersionEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Form_VersionPersistor.class)
    Fields_Form_Version[] fieldsFormVersion = { new Fields_Form_Version(FIELDS_FORM_VERSION_VALUES[0]) };

    private static final String[] FIELDS_FORM_VERSION_VALUES = { "form_type", "ab_test", "ab_test.variation_name",
            "status", "created_at", "updated_at" };

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>form_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>created_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[size]", description = """
            Default: 20. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * Lower bound for page size in the dialog.
     */
    private static final class Page_SizeMinValidation extends MinValidation {

        @Override
        public double getMin() {
            return 1;
        }

    }

    /**
     * Upper bound for page size in the dialog.
     */
    private static final class Page_SizeMaxValidation extends MaxValidation {

        @Override
        public double getMax() {
            return 100;
        }

    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final String[] SORT_VALUES = { "created_at", "-created_at", "updated_at", "-updated_at" };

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
            	<li><b>Id:</b> ID of the form version. Generated by Klaviyo.</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Links:</b> </li>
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
     * Index 0 is the default, so reordering changes what new nodes produce. The Jolt shift puts
     * each element of the data array into the row with the same index, and its type, id,
     * attributes and links into columns 0 to 3, matching the four body columns in order; for
     * example data[1].id becomes the Id cell of the second row.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]"}}}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build(), };

    /**
     * Settings saved without a resultFormat key load as raw_response, so getResponseMapper only
     * finds a match if a mapper uses that identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                    ConfigMigration.builder(settings -> "raw_response")
                            .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    /**
     * Linear search by identifier; an unknown resultFormat throws NoSuchElementException from
     * orElseThrow.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks only the required text fields; optional parameters and the page size range are left
     * to the dialog widgets.
     */
    void validateSettings() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    /**
     * Fixed JSON:API media type used both as the accept header and as the type the mapper parses.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
