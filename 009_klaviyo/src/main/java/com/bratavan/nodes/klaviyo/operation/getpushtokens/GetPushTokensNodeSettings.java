/*
 * Defines the dialog settings of a KNIME node that fetches push tokens: optional sparse field
 * lists, a filter, related resources to include, paging values, an API revision and the result
 * format. Each optional query value pairs a boolean flag, exposed through a BooleanReference, with
 * a field that the dialog shows only while that flag is set. The multi-select lists are arrays of
 * one-string WidgetGroup rows, and a persistor stores each list as a flat string array under its
 * own config key. getResponseMapper turns the chosen resultFormat identifier into one entry of
 * MAPPERS, validateSettings checks the two required values, and a migration fills resultFormat for
 * settings saved without it.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokens;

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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class GetPushTokensNodeSettings implements DefaultNodeSettings {

    /**
     * Offers each entry of MAPPERS as a choice, keyed by identifier() so that getResponseMapper
     * can match the stored resultFormat back to a mapper. The choices keep the order of MAPPERS,
     * so the structured-table mapper comes first; the description is left null.
     */
    private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
        @Override
        public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
            return Arrays.stream(MAPPERS)
                    .map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
                    .toList();
        }
    }

    /**
     * Stores the Include rows as one flat string array rather than as nested per-row settings.
     * load and save are inverse and nothing removes duplicates, so two rows {"profile","profile"}
     * save as that two-element array and reload as two rows.
     */
    private static final class IncludePersistor implements NodeSettingsPersistor<Include[]> {
        static String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // getStringArray is declared to throw InvalidSettingsException, for example when the
            // key is absent. A stored empty array yields zero rows.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Include::new)
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // The array keeps row order, and a row whose text is null is written as a null
            // element.
            String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor reads and writes, the same CONFIG_KEY used by
            // load and save.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * One row of the Include array widget; text holds the selected value.
     */
    static final class Include implements WidgetGroup {
        /**
         * Limits each row's dropdown to INCLUDE_VALUES. A value loaded from settings is not
         * checked against this list.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * An empty title and description leave each row unlabelled inside the array widget.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * The no-argument constructor leaves text null until a value is chosen or loaded.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Uses the same flat string-array scheme as IncludePersistor, under the key fieldsPushToken.
     */
    private static final class Fields_Push_TokenPersistor implements NodeSettingsPersistor<Fields_Push_Token[]> {
        static String CONFIG_KEY = "fieldsPushToken";

        @Override
        public Fields_Push_Token[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Push_Token::new)
                    .toArray(Fields_Push_Token[]::new);
        }

        @Override
        public void save(final Fields_Push_Token[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Row type for the push-token field list; its dropdown offers FIELDS_PUSH_TOKEN_VALUES.
     */
    static final class Fields_Push_Token implements WidgetGroup {
        private static final class Fields_Push_TokenChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
                return Arrays.asList(FIELDS_PUSH_TOKEN_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Push_TokenChoicesProvider.class)
        String text;

        Fields_Push_Token() {
        }

        Fields_Push_Token(final String text) {
            this.text = text;
        }
    }

    /**
     * Uses the same flat string-array scheme as IncludePersistor, under the key fieldsProfile.
     */
    private static final class Fields_ProfilePersistor implements NodeSettingsPersistor<Fields_Profile[]> {
        static String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY))
                    .map(Fields_Profile::new)
                    .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
            String[] stringArray = Arrays.stream(obj)
                    .map(s -> s.text)
                    .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    /**
     * Row type for the profile field list; its dropdown offers FIELDS_PROFILE_VALUES.
     */
    static final class Fields_Profile implements WidgetGroup {
        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(DefaultNodeSettingsContext context) {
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
     * FieldsProfileEnabledRef exposes this flag to the SHOW effect on fieldsProfile. It is false
     * by default, so the list starts hidden.
     */
    @Widget(title = "Set Fields[profile]", description = """
            Enable to set the optional field <b>Fields[profile]</b>""")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;

    private static final class FieldsProfileEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding FIELDS_PROFILE_VALUES[0], "email". The static array is set when
     * the class is initialised, before any instance initializer reads it.
     */
    @Widget(title = "Fields[profile]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsProfileEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = { new Fields_Profile(FIELDS_PROFILE_VALUES[0]) };

    /**
     * Lists the profile attribute names offered in each row. Index 0 supplies the default row
     * above, so reordering the array changes that default.
     */
    private static final String[] FIELDS_PROFILE_VALUES = { "email", "phone_number", "external_id", "first_name",
            "last_name", "organization", "locale", "title", "image", "created", "updated", "last_event_date",
            "location", "location.address1", "location.address2", "location.city", "location.country",
            "location.latitude", "location.longitude", "location.region", "location.zip", "location.timezone",
            "location.ip", "properties" };

    /**
     * FieldsPushTokenEnabledRef exposes this flag to the SHOW effect on fieldsPushToken.
     */
    @Widget(title = "Set Fields[push Token]", description = """
            Enable to set the optional field <b>Fields[push Token]</b>""")
    @ValueReference(FieldsPushTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsPushTokenEnabled = false;

    private static final class FieldsPushTokenEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding FIELDS_PUSH_TOKEN_VALUES[0], "created". A hidden list keeps its
     * value while the flag is off.
     */
    @Widget(title = "Fields[push Token]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsPushTokenEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(Fields_Push_TokenPersistor.class)
    Fields_Push_Token[] fieldsPushToken = { new Fields_Push_Token(FIELDS_PUSH_TOKEN_VALUES[0]) };

    /**
     * Lists the push-token attribute names offered in each row; dotted entries name nested
     * metadata attributes. Index 0 supplies the default row.
     */
    private static final String[] FIELDS_PUSH_TOKEN_VALUES = { "created", "token", "enablement_status", "platform",
            "vendor", "background", "recorded_date", "metadata", "metadata.device_id", "metadata.klaviyo_sdk",
            "metadata.sdk_version", "metadata.device_model", "metadata.os_name", "metadata.os_version",
            "metadata.manufacturer", "metadata.app_name", "metadata.app_version", "metadata.app_build",
            "metadata.app_id", "metadata.environment" };

    /**
     * FilterEnabledRef exposes this flag to the SHOW effect on filter.
     */
    @Widget(title = "Set Filter", description = """
            Enable to set the optional field <b>Filter</b>""")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Free text with no format check here. The description lists the allowed fields and operators,
     * and null is the unset default.
     */
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>equals</tt><br/><tt>profile.id</tt>: <tt>equals</tt><br/><tt>enablement_status</tt>: <tt>equals</tt><br/><tt>platform</tt>: <tt>equals</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * IncludeEnabledRef exposes this flag to the SHOW effect on include.
     */
    @Widget(title = "Set Include", description = """
            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    /**
     * Defaults to one row holding INCLUDE_VALUES[0].
     */
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget()
    @Persistor(IncludePersistor.class)
    Include[] include = { new Include(INCLUDE_VALUES[0]) };

    /**
     * This list has a single entry, so every dialog row can only select "profile".
     */
    private static final String[] INCLUDE_VALUES = { "profile" };

    /**
     * PageCursorEnabledRef exposes this flag to the SHOW effect on pageCursor.
     */
    @Widget(title = "Set Page[cursor]", description = """
            Enable to set the optional field <b>Page[cursor]</b>""")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Free text that defaults to null and has no format check here.
     */
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * PageSizeEnabledRef exposes this flag to the SHOW effect on pageSize.
     */
    @Widget(title = "Set Page[size]", description = """
            Enable to set the optional field <b>Page[size]</b>""")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The default of 20 lies inside the 1 to 100 range that the two validators below enforce in
     * the dialog. validateSettings does not recheck this range.
     */
    @Widget(title = "Page[size]", description = """
            Default: 20. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * The dialog rejects values below 1. The bound is a double, and the int field is compared
     * against it.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * The dialog rejects values above 100.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    /**
     * IsNotEmptyValidation rejects an empty value in the dialog, and validateSettings rejects null
     * or empty again at configure or run time. The format described for this field is not checked
     * here.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2025-07-15";

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table. The migration below replaces
     * that default only when saved settings lack this key.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> ID of push token</li>
            \t<li><b>Attributes:</b> </li>
            \t<li><b>Links:</b> </li>
            \t<li><b>Relationships:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Entry 0 maps the body with a Jolt shift. Each element of the body's data array becomes one
     * row, and #2 takes the index of the element matched by "*", so data[1].id lands in
     * rows[1][1], the Id column. The five body columns follow the cell indices 0 to 4 in the spec.
     * Entry 1 is built with withBody() only.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder().useJoltMapping(
                    """
                            [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]","relationships":"rows[#2][4]"}}}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Matches only settings with no resultFormat string, because getString with a null default
     * then returns null. For those settings it loads the fixed identifier "raw_response" instead
     * of the MAPPERS[0] default.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(ConfigMigration.builder(o -> {
                return "raw_response";
            }).withMatcher(settings -> {
                return settings.getString("resultFormat", null) == null;
            }).build());
        }
    }

    /**
     * Does a linear search over MAPPERS by identifier. If resultFormat matches no mapper,
     * orElseThrow raises NoSuchElementException instead of returning null.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Treats an empty string like null for the two required fields. It does not check that
     * resultFormat names an existing mapper; getResponseMapper throws in that case.
     */
    void validateSettings() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Returns the JSON:API media type as a constant, whatever the other settings are.
     */
    String getResponseType() {
        return "application/vnd.api+json";
    }
}
