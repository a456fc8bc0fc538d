/*
 * Holds the settings of a node that sends a GET request to /api/profiles and turns them into
 * request parameters. Each optional query parameter pairs a boolean flag with a value field. The
 * flag shows the value's input through an Effect and gates the value in getRequestParams.
 * List-valued settings are arrays of small WidgetGroup wrappers, each around one string chosen
 * from a fixed value list, and a matching persistor stores each array as a plain string array.
 * validate checks the two required strings, and getRequestParams reads the current field values to
 * build the method, path, query parameters, revision header and chosen response mapper. One static
 * MAPPERS list, filled once and sorted by priority, feeds the Result Format choices and is also
 * handed to the builder at request time.
 */
package com.bratavan.nodes.klaviyo.operation.getprofiles;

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

/**
 * Each optional setting is declared as a Set toggle boolean followed directly by its value field,
 * so the flag, its reference marker and the gated input stay next to each other in the source.
 */
@SuppressWarnings("restriction")
final class GetProfilesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Returns the fixed SORT_VALUES list for the Sort dropdown; the list does not depend on the
     * context argument, and Arrays.asList gives a fixed-size view backed by that array.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Stores Include[] as a flat string array under the key include, so the wrapper objects never
     * reach the settings; the four other persistors below follow the same scheme with their own
     * key and value list.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * Serves both as the load fallback and as the text of the include field's single default
         * element, so both start from the first entry of INCLUDE_VALUES, conversations.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is missing, getStringArray returns the one-element fallback, so
            // settings without this key load as [conversations] instead of failing; a stored array
            // is mapped element by element, so its length and order carry over.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Writes only each element's text, in array order; that order is kept on load, and
            // getRequestParams emits one query parameter per element in the same order.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the one settings path this persistor owns, the include key.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * Wraps a single include value so the array widget can render each entry as its own dropdown
     * row; text holds the selected string and is what the persistor saves and getRequestParams
     * sends.
     */
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(value = IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the one-argument constructor is the one the persistor and the field
         * default use.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same load and save scheme as IncludePersistor, under the key fieldsPushToken; a missing key
     * loads as the single element background, the first entry of FIELDS_PUSH_TOKEN_VALUES.
     */
    private static final class Fields_Push_TokenPersistor implements NodeParametersPersistor<Fields_Push_Token[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PUSH_TOKEN_VALUES[0];

        static final String CONFIG_KEY = "fieldsPushToken";

        @Override
        public Fields_Push_Token[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Push_Token::new).toArray(Fields_Push_Token[]::new);
        }

        @Override
        public void save(final Fields_Push_Token[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * One selectable push-token field name per array row, limited by its choices provider to
     * FIELDS_PUSH_TOKEN_VALUES.
     */
    static final class Fields_Push_Token implements WidgetGroup {

        private static final class Fields_Push_TokenChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PUSH_TOKEN_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_Push_TokenChoicesProvider.class)
        String text;

        Fields_Push_Token() {
        }

        Fields_Push_Token(final String text) {
            this.text = text;
        }
    }

    /**
     * Flat string-array persistence for fieldsProfile under the key fieldsProfile; settings
     * without the key load as [created], the first entry of FIELDS_PROFILE_VALUES.
     */
    private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Profile::new).toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * One profile field name per row, chosen from FIELDS_PROFILE_VALUES; dotted entries such as
     * location.city are offered as plain strings and sent unchanged.
     */
    static final class Fields_Profile implements WidgetGroup {

        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_ProfileChoicesProvider.class)
        String text;

        Fields_Profile() {
        }

        Fields_Profile(final String text) {
            this.text = text;
        }
    }

    /**
     * Persists fieldsConversation under the key fieldsConversation; a missing key loads as
     * [channel].
     */
    private static final class Fields_ConversationPersistor implements NodeParametersPersistor<Fields_Conversation[]> {

        static final String DEFAULT_ELEMENT_VALUE = FIELDS_CONVERSATION_VALUES[0];

        static final String CONFIG_KEY = "fieldsConversation";

        @Override
        public Fields_Conversation[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Fields_Conversation::new).toArray(Fields_Conversation[]::new);
        }

        @Override
        public void save(final Fields_Conversation[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * One conversation field per row, chosen from the two entries channel and id.
     */
    static final class Fields_Conversation implements WidgetGroup {

        private static final class Fields_ConversationChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_CONVERSATION_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_ConversationChoicesProvider.class)
        String text;

        Fields_Conversation() {
        }

        Fields_Conversation(final String text) {
            this.text = text;
        }
    }

    /**
     * Persists additionalFieldsProfile under the key additionalFieldsProfile; a missing key loads
     * as [subscriptions].
     */
    private static final class Additional_Fields_ProfilePersistor
            implements NodeParametersPersistor<Additional_Fields_Profile[]> {

        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_PROFILE_VALUES[0];

        static final String CONFIG_KEY = "additionalFieldsProfile";

        @Override
        public Additional_Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
                    .map(Additional_Fields_Profile::new).toArray(Additional_Fields_Profile[]::new);
        }

        @Override
        public void save(final Additional_Fields_Profile[] obj, final NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }

    }

    /**
     * One extra profile field per row, chosen between subscriptions and predictive_analytics.
     */
    static final class Additional_Fields_Profile implements WidgetGroup {

        private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(value = Additional_Fields_ProfileChoicesProvider.class)
        String text;

        Additional_Fields_Profile() {
        }

        Additional_Fields_Profile(final String text) {
            this.text = text;
        }
    }

    /**
     * Off by default, so a fresh node sends no additional-fields[profile] parameter even though
     * the array below already holds one element; the ValueReference lets the Effect on that array
     * read this flag.
     */
    @Widget(title = "Set Additional Fields[profile]", description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
    @ValueReference(AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled = false;

    /**
     * Marker type that links the flag above to the Effect predicate; it has no body, and each
     * optional setting has its own such marker.
     */
    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {
    }

    /**
     * The array keeps its contents whatever the flag says, and only getRequestParams checks the
     * flag, so a list that was filled and then toggled off is still saved but not sent.
     */
    @Widget(title = "Additional Fields[profile]", description = "Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_ProfilePersistor.class)
    Additional_Fields_Profile[] additionalFieldsProfile = new Additional_Fields_Profile[] {
            new Additional_Fields_Profile(Additional_Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Index 0 is both the field default and the persistor fallback, so reordering this array
     * changes what new settings and settings without the key start with.
     */
    private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = { "subscriptions", "predictive_analytics" };

    /**
     * Gates the fields[conversation] query parameter; while false, the array below is hidden and
     * not sent.
     */
    @Widget(title = "Set Fields[conversation]", description = "Enable to set the optional field <b>Fields[conversation]</b>")
    @ValueReference(FieldsConversationEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsConversationEnabled = false;

    private static final class FieldsConversationEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element, channel; each element becomes its own fields[conversation]
     * parameter.
     */
    @Widget(title = "Fields[conversation]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsConversationEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ConversationPersistor.class)
    Fields_Conversation[] fieldsConversation = new Fields_Conversation[] {
            new Fields_Conversation(Fields_ConversationPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Index 0, channel, seeds both the default element and the load fallback.
     */
    private static final String[] FIELDS_CONVERSATION_VALUES = { "channel", "id" };

    /**
     * Gates the fields[profile] query parameter.
     */
    @Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    private static final class FieldsProfileEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to the single value created; picking email and id instead gives two fields[profile]
     * parameters, one per row, in row order.
     */
    @Widget(title = "Fields[profile]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = new Fields_Profile[] {
            new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Choices for each Fields[profile] row, sent verbatim; the first entry, created, is the
     * default element and the load fallback.
     */
    private static final String[] FIELDS_PROFILE_VALUES = { "created", "email", "external_id", "first_name", "id",
            "image", "last_event_date", "last_name", "locale", "location", "location.address1", "location.address2",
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
            "subscriptions.email.open_tracking.consent_timestamp",
            "subscriptions.email.open_tracking.created_timestamp", "subscriptions.email.open_tracking.last_updated",
            "subscriptions.email.open_tracking.metadata", "subscriptions.email.open_tracking.valid_until",
            "subscriptions.mobile_push", "subscriptions.mobile_push.marketing",
            "subscriptions.mobile_push.marketing.can_receive_push_marketing",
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
            "subscriptions.whatsapp.transactional.created_timestamp",
            "subscriptions.whatsapp.transactional.last_updated", "subscriptions.whatsapp.transactional.metadata",
            "subscriptions.whatsapp.transactional.phone_number", "subscriptions.whatsapp.transactional.valid_until",
            "title", "updated" };

    /**
     * Gates the push-token fields parameter; the title says push Token, but the query name built
     * in getRequestParams is fields[push-token].
     */
    @Widget(title = "Set Fields[push Token]", description = "Enable to set the optional field <b>Fields[push Token]</b>")
    @ValueReference(FieldsPushTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsPushTokenEnabled = false;

    private static final class FieldsPushTokenEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one element holding background, the first choice.
     */
    @Widget(title = "Fields[push Token]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsPushTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Push_TokenPersistor.class)
    Fields_Push_Token[] fieldsPushToken = new Fields_Push_Token[] {
            new Fields_Push_Token(Fields_Push_TokenPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Allowed push-token field names; the dotted metadata entries are ordinary strings here, like
     * the others.
     */
    private static final String[] FIELDS_PUSH_TOKEN_VALUES = { "background", "created", "enablement_status", "id",
            "metadata", "metadata.app_build", "metadata.app_id", "metadata.app_name", "metadata.app_version",
            "metadata.device_id", "metadata.device_model", "metadata.environment", "metadata.klaviyo_sdk",
            "metadata.manufacturer", "metadata.os_name", "metadata.os_version", "metadata.sdk_version", "platform",
            "recorded_date", "token", "vendor" };

    /**
     * Gates the single filter query parameter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text with a null default; the expression is passed on unchanged, so neither its syntax
     * nor the field and operator pairs listed in the description are checked in this class.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>email</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>phone_number</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>external_id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>_kx</tt>: <tt>equals</tt><br/><tt>created</tt>: <tt>greater-than</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>greater-than</tt>, <tt>less-than</tt><br/><tt>subscriptions.email.marketing.list_suppressions.reason</tt>: <tt>equals</tt><br/><tt>subscriptions.email.marketing.list_suppressions.timestamp</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>subscriptions.email.marketing.list_suppressions.list_id</tt>: <tt>equals</tt><br/><tt>subscriptions.email.marketing.suppression.reason</tt>: <tt>equals</tt><br/><tt>subscriptions.email.marketing.suppression.timestamp</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Gates the include query parameters.
     */
    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Starts as one element, conversations; adding push-tokens as a second row emits two include
     * parameters.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Index 0 is read by IncludePersistor for both its fallback and the field default, so this
     * array must stay non-empty.
     */
    private static final String[] INCLUDE_VALUES = { "conversations", "push-tokens" };

    /**
     * Gates page[cursor], which is sent only while this flag is true.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Null by default and free text; the cursor string is sent exactly as entered.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Gates page[size]; while false, the int below is not sent, even though it always holds a
     * value.
     */
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The 1 to 100 range is enforced by the two widget validations below, and validate checks only
     * Revision and Result Format; the value goes to Param as an int, unlike the string settings.
     */
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * Lower bound for Page[size] in the dialog, returned as a double as the validation type
     * requires; 0 or a negative size is flagged there.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1.0;
        }
    }

    /**
     * Upper bound for Page[size]; together with the lower bound, 20 passes, while 0 and 101 are
     * flagged.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100.0;
        }
    }

    /**
     * Gates the sort query parameter.
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * A single dropdown value rather than an array, so at most one sort key is sent; it defaults
     * to created, the first entry of SORT_VALUES.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(value = SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * Each key appears twice, plain and with a leading minus; for example, updated and -updated
     * are separate choices, and both are sent verbatim as the sort value.
     */
    private static final String[] SORT_VALUES = { "created", "-created", "email", "-email", "id", "-id",
            "subscriptions.email.marketing.list_suppressions.timestamp",
            "-subscriptions.email.marketing.list_suppressions.timestamp",
            "subscriptions.email.marketing.suppression.timestamp",
            "-subscriptions.email.marketing.suppression.timestamp", "updated", "-updated" };

    /**
     * Sent as the revision header on every request, with no toggle; IsNotEmptyValidation flags an
     * empty entry in the dialog, and validate rejects null or empty text when the settings are
     * checked.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one entry of MAPPERS, and the default is the identifier of the first
     * mapper after sorting; loading goes through NodeParametersUtils.ResponseMapperMigration, and
     * the choices come from MAPPERS through the provider below.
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
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = GetProfilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by every instance and filled once in the static block below; it is declared before
     * that block because the block adds to it, and it holds at least two mappers by the time any
     * instance reads element 0.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Structured Table mapper. The JOLT shift walks each element of data and writes its type,
        // attributes, id, relationships and links to slots 0 to 4 of row #2, where #2 is that
        // element's index in data. For data holding two profiles, the second profile's id lands in
        // rows[1][2]. Slots 0 to 4 line up with the order of the five addBodyColumn calls, so a
        // new column needs both a new slot and a call in the matching position.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping(
                        "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"attributes\":\"rows[#2][1]\",\"id\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build());
        // Raw Response mapper; according to the Result Format description, it returns body and
        // status in one row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any extension mappers registered for the operation id get_profiles; this may add
        // none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_profiles"));
        // Orders all mappers by ascending priority; List.sort is stable, so mappers with equal
        // priority keep their insertion order, and the first element after sorting becomes the
        // resultFormat default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from the same sorted MAPPERS list that getRequestParams
     * passes to the builder, so the offered identifiers and the ones resolved at request time come
     * from one source.
     */
    private static final class GetProfilesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks only the two required strings; optional settings such as filter and page cursor are
     * not checked here, even while their flags are on.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Null is tested first, so isEmpty never runs on null; whitespace-only text passes this
        // check.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // An empty resultFormat would leave no identifier for pickResponseMapper to match against
        // MAPPERS.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request from the current field values in a fixed order: method, path, gated query
     * parameters, revision header, body type, response type, then mapper. It does not call
     * validate itself.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        // method build
        builder.setMethod("GET");
        // path build
        builder.setPath("/api/profiles");
        // headers and queries build
        if (additionalFieldsProfileEnabled) {
            // Array settings add one query parameter per element under the same name; with
            // subscriptions and predictive_analytics selected, two additional-fields[profile]
            // parameters are added in that order.
            Arrays.stream(additionalFieldsProfile).forEach(
                    value -> builder.addParam(new Param(ParamType.QUERY, "additional-fields[profile]", value.text)));
        }
        // Same per-element rule for fields[conversation].
        if (fieldsConversationEnabled) {
            Arrays.stream(fieldsConversation)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[conversation]", value.text)));
        }
        // Same per-element rule for fields[profile]; every selected row becomes its own parameter.
        if (fieldsProfileEnabled) {
            Arrays.stream(fieldsProfile)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[profile]", value.text)));
        }
        // The query name uses a hyphen, fields[push-token], although the field and title spell it
        // differently.
        if (fieldsPushTokenEnabled) {
            Arrays.stream(fieldsPushToken)
                    .forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[push-token]", value.text)));
        }
        // The filter field, whose default is null, is passed to Param as is.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        // Include follows the same one-parameter-per-element rule.
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // The cursor string is passed as is, including its null default.
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        // The int is handed to Param directly; 50, for example, yields page[size] with the value
        // 50.
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        // Exactly one sort value is sent, because sort is a single string.
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // Sent as a header rather than a query parameter, and with no flag, so every request
        // carries revision.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // body build
        builder.setBodyType(BodyType.NONE);
        // Declares the expected response media type as the JSON:API one; the request itself
        // carries no body, as set by BodyType.NONE just above.
        builder.setResponseType("application/vnd.api+json");
        // result format / response mapper
        builder.pickResponseMapper(MAPPERS, resultFormat);
        // pickResponseMapper, called just above, receives the whole sorted MAPPERS list together
        // with the chosen identifier, so the builder itself resolves which mapper applies.
        return builder.build();
    }

}
