/*
 * Builds the settings and the HTTP GET request for fetching one profile by id. The settings cover
 * a required path id, a required revision header, a result format, and seven optional multi-value
 * query lists, each shown only when its own toggle is on. Each list holds small row objects whose
 * single string is picked from a fixed value array. A matching persistor stores each list as a
 * flat string array under its own key. At run time, validate checks the required strings, then
 * getRequestParams adds the id, each enabled list as repeated query parameters and the revision
 * header, and picks a mapper from MAPPERS by resultFormat.
 */
package com.bratavan.nodes.klaviyo.operation.getprofile;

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
 * Node parameters for Klaviyo HTTP Request.
 *
 * Operation: Get Profile
 * HTTP Method: GET
 */
@SuppressWarnings("restriction")
final class GetProfileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Include rows as a plain string array, so saved settings hold only the chosen
     * strings and not nested widget groups. The six persistors below follow the same load/save
     * pattern, each with its own key and value array.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        /**
         * getConfigPaths reports the same key used for storage. Renaming it makes settings saved
         * under the old key load as the one-element default.
         */
        static final String CONFIG_KEY = "include";
        /**
         * Index 0 of INCLUDE_VALUES, which is "conversations". It is not a compile-time constant,
         * so it is read when this nested class initializes. Reading the outer array first requires
         * the outer class's static initialization, so the array is already filled.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, getStringArray returns the supplied one-element default. A
            // stored empty array loads as zero rows. Stored strings outside INCLUDE_VALUES are
            // wrapped unchanged, because nothing here checks them against the choices.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Include::new)
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] p, final NodeSettingsWO settings) {
            // Copies each row's text in array order. A row whose text is null becomes a null entry
            // in the saved array.
            final String[] a = Arrays.stream(p).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, a);
        }

        @Override
        public String[][] getConfigPaths() {
            // A single path with a single segment, because the whole list lives under one key.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One row of the Include array widget. The framework uses the no-argument constructor, and the
     * persistor uses the string constructor when loading.
     */
    static final class Include implements WidgetGroup {
        /**
         * The title and description are empty because the enclosing array widget carries the
         * label. The choices provider limits the dropdown to INCLUDE_VALUES.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(value = IncludeChoicesProvider.class)
        String text;

        /**
         * Returns the same fixed list whatever the context, so the options never depend on the
         * node's input.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        Include() {}

        Include(final String s) {
            this.text = s;
        }
    }

    /**
     * Same load and save as IncludePersistor, under "fieldsSegment". The default row is "created",
     * the first entry of FIELDS_SEGMENT_VALUES.
     */
    private static final class Fields_SegmentPersistor implements NodeParametersPersistor<Fields_Segment[]> {
        static final String CONFIG_KEY = "fieldsSegment";
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_SEGMENT_VALUES[0];

        @Override
        public Fields_Segment[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // An old workflow without this key loads one "created" row. If its toggle is then
            // switched on, the request gains fields[segment]=created without further input.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Segment::new)
                .toArray(Fields_Segment[]::new);
        }

        @Override
        public void save(final Fields_Segment[] p, final NodeSettingsWO settings) {
            final String[] a = Arrays.stream(p).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, a);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Row type for the segment field list. A dotted value such as "definition.condition_groups" is
     * offered and sent as one opaque string.
     */
    static final class Fields_Segment implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_SegmentChoicesProvider.class)
        String text;

        private static final class Fields_SegmentChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_SEGMENT_VALUES);
            }
        }

        Fields_Segment() {}

        Fields_Segment(final String s) {
            this.text = s;
        }
    }

    /**
     * The storage key "fieldsPushToken" is spelled differently from the query name
     * "fields[push-token]" built in getRequestParams. The two strings are independent, so changing
     * one leaves the other as it is.
     */
    private static final class Fields_Push_TokenPersistor implements NodeParametersPersistor<Fields_Push_Token[]> {
        static final String CONFIG_KEY = "fieldsPushToken";
        /**
         * Resolves to "background", the first entry of FIELDS_PUSH_TOKEN_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PUSH_TOKEN_VALUES[0];

        @Override
        public Fields_Push_Token[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Push_Token::new)
                .toArray(Fields_Push_Token[]::new);
        }

        @Override
        public void save(final Fields_Push_Token[] p, final NodeSettingsWO settings) {
            final String[] a = Arrays.stream(p).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, a);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Row type for the push token field list, with choices drawn from FIELDS_PUSH_TOKEN_VALUES.
     */
    static final class Fields_Push_Token implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_Push_TokenChoicesProvider.class)
        String text;

        private static final class Fields_Push_TokenChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PUSH_TOKEN_VALUES);
            }
        }

        Fields_Push_Token() {}

        Fields_Push_Token(final String s) {
            this.text = s;
        }
    }

    /**
     * Persists the profile field list under "fieldsProfile". Its default row is "created", the
     * first of the longest value array in this class.
     */
    private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {
        static final String CONFIG_KEY = "fieldsProfile";
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Profile::new)
                .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] p, final NodeSettingsWO settings) {
            final String[] a = Arrays.stream(p).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, a);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Row type for the profile field list. Parent entries such as "location" and their dotted
     * children such as "location.city" are separate choices, so a user can pick both and both are
     * sent.
     */
    static final class Fields_Profile implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_ProfileChoicesProvider.class)
        String text;

        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }

        Fields_Profile() {}

        Fields_Profile(final String s) {
            this.text = s;
        }
    }

    /**
     * Persists the list field list under "fieldsList", with default row "created".
     */
    private static final class Fields_ListPersistor implements NodeParametersPersistor<Fields_List[]> {
        static final String CONFIG_KEY = "fieldsList";
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_LIST_VALUES[0];

        @Override
        public Fields_List[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_List::new)
                .toArray(Fields_List[]::new);
        }

        @Override
        public void save(final Fields_List[] p, final NodeSettingsWO settings) {
            final String[] a = Arrays.stream(p).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, a);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Row type for the list field list, with choices from FIELDS_LIST_VALUES.
     */
    static final class Fields_List implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_ListChoicesProvider.class)
        String text;

        private static final class Fields_ListChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_LIST_VALUES);
            }
        }

        Fields_List() {}

        Fields_List(final String s) {
            this.text = s;
        }
    }

    /**
     * Persists the conversation field list under "fieldsConversation", with default row "channel".
     */
    private static final class Fields_ConversationPersistor implements NodeParametersPersistor<Fields_Conversation[]> {
        static final String CONFIG_KEY = "fieldsConversation";
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CONVERSATION_VALUES[0];

        @Override
        public Fields_Conversation[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Conversation::new)
                .toArray(Fields_Conversation[]::new);
        }

        @Override
        public void save(final Fields_Conversation[] p, final NodeSettingsWO settings) {
            final String[] a = Arrays.stream(p).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, a);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Row type for the conversation field list. Its only choices are the two entries of
     * FIELDS_CONVERSATION_VALUES.
     */
    static final class Fields_Conversation implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_ConversationChoicesProvider.class)
        String text;

        private static final class Fields_ConversationChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CONVERSATION_VALUES);
            }
        }

        Fields_Conversation() {}

        Fields_Conversation(final String s) {
            this.text = s;
        }
    }

    /**
     * Persists the additional profile fields under "additionalFieldsProfile", with default row
     * "subscriptions".
     */
    private static final class Additional_Fields_ProfilePersistor implements NodeParametersPersistor<Additional_Fields_Profile[]> {
        static final String CONFIG_KEY = "additionalFieldsProfile";
        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_PROFILE_VALUES[0];

        @Override
        public Additional_Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Additional_Fields_Profile::new)
                .toArray(Additional_Fields_Profile[]::new);
        }

        @Override
        public void save(final Additional_Fields_Profile[] p, final NodeSettingsWO settings) {
            final String[] a = Arrays.stream(p).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, a);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Row type for the additional profile fields, limited to the two values in
     * ADDITIONAL_FIELDS_PROFILE_VALUES.
     */
    static final class Additional_Fields_Profile implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Additional_Fields_ProfileChoicesProvider.class)
        String text;

        private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }
        }

        Additional_Fields_Profile() {}

        Additional_Fields_Profile(final String s) {
            this.text = s;
        }
    }

    /**
     * Required path value. It starts as null so validate rejects a node that was never configured.
     * With loadDefaultIfAbsent, settings that lack this key load null instead of failing to load.
     */
    @Widget(
        title = "Id",
        description = "\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Toggle paired with the additionalFieldsProfile array. Its BooleanReference drives the SHOW
     * effect on the array. When it is false, getRequestParams skips the array, although the rows
     * are still saved.
     */
    @Widget(
        title = "Set Additional Fields[profile]",
        description = "Enable to set the optional field <b>Additional Fields[profile]</b>"
    )
    @ValueReference(AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled = false;

    /**
     * Marker type that links the toggle value to the Effect predicate. It has no body of its own.
     */
    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Additional Fields[profile]",
        description = "Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_ProfilePersistor.class)
    Additional_Fields_Profile[] additionalFieldsProfile = {
        new Additional_Fields_Profile(Additional_Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)
    };

    /**
     * Order matters: index 0 becomes the persistor's default row and the field's initial row.
     */
    private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = {"subscriptions", "predictive_analytics"};

    /**
     * Toggle for the conversation field list. When false, the list is neither shown nor sent.
     */
    @Widget(
        title = "Set Fields[conversation]",
        description = "Enable to set the optional field <b>Fields[conversation]</b>"
    )
    @ValueReference(FieldsConversationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsConversationEnabled = false;

    /**
     * Reference type read only by the Effect on fieldsConversation.
     */
    private static final class FieldsConversationEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Fields[conversation]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsConversationEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ConversationPersistor.class)
    Fields_Conversation[] fieldsConversation = {
        new Fields_Conversation(Fields_ConversationPersistor.DEFAULT_ELEMENT_VALUE)
    };

    /**
     * "channel" is first, so it is the default row.
     */
    private static final String[] FIELDS_CONVERSATION_VALUES = {"channel", "id"};

    /**
     * Toggle for the list field list. The array keeps its rows while it is off.
     */
    @Widget(
        title = "Set Fields[list]",
        description = "Enable to set the optional field <b>Fields[list]</b>"
    )
    @ValueReference(FieldsListEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsListEnabled = false;

    /**
     * Reference type read only by the Effect on fieldsList.
     */
    private static final class FieldsListEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Fields[list]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ListPersistor.class)
    Fields_List[] fieldsList = {new Fields_List(Fields_ListPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * "created" at index 0 supplies the default row for fieldsList.
     */
    private static final String[] FIELDS_LIST_VALUES = {"created", "id", "name", "opt_in_process", "updated"};

    /**
     * Toggle for the profile field list, checked in getRequestParams before the rows are added.
     */
    @Widget(
        title = "Set Fields[profile]",
        description = "Enable to set the optional field <b>Fields[profile]</b>"
    )
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    /**
     * Reference type read only by the Effect on fieldsProfile.
     */
    private static final class FieldsProfileEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Fields[profile]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = {new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Index 0, "created", is the default row. The dropdown is limited to this list, but loaded
     * settings are not checked against it.
     */
    private static final String[] FIELDS_PROFILE_VALUES = {"created", "email", "external_id", "first_name", "id", "image", "last_event_date", "last_name", "locale", "location", "location.address1", "location.address2", "location.city", "location.country", "location.ip", "location.latitude", "location.longitude", "location.region", "location.timezone", "location.zip", "organization", "phone_number", "predictive_analytics", "predictive_analytics.average_days_between_orders", "predictive_analytics.average_order_value", "predictive_analytics.churn_probability", "predictive_analytics.expected_date_of_next_order", "predictive_analytics.historic_clv", "predictive_analytics.historic_number_of_orders", "predictive_analytics.predicted_clv", "predictive_analytics.predicted_number_of_orders", "predictive_analytics.ranked_channel_affinity", "predictive_analytics.total_clv", "properties", "subscriptions", "subscriptions.email", "subscriptions.email.marketing", "subscriptions.email.marketing.can_receive_email_marketing", "subscriptions.email.marketing.consent", "subscriptions.email.marketing.consent_timestamp", "subscriptions.email.marketing.custom_method_detail", "subscriptions.email.marketing.double_optin", "subscriptions.email.marketing.last_updated", "subscriptions.email.marketing.list_suppressions", "subscriptions.email.marketing.method", "subscriptions.email.marketing.method_detail", "subscriptions.email.marketing.suppression", "subscriptions.email.open_tracking", "subscriptions.email.open_tracking.can_receive", "subscriptions.email.open_tracking.consent", "subscriptions.email.open_tracking.consent_timestamp", "subscriptions.email.open_tracking.created_timestamp", "subscriptions.email.open_tracking.last_updated", "subscriptions.email.open_tracking.metadata", "subscriptions.email.open_tracking.valid_until", "subscriptions.mobile_push", "subscriptions.mobile_push.marketing", "subscriptions.mobile_push.marketing.can_receive_push_marketing", "subscriptions.mobile_push.marketing.consent", "subscriptions.mobile_push.marketing.consent_timestamp", "subscriptions.sms", "subscriptions.sms.marketing", "subscriptions.sms.marketing.can_receive_sms_marketing", "subscriptions.sms.marketing.consent", "subscriptions.sms.marketing.consent_timestamp", "subscriptions.sms.marketing.last_updated", "subscriptions.sms.marketing.method", "subscriptions.sms.marketing.method_detail", "subscriptions.sms.transactional", "subscriptions.sms.transactional.can_receive_sms_transactional", "subscriptions.sms.transactional.consent", "subscriptions.sms.transactional.consent_timestamp", "subscriptions.sms.transactional.last_updated", "subscriptions.sms.transactional.method", "subscriptions.sms.transactional.method_detail", "subscriptions.whatsapp", "subscriptions.whatsapp.conversational", "subscriptions.whatsapp.conversational.can_receive", "subscriptions.whatsapp.conversational.consent", "subscriptions.whatsapp.conversational.consent_timestamp", "subscriptions.whatsapp.conversational.created_timestamp", "subscriptions.whatsapp.conversational.last_updated", "subscriptions.whatsapp.conversational.metadata", "subscriptions.whatsapp.conversational.phone_number", "subscriptions.whatsapp.conversational.valid_until", "subscriptions.whatsapp.marketing", "subscriptions.whatsapp.marketing.can_receive", "subscriptions.whatsapp.marketing.consent", "subscriptions.whatsapp.marketing.consent_timestamp", "subscriptions.whatsapp.marketing.created_timestamp", "subscriptions.whatsapp.marketing.last_updated", "subscriptions.whatsapp.marketing.metadata", "subscriptions.whatsapp.marketing.phone_number", "subscriptions.whatsapp.marketing.valid_until", "subscriptions.whatsapp.transactional", "subscriptions.whatsapp.transactional.can_receive", "subscriptions.whatsapp.transactional.consent", "subscriptions.whatsapp.transactional.consent_timestamp", "subscriptions.whatsapp.transactional.created_timestamp", "subscriptions.whatsapp.transactional.last_updated", "subscriptions.whatsapp.transactional.metadata", "subscriptions.whatsapp.transactional.phone_number", "subscriptions.whatsapp.transactional.valid_until", "title", "updated"};

    /**
     * Toggle for the push token field list.
     */
    @Widget(
        title = "Set Fields[push Token]",
        description = "Enable to set the optional field <b>Fields[push Token]</b>"
    )
    @ValueReference(FieldsPushTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsPushTokenEnabled = false;

    /**
     * Reference type read only by the Effect on fieldsPushToken.
     */
    private static final class FieldsPushTokenEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Fields[push Token]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsPushTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Push_TokenPersistor.class)
    Fields_Push_Token[] fieldsPushToken = {new Fields_Push_Token(Fields_Push_TokenPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * "background" at index 0 supplies the default row.
     */
    private static final String[] FIELDS_PUSH_TOKEN_VALUES = {"background", "created", "enablement_status", "id", "metadata", "metadata.app_build", "metadata.app_id", "metadata.app_name", "metadata.app_version", "metadata.device_id", "metadata.device_model", "metadata.environment", "metadata.klaviyo_sdk", "metadata.manufacturer", "metadata.os_name", "metadata.os_version", "metadata.sdk_version", "platform", "recorded_date", "token", "vendor"};

    /**
     * Toggle for the segment field list.
     */
    @Widget(
        title = "Set Fields[segment]",
        description = "Enable to set the optional field <b>Fields[segment]</b>"
    )
    @ValueReference(FieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSegmentEnabled = false;

    /**
     * Reference type read only by the Effect on fieldsSegment.
     */
    private static final class FieldsSegmentEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Fields[segment]",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_SegmentPersistor.class)
    Fields_Segment[] fieldsSegment = {new Fields_Segment(Fields_SegmentPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * "created" at index 0 supplies the default row.
     */
    private static final String[] FIELDS_SEGMENT_VALUES = {"created", "definition", "definition.condition_groups", "id", "is_active", "is_processing", "is_starred", "name", "updated"};

    /**
     * Toggle for the include list, which is sent as repeated "include" query values.
     */
    @Widget(
        title = "Set Include",
        description = "Enable to set the optional field <b>Include</b>"
    )
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Reference type read only by the Effect on include.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Include",
        description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * "conversations" at index 0 supplies the default row for include.
     */
    private static final String[] INCLUDE_VALUES = {"conversations", "lists", "push-tokens", "segments"};

    /**
     * Sent as the "revision" header on every request. The text widget rejects an empty value in
     * the dialog, and validate checks it again before the request is built.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry in MAPPERS, not the mapper itself. The Migration handles
     * settings stored in an earlier form. The default is the identifier of whichever mapper sorts
     * first by priority.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>
        \t<li><b>Relationships:</b> </li>
        \t<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(value = NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetProfileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Static and filled once in the static block below. Both the choices provider and
     * pickResponseMapper read this same list, so the shown identifiers and the resolved
     * identifiers always agree.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift moves five fields of the top-level "data" object into row 0, cells 0 to
        // 4, in the same order as the addBodyColumn calls. For {"data":{"type":"T","id":"7"}},
        // cell 0 gets "T" and cell 2 gets "7", and the other cells stay unset. Reordering the spec
        // or the columns alone would put values under the wrong headers.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\",\"id\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build()
        );
        // Raw-response mapper that includes the body. The result format description lists its body
        // and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends whatever mappers are registered for the "get_profile" operation id. If none
        // match, the list keeps just the two built here.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_profile"));
        // Sorts by ascending priority. List.sort is stable, so ties keep insertion order:
        // priorities 2, 1, 1 become 1, 1, 2 with the two 1s in their added order. The first of
        // them then becomes the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands the shared MAPPERS list to the base provider, which turns it into result format
     * choices.
     */
    private static final class GetProfileNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks run in order, so only the first missing value is reported. An empty string fails the
     * same way as null. The optional lists and their toggles are not checked.
     */
    @Override
    public void validate() throws InvalidSettingsException {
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
     * Builds a new request from the current field values on each call. Parameters are added in a
     * fixed order: path id, then the query lists in the order below, then the header.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder pairs with the PATH parameter named "id" added next.
        builder.setPath("/api/profiles/{id}");

        // The id is passed as stored. validate is what rules out null or empty before this point.
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Each row becomes its own query parameter with the same name. Rows "subscriptions" and
        // "predictive_analytics" give two "additional-fields[profile]" parameters, and an empty
        // array adds none even when the toggle is on.
        if (additionalFieldsProfileEnabled) {
            Arrays.stream(additionalFieldsProfile).forEach(
              value -> builder.addParam(
                new Param(ParamType.QUERY, "additional-fields[profile]", value.text)
              )
            );
        }

        // Same per-row expansion under "fields[conversation]". Duplicate rows are added twice.
        if (fieldsConversationEnabled) {
            Arrays.stream(fieldsConversation).forEach(
              value -> builder.addParam(
                new Param(ParamType.QUERY, "fields[conversation]", value.text)
              )
            );
        }

        // Same per-row expansion under "fields[list]".
        if (fieldsListEnabled) {
            Arrays.stream(fieldsList).forEach(
              value -> builder.addParam(
                new Param(ParamType.QUERY, "fields[list]", value.text)
              )
            );
        }

        // Same per-row expansion under "fields[profile]". Dotted values such as "location.city"
        // pass through unchanged.
        if (fieldsProfileEnabled) {
            Arrays.stream(fieldsProfile).forEach(
              value -> builder.addParam(
                new Param(ParamType.QUERY, "fields[profile]", value.text)
              )
            );
        }

        // The query name uses a hyphen ("push-token"), unlike the settings key "fieldsPushToken".
        if (fieldsPushTokenEnabled) {
            Arrays.stream(fieldsPushToken).forEach(
              value -> builder.addParam(
                new Param(ParamType.QUERY, "fields[push-token]", value.text)
              )
            );
        }

        // Same per-row expansion under "fields[segment]".
        if (fieldsSegmentEnabled) {
            Arrays.stream(fieldsSegment).forEach(
              value -> builder.addParam(
                new Param(ParamType.QUERY, "fields[segment]", value.text)
              )
            );
        }

        // Include rows are sent under the plain name "include", one parameter per row.
        if (includeEnabled) {
            Arrays.stream(include).forEach(
              value -> builder.addParam(
                new Param(ParamType.QUERY, "include", value.text)
              )
            );
        }

        // Added after all query parameters, and always sent regardless of any toggle.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET here carries no request body.
        builder.setBodyType(BodyType.NONE);
        // Declares the JSON:API media type as the expected response type.
        builder.setResponseType("application/vnd.api+json");
        // Resolves resultFormat against the same MAPPERS list that supplied the dialog choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
