/*
 * Holds the dialog settings for a node that requests a single profile by a required ID, with a
 * revision string and a choice of result format. Six optional multi-value lists (additional
 * fields, four sparse field sets and related resources to include) each pair a checkbox with an
 * array widget that the checkbox shows or hides. Each list is an array of one-string groups that
 * offer choices from a static value table, and a dedicated persistor stores it as a flat string
 * array under its own key. getResponseMapper turns the chosen format identifier into one of two
 * prebuilt mappers, and validateSettings rejects missing required strings.
 */
package com.bratavan.nodes.klaviyo.operation.getprofile;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

/**
 * Node settings for the "Get Profile" node.
 */
class GetProfileNodeSettings implements DefaultNodeSettings {

    /**
     * Offers the result-format dropdown entries in the same order as MAPPERS, so the first entry
     * matches the default of resultFormat.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {

        /**
         * Ignores the context, because the choices depend only on the static mapper table and not
         * on input specs or other settings.
         */
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
                throws StateComputationFailureException {
            // Each mapper becomes one choice whose stored value is its identifier and whose label
            // is shown in the dialog; the description argument is left null.
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Maps the Include array to and from a plain string array, so the saved settings hold only the
     * selected values and not the widget group structure.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        /**
         * The settings key under which the include list is read and written; the same key is
         * reported by getConfigPaths.
         */
        static String CONFIG_KEY = "include";

        /**
         * Rebuilds one Include per stored string, keeping the order. Stored {"lists", "segments"}
         * loads as two groups with text "lists" and "segments". A checked exception from
         * getStringArray passes through to the caller.
         */
        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // The array constructor reference sizes the result to the stream length, so an empty
            // stored array loads as an empty Include array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new)
                    .toArray(i -> new Include[i]);
        }

        /**
         * Stores only the text of each group, in array order, so load(save(x)) gives back groups
         * with the same texts.
         */
        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // A group whose text was never set contributes a null entry to the saved array.
            String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(i -> new String[i]);
            // A later write under the same key replaces the earlier value, so each save holds only
            // the current list.
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Tells the framework which config key this persisted field occupies, since the custom
         * persistor hides that from the default mapping.
         */
        @Override
        public String[][] getConfigPaths() {
            // One path of length one: the field lives directly under the top-level "include" key.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * Wraps one selected include value so that the array widget can render each element as its own
     * dropdown.
     */
    static final class Include implements WidgetGroup {
        /**
         * The empty title and description leave only the dropdown visible inside each array
         * element.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Limits each element's dropdown to the fixed INCLUDE_VALUES table.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            /**
             * Returns a fixed-size list view of the static array, and the context is not
             * consulted.
             */
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * Leaves text null, so an element built this way has no selection until one is chosen.
         */
        Include() {
        }

        /**
         * Used by the persistor's load and by the field default to create an element that already
         * holds a value.
         */
        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same conversion as the include persistor, applied to the segment field list and stored under
     * its own key.
     */
    private static final class Fields_SegmentPersistor
            implements NodeSettingsPersistor<Fields_Segment[]> {
        /**
         * Key for the segment field list; it must differ from the other persistors' keys so the
         * lists do not overwrite each other.
         */
        static String CONFIG_KEY = "fieldsSegment";

        /**
         * Turns each stored string into one Fields_Segment in the saved order.
         */
        @Override
        public Fields_Segment[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Segment::new)
                    .toArray(i -> new Fields_Segment[i]);
        }

        /**
         * Writes the text of each element in array order, so the element count equals the saved
         * array length.
         */
        @Override
        public void save(Fields_Segment[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Reports the single top-level key this persistor writes.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One selectable segment field name, used as an element of the fieldsSegment array.
     */
    static final class Fields_Segment implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_SegmentChoicesProvider.class)
        String text;

        /**
         * Draws the choices from FIELDS_SEGMENT_VALUES, so the dialog offers names such as
         * "definition.condition_groups" as they stand.
         */
        private static final class Fields_SegmentChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_SEGMENT_VALUES);
            }
        }

