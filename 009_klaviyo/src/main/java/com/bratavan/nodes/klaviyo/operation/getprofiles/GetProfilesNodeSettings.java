/*
 * Settings for a KNIME node that requests profiles from a web API. Each optional query parameter
 * (additional fields, fields, filter, include, page cursor, page size, sort) is paired with a
 * boolean flag, and the dialog shows the parameter only while its flag is set; revision and result
 * format are always present. The three list parameters are arrays of one-field widget groups, so
 * the dialog renders them as lists of dropdowns, and custom persistors store them as plain string
 * arrays under one key each. The result format picks one of two response mappers by identifier,
 * and a migration fills that identifier in for older settings that lack it.
 */
package com.bratavan.nodes.klaviyo.operation.getprofiles;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Instance field initializers below read static arrays that are declared after them, such as
 * SORT_VALUES and MAPPERS. This works because all static fields are set when the class is
 * initialized, before any instance exists.
 */
@SuppressWarnings("restriction")
class GetProfilesNodeSettings implements DefaultNodeSettings {
    /**
     * Supplies the sort dropdown from SORT_VALUES in declaration order. A leading '-' is the
     * JSON:API form for descending order, so every sort key appears twice, ascending first.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final DefaultNodeSettingsContext context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Builds one dropdown entry per mapper, using its identifier as the stored value and its label
     * as the shown text. Because the entries follow MAPPERS order, the structured table comes
     * first and also serves as the field's default.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS).map(m -> new TypedStringChoice(m.identifier(), m.label(), null)).toList();
        }
    }

    /**
     * Stores the include list as a flat string array rather than as nested groups. load and save
     * must agree on CONFIG_KEY, and getConfigPaths reports that same single key to the framework.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // Wraps each stored string in a new Include through the one-argument constructor. A
            // stored empty array loads as an empty list.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            // Keeps only each element's text and drops the wrapper, so the saved form is a plain
            // array of strings, for example {"lists", "segments"}.
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }

        static String CONFIG_KEY = "include";
    }

    /**
     * A one-field group, so the array widget can show each selected value as its own dropdown row.
     * The empty title and description keep rows unlabeled under the list's heading.
     */
    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Restricts each row to the three values in INCLUDE_VALUES.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * The no-argument form leaves text null. The persistor and the field default use the
         * one-argument form instead.
         */
        Include() {
        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Same string-array round trip as the include persistor, kept under the key "fieldsProfile".
     * Loading maps each string to a Fields_Profile, and saving keeps only the text.
     */
    private static final class Fields_ProfilePersistor implements NodeSettingsPersistor<Fields_Profile[]> {
        @Override
        public Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Profile::new).toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(Fields_Profile[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }

        static String CONFIG_KEY = "fieldsProfile";
    }

    /**
     * One selectable field name per row of the fields list, with choices drawn from
     * FIELDS_PROFILE_VALUES.
     */
    static final class Fields_Profile implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;

        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }

        Fields_Profile() {
        }

