/*
 * Holds the dialog settings for the jobs request: opt-in query parameters (sparse fields, filter
 * and page cursor), the API revision header, and the result format. Each optional value has a
 * boolean toggle, and an Effect shows the value widget only while its toggle is on. The node model
 * reads these fields directly when building the URL. The field list is saved through a custom
 * persistor as a plain string array. A migration supplies a result format when saved settings have
 * none. MAPPERS holds the two output styles, and resultFormat selects one of them by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecouponcodejobs;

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
class GetBulkCreateCouponCodeJobsNodeSettings implements DefaultNodeSettings {

    /**
     * The BooleanReference lets the Effect on the field list react to this toggle. When the key is
     * missing from saved settings, the toggle loads as false.
     */
    @Widget(title="Set Fields[coupon Code Bulk Create Job]", 
        description="Enable to set the optional field <b>Fields[coupon Code Bulk Create Job]</b>")
    @ValueReference(FieldsCouponCodeBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeBulkCreateJobEnabled;

    private static final class FieldsCouponCodeBulkCreateJobEnabledRef implements BooleanReference {
    }

    /**
     * The default is a one-element list holding "status", the first allowed value. This forward
     * reference to a static array works because static fields are initialised before any instance
     * field.
     */
    @Widget(title="Fields[coupon Code Bulk Create Job]", 
        description="For more information please visit "
                  + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsCouponCodeBulkCreateJobEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Coupon_Code_Bulk_Create_JobPersistor.class)
    Fields_Coupon_Code_Bulk_Create_Job[] fieldsCouponCodeBulkCreateJob = { new Fields_Coupon_Code_Bulk_Create_Job(FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES[0])};

    /**
     * Wraps a single string in a WidgetGroup so the ArrayWidget can show one row per selected
     * field. The no-arg constructor leaves text null.
     */
    static final class Fields_Coupon_Code_Bulk_Create_Job implements WidgetGroup {
        Fields_Coupon_Code_Bulk_Create_Job(){}

        Fields_Coupon_Code_Bulk_Create_Job(String text) {
            this.text = text;
        }

        @Widget(title="", 
            description="")
        @ChoicesProvider(Fields_Coupon_Code_Bulk_Create_JobChoicesProvider.class)
        String text;

        /**
         * Offers exactly the eight names in FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES, in their
         * declared order.
         */
        private static final class Fields_Coupon_Code_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES);
            }
        }
    }

    /**
     * Flattens the list to a string array under a single key, and load rebuilds one element per
     * stored string. An empty array loads as an empty list, so no fields parameter is added to the
     * URL.
     */
    private static final class Fields_Coupon_Code_Bulk_Create_JobPersistor implements NodeSettingsPersistor<Fields_Coupon_Code_Bulk_Create_Job[]> {

        static String CONFIG_KEY = "fieldsCouponCodeBulkCreateJob";

        @Override
        public Fields_Coupon_Code_Bulk_Create_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Coupon_Code_Bulk_Create_Job::new).toArray(Fields_Coupon_Code_Bulk_Create_Job[]::new);
        }

        @Override
        public void save(Fields_Coupon_Code_Bulk_Create_Job[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(field -> field.text).toArray(String[]::new);
             settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one config key this persistor uses, which the framework needs in order
            // to map the setting to its stored path.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * These are the allowed sparse-field names. Index 0 supplies the field list's default.
     */
    private static final String[] FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES = {
        "status",
        "created_at",
        "total_count",
        "completed_count",
        "failed_count",
        "completed_at",
        "errors",
        "expires_at"
    };

    /**
     * Same toggle pattern as the field list: it loads as false when absent and drives the Effect
     * on filter.
     */
    @Widget(title="Set Filter", 
        description="Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * This is free text. According to the description, only status with equals is allowed, but no
     * check here enforces that.
     */
    @Widget(title="Filter", 
        description="For more information please visit "
                  + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>"
                  + "Allowed field(s)/operator(s):<br/>"
                  + "<tt>status</tt>: <tt>equals</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter;

    /**
     * This toggle controls whether page[cursor] is added to the URL.
     */
    @Widget(title="Set Page[cursor]", 
        description="Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title="Page[cursor]", 
        description="For more information please visit "
                  + "https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor;

    /**
     * The value is sent as the revision header. Emptiness is rejected both in the dialog, through
     * IsNotEmptyValidation, and again in validateSettings.
     */
    @Widget(title="Revision", 
        description="API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Stores a mapper identifier and not the mapper itself. The default is the structured-table
     * mapper at MAPPERS[0].
     */
    @Widget(title="Result Format", 
        description="<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n\t<li><b>Relationships:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The order matters: index 0 is the default structured table and index 1 returns the raw body.
     * The Jolt shift sends each element of data to row #2, the element's index in the array, and
     * fills cells 0 to 4 with type, id, attributes, links and relationships. For example, two jobs
     * in data give two rows. Those cells line up with the body columns in the order they are
     * added: Type and Id as strings, and the rest as JSON.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { 
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(
                    new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                            .createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                            .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Lists each mapper's identifier and label in MAPPERS order, and the dialog shows them as the
     * result-format choices.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }

    }

    /**
     * Settings saved without a resultFormat key load as "raw_response" rather than the field's
     * structured default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(config -> config.getString("resultFormat", null) == null)
                    .build());
        }

    }

    /**
     * Picks the first mapper whose identifier equals resultFormat. orElseThrow raises
     * NoSuchElementException when nothing matches.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Called from configure. It checks only that revision and resultFormat are present, not that
     * resultFormat names a known mapper.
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
     * This constant is used for both the accept header and the mapper's parsing, and it ties the
     * two together.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
