/*
 * Holds the dialog settings for the bulk import job listing request and the response mappers that
 * turn its reply into a table. Each optional query parameter comes as a pair. A boolean flag,
 * through its BooleanReference and an Effect, shows the value widget only when ticked. The value
 * itself is sent by execute only when that flag is true. The field selection array is stored by a
 * custom persistor as a plain string array. The result format string picks one MAPPERS entry by
 * identifier through getResponseMapper, which the node model calls together with validateSettings
 * and getResponseType.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkimportprofilesjobs;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

class GetBulkImportProfilesJobsNodeSettings implements DefaultNodeSettings {

    /**
     * One selectable sparse-fieldset name. It is wrapped in a group so ArrayWidget can show a list
     * of dropdowns, each limited to the eight names in FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES.
     */
    static final class Fields_Profile_Bulk_Import_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Bulk_Import_JobChoicesProvider.class)
        String text;

        private static final class Fields_Profile_Bulk_Import_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES);
            }
        }

        /**
         * Used by the persistor to rebuild entries from saved strings.
         */
        Fields_Profile_Bulk_Import_Job(String text) {
            this.text = text;
        }

        Fields_Profile_Bulk_Import_Job() {
        }
    }

    private final static class FieldsProfileBulkImportJobEnabledRef implements BooleanReference {
    }

    /**
     * Stays false unless ticked, so by default no fields parameter is sent and the dialog hides
     * the array.
     */
    @Widget(title = "Set Fields[profile Bulk Import Job]", description = "Enable to set the optional field <b>Fields[profile Bulk Import Job]</b>")
    @ValueReference(FieldsProfileBulkImportJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileBulkImportJobEnabled = false;

    @Widget(title = "Fields[profile Bulk Import Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileBulkImportJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Profile_Bulk_Import_JobPersistor.class)
    Fields_Profile_Bulk_Import_Job[] fieldsProfileBulkImportJob = {new Fields_Profile_Bulk_Import_Job(FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES[0])};

    /**
     * Stores the entries as a string array under CONFIG_KEY instead of as nested groups. load and
     * save are inverses: entries status and created_at save as {status, created_at} and load back
     * as two entries in the same order.
     */
    private final static class Fields_Profile_Bulk_Import_JobPersistor implements NodeSettingsPersistor<Fields_Profile_Bulk_Import_Job[]> {
        static String CONFIG_KEY = "fieldsProfileBulkImportJob";

        @Override
        public Fields_Profile_Bulk_Import_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Any InvalidSettingsException from reading the array propagates to the caller.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Profile_Bulk_Import_Job::new).toArray(Fields_Profile_Bulk_Import_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Bulk_Import_Job[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Names the one config key this persistor writes, so the framework can map it to the
            // field.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Static arrays are set when the class loads, so the instance field initializers above can
     * read them even though they are declared earlier.
     */
    private static final String[] FIELDS_PROFILE_BULK_IMPORT_JOB_VALUES = new String[]{"status", "created_at", "total_count", "completed_count",
            "failed_count", "completed_at", "expires_at", "started_at"};

    private final static class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * The filter text is passed through unchanged. The description lists status, with the
     * operators any and equals, as the allowed filter.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>any</tt>, <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    private final static class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    private final static class PageSizeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    /**
     * Together with the max validation below, this bounds the page size input in the dialog to 1
     * through 100.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1d;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100d;
        }
    }

    /**
     * The default of 20 matches the default stated in the description, so enabling the flag
     * without editing the value changes nothing.
     */
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    private final static class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * A leading minus asks for descending order in JSON:API sorting. The default is the first
     * entry, ascending created_at.
     */
    private static final String[] SORT_VALUES = new String[]{"created_at", "-created_at"};

    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * The dialog rejects an empty value, and validateSettings repeats the check at configure time.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Offers one choice per mapper, with its identifier as value and its label as text, in MAPPERS
     * order.
     */
    private final static class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    private final static class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Saved settings that lack a resultFormat key load with the value raw_response instead
            // of the field default, which is the structured table mapper.
            return Arrays.asList(ConfigMigration.builder(s -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }
    }

    @Widget(
            title = "Result Format",
            description = """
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
     * The Jolt shift spec sends each element of data to its own row, where #2 is that element's
     * index. So data[1].id lands in rows[1][1]. Positions 0 to 4 line up with the Type, Id,
     * Attributes, Links and Relationships columns added below, in that order. The second mapper
     * returns only the body.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder().useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Linear search by identifier. If resultFormat matches no mapper, orElseThrow throws
     * NoSuchElementException, because validateSettings only checks for null or empty.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure. Page size, filter and field choices are not checked here.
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
     * A fixed JSON:API media type, used both as the accept header and as the format passed to the
     * mapper.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
