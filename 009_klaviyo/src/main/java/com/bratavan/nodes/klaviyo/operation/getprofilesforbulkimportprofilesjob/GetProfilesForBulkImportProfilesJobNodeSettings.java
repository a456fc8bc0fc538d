/*
 * Holds the dialog settings for the bulk import profiles request and turns them into what the node
 * model needs: the id, optional query parameters with on/off flags, the revision, and the chosen
 * response mapper. Each optional parameter pairs a boolean flag with a value field. The @Effect
 * SHOW annotations show the value only while its flag is set, and the model reads the value only
 * when the flag is true. The two multi-value fields wrap each string in a small WidgetGroup so the
 * dialog can render an editable array of dropdowns. Custom persistors store these arrays as plain
 * string arrays. The result format stores a mapper identifier, and getResponseMapper resolves it
 * against the static MAPPERS list. The model calls validateSettings before execution.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforbulkimportprofilesjob;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

class GetProfilesForBulkImportProfilesJobNodeSettings implements DefaultNodeSettings {
    /**
     * Offers one choice per entry of MAPPERS, in array order. The stored value is the mapper
     * identifier, and the label is what the dialog shows.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            return Arrays.stream(MAPPERS) //
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)) //
                    .toList();
        }
    }

    /**
     * Flattens the array of Fields_Profile wrappers into one string array under a single key, so
     * the saved config contains only the selected strings. Loading wraps each string back into a
     * new element. An empty array round-trips as an empty string array.
     */
    private static final class Fields_ProfilePersistor implements NodeSettingsPersistor<Fields_Profile[]> {
        static String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Fields_Profile::new) //
                    .toArray(n -> new Fields_Profile[n]);
        }

        @Override
        public void save(Fields_Profile[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(n -> new String[n]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Declares the single key this persistor owns, so the framework knows which config
            // path backs the field.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one selectable string so the array widget can show each element as its own dropdown
     * row. The no-argument constructor lets the framework create empty elements when a row is
     * added.
     */
    static final class Fields_Profile implements WidgetGroup {
        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }

        /**
         * The empty title and description leave each row as a bare dropdown restricted to
         * FIELDS_PROFILE_VALUES.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;

        Fields_Profile() {}
        Fields_Profile(final String text) {
            this.text = text;
        }
    }

    /**
     * Same flat string-array scheme as Fields_ProfilePersistor, under its own key, for the
     * additional-fields array.
     */
    private static final class Additional_Fields_ProfilePersistor implements NodeSettingsPersistor<Additional_Fields_Profile[]> {
        static String CONFIG_KEY = "additionalFieldsProfile";

        @Override
        public Additional_Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                    .map(Additional_Fields_Profile::new) //
                    .toArray(n -> new Additional_Fields_Profile[n]);
        }

        @Override
        public void save(Additional_Fields_Profile[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj) //
                    .map(s -> s.text) //
                    .toArray(n -> new String[n]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wrapper for one additional-fields entry, with choices limited to
     * ADDITIONAL_FIELDS_PROFILE_VALUES.
     */
    static final class Additional_Fields_Profile implements WidgetGroup {
        private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
        String text;

        Additional_Fields_Profile() {}
        Additional_Fields_Profile(final String text) {
            this.text = text;
        }
    }

    /**
     * Required: the dialog rejects an empty value, and validateSettings rejects both null and
     * empty. With loadDefaultIfAbsent, settings saved without this key load null instead of
     * failing, and validation then reports the missing id.
     */
    @Widget(title = "Id", description = "\n")
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * Only controls whether the additional-fields values are sent and shown. Turning it off keeps
     * the selections saved.
     */
    @Widget(title = "Set Additional Fields[profile]", description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
    @ValueReference(AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled = false;

    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference { }

    /**
     * Starts with one row holding the first allowed value, "subscriptions". Static arrays are
     * initialized when the class loads, so this initializer can index an array declared further
     * down.
     */
    @Widget(title = "Additional Fields[profile]", description =
    """
    Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'
    """)
    @ArrayWidget
    @Persistor(Additional_Fields_ProfilePersistor.class)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    Additional_Fields_Profile[] additionalFieldsProfile = { new Additional_Fields_Profile(ADDITIONAL_FIELDS_PROFILE_VALUES[0]) };

    private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = new String[] {"subscriptions","predictive_analytics"};

    /**
     * Gates the fields parameter exactly as the additional-fields flag does.
     */
    @Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    private static final class FieldsProfileEnabledRef implements BooleanReference { }

    /**
     * Starts with one row holding the first entry of FIELDS_PROFILE_VALUES, "email".
     */
    @Widget(title = "Fields[profile]", description =
    """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
    """)
    @ArrayWidget
    @Persistor(Fields_ProfilePersistor.class)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    Fields_Profile[] fieldsProfile = { new Fields_Profile(FIELDS_PROFILE_VALUES[0]) };

    /**
     * The fixed list of choices for each fields row. Only values in this list can be picked in the
     * dialog.
     */
    private static final String[] FIELDS_PROFILE_VALUES = new String[] {"email","phone_number","external_id","first_name","last_name","organization","locale","title","image","created","updated","last_event_date","location","location.address1","location.address2","location.city","location.country","location.latitude","location.longitude","location.region","location.zip","location.timezone","location.ip","properties","subscriptions","subscriptions.email","subscriptions.email.marketing","subscriptions.email.marketing.can_receive_email_marketing","subscriptions.email.marketing.consent","subscriptions.email.marketing.consent_timestamp","subscriptions.email.marketing.last_updated","subscriptions.email.marketing.method","subscriptions.email.marketing.method_detail","subscriptions.email.marketing.custom_method_detail","subscriptions.email.marketing.double_optin","subscriptions.email.marketing.suppression","subscriptions.email.marketing.list_suppressions","subscriptions.sms","subscriptions.sms.marketing","subscriptions.sms.marketing.can_receive_sms_marketing","subscriptions.sms.marketing.consent","subscriptions.sms.marketing.consent_timestamp","subscriptions.sms.marketing.method","subscriptions.sms.marketing.method_detail","subscriptions.sms.marketing.last_updated","subscriptions.sms.transactional","subscriptions.sms.transactional.can_receive_sms_transactional","subscriptions.sms.transactional.consent","subscriptions.sms.transactional.consent_timestamp","subscriptions.sms.transactional.method","subscriptions.sms.transactional.method_detail","subscriptions.sms.transactional.last_updated","subscriptions.mobile_push","subscriptions.mobile_push.marketing","subscriptions.mobile_push.marketing.can_receive_push_marketing","subscriptions.mobile_push.marketing.consent","subscriptions.mobile_push.marketing.consent_timestamp","predictive_analytics","predictive_analytics.historic_clv","predictive_analytics.predicted_clv","predictive_analytics.total_clv","predictive_analytics.historic_number_of_orders","predictive_analytics.predicted_number_of_orders","predictive_analytics.average_days_between_orders","predictive_analytics.average_order_value","predictive_analytics.churn_probability","predictive_analytics.expected_date_of_next_order"};

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference { }

    /**
     * Sent only when pageCursorEnabled is set. The model converts this value with String.valueOf.
     */
    @Widget(title = "Page[cursor]", description =
    """
    For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
    """)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference { }

    /**
     * The default of 20 is sent only when pageSizeEnabled is set. Otherwise no page size parameter
     * reaches the server.
     */
    @Widget(title = "Page[size]", description =
    """
    Default: 20. Min: 1. Max: 100.
    """)
    @NumberInputWidget(
    minValidation = Page_SizeMinValidation.class,
    maxValidation = Page_SizeMaxValidation.class
    )
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    int pageSize = 20;

    /**
     * Together with the max validation below, this limits dialog input to 1 through 100 inclusive.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            return 1;
        }

    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            return 100;
        }

    }

    /**
     * Sent as the revision header on every request and required by both the dialog and
     * validateSettings.
     */
    @Widget(title = "Revision", description =
        """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class
    )
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2025-07-15";
    /**
     * Defaults to the identifier of MAPPERS[0], the structured table mapper. Settings saved
     * without this key get a different value from ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description =
        """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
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
     * The Jolt shift walks each element of the response's data array and uses that element's index
     * as the row number. It copies type, id, attributes, links and relationships into columns 0 to
     * 4. For example, data[1].id lands in rows[1][1], the Id column. The addBodyColumn calls must
     * therefore keep this order. Type and Id become string cells, and the other three become JSON
     * cells.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]") // 
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()) //
                .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * When a stored config has no resultFormat key, this loads the fixed identifier "raw_response"
     * instead of the field default. getResponseMapper then selects whichever mapper reports that
     * identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(//
                    ConfigMigration.builder(settings -> "raw_response") //
                            .withMatcher(t -> t.getString("resultFormat", null) == null) //
                            .build());
        }
    }

    /**
     * Returns the first mapper whose identifier equals resultFormat. If none matches, orElseThrow
     * raises NoSuchElementException, which happens in both configure and execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(GetProfilesForBulkImportProfilesJobNodeSettings.MAPPERS) //
                .filter(m -> m.identifier().equals(this.resultFormat)) //
                .findFirst() //
                .orElseThrow();
    }

    /**
     * Checks the required values in order (id, then revision, then result format) and reports only
     * the first one missing. Optional parameters are not checked here.
     */
    void validateSettings() throws InvalidSettingsException {
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * A constant JSON:API media type, used both as the accept header and as the type passed to the
     * mapper for its spec and table. This keeps the request and the parsing consistent.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }

}