        /**
         * No-argument form that leaves text null.
         */
        Fields_Segment() {
        }

        /**
         * Sets the chosen field name directly, as used by loading and by the default value.
         */
        Fields_Segment(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the push-token field list as a string array under "fieldsPushToken", following the
     * same load and save pattern.
     */
    private static final class Fields_Push_TokenPersistor
            implements NodeSettingsPersistor<Fields_Push_Token[]> {
        static String CONFIG_KEY = "fieldsPushToken";

        /**
         * Rebuilds the elements in the stored order, one per string.
         */
        @Override
        public Fields_Push_Token[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Push_Token::new)
                    .toArray(i -> new Fields_Push_Token[i]);
        }

        /**
         * Flattens the elements back to their texts for storage.
         */
        @Override
        public void save(Fields_Push_Token[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Declares the single key this field occupies.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One selectable push-token field name inside the fieldsPushToken array.
     */
    static final class Fields_Push_Token implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Push_TokenChoicesProvider.class)
        String text;

        /**
         * Choices come from FIELDS_PUSH_TOKEN_VALUES, including dotted names for nested metadata
         * entries.
         */
        private static final class Fields_Push_TokenChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PUSH_TOKEN_VALUES);
            }
        }

        /**
         * Leaves the selection null.
         */
        Fields_Push_Token() {
        }

        /**
         * Presets the selection, as used by loading and by the field default.
         */
        Fields_Push_Token(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the profile field list as a string array under "fieldsProfile".
     */
    private static final class Fields_ProfilePersistor
            implements NodeSettingsPersistor<Fields_Profile[]> {
        static String CONFIG_KEY = "fieldsProfile";

        /**
         * One Fields_Profile per stored string, in order, so an empty stored array gives an empty
         * selection.
         */
        @Override
        public Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Profile::new)
                    .toArray(i -> new Fields_Profile[i]);
        }

        /**
         * Saves only the selected names, and nulls pass through unchanged.
         */
        @Override
        public void save(Fields_Profile[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Single top-level key for this list.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One selectable profile field name inside the fieldsProfile array.
     */
    static final class Fields_Profile implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;

        /**
         * Offers the full FIELDS_PROFILE_VALUES table, covering both whole groups (for example
         * "location") and their dotted sub-fields.
         */
        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }

        /**
         * Leaves the selection null.
         */
        Fields_Profile() {
        }

        /**
         * Presets the selection to the given name.
         */
        Fields_Profile(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the list field names as a string array under "fieldsList".
     */
    private static final class Fields_ListPersistor implements NodeSettingsPersistor<Fields_List[]> {
        static String CONFIG_KEY = "fieldsList";

        /**
         * Converts each stored string to a Fields_List, keeping duplicates and order as saved.
         */
        @Override
        public Fields_List[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_List::new)
                    .toArray(i -> new Fields_List[i]);
        }

        /**
         * Writes the element texts in array order.
         */
        @Override
        public void save(Fields_List[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Single top-level key for this list.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One selectable list field name inside the fieldsList array.
     */
    static final class Fields_List implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ListChoicesProvider.class)
        String text;

        /**
         * Choices are the four entries of FIELDS_LIST_VALUES.
         */
        private static final class Fields_ListChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_LIST_VALUES);
            }
        }

        /**
         * Leaves the selection null.
         */
        Fields_List() {
        }

        /**
         * Presets the selection to the given name.
         */
        Fields_List(final String text) {
            this.text = text;
        }
    }

    /**
     * Stores the additional profile fields as a string array under "additionalFieldsProfile".
     */
    private static final class Additional_Fields_ProfilePersistor
            implements NodeSettingsPersistor<Additional_Fields_Profile[]> {
        static String CONFIG_KEY = "additionalFieldsProfile";

        /**
         * Rebuilds elements in stored order, so saved {"predictive_analytics"} loads as one
         * element with that text.
         */
        @Override
        public Additional_Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Additional_Fields_Profile::new)
                    .toArray(i -> new Additional_Fields_Profile[i]);
        }

        /**
         * Writes the element texts back in array order.
         */
        @Override
        public void save(Additional_Fields_Profile[] obj, NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj).map(s -> s.text)
                    .toArray(i -> new String[i]);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        /**
         * Single top-level key for this list.
         */
        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    /**
     * One selectable extra profile field inside the additionalFieldsProfile array.
     */
    static final class Additional_Fields_Profile implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
        String text;

        /**
         * Choices are limited to the two ADDITIONAL_FIELDS_PROFILE_VALUES entries.
         */
        private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }
        }

        /**
         * Leaves the selection null.
         */
        Additional_Fields_Profile() {
        }

        /**
         * Presets the selection to the given name.
         */
        Additional_Fields_Profile(final String text) {
            this.text = text;
        }
    }

    /**
     * @apiNote The profile ID
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * @apiNote Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'
     */
    @Widget(
            title = "Set Additional Fields[profile]",
            description = "Enable to set the optional field <b>Additional Fields[profile]</b>"
    )
    @ValueReference(AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled = false;

    /**
     * Marker type that lets the Effect on additionalFieldsProfile read the current checkbox value.
     */
    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {
    }


    /**
     * Shown only while additionalFieldsProfileEnabled is true, and the saved value is kept either
     * way. The default holds one element with the first value, "subscriptions"; a missing key
     * loads that default.
     */
    @Widget(
            title = "Additional Fields[profile]",
            description = "Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Additional_Fields_ProfilePersistor.class)
    Additional_Fields_Profile[] additionalFieldsProfile =
            {new Additional_Fields_Profile(ADDITIONAL_FIELDS_PROFILE_VALUES[0])};

    /**
     * Both the default element and the dropdown choices read from this table. Static fields are
     * set when the class loads, so instance defaults declared above it can use it.
     */
    private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES =
            {"subscriptions", "predictive_analytics"};

    /**
     * @apiNote The fields that should be returned in the response
     */
    @Widget(
            title = "Set Fields[list]",
            description = "Enable to set the optional field <b>Fields[list]</b>"
    )
    @ValueReference(FieldsListEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsListEnabled = false;

    /**
     * Marker type linking the fieldsListEnabled checkbox to the visibility of fieldsList.
     */
    private static final class FieldsListEnabledRef implements BooleanReference {
    }


    /**
     * Array of list field names, visible only while fieldsListEnabled is true and defaulting to a
     * single "name" element.
     */
    @Widget(
            title = "Fields[list]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ListPersistor.class)
    Fields_List[] fieldsList = {new Fields_List(FIELDS_LIST_VALUES[0])};

    /**
     * Choice table for list fields, and index 0 supplies the default element.
     */
    private static final String[] FIELDS_LIST_VALUES =
            {"name", "created", "updated", "opt_in_process"};

    /**
     * @apiNote The fields that should be returned in the response
     */
    @Widget(
            title = "Set Fields[profile]",
            description = "Enable to set the optional field <b>Fields[profile]</b>"
    )
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    /**
     * Marker type linking the fieldsProfileEnabled checkbox to the visibility of fieldsProfile.
     */
    private static final class FieldsProfileEnabledRef implements BooleanReference {
    }


    /**
     * Array of profile field names, visible only while fieldsProfileEnabled is true and defaulting
     * to a single "email" element.
     */
    @Widget(
            title = "Fields[profile]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = {new Fields_Profile(FIELDS_PROFILE_VALUES[0])};

    /**
     * Choice table for profile fields. Dotted entries name nested attributes, and index 0
     * ("email") supplies the default.
     */
    private static final String[] FIELDS_PROFILE_VALUES = {"email", "phone_number", "external_id",
            "first_name", "last_name", "organization", "locale", "title", "image", "created",
            "updated", "last_event_date", "location", "location.address1", "location.address2",
            "location.city", "location.country", "location.latitude", "location.longitude",
            "location.region", "location.zip", "location.timezone", "location.ip", "properties",
            "subscriptions", "subscriptions.email", "subscriptions.email.marketing",
            "subscriptions.email.marketing.can_receive_email_marketing",
            "subscriptions.email.marketing.consent",
            "subscriptions.email.marketing.consent_timestamp",
            "subscriptions.email.marketing.last_updated", "subscriptions.email.marketing.method",
            "subscriptions.email.marketing.method_detail",
            "subscriptions.email.marketing.custom_method_detail",
            "subscriptions.email.marketing.double_optin", "subscriptions.email.marketing.suppression",
            "subscriptions.email.marketing.list_suppressions", "subscriptions.sms",
            "subscriptions.sms.marketing", "subscriptions.sms.marketing.can_receive_sms_marketing",
            "subscriptions.sms.marketing.consent", "subscriptions.sms.marketing.consent_timestamp",
            "subscriptions.sms.marketing.method", "subscriptions.sms.marketing.method_detail",
            "subscriptions.sms.marketing.last_updated", "subscriptions.sms.transactional",
            "subscriptions.sms.transactional.can_receive_sms_transactional",
            "subscriptions.sms.transactional.consent",
            "subscriptions.sms.transactional.consent_timestamp",
            "subscriptions.sms.transactional.method", "subscriptions.sms.transactional.method_detail",
            "subscriptions.sms.transactional.last_updated", "subscriptions.mobile_push",
            "subscriptions.mobile_push.marketing",
            "subscriptions.mobile_push.marketing.can_receive_push_marketing",
            "subscriptions.mobile_push.marketing.consent",
            "subscriptions.mobile_push.marketing.consent_timestamp", "predictive_analytics",
            "predictive_analytics.historic_clv", "predictive_analytics.predicted_clv",
            "predictive_analytics.total_clv", "predictive_analytics.historic_number_of_orders",
            "predictive_analytics.predicted_number_of_orders",
            "predictive_analytics.average_days_between_orders",
            "predictive_analytics.average_order_value", "predictive_analytics.churn_probability",
            "predictive_analytics.expected_date_of_next_order"};

    /**
     * @apiNote The fields that should be returned in the response
     */
    @Widget(
            title = "Set Fields[push Token]",
            description = "Enable to set the optional field <b>Fields[push Token]</b>"
    )
    @ValueReference(FieldsPushTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsPushTokenEnabled = false;

    /**
     * Marker type linking the fieldsPushTokenEnabled checkbox to the visibility of
     * fieldsPushToken.
     */
    private static final class FieldsPushTokenEnabledRef implements BooleanReference {
    }


    /**
     * Array of push-token field names, visible only while fieldsPushTokenEnabled is true and
     * defaulting to a single "created" element.
     */
    @Widget(
            title = "Fields[push Token]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsPushTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_Push_TokenPersistor.class)
    Fields_Push_Token[] fieldsPushToken = {new Fields_Push_Token(FIELDS_PUSH_TOKEN_VALUES[0])};

    /**
     * Choice table for push-token fields; the trailing comma adds no element, so index 0 is still
     * "created".
     */
    private static final String[] FIELDS_PUSH_TOKEN_VALUES =
            {"created", "token", "enablement_status", "platform", "vendor", "background",
                    "recorded_date", "metadata", "metadata.device_id", "metadata.klaviyo_sdk",
                    "metadata.sdk_version", "metadata.device_model", "metadata.os_name",
                    "metadata.os_version", "metadata.manufacturer", "metadata.app_name",
                    "metadata.app_version", "metadata.app_build", "metadata.app_id",
                    "metadata.environment",};

    /**
     * @apiNote The fields that should be returned in the response
     */
    @Widget(
            title = "Set Fields[segment]",
            description = "Enable to set the optional field <b>Fields[segment]</b>"
    )
    @ValueReference(FieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSegmentEnabled = false;

    /**
     * Marker type linking the fieldsSegmentEnabled checkbox to the visibility of fieldsSegment.
     */
    private static final class FieldsSegmentEnabledRef implements BooleanReference {
    }


    /**
     * Array of segment field names, visible only while fieldsSegmentEnabled is true and defaulting
     * to a single "name" element.
     */
    @Widget(
            title = "Fields[segment]",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_SegmentPersistor.class)
    Fields_Segment[] fieldsSegment = {new Fields_Segment(FIELDS_SEGMENT_VALUES[0])};

    /**
     * Choice table for segment fields, and index 0 supplies the default.
     */
    private static final String[] FIELDS_SEGMENT_VALUES = {"name", "definition",
            "definition.condition_groups", "created", "updated", "is_active", "is_processing",
            "is_starred"};

    /**
     * Checkbox that shows or hides the include array, defaulting to false; a missing key loads
     * that default.
     */
    @Widget(
            title = "Set Include",
            description = "Enable to set the optional field <b>Include</b>"
    )
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    /**
     * Marker type linking includeEnabled to the visibility of include.
     */
    private static final class IncludeEnabledRef implements BooleanReference {
    }


    /**
     * Array of related resources to include, visible only while includeEnabled is true and
     * defaulting to a single "lists" element.
     */
    @Widget(
            title = "Include",
            description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(INCLUDE_VALUES[0])};

    /**
     * Choice table for include, and index 0 supplies the default.
     */
    private static final String[] INCLUDE_VALUES = {"lists", "push-tokens", "segments"};

    /**
     * @apiNote API endpoint revision
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * @apiNote Response mapper
     */
    @Widget(
            title = "Result Format",
            description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
                    + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
                    + "and columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> Primary key that uniquely identifies this profile. Generated by Klaviyo.</li>\n"
                    + "\t<li><b>Attributes:</b> </li>\n\t<li><b>Links:</b> </li>\n\t<li><b>Relationships:</b> </li>\n</ul>\n"
                    + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
                    + "<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n"
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Chooses the value of resultFormat when loading settings that lack the "resultFormat" key.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        /**
         * A single migration: its matcher fires only when no "resultFormat" string can be read,
         * and then the loaded value is "raw_response" rather than the field default taken from
         * MAPPERS[0]. Settings saved without the key therefore keep a different format from a
         * freshly created node.
         */
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            // The null default passed to getString makes a missing key read as null instead of
            // throwing, which is what the matcher tests.
            return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build());
        }
    }

    /**
     * Order matters: index 0 is the default result format and the dropdown lists the mappers in
     * this order. The first mapper moves the response's data object into one row and splits it
     * into five cells. The second returns the body as it is received.
     */
    private static final ResponseMapper[] MAPPERS = {

            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows"
                            + "[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]"
                            + "\",\"links\":\"rows[0][3]\",\"relationships\":\"rows[0][4]\"}}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Type",
                            StringCell.StringCellFactory.TYPE)
                    .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id",
                            StringCell.StringCellFactory.TYPE)
                    .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes",
                            JSONCellFactory.TYPE)
                    .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links",
                            JSONCellFactory.TYPE)
                    .createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships",
                            JSONCellFactory.TYPE)
                    .createSpec())
                    .build(),

            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()};

    /**
     * Finds the mapper whose identifier equals resultFormat by a linear scan of the two entries.
     */
    ResponseMapper getResponseMapper() {
        // orElseThrow raises NoSuchElementException when no identifier matches, for example if
        // resultFormat holds a value that no mapper in MAPPERS carries.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst().orElseThrow();
    }

    /**
     * Checks only the three required strings, in order, and throws for the first one that fails;
     * the optional arrays are not inspected.
     */
    void validateSettings() throws InvalidSettingsException {
        // id defaults to null, so a node fails here until an ID is entered.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        // revision has a non-empty default, so this fails only when the user clears it.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // resultFormat starts as a mapper identifier, so this catches only an emptied or null
        // stored value.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed media type for the request, the JSON:API content type; it does not depend on any
     * setting.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
