/*
 * Describes the settings of a node that sends a GET request for the profiles of one bulk import
 * job, and turns those settings into HttpRequestParams. Each optional query parameter is paired
 * with a boolean "Set …" flag. The flag shows or hides its field in the dialog through an Effect,
 * and getRequestParams uses the same flag to decide whether the parameter is sent. The static
 * MAPPERS list is built once and sorted by priority. It is shared by the Result Format choices,
 * the default for resultFormat and the mapper picked per request. Missing required values are
 * rejected in validate; getRequestParams itself does not check them.
 */
package com.bratavan.nodes.klaviyo.operation.getprofilesforbulkimportprofilesjob;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class GetProfilesForBulkImportProfilesJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Package-private no-argument constructor; a fresh instance takes all of its defaults from the
     * field initializers below.
     */
    GetProfilesForBulkImportProfilesJobNodeParameters() {
    }

    /**
     * Starts as null, so a new node stays invalid until an Id is entered. Both the dialog's
     * non-empty check and validate guard it. The value is sent as the PATH parameter that fills
     * {id}.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * The ValueReference publishes this flag so the Effect on additionalFieldsProfile can show or
     * hide that field. With loadDefaultIfAbsent, settings that lack this key load as false.
     */
    @Widget(title = "Set Additional Fields[profile]", description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
    @ValueReference(AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled = false;

    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding "subscriptions". The custom Persistor stores the elements as
     * a flat string array rather than as nested groups.
     */
    @Widget(title = "Additional Fields[profile]", description = """
            Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_ProfilePersistor.class)
    Additional_Fields_Profile[] additionalFieldsProfile = { new Additional_Fields_Profile(Additional_Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Maps the array of wrapper groups to and from a single string array stored under one settings
     * key.
     */
    private static final class Additional_Fields_ProfilePersistor implements NodeParametersPersistor<Additional_Fields_Profile[]> {

        static final String CONFIG_KEY = "additionalFieldsProfile";

        static final String DEFAULT_ELEMENT_VALUE = "subscriptions";

        @Override
        public Additional_Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            // A missing key yields the one-element default array. For example, settings without
            // "additionalFieldsProfile" load as {"subscriptions"}, which matches the field
            // initializer.
            var values = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });

            return Arrays.stream(values).map(Additional_Fields_Profile::new)
                    .toArray(Additional_Fields_Profile[]::new);
        }

        @Override
        public void save(final Additional_Fields_Profile[] obj, final NodeSettingsWO settings) {

            // Stores each element's text in array order under the key that load reads, so a
            // save/load round trip keeps both order and duplicates.
            var stringArray = Arrays.stream(obj).map(x -> x.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {

            // Declares the single settings path this field occupies: one path made of the one key.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Wraps one string so the array widget can render each entry as its own row with a dropdown.
     */
    static final class Additional_Fields_Profile implements WidgetGroup {

        /**
         * Leaves text null; the persistor and the field default use the one-argument form instead.
         */
        Additional_Fields_Profile() {
        }

        Additional_Fields_Profile(String value) {
            this.text = value;
        }

        /**
         * The title and description are empty because each row sits inside the labelled array
         * widget. The choices provider limits the dropdown to ADDITIONAL_FIELDS_PROFILE_VALUES.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
        String text;

        private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {

                // Ignores the context, so the choices are always the same two values.
                // Arrays.asList returns a fixed-size view in array order.
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }
        }
    }

    /**
     * The static array is read when choices are requested, so declaring it after the nested
     * provider is fine.
     */
    private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = { "subscriptions", "predictive_analytics" };

    /**
     * Same role as additionalFieldsProfileEnabled, but it gates both the visibility of
     * fieldsProfile and whether that field is sent.
     */
    @Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    private static final class FieldsProfileEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[profile]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = { new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Same scheme as Additional_Fields_ProfilePersistor, stored under its own key with its own
     * default.
     */
    private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {

        static final String CONFIG_KEY = "fieldsProfile";

        /**
         * "created", which is also the first entry of FIELDS_PROFILE_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = "created";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {

            // A missing key loads as {"created"}, matching the field initializer.
            var values = settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE });

            return Arrays.stream(values).map(Fields_Profile::new)
                    .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {

            var stringArray = Arrays.stream(obj).map(x -> x.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {

            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Single-string wrapper that gives each Fields[profile] entry its own dropdown row.
     */
    static final class Fields_Profile implements WidgetGroup {

        Fields_Profile() {
        }

        Fields_Profile(String value) {
            this.text = value;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;

        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {

                // Returns the values in the order they appear in FIELDS_PROFILE_VALUES.
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }
    }

    /**
     * Dropdown choices for each Fields[profile] element. Dotted entries such as "location.city"
     * sit beside their parent entry "location", so a parent and its parts can both be chosen.
     */
    private static final String[] FIELDS_PROFILE_VALUES = { "created", "email", "external_id", "first_name", "id", "image",
            "last_event_date", "last_name", "locale", "location", "location.address1", "location.address2",
            "location.city", "location.country", "location.ip", "location.latitude", "location.longitude",
            "location.region", "location.timezone", "location.zip", "organization", "phone_number",
            "predictive_analytics", "predictive_analytics.average_days_between_orders",
            "predictive_analytics.average_order_value", "predictive_analytics.churn_probability",
            "predictive_analytics.expected_date_of_next_order", "predictive_analytics.historic_clv",
            "predictive_analytics.historic_number_of_orders", "predictive_analytics.predicted_clv",
            "predictive_analytics.predicted_number_of_orders", "predictive_analytics.ranked_channel_affinity",
            "predictive_analytics.total_clv", "properties", "subscriptions", "subscriptions.email",
            "subscriptions.email.marketing", "subscriptions.email.marketing.can_receive_email_marketing",
            "subscriptions.email.marketing.consent", "subscriptions.email.marketing.consent_timestamp",
            "subscriptions.email.marketing.custom_method_detail", "subscriptions.email.marketing.double_optin",
            "subscriptions.email.marketing.last_updated", "subscriptions.email.marketing.list_suppressions",
            "subscriptions.email.marketing.method", "subscriptions.email.marketing.method_detail",
            "subscriptions.email.marketing.suppression", "subscriptions.email.open_tracking",
            "subscriptions.email.open_tracking.can_receive", "subscriptions.email.open_tracking.consent",
            "subscriptions.email.open_tracking.consent_timestamp", "subscriptions.email.open_tracking.created_timestamp",
            "subscriptions.email.open_tracking.last_updated", "subscriptions.email.open_tracking.metadata",
            "subscriptions.email.open_tracking.valid_until", "subscriptions.mobile_push",
            "subscriptions.mobile_push.marketing", "subscriptions.mobile_push.marketing.can_receive_push_marketing",
            "subscriptions.mobile_push.marketing.consent", "subscriptions.mobile_push.marketing.consent_timestamp",
            "subscriptions.sms", "subscriptions.sms.marketing", "subscriptions.sms.marketing.can_receive_sms_marketing",
            "subscriptions.sms.marketing.consent", "subscriptions.sms.marketing.consent_timestamp",
            "subscriptions.sms.marketing.last_updated", "subscriptions.sms.marketing.method",
            "subscriptions.sms.marketing.method_detail", "subscriptions.sms.transactional",
            "subscriptions.sms.transactional.can_receive_sms_transactional", "subscriptions.sms.transactional.consent",
            "subscriptions.sms.transactional.consent_timestamp", "subscriptions.sms.transactional.last_updated",
            "subscriptions.sms.transactional.method", "subscriptions.sms.transactional.method_detail",
            "subscriptions.whatsapp", "subscriptions.whatsapp.conversational",
            "subscriptions.whatsapp.conversational.can_receive", "subscriptions.whatsapp.conversational.consent",
            "subscriptions.whatsapp.conversational.consent_timestamp",
            "subscriptions.whatsapp.conversational.created_timestamp",
            "subscriptions.whatsapp.conversational.last_updated", "subscriptions.whatsapp.conversational.metadata",
            "subscriptions.whatsapp.conversational.phone_number", "subscriptions.whatsapp.conversational.valid_until",
            "subscriptions.whatsapp.marketing", "subscriptions.whatsapp.marketing.can_receive",
            "subscriptions.whatsapp.marketing.consent", "subscriptions.whatsapp.marketing.consent_timestamp",
            "subscriptions.whatsapp.marketing.created_timestamp", "subscriptions.whatsapp.marketing.last_updated",
            "subscriptions.whatsapp.marketing.metadata", "subscriptions.whatsapp.marketing.phone_number",
            "subscriptions.whatsapp.marketing.valid_until", "subscriptions.whatsapp.transactional",
            "subscriptions.whatsapp.transactional.can_receive", "subscriptions.whatsapp.transactional.consent",
            "subscriptions.whatsapp.transactional.consent_timestamp",
            "subscriptions.whatsapp.transactional.created_timestamp", "subscriptions.whatsapp.transactional.last_updated",
            "subscriptions.whatsapp.transactional.metadata", "subscriptions.whatsapp.transactional.phone_number",
            "subscriptions.whatsapp.transactional.valid_until", "title", "updated" };

    /**
     * Gates both the visibility of pageCursor and whether page[cursor] is sent.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to null and, unlike id and revision, is not checked by validate.
     */
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Gates page[size]. While it is off, pageSize is still saved but never sent.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to 20. The min and max validations limit dialog input to the range 1 to 100, but
     * validate does not recheck this range.
     */
    @Widget(title = "Page[size]", description = """
            Default: 20. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * The framework compares against a double, so the lower bound 1 is returned as 1.0.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {

            return 1;
        }
    }

    /**
     * The upper bound, 100, is inclusive in combination with the min check: 100 is accepted and
     * 101 is rejected.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {

            return 100;
        }
    }

    /**
     * Required. It is sent on every request as the "revision" header, and both the dialog's
     * non-empty check and validate guard it.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one ResponseMapper. The default is the identifier of the first
     * mapper after the priority sort. This is safe at instance creation because the static block
     * has already filled MAPPERS by then. Loading goes through ResponseMapperMigration rather than
     * the plain key load.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(GetProfilesForBulkImportProfilesJobNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared and filled only in the static block. Two entries are always added, so get(0) cannot
     * fail. The table mapper's Jolt shift writes each field of a data element to rows[#2][n],
     * where #2 is that element's index in data. For example,
     * {"data":[{"type":"profile","id":"a"}]} places "profile" at rows[0][0] and "a" at rows[0][2];
     * positions 1, 3 and 4 receive nothing from that element.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // each element of "data" becomes one row with the five columns below
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"attributes\":\"rows[#2][1]\",\"id\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // The raw-response option; per the Result Format description it yields one row with body
        // and status.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id. The number added can be
        // zero.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_profiles_for_bulk_import_profiles_job"));

        // Ascending priority decides both the default format and the order of the choices.
        // List.sort is stable, so mappers with equal priority keep their insertion order. If an
        // extension mapper has a lower priority than both built-in mappers, it becomes the
        // default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetProfilesForBulkImportProfilesJobNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dialog offers exactly the identifiers that
            // getRequestParams later looks up.
            return MAPPERS;
        }

    }

    /**
     * Checks only the three required strings, in order, and the first failure throws. The optional
     * fields and the pageSize range are not checked here.
     */
    @Override
    public void validate() throws InvalidSettingsException {

        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }

        // An empty identifier is rejected here, before pickResponseMapper tries to match it.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        // The {id} placeholder is filled by the PATH parameter named "id" added next.
        builder.setPath("/api/profile-bulk-import-jobs/{id}/profiles");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (additionalFieldsProfileEnabled) {
            // Adds one query parameter per element, all with the same name. For example,
            // {"subscriptions","predictive_analytics"} produces two additional-fields[profile]
            // parameters, in array order.
            Arrays.stream(additionalFieldsProfile)
                    .forEach(v -> builder.addParam(new Param(ParamType.QUERY, "additional-fields[profile]", v.text)));
        }
        // Like additional-fields, this adds one repeated fields[profile] parameter per selected
        // element, but only while the flag is on.
        if (fieldsProfileEnabled) {
            Arrays.stream(fieldsProfile)
                    .forEach(v -> builder.addParam(new Param(ParamType.QUERY, "fields[profile]", v.text)));
        }
        // While the flag is off, any saved cursor text is kept in settings but left out of the
        // request.
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // The int is passed as is; how it is turned into text is up to Param.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        // Sent on every request, whatever the optional flags are set to.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET with no request body.
        builder.setBodyType(BodyType.NONE);
        // Declares the expected JSON:API response media type.
        builder.setResponseType("application/vnd.api+json");

        // Looks up the mapper whose identifier equals resultFormat, in the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
