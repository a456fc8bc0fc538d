/*
 * Holds the dialog settings for the Create Profile node and turns them into a POST /api/profiles
 * request. Two optional string arrays, each behind an enable toggle, become repeated query
 * parameters; the revision becomes a header and the body text is sent as JSON. Each array stores
 * its element texts as one string array through its own persistor, and a choices provider limits
 * elements to a fixed value list. A static list of response mappers, sorted by priority, serves
 * both as the Result Format choices and as the pool that getRequestParams picks from.
 */
package com.bratavan.nodes.klaviyo.operation.createprofile;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Creates parameters for Create Profile
 *
 */
final class CreateProfileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Marker type that lets the Effect on additionalFieldsProfile read this toggle's current
     * value.
     */
    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {
    }

    /**
     * When false, the array below is hidden and adds no query parameters, but its entries are
     * still saved and loaded. Settings without this key load the default false instead of failing.
     */
    @Widget(title = "Set Additional Fields[profile]", description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
    @ValueReference(AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled = false;

    /**
     * Stores the array as a flat string array under a single key, because each element wraps
     * exactly one string.
     */
    private static final class Additional_Fields_ProfilePersistor implements NodeParametersPersistor<Additional_Fields_Profile[]> {

        /**
         * The first allowed value, "subscriptions". It serves as the load default for a missing
         * key and as the field's initial entry.
         */
        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_PROFILE_VALUES[0];

        static final String CONFIG_KEY = "additionalFieldsProfile";

        @Override
        public Additional_Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // The trailing argument of getStringArray is the result when the key is missing, so
            // such settings load as one element holding DEFAULT_ELEMENT_VALUE rather than as an
            // empty array. A saved empty array loads as empty. Strings are wrapped as they are,
            // without checking them against the allowed list.
            return Arrays.stream(
                settings.getStringArray(
                    CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Additional_Fields_Profile::new)
                .toArray(Additional_Fields_Profile[]::new);
        }

        @Override
        public void save(final Additional_Fields_Profile[] obj, final NodeSettingsWO settings) {
            // Writes only each element's text, in array order, which is the order load restores.
            var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor reads and writes.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one value so the array widget can show each entry as its own dropdown row.
     */
    static final class Additional_Fields_Profile implements WidgetGroup {

        private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Offers the fixed allowed values in their declared order.
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the persistor and the field initializer use the one-argument
         * constructor instead.
         */
        Additional_Fields_Profile() {
        }

        Additional_Fields_Profile(final String text) {
            this.text = text;
        }
    }

    /**
     * Starts with one "subscriptions" entry. Duplicates are not removed, and each entry becomes
     * its own query parameter.
     */
    @Widget(
        title = "Additional Fields[profile]",
        description = """
        Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_ProfilePersistor.class)
    Additional_Fields_Profile[] additionalFieldsProfile = {new Additional_Fields_Profile(Additional_Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for additional-fields[profile]. Index 0 is the default element, so reordering
     * this array changes both the initial entry and what a missing key loads as.
     */
    private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = new String[] {
        "subscriptions",
        "predictive_analytics"
    };

    /**
     * Marker type that lets the Effect on fieldsProfile read this toggle's value.
     */
    private static final class FieldsProfileEnabledRef implements BooleanReference {
    }

    /**
     * Off by default. While false, fieldsProfile is hidden and sends nothing, though its entries
     * are still persisted.
     */
    @Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    /**
     * Uses the same storage scheme as Additional_Fields_ProfilePersistor, under the key
     * fieldsProfile. A missing key loads as a single "created" entry.
     */
    private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(
                settings.getStringArray(
                    CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Profile::new)
                .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj)
                .map(s -> s.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One selectable field name. The array widget renders each instance as a single dropdown row.
     */
    static final class Fields_Profile implements WidgetGroup {

        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;

        Fields_Profile() {
        }

        Fields_Profile(final String text) {
            this.text = text;
        }
    }

    /**
     * Starts with one "created" entry. Each entry is sent as its own fields[profile] query
     * parameter.
     */
    @Widget(
        title = "Fields[profile]",
        description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = {new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed sparse-fieldset names. Dotted names select nested attributes, for example
     * location.city. Index 0, "created", is the default element.
     */
    private static final String[] FIELDS_PROFILE_VALUES = new String[] {
        "created",
        "email",
        "external_id",
        "first_name",
        "id",
        "image",
        "last_event_date",
        "last_name",
        "locale",
        "location",
        "location.address1",
        "location.address2",
        "location.city",
        "location.country",
        "location.ip",
        "location.latitude",
        "location.longitude",
        "location.region",
        "location.timezone",
        "location.zip",
        "organization",
        "phone_number",
        "predictive_analytics",
        "predictive_analytics.average_days_between_orders",
        "predictive_analytics.average_order_value",
        "predictive_analytics.churn_probability",
        "predictive_analytics.expected_date_of_next_order",
        "predictive_analytics.historic_clv",
        "predictive_analytics.historic_number_of_orders",
        "predictive_analytics.predicted_clv",
        "predictive_analytics.predicted_number_of_orders",
        "predictive_analytics.ranked_channel_affinity",
        "predictive_analytics.total_clv",
        "properties",
        "subscriptions",
        "subscriptions.email",
        "subscriptions.email.marketing",
        "subscriptions.email.marketing.can_receive_email_marketing",
        "subscriptions.email.marketing.consent",
        "subscriptions.email.marketing.consent_timestamp",
        "subscriptions.email.marketing.custom_method_detail",
        "subscriptions.email.marketing.double_optin",
        "subscriptions.email.marketing.last_updated",
        "subscriptions.email.marketing.list_suppressions",
        "subscriptions.email.marketing.method",
        "subscriptions.email.marketing.method_detail",
        "subscriptions.email.marketing.suppression",
        "subscriptions.email.open_tracking",
        "subscriptions.email.open_tracking.can_receive",
        "subscriptions.email.open_tracking.consent",
        "subscriptions.email.open_tracking.consent_timestamp",
        "subscriptions.email.open_tracking.created_timestamp",
        "subscriptions.email.open_tracking.last_updated",
        "subscriptions.email.open_tracking.metadata",
        "subscriptions.email.open_tracking.valid_until",
        "subscriptions.mobile_push",
        "subscriptions.mobile_push.marketing",
        "subscriptions.mobile_push.marketing.can_receive_push_marketing",
        "subscriptions.mobile_push.marketing.consent",
        "subscriptions.mobile_push.marketing.consent_timestamp",
        "subscriptions.sms",
        "subscriptions.sms.marketing",
        "subscriptions.sms.marketing.can_receive_sms_marketing",
        "subscriptions.sms.marketing.consent",
        "subscriptions.sms.marketing.consent_timestamp",
        "subscriptions.sms.marketing.last_updated",
        "subscriptions.sms.marketing.method",
        "subscriptions.sms.marketing.method_detail",
        "subscriptions.sms.transactional",
        "subscriptions.sms.transactional.can_receive_sms_transactional",
        "subscriptions.sms.transactional.consent",
        "subscriptions.sms.transactional.consent_timestamp",
        "subscriptions.sms.transactional.last_updated",
        "subscriptions.sms.transactional.method",
        "subscriptions.sms.transactional.method_detail",
        "subscriptions.whatsapp",
        "subscriptions.whatsapp.conversational",
        "subscriptions.whatsapp.conversational.can_receive",
        "subscriptions.whatsapp.conversational.consent",
        "subscriptions.whatsapp.conversational.consent_timestamp",
        "subscriptions.whatsapp.conversational.created_timestamp",
        "subscriptions.whatsapp.conversational.last_updated",
        "subscriptions.whatsapp.conversational.metadata",
        "subscriptions.whatsapp.conversational.phone_number",
        "subscriptions.whatsapp.conversational.valid_until",
        "subscriptions.whatsapp.marketing",
        "subscriptions.whatsapp.marketing.can_receive",
        "subscriptions.whatsapp.marketing.consent",
        "subscriptions.whatsapp.marketing.consent_timestamp",
        "subscriptions.whatsapp.marketing.created_timestamp",
        "subscriptions.whatsapp.marketing.last_updated",
        "subscriptions.whatsapp.marketing.metadata",
        "subscriptions.whatsapp.marketing.phone_number",
        "subscriptions.whatsapp.marketing.valid_until",
        "subscriptions.whatsapp.transactional",
        "subscriptions.whatsapp.transactional.can_receive",
        "subscriptions.whatsapp.transactional.consent",
        "subscriptions.whatsapp.transactional.consent_timestamp",
        "subscriptions.whatsapp.transactional.created_timestamp",
        "subscriptions.whatsapp.transactional.last_updated",
        "subscriptions.whatsapp.transactional.metadata",
        "subscriptions.whatsapp.transactional.phone_number",
        "subscriptions.whatsapp.transactional.valid_until",
        "title",
        "updated"
    };

    /**
     * Sent as the revision header on every request. The widget rejects an empty value, and
     * validate repeats that check and also rejects null.
     */
    @Widget(
        title = "Revision",
        description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed unchanged as the JSON request body. Its initial value is null, so a new node has no
     * body until the user enters one.
     */
    @Widget(
        title = "Body",
        description = """

        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier, which getRequestParams looks up in MAPPERS. Its initial value is
     * the identifier of the first mapper after the priority sort. Loading goes through
     * ResponseMapperMigration.
     */
    @Widget(
        title = "Result Format",
        description =
            """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
        	<li><b>Attributes:</b> </li>
        	<li><b>Relationships:</b> </li>
        	<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(CreateProfileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once by the static block below. Two mappers are always added there, so MAPPERS.get(0)
     * for the default Result Format has an element to return.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves data.type, data.id, data.attributes, data.relationships and
        // data.links into cells 0 to 4 of row 0. The body columns are added in the same order, so
        // moving a column without changing its index breaks the pairing. For example, data.id
        // lands in the Id string column, while data.attributes lands in the Attributes JSON
        // column.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
                """
                    [{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","relationships":"rows[0][3]","links":"rows[0][4]"}}}]\
                    """)
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // The Raw Response format, which keeps the response body.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extension mappers registered for the create_profile operation id; there may
        // be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_profile"));
        // Sorts in ascending priority, so the mapper with the smallest priority value comes first
        // and supplies the default Result Format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class CreateProfileNodeParametersResponseMapperChoicesProvider
            extends ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the choices and the lookup at request time see
            // the same mappers in the same order.
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only revision and result format are checked here; the two toggled arrays and the body
        // are not.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {

        // Parameters are added in a fixed order: additional-fields entries, then fields entries,
        // then the revision header.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/profiles");
        // Each entry adds a separate query parameter with the same name. For example, the entries
        // subscriptions and predictive_analytics give two additional-fields[profile] parameters,
        // in array order.
        if (additionalFieldsProfileEnabled) {
            Arrays.stream(additionalFieldsProfile)
                .forEach((var value) -> {
                    builder.addParam(new Param(ParamType.QUERY, "additional-fields[profile]", value.text));
                });
        }
        // With the entries email and id, this adds two fields[profile] parameters, one for email
        // and one for id. Nothing is added while the toggle is off, whatever the array holds.
        if (fieldsProfileEnabled) {
            Arrays.stream(fieldsProfile)
                .forEach((var value) -> {
                    builder.addParam(new Param(ParamType.QUERY, "fields[profile]", value.text));
                });
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // The body is sent as JSON, and the response type is set to the JSON:API media type
        // application/vnd.api+json.
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/vnd.api+json");
        // Picks, from the sorted list, the mapper whose identifier matches resultFormat.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
