/*
 * Holds the dialog settings for the bulk suppress jobs request. The class has four optional query
 * parameters, each paired with a boolean flag whose BooleanReference drives an Effect that shows
 * the value field only when the flag is on. It also has a required revision string sent as a
 * header and a result format that picks one of two response mappers. The choice providers expose
 * fixed string arrays, and the selectable fields array is stored as a plain string array by its
 * own persistor. A migration fills in the result format for saved settings that lack it. The node
 * model reads getResponseMapper and getResponseType both when configuring and when executing.
 */
package com.bratavan.nodes.klaviyo.operation.getbulksuppressprofilesjobs;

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

/**
 * Node settings for Get Bulk Suppress Profiles Jobs
 */
class GetBulkSuppressProfilesJobsNodeSettings implements DefaultNodeSettings {
    /**
     * Offers exactly the two entries of SORT_VALUES as dropdown choices.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Turns each mapper into a choice whose stored value is its identifier and whose shown text is
     * its label; resultFormat holds that identifier.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettings.DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Stores the wrapper array as a single string array under one key, so the saved form is just
     * the chosen field names.
     */
    private static final class Fields_Profile_Suppression_Bulk_Create_JobPersistor
            implements NodeSettingsPersistor<Fields_Profile_Suppression_Bulk_Create_Job[]> {
        static String CONFIG_KEY = "fieldsProfileSuppressionBulkCreateJob";

        @Override
        public Fields_Profile_Suppression_Bulk_Create_Job[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Wraps each stored string back into a wrapper object, keeping the saved order.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Profile_Suppression_Bulk_Create_Job::new)
                    .toArray(Fields_Profile_Suppression_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(final Fields_Profile_Suppression_Bulk_Create_Job[] obj, final NodeSettingsWO settings) {
            // The inverse of load: only the text of each element is kept.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one key this persistor writes, so the framework knows which config entry
            // the field owns.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Wrapper so that each array element renders as its own dropdown row inside the ArrayWidget.
     */
    static final class Fields_Profile_Suppression_Bulk_Create_Job implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider.class)
        String text;

        private static final class Fields_Profile_Suppression_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(DefaultNodeSettings.DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES);
            }
        }

        // Need a default constructor for serialization
        Fields_Profile_Suppression_Bulk_Create_Job() {
        }

        /**
         * Used by the persistor and by the field's default to wrap a plain choice string.
         */
        Fields_Profile_Suppression_Bulk_Create_Job(final String value) {
            this.text = value;
        }
    }

    /**
     * loadDefaultIfAbsent makes older saved settings without this key load as false instead of
     * failing.
     */
    @Widget(title = "Set Fields[profile Suppression Bulk Create Job]", description = "Enable to set the optional field <b>Fields[profile Suppression Bulk Create Job]</b>")
    @ValueReference(FieldsProfileSuppressionBulkCreateJobEnabledRef.class) @Migrate(loadDefaultIfAbsent = true)
boolean fieldsProfileSuppressionBulkCreateJobEnabled = false;

    private static final class FieldsProfileSuppressionBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * Each row becomes one repeated query parameter; by default the array holds one row set to the
     * first field choice, status.
     */
    @Widget(title = "Fields[profile Suppression Bulk Create Job]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
@Migrate(loadDefaultIfAbsent = true)
@Effect(predicate = FieldsProfileSuppressionBulkCreateJobEnabledRef.class, type = EffectType.SHOW)
@ArrayWidget
@Persistor(Fields_Profile_Suppression_Bulk_Create_JobPersistor.class)
    Fields_Profile_Suppression_Bulk_Create_Job[] fieldsProfileSuppressionBulkCreateJob = new Fields_Profile_Suppression_Bulk_Create_Job[] {
            new Fields_Profile_Suppression_Bulk_Create_Job(FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES[0])};

    /**
     * Fixed list of selectable field names; index 0 also seeds the default row.
     */
    private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_CREATE_JOB_VALUES = new String[] {"status",
            "created_at", "total_count", "completed_count", "completed_at", "skipped_count"};

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class) @Migrate(loadDefaultIfAbsent = true)
boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Sent verbatim as the filter parameter; the dialog does not check its syntax.
     */
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>status</tt>: <tt>equals</tt><br/><tt>list_id</tt>: <tt>equals</tt><br/><tt>segment_id</tt>: <tt>equals</tt>
            """)
@Migrate(loadDefaultIfAbsent = true)
@Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    String filter = null;

@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class) @Migrate(loadDefaultIfAbsent = true)
boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Sent verbatim as the page cursor parameter when its flag is on.
     */
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
            """)
@Migrate(loadDefaultIfAbsent = true)
@Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor = null;

@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class) @Migrate(loadDefaultIfAbsent = true)
boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Limited to SORT_VALUES by its choices provider, and defaults to the first entry.
     */
    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting
            """)
@Migrate(loadDefaultIfAbsent = true)
@Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
@ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];


    /**
     * Both the dropdown choices and the default of sort come from this array.
     */
    private static final String[] SORT_VALUES = new String[] {"created", "-created"};
    
    /**
     * Sent as the revision header on every request; the dialog blocks empty input and
     * validateSettings checks again for settings loaded elsewhere.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
@Migrate(loadDefaultIfAbsent = true)
@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
 String revision = "2025-07-15";

    /**
     * Stores a mapper identifier; the default is the identifier of the first entry in MAPPERS, the
     * structured table.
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
     * Order matters, because index 0 is the default format. The Jolt spec shifts each element of
     * the data array into one row, placing type, id, attributes, links and relationships at column
     * indices 0 to 4. These indices match the five body columns in the order they are added, so a
     * reply with two jobs gives two rows.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {

            // Table
            new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())

            .build(),

            // Raw response
            new SimpleResponseMapper.Builder().withBody()
                    .build()};

    /**
     * Applies only when the saved settings have no resultFormat string and sets it to
     * "raw_response"; settings that already hold a value load unchanged.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build()

            );
        }

    }

    ResponseMapper getResponseMapper() {
        // Picks the first mapper whose identifier equals resultFormat; if none matches,
        // orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    void validateSettings() throws InvalidSettingsException {
// Rejects both null and empty text, matching the dialog's non-empty rule.
if (revision == null || revision.isEmpty()) {
throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
    }
    // An empty format could never match a mapper identifier, so it is rejected here before
    // getResponseMapper runs.
    if (resultFormat == null || resultFormat.isEmpty()) {
        throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
    }
    }

    /**
     * A fixed media type used both as the accept header and as the type handed to the mapper for
     * its spec and table.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }


}
