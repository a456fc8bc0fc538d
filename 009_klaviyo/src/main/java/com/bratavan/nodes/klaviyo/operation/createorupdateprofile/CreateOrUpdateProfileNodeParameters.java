/*
 * Holds the dialog settings for a node that sends a POST to the profile-import path and turns the
 * reply into a table. The settings are a revision header, a JSON body, two optional repeatable
 * query parameters whose values come from fixed string lists, and a result format naming one
 * response mapper. Two custom persistors store those repeatable choices as flat string arrays, and
 * a static block builds the ordered mapper list that feeds both the format choices and the final
 * mapper pick. validate rejects a blank revision or result format, and getRequestParams copies the
 * current values into an HTTP request description.
 */
package com.bratavan.nodes.klaviyo.operation.createorupdateprofile;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * The framework fills the annotated fields from saved settings or dialog input. getRequestParams
 * reads them only at the moment it is called, so changes made later are not reflected in a request
 * it has already built.
 */
final class CreateOrUpdateProfileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Fields[profile] rows as one string array under a single key, not as a nested
     * group per row, so saved settings hold just the chosen strings.
     */
    private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {
        /**
         * The first entry of the sorted-looking value list ("created") becomes the one row used
         * both when no setting is stored and as the field default below.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, a one-element array holding the default is read, so loading
            // old settings yields one "created" row rather than an empty list; each stored string
            // becomes its own row object.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{ DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Profile::new)
                    .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
            // Only each row's text is kept; row order is preserved, so the query parameters are
            // emitted in the order the user arranged them.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        static final String CONFIG_KEY = "fieldsProfile";

        @Override
        public String[][] getConfigPaths() {
            // A single flat path is reported because the whole array lives under one key.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the Fields[profile] array widget; the blank title and description leave labelling
     * to the enclosing array field.
     */
    static final class Fields_Profile implements WidgetGroup {

        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Offers every entry of the fixed list, so the dropdown lists exactly the values
                // the persistor default is taken from.
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }

        /**
         * The no-argument constructor lets the array widget create a new row when Add is pressed.
         */
        Fields_Profile() {
        }

        Fields_Profile(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;

    }

    /**
     * Same flat-array storage as the Fields[profile] persistor, but under its own key and list, so
     * the two arrays never share saved data.
     */
    private static final class Additional_Fields_ProfilePersistor implements NodeParametersPersistor<Additional_Fields_Profile[]> {
        /**
         * Resolves to "subscriptions", the first of the two allowed additional-field values.
         */
        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_PROFILE_VALUES[0];

        @Override
        public Additional_Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // With no stored key this yields a single "subscriptions" row, matching the field
            // initializer.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{ DEFAULT_ELEMENT_VALUE }))
                    .map(Additional_Fields_Profile::new)
                    .toArray(Additional_Fields_Profile[]::new);
        }

        @Override
        public void save(final Additional_Fields_Profile[] obj, final NodeSettingsWO settings) {
            // Each row's text is written in row order, unchanged.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        static final String CONFIG_KEY = "additionalFieldsProfile";

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the Additional Fields[profile] array; its choices are limited to the two-value
     * list below.
     */
    static final class Additional_Fields_Profile implements WidgetGroup {

        private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }
        }

        /**
         * Needed so the dialog can append an empty row.
         */
        Additional_Fields_Profile() {
        }

        Additional_Fields_Profile(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
        String text;

    }

    /**
     * These references let each enable checkbox drive the visibility of its matching array field
     * through the Effect annotations.
     */
    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {}
    private static final class FieldsProfileEnabledRef implements BooleanReference {}

    /**
     * Off by default, and absent settings load as false; while false, getRequestParams sends no
     * additional-fields parameter even if the array holds rows.
     */
    @Widget(title = "Set Additional Fields[profile]", description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
    @ValueReference(AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled = false;

    /**
     * Shown only while the checkbox above is ticked; hiding it keeps its rows, which are stored
     * and loaded regardless.
     */
    @Widget(title = "Additional Fields[profile]", description = """
            Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_ProfilePersistor.class)
    Additional_Fields_Profile[] additionalFieldsProfile = new Additional_Fields_Profile[]{ new Additional_Fields_Profile(Additional_Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Fixed value set for the additional-fields dropdown; its first entry is the persistor
     * default.
     */
    private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = {
            "subscriptions",
            "predictive_analytics"
    };

    /**
     * Gates the Fields[profile] query parameters the same way: when false, the array is ignored at
     * request time.
     */
    @Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    /**
     * Each row adds one separate fields[profile] query parameter rather than a joined list.
     */
    @Widget(title = "Fields[profile]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = new Fields_Profile[]{ new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed sparse-field names, with dotted entries addressing nested attributes; index 0
     * supplies the default row.
     */
    private static final String[] FIELDS_PROFILE_VALUES = {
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
     * Sent unchanged as the revision header; the widget rejects an empty value and validate
     * repeats that check.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed as the JSON request body as typed; it starts out null until the user enters text.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds a mapper identifier, not a display label; getRequestParams uses it to select the
     * matching entry from MAPPERS.
     */
    @Widget(title = "Result Format", description = """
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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateOrUpdateProfileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Supplies the dropdown with the same MAPPERS list used at request time, so every offered
     * format can be resolved.
     */
    private static final class CreateOrUpdateProfileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Shared by the choices provider, the resultFormat default and getRequestParams; it is filled
     * once in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static
    {
        // The shift spec moves data.type, data.id, data.attributes, data.relationships and
        // data.links into row 0, columns 0 to 4. These indices line up with the five body columns
        // added next, in that order, so reordering either side mislabels the columns.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build()
        );
        // Raw alternative that keeps the body as-is in one row, alongside the status column listed
        // in the format description.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        );
        // Adds any extra mappers registered for this operation id, so the set of formats can grow
        // without editing this list.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_or_update_profile"));
        // List.sort is stable, so mappers with equal priority keep the order they were added in.
        // For example, if the table mapper and the raw mapper had the same priority, the table
        // mapper would stay first and become the default format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only revision and resultFormat are checked here; the array rows and the body are not
     * inspected.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty are both rejected, since a null value can arrive when a setting is
        // missing.
        if(revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // An empty identifier could not select any mapper, so it is rejected before a request is
        // built.
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        // The method and path are fixed, so no setting changes the endpoint.
        builder.setMethod("POST");
        builder.setPath("/api/profile-import");
        // Query parameters are added only when their checkbox is ticked. Additional fields are
        // added before fields, so with both enabled and rows "subscriptions" and "email", "id",
        // the params are additional-fields[profile]=subscriptions, fields[profile]=email,
        // fields[profile]=id.
        if(additionalFieldsProfileEnabled) {
            Arrays.stream(additionalFieldsProfile).forEach(value -> {
                // Each row becomes a separate parameter with the same name; duplicate rows produce
                // duplicate parameters.
                builder.addParam(new Param(ParamType.QUERY, "additional-fields[profile]", value.text));
            });
        }
        if(fieldsProfileEnabled) {
            Arrays.stream(fieldsProfile).forEach(value -> {
                builder.addParam(new Param(ParamType.QUERY, "fields[profile]", value.text));
            });
        }
        // The revision header is always sent, whichever optional parameters are set.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Declares the expected response media type, separately from the JSON body type set just
        // above.
        builder.setResponseType("application/vnd.api+json");
        // Resolves resultFormat against the same sorted MAPPERS list the dropdown offered, so a
        // saved identifier maps back to its mapper.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
