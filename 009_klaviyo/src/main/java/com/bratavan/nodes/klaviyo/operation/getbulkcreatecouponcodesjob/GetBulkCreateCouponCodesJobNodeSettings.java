/*
 * Holds the dialog settings for the job-lookup node: the job id, three optional query lists each
 * gated by a toggle, the API revision, and the choice of result format. Each query list is an
 * array of small wrapper objects whose one text field is limited to a fixed list of values. A
 * dedicated persistor flattens each list to a plain string array under its own config key. The
 * model reads these fields directly and calls validateSettings during configure. getResponseMapper
 * picks the table mapper that matches resultFormat, and getResponseType supplies the media type
 * used both as the accept header and for mapping.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkcreatecouponcodesjob;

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
class GetBulkCreateCouponCodesJobNodeSettings implements DefaultNodeSettings {

	/**
	 * Offers one dialog choice per entry in MAPPERS, using its identifier as the stored value and
	 * its label as the display text, in array order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                    .toList();
        }
    }

    /**
     * Stores the include list as a flat string array under "include" instead of as nested wrapper
     * objects.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {

        static String CONFIG_KEY = "include";
        
        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // Rebuilds one wrapper per stored string in the same order, so an empty stored array
            // loads as an empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Include::new) //
                    .toArray(i -> new Include[i]);
        }

        @Override
        public void save(final Include[] arr, final NodeSettingsWO settings) {
            // Only each wrapper's text is written, so the list survives a save and load unchanged
            // as long as the same key is used.
            final String[] stringArray = Arrays.stream(arr) //
                    .map(s -> s.text) //
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single key this persistor owns so the framework can match it against
            // saved settings.
            return new String[][] { new String[] { CONFIG_KEY } };
        }
    }
    
    /**
     * One row of the include array widget, whose text can only take a value from INCLUDE_VALUES.
     */
    static final class Include implements WidgetGroup {
        
        @Widget(title="", description="")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
        
        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
        
        /**
         * Leaves text unset, unlike the one-argument constructor used by the defaults and by the
         * persistor.
         */
        Include() {
        }
        
        Include(final String text) {
            this.text = text;
        }
    }
    
    /**
     * Same flat string-array storage as IncludePersistor, under the key
     * "fieldsCouponCodeBulkCreateJob".
     */
    private static final class Fields_Coupon_Code_Bulk_Create_JobPersistor implements NodeSettingsPersistor<Fields_Coupon_Code_Bulk_Create_Job[]> {

        static String CONFIG_KEY = "fieldsCouponCodeBulkCreateJob";
        
        @Override
        public Fields_Coupon_Code_Bulk_Create_Job[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Fields_Coupon_Code_Bulk_Create_Job::new) //
                    .toArray(i -> new Fields_Coupon_Code_Bulk_Create_Job[i]);
        }

        @Override
        public void save(final Fields_Coupon_Code_Bulk_Create_Job[] arr, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(arr) //
                    .map(s -> s.text) //
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { new String[] { CONFIG_KEY } };
        }
    }
    
    /**
     * One row of the job-fields array, with text limited to
     * FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES.
     */
    static final class Fields_Coupon_Code_Bulk_Create_Job implements WidgetGroup {
        
        @Widget(title="", description="")
        @ChoicesProvider(Fields_Coupon_Code_Bulk_Create_JobChoicesProvider.class)
        String text;
        
        private static final class Fields_Coupon_Code_Bulk_Create_JobChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES);
            }
        }
        
        Fields_Coupon_Code_Bulk_Create_Job() {
        }
        
        Fields_Coupon_Code_Bulk_Create_Job(final String text) {
            this.text = text;
        }
    }
    
    /**
     * Same flat string-array storage, under the key "fieldsCouponCode".
     */
    private static final class Fields_Coupon_CodePersistor implements NodeSettingsPersistor<Fields_Coupon_Code[]> {

        static String CONFIG_KEY = "fieldsCouponCode";
        
        @Override
        public Fields_Coupon_Code[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Fields_Coupon_Code::new) //
                    .toArray(i -> new Fields_Coupon_Code[i]);
        }

        @Override
        public void save(final Fields_Coupon_Code[] arr, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(arr) //
                    .map(s -> s.text) //
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { new String[] { CONFIG_KEY } };
        }
    }
    
    /**
     * One row of the coupon-code fields array, with text limited to FIELDS_COUPON_CODE_VALUES.
     */
    static final class Fields_Coupon_Code implements WidgetGroup {
        
        @Widget(title="", description="")
        @ChoicesProvider(Fields_Coupon_CodeChoicesProvider.class)
        String text;
        
        private static final class Fields_Coupon_CodeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_COUPON_CODE_VALUES);
            }
        }
        
        Fields_Coupon_Code() {
        }
        
        Fields_Coupon_Code(final String text) {
            this.text = text;
        }
    }
    
    /**
     * The default is null, so a freshly added node fails validateSettings until an id is entered.
     * loadDefaultIfAbsent lets settings saved without this key still load.
     */
    @Widget(title = "Job Id", description = "ID of the job to retrieve.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String jobId = null;
    
    /**
     * This toggle both shows the list below in the dialog and decides whether the model sends that
     * list at all.
     */
    @Widget(title = "Set Fields[coupon Code Bulk Create Job]", description = "Enable to set the optional field <b>Fields[coupon Code Bulk Create Job]</b>")
    @ValueReference(FieldsCouponCodeBulkCreateJobEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeBulkCreateJobEnabled = false;
    
    private static final class FieldsCouponCodeBulkCreateJobEnabledRef implements BooleanReference {}
    
    @Widget(title = "Fields[coupon Code Bulk Create Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=FieldsCouponCodeBulkCreateJobEnabledRef.class, type=EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Coupon_Code_Bulk_Create_JobPersistor.class)
    Fields_Coupon_Code_Bulk_Create_Job[] fieldsCouponCodeBulkCreateJob = {
        new Fields_Coupon_Code_Bulk_Create_Job(FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES[0])
    };

    /**
     * The allowed sparse-fieldset names for the job resource, which serve as the choices in each
     * row's dropdown.
     */
    private static final String[] FIELDS_COUPON_CODE_BULK_CREATE_JOB_VALUES = new String[]{"status", "created_at", "total_count", "completed_count", "failed_count", "completed_at", "errors", "expires_at"};
    
    @Widget(title = "Set Fields[coupon Code]", description = "Enable to set the optional field <b>Fields[coupon Code]</b>")
    @ValueReference(FieldsCouponCodeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsCouponCodeEnabled = false;
    
    private static final class FieldsCouponCodeEnabledRef implements BooleanReference {}
    
    @Widget(title = "Fields[coupon Code]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=FieldsCouponCodeEnabledRef.class, type=EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Coupon_CodePersistor.class)
    Fields_Coupon_Code[] fieldsCouponCode = {
        new Fields_Coupon_Code(FIELDS_COUPON_CODE_VALUES[0])
    };

    /**
     * The allowed sparse-fieldset names for included coupon codes.
     */
    private static final String[] FIELDS_COUPON_CODE_VALUES = new String[]{"unique_code", "expires_at", "status"};
    
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;
    
    private static final class IncludeEnabledRef implements BooleanReference {}
    
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate=IncludeEnabledRef.class, type=EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = {
        new Include(INCLUDE_VALUES[0])
    };

    private static final String[] INCLUDE_VALUES = new String[]{"coupon-codes"};
    
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
    
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>\n\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n\t<li><b>Relationships:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // Settings saved without a resultFormat key load as the literal "raw_response", not as
            // the current default. getResponseMapper must then find that identifier among the
            // MAPPERS.
            return Arrays.asList( //
                    ConfigMigration.builder(t -> "raw_response") //
                            .withMatcher(t -> t.getString("resultFormat", null) == null) //
                            .build() //
            );
        }
    }

    /**
     * The order matters: index 0 is the default result format and also comes first in the dialog
     * choices.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows\u005B0\u005D\u005B0\u005D\",\"id\":\"rows\u005B0\u005D\u005B1\u005D\",\"attributes\":\"rows\u005B0\u005D\u005B2\u005D\",\"links\":\"rows\u005B0\u005D\u005B3\u005D\",\"relationships\":\"rows\u005B0\u005D\u005B4\u005D\"}}}]") //
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build() //
    };

    ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. An unknown or null value
        // finds no match, and orElseThrow then throws NoSuchElementException.
        return Arrays.stream(MAPPERS) //
                .filter(m -> m.identifier().equals(resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }
    
    void validateSettings() throws InvalidSettingsException {
        // Only these three strings are checked. The query lists are not checked, even when their
        // toggles are on.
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

    String getResponseType() {
        // A fixed JSON:API media type, so the accept header and the mapper's spec never depend on
        // user input.
        return "application/vnd.api+json";
    }
}