        Fields_Profile(String text) {
            this.text = text;
        }
    }

    /**
     * Same string-array round trip, kept under the key "additionalFieldsProfile". The persisted
     * shape is identical to the other two list parameters; only the key and element type differ.
     */
    private static final class Additional_Fields_ProfilePersistor implements NodeSettingsPersistor<Additional_Fields_Profile[]> {
        @Override
        public Additional_Fields_Profile[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Additional_Fields_Profile::new).toArray(Additional_Fields_Profile[]::new);
        }

        @Override
        public void save(Additional_Fields_Profile[] obj, NodeSettingsWO settings) {
            final String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { {CONFIG_KEY} };
        }

        static String CONFIG_KEY = "additionalFieldsProfile";
    }

    /**
     * One row of the additional-fields list, limited to the two values in
     * ADDITIONAL_FIELDS_PROFILE_VALUES.
     */
    static final class Additional_Fields_Profile implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_ProfileChoicesProvider.class)
        String text;

        private static final class Additional_Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final DefaultNodeSettingsContext context) {
                return Arrays.asList(ADDITIONAL_FIELDS_PROFILE_VALUES);
            }
        }

        Additional_Fields_Profile() {
        }

        Additional_Fields_Profile(String text) {
            this.text = text;
        }
    }

    /**
     * With loadDefaultIfAbsent, settings saved before this key existed load as false. The
     * ValueReference lets the Effect on the list below read this flag.
     */
    @Widget(title = "Set Additional Fields[profile]", description = "Enable to set the optional field <b>Additional Fields[profile]</b>")
    @ValueReference(AdditionalFieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsProfileEnabled = false;

    private static final class AdditionalFieldsProfileEnabledRef implements BooleanReference {
    }

    /**
     * Hidden unless the flag above is true. The default holds one row set to the first choice,
     * "subscriptions", so enabling the flag starts with one entry.
     */
    @Widget(title = "Additional Fields[profile]", description = "Request additional fields not included by default in the response. Supported values: 'subscriptions', 'predictive_analytics'\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Additional_Fields_ProfilePersistor.class)
    Additional_Fields_Profile[] additionalFieldsProfile = new Additional_Fields_Profile[] { new Additional_Fields_Profile(ADDITIONAL_FIELDS_PROFILE_VALUES[0]) };
    private static final String[] ADDITIONAL_FIELDS_PROFILE_VALUES = { "subscriptions", "predictive_analytics" };

    @Widget(title = "Set Fields[profile]", description = "Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    private static final class FieldsProfileEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[profile]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = new Fields_Profile[] { new Fields_Profile(FIELDS_PROFILE_VALUES[0]) };
    /**
     * Both single top-level names and dotted nested paths, such as "location.city", are offered.
     * Entry 0, "email", becomes the default row of the fields list.
     */
    private static final String[] FIELDS_PROFILE_VALUES = { "email", "phone_number", "external_id", "first_name", "last_name", "organization", "locale", "title", "image", "created", "updated", "last_event_date", "location", "location.address1", "location.address2", "location.city", "location.country", "location.latitude", "location.longitude", "location.region", "location.zip", "location.timezone", "location.ip", "properties", "subscriptions", "subscriptions.email", "subscriptions.email.marketing", "subscriptions.email.marketing.can_receive_email_marketing", "subscriptions.email.marketing.consent", "subscriptions.email.marketing.consent_timestamp", "subscriptions.email.marketing.last_updated", "subscriptions.email.marketing.method", "subscriptions.email.marketing.method_detail", "subscriptions.email.marketing.custom_method_detail", "subscriptions.email.marketing.double_optin", "subscriptions.email.marketing.suppression", "subscriptions.email.marketing.list_suppressions", "subscriptions.sms", "subscriptions.sms.marketing", "subscriptions.sms.marketing.can_receive_sms_marketing", "subscriptions.sms.marketing.consent", "subscriptions.sms.marketing.consent_timestamp", "subscriptions.sms.marketing.method", "subscriptions.sms.marketing.method_detail", "subscriptions.sms.marketing.last_updated", "subscriptions.sms.transactional", "subscriptions.sms.transactional.can_receive_sms_transactional", "subscriptions.sms.transactional.consent", "subscriptions.sms.transactional.consent_timestamp", "subscriptions.sms.transactional.method", "subscriptions.sms.transactional.method_detail", "subscriptions.sms.transactional.last_updated", "subscriptions.mobile_push", "subscriptions.mobile_push.marketing", "subscriptions.mobile_push.marketing.can_receive_push_marketing", "subscriptions.mobile_push.marketing.consent", "subscriptions.mobile_push.marketing.consent_timestamp", "predictive_analytics", "predictive_analytics.historic_clv", "predictive_analytics.predicted_clv", "predictive_analytics.total_clv", "predictive_analytics.historic_number_of_orders", "predictive_analytics.predicted_number_of_orders", "predictive_analytics.average_days_between_orders", "predictive_analytics.average_order_value", "predictive_analytics.churn_probability", "predictive_analytics.expected_date_of_next_order" };

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text with no format check here; it stays null until the user types a value, even after
     * the flag is enabled.
     */
    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>email</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>phone_number</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>external_id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>_kx</tt>: <tt>equals</tt><br/><tt>created</tt>: <tt>greater-than</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>greater-than</tt>, <tt>less-than</tt><br/><tt>subscriptions.email.marketing.list_suppressions.reason</tt>: <tt>equals</tt><br/><tt>subscriptions.email.marketing.list_suppressions.timestamp</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>subscriptions.email.marketing.list_suppressions.list_id</tt>: <tt>equals</tt><br/><tt>subscriptions.email.marketing.suppression.reason</tt>: <tt>equals</tt><br/><tt>subscriptions.email.marketing.suppression.timestamp</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding INCLUDE_VALUES[0], "lists", and is shown only while
     * includeEnabled is true.
     */
    @Widget(title = "Include", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(INCLUDE_VALUES[0]) };
    private static final String[] INCLUDE_VALUES = { "lists", "push-tokens", "segments" };

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * The cursor is a plain string, null by default, and has no validation in this class.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Bounded by the two validation classes below to 1 through 100 inclusive. The default of 20
     * lies inside that range, so a freshly enabled field passes.
     */
    @Widget(title = "Page[size]", description = "Default: 20. Min: 1. Max: 100.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * The long literal returned here widens to the double that getMin declares. The value 1
     * rejects zero and negative page sizes.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1L;
        }
    }

    /**
     * Upper bound for page size; any entry above 100 is rejected by the dialog.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100L;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Restricted to SORT_VALUES, defaulting to "created", which sorts ascending by creation.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    private static final String[] SORT_VALUES = { "created", "-created", "email", "-email", "id", "-id", "subscriptions.email.marketing.list_suppressions.timestamp", "-subscriptions.email.marketing.list_suppressions.timestamp", "subscriptions.email.marketing.suppression.timestamp", "-subscriptions.email.marketing.suppression.timestamp", "updated", "-updated" };

    /**
     * The minimum-length validation rejects an empty value in the dialog, and validateSettings
     * repeats the check when the node runs.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    @Widget(title = "Result Format", description = """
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
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * The array order fixes both the dropdown order and the default result format. The Jolt shift
     * sends each element of the response's data array to its own row: type, id, attributes, links
     * and relationships land in columns 0 to 4. Those indexes must match the order of the five
     * addBodyColumn calls, because swapping either side would put values under the wrong headings
     * or types.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
                .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"links\":\"rows[#2][3]\",\"relationships\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec()).build(),
            new SimpleResponseMapper.Builder().withBody().build()
    };

    /** Settings stored without a result format are loaded as raw response. */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        /**
         * Its matcher fires only when the stored settings have no resultFormat string, and those
         * settings get "raw_response". Settings that already carry a value load unchanged.
         */
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration
                    .builder(settings -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null)
                    .build()
            );
        }
    }

    /**
     * Does a linear search of MAPPERS by identifier and returns the first match. If the stored
     * value matches no identifier, orElseThrow throws NoSuchElementException.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only revision and result format are checked here. The optional parameters and their flags
     * pass through whatever their values are.
     */
    void validateSettings() throws InvalidSettingsException {
        // A null revision, which can come from loaded settings, is rejected together with an empty
        // one.
        if (revision == null || revision.isEmpty())
            throw new InvalidSettingsException("Value for \u201CRevision\u201D is required.");
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
    }

    /**
     * Returns the fixed JSON:API media type, no matter which result format is selected.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
