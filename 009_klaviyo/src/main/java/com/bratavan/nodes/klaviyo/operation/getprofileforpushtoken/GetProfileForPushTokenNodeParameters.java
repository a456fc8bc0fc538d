/*
 * Holds and stores the settings for the push-token profile lookup and turns them into an HTTP
 * request description. The dialog edits the token id, the revision header, a result format and two
 * optional lists of query values, and each list is shown only while its checkbox is ticked. Custom
 * persistors save each list as a flat string array, and choices providers limit the list elements
 * to fixed value tables. At run time, validate checks the required strings, and getRequestParams
 * builds a GET request from these fields and attaches the sorted response mappers together with
 * the chosen result format.
 */
package com.bratavan.nodes.klaviyo.operation.getprofileforpushtoken;

import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.ResponseMapper;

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
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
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

final class GetProfileForPushTokenNodeParameters implements HttpRequestNodeParameters
{

    // parameters

    @Widget(title = "Id",
            description = "The value of the push token\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id;


    /**
     * Gates the optional list below. When false, the list is hidden in the dialog and
     * getRequestParams sends none of its values, although the list itself is still saved.
     */
    @Widget(title = "Set Additional Fields[profile]",
            description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
    @ValueReference(value = AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled;

    /**
     * Marker type that lets the Effect annotation on the list read the current value of this
     * checkbox.
     */
    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {}


    /**
     * Starts with one element holding the first allowed value, so ticking the checkbox gives a
     * usable request without adding an entry first. Each element becomes its own additional-fields
     * query parameter.
     */
    @Widget(title = "Additional Fields[profile]",
            description = "Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(value = Additional_Fields_ProfilePersistor.class)
    Additional_Fields_Profile[] additionalFieldsProfile = {new Additional_Fields_Profile(Additional_Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for the list elements, in display order. Index 0 also serves as the default
     * element value.
     */
    private final static String[] ADDITIONAL_FIELDS_PROFILE_VALUES = new String[] {
        "subscriptions",
        "predictive_analytics"
    };

    /**
     * Stores the list under a single key as a string array instead of as nested element settings,
     * so the saved form is just the chosen texts in order.
     */
    private final static class Additional_Fields_ProfilePersistor implements NodeParametersPersistor<Additional_Fields_Profile[]>
    {
        final static String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_PROFILE_VALUES[0];

        private final static String CONFIG_KEY = "additionalFieldsProfile";

        @Override
        public Additional_Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException
        {
            // When the key is absent, load falls back to a one-element array holding the default
            // rather than to an empty array, which matches the field's initial value. For example,
            // settings without this key load as a single subscriptions element.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Additional_Fields_Profile::new)
                .toArray(Additional_Fields_Profile[]::new);
        }

        @Override
        public void save(final Additional_Fields_Profile[] obj, final NodeSettingsWO settings)
        {
            // Writes only each element's text, in list order, so a load after a save rebuilds the
            // same elements.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths()
        {
            // Declares the single settings path that save writes and load reads.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one list entry as a widget group so the array widget can show it as a single dropdown
     * row. The element has no title or description of its own.
     */
    static final class Additional_Fields_Profile implements WidgetGroup
    {

        @Widget(title = "",
                description = "")
        @ChoicesProvider(value = Additional_Fields_ProfileChoicesProvider.class)
        String text;

        /**
         * No-argument constructor for creating an element without a value, which leaves text null.
         */
        Additional_Fields_Profile() {}

        Additional_Fields_Profile(final String text)
        {
            this.text = text;
        }

        /**
         * Offers the fixed value table as the dropdown choices and does not use the dialog
         * context.
         */
        private final static class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider
        {

            @Override
            public List<String> choices(final NodeParametersInput context)
            {
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }

        }

    }

    /**
     * Gates the sparse fieldset list below in the same way the additional-fields checkbox gates
     * its list.
     */
    @Widget(title = "Set Fields[profile]",
            description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(value = FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled;

    private static final class FieldsProfileEnabledRef implements BooleanReference {}


    /**
     * Defaults to one element holding the first table entry. When the checkbox is ticked, each
     * element is sent as a separate fields[profile] query parameter.
     */
    @Widget(title = "Fields[profile]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget(elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(value = Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = {new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Field paths accepted for the sparse fieldset, kept in alphabetical order. Dotted names reach
     * nested attributes, and entry 0 is the default element.
     */
    private final static String[] FIELDS_PROFILE_VALUES = new String[] {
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

    private final static class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]>
    {
        /**
         * Resolves to created, the first table entry. It seeds both the field's initial array and
         * the fallback used by load.
         */
        final static String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

        private final static String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException
        {
            // Mirrors the other persistor: a missing key yields a one-element array with the
            // default, so stored settings without this list still load.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Profile::new)
                .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj, final NodeSettingsWO settings)
        {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths()
        {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    static final class Fields_Profile implements WidgetGroup
    {

        @Widget(title = "",
                description = "")
        @ChoicesProvider(value = Fields_ProfileChoicesProvider.class)
        String text;

        Fields_Profile() {}

        Fields_Profile(final String text)
        {
            this.text = text;
        }

        private final static class Fields_ProfileChoicesProvider implements StringChoicesProvider
        {

            @Override
            public List<String> choices(final NodeParametersInput context)
            {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }

        }

    }

    /**
     * Sent as the revision header on the request. The initial value is used when stored settings
     * lack the key, and both the widget and validate refuse an empty string.
     */
    @Widget(title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";


    /**
     * Holds the identifier of one entry in MAPPERS and is loaded through the shared response
     * mapper migration. Its initial value is the identifier of whichever mapper sorts first by
     * priority.
     */
    @Widget(title = "Result Format",
            description =
                  "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
                + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
                + "and columns.</p>\n"
                + "<ul>\n"
                + "\t<li><b>Type:</b> </li>\n"
                + "\t<li><b>Attributes:</b> </li>\n"
                + "\t<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>\n"
                + "\t<li><b>Relationships:</b> </li>\n"
                + "\t<li><b>Links:</b> </li>\n"
                + "</ul>\n"
                + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
                + "<ul>\n"
                + "\t<li><b>body:</b> Response body</li>\n"
                + "\t<li><b>status:</b> HTTP status code</li>\n"
                + "</ul>\n")
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = GetProfileForPushTokenNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and shared by the choices provider, the default result
     * format and getRequestParams, so all three see the same ordered list.
     */
    private static final List<com.bratavan.nodes.klaviyo.ResponseMapper> MAPPERS = new ArrayList<>();

    static
    {

        // The shift spec copies data.type, data.attributes, data.id, data.relationships and
        // data.links into cells 0 to 4 of row 0, matching the order of the five columns added
        // next. For example, a body whose data object has type profile and id X yields one row
        // with Type profile and Id X.
        MAPPERS.add(new com.bratavan.nodes.klaviyo.TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build()
         );

        // Raw response mapper. The result format help describes its output as a single row with
        // body and status columns.
        MAPPERS.add(new com.bratavan.nodes.klaviyo.SimpleResponseMapper.Builder()
            .withBody()
            .build()
         );

        // Appends any extension mappers registered for this operation id. If none match, only the
        // two built-in mappers remain.
        MAPPERS.addAll(com.bratavan.nodes.klaviyo.ExtensionResponseMapper.matchingOperationId("get_profile_for_push_token"));

        // Orders the list by priority, so both the dropdown and the default result format follow
        // this order. Mappers with equal priority keep their insertion order because List.sort is
        // stable.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

    }


    /**
     * Supplies the sorted MAPPERS to the shared provider, which builds the result format choices
     * from them.
     */
    private static final class GetProfileForPushTokenNodeParametersResponseMapperChoicesProvider extends
            ResponseMapperChoicesProvider
    {
        @Override
        public List<ResponseMapper> getResponseMappers()
        {
            return MAPPERS;
        }
    }


    /**
     * Checks only the three required strings and does not inspect the optional lists.
     */
    @Override
    public void validate() throws InvalidSettingsException
    {
        // Checks for null before calling isEmpty, so a missing value fails with this message
        // instead of a NullPointerException.
        if (id == null || id.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }

        if (revision == null || revision.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }


    /**
     * Builds the GET request from the current fields. The id fills the path, ticked lists add
     * repeated query parameters, the revision goes into a header, and the mapper list travels with
     * the chosen result format.
     */
    @Override
    public HttpRequestParams getRequestParams()
    {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder must match the name of the PATH parameter added next.
        builder.setPath("/api/push-tokens/{id}/profile");

        builder.addParam(new Param(ParamType.PATH, "id", this.id));

        // For example, with the checkbox ticked and the elements subscriptions and
        // predictive_analytics, two query parameters both named additional-fields[profile] are
        // added, one per element.
        if (additionalFieldsProfileEnabled)
        {
            Arrays.stream(additionalFieldsProfile).forEach(v -> {
                builder.addParam(new Param(ParamType.QUERY, "additional-fields[profile]", v.text));
            });
        }

        // Each element adds its own fields[profile] parameter in list order, so the elements email
        // and id give two parameters. An unticked checkbox adds none, even when the stored list is
        // non-empty.
        if (fieldsProfileEnabled)
        {
            Arrays.stream(fieldsProfile).forEach(v -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[profile]", v.text));
            });
        }

        // Passes the API revision for this call as a header rather than in the path or query.
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        // A GET request sends no body, so no body type is set.
        builder.setBodyType(BodyType.NONE);

        // The media type of a JSON:API response, which the response mappers then process.
        builder.setResponseType("application/vnd.api+json");
        // Passes the sorted list and the stored identifier so the builder can select the mapper
        // chosen in the dialog.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }

}
