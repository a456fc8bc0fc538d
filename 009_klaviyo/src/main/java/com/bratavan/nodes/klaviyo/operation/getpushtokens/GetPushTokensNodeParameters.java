/*
 * Holds the dialog settings for a GET request to the push-token listing path and turns them into
 * HTTP request parameters. Each optional query value is paired with a boolean flag. That flag's
 * BooleanReference drives a SHOW effect, and getRequestParams reads the same flag, so a value is
 * shown and sent only while its flag is set. The three multi-value query settings are stored as
 * arrays of single-string widget groups. Each has a persistor that writes and reads it as a flat
 * string array, and a choices provider backed by a fixed value list. The static MAPPERS list is
 * built once and sorted by priority; it supplies both the Result Format choices and the mapper
 * that getRequestParams picks by identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getpushtokens;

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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetPushTokensNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the Include array as one string array under a single key. The two other persistors in
     * this class have the same shape and differ only in key, element type and value list.
     */
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {
        /**
         * Resolved when this nested class is first initialized, by reading the outer class's value
         * list; that list has one entry, so the default is also the only allowed choice.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing key yields a one-element array holding the default, such as [profile]. A
            // key saved with an empty array loads back as an empty array, because the fallback
            // applies only when the key is absent.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Include::new)
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Each element is reduced to its text, so the text is the only part of an element that
            // is stored.
            final var stringArray = Arrays.stream(obj)
                .map(v -> v.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor owns, so the framework can tie the field to
            // its stored setting.
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one chosen value so the array widget can render each entry as its own dropdown row.
     */
    static final class Include implements WidgetGroup {
        /**
         * The no-arg form leaves text null until a value is assigned.
         */
        Include() {
        }

        /**
         * Used by the persistor's load and by the field default to wrap a stored string.
         */
        Include(final String text) {
            this.text = text;
        }

        /**
         * The empty title and description keep each row to just the dropdown, whose options come
         * from the nested provider.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;
        /**
         * Offers every entry of the outer value list, in its declared order, as a dropdown option.
         */
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }
    }

    /**
     * Same storage scheme as the Include persistor, under its own key and with the push-token
     * field list.
     */
    private static final class Fields_Push_TokenPersistor implements NodeParametersPersistor<Fields_Push_Token[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PUSH_TOKEN_VALUES[0];

        static final String CONFIG_KEY = "fieldsPushToken";

        @Override
        public Fields_Push_Token[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Push_Token::new)
                .toArray(Fields_Push_Token[]::new);
        }

        @Override
        public void save(final Fields_Push_Token[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj)
                .map(v -> v.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One selectable push-token field name per array row.
     */
    static final class Fields_Push_Token implements WidgetGroup {
        Fields_Push_Token() {
        }

        Fields_Push_Token(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Push_TokenChoicesProvider.class)
        String text;
        private static final class Fields_Push_TokenChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PUSH_TOKEN_VALUES);
            }
        }
    }

    /**
     * Same storage scheme again, for the profile field list.
     */
    private static final class Fields_ProfilePersistor implements NodeParametersPersistor<Fields_Profile[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_VALUES[0];

        static final String CONFIG_KEY = "fieldsProfile";

        @Override
        public Fields_Profile[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Profile::new)
                .toArray(Fields_Profile[]::new);
        }

        @Override
        public void save(final Fields_Profile[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj)
                .map(v -> v.text)
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][]{{CONFIG_KEY}};
        }
    }

    /**
     * One selectable profile field name per array row.
     */
    static final class Fields_Profile implements WidgetGroup {
        Fields_Profile() {
        }

        Fields_Profile(final String text) {
            this.text = text;
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ProfileChoicesProvider.class)
        String text;
        private static final class Fields_ProfileChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_PROFILE_VALUES);
            }
        }
    }


    /**
     * Gates both the visibility of the array below and whether its entries are sent. Settings
     * saved without this key load as false.
     */
    @Widget(title="Set Fields[profile]", description="Enable to set the optional field <b>Fields[profile]</b>")
    @ValueReference(FieldsProfileEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsProfileEnabled = false;
    /**
     * Marker type that lets the Effect on the array read this flag's current value.
     */
    private static final class FieldsProfileEnabledRef implements BooleanReference{}


    /**
     * Each row adds one fields[profile] query parameter, so two rows such as email and id yield
     * two parameters with the same name. The default is one row holding the list's first value,
     * created.
     */
    @Widget(
        title = "Fields[profile]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate= FieldsProfileEnabledRef.class, type=EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(Fields_ProfilePersistor.class)
    Fields_Profile[] fieldsProfile = new Fields_Profile[] {new Fields_Profile(Fields_ProfilePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for the profile field rows; index 0 also serves as the default row value.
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
        "properties",
        "title",
        "updated"
    };

    /**
     * Gates the push-token field array below in the same way the profile flag gates its array.
     */
    @Widget(title="Set Fields[push Token]", description="Enable to set the optional field <b>Fields[push Token]</b>")
    @ValueReference(FieldsPushTokenEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsPushTokenEnabled = false;
    private static final class FieldsPushTokenEnabledRef implements BooleanReference{}


    /**
     * Emits one fields[push-token] query parameter per row; the parameter name uses a hyphen while
     * the config key does not. The default row is background, the first list entry.
     */
    @Widget(
        title = "Fields[push Token]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate= FieldsPushTokenEnabledRef.class, type=EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(Fields_Push_TokenPersistor.class)
    Fields_Push_Token[] fieldsPushToken = new Fields_Push_Token[] {new Fields_Push_Token(Fields_Push_TokenPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Allowed values for the push-token field rows; index 0 is the default row value.
     */
    private static final String[] FIELDS_PUSH_TOKEN_VALUES = {
        "background",
        "created",
        "enablement_status",
        "id",
        "metadata",
        "metadata.app_build",
        "metadata.app_id",
        "metadata.app_name",
        "metadata.app_version",
        "metadata.device_id",
        "metadata.device_model",
        "metadata.environment",
        "metadata.klaviyo_sdk",
        "metadata.manufacturer",
        "metadata.os_name",
        "metadata.os_version",
        "metadata.sdk_version",
        "platform",
        "recorded_date",
        "token",
        "vendor"
    };

    /**
     * When set, the filter text is sent as typed; the widget does not check it against the allowed
     * fields listed in its description.
     */
    @Widget(title="Set Filter", description="Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;
    private static final class FilterEnabledRef implements BooleanReference{}


    /**
     * Starts as null and validate does not look at it, so its value is passed on exactly as stored
     * whenever the flag is set.
     */
    @Widget(
        title = "Filter",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>equals</tt><br/><tt>profile.id</tt>: <tt>equals</tt><br/><tt>enablement_status</tt>: <tt>equals</tt><br/><tt>platform</tt>: <tt>equals</tt>
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate= FilterEnabledRef.class, type=EffectType.SHOW)
    String filter = null;

    /**
     * Gates the include array below; while it is false, no include parameter is added.
     */
    @Widget(title="Set Include", description="Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;
    private static final class IncludeEnabledRef implements BooleanReference{}


    /**
     * Each row adds an include query parameter; with only one allowed value, the default row is
     * profile.
     */
    @Widget(
        title = "Include",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate= IncludeEnabledRef.class, type=EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE,
        addButtonText = "Add"
    )
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Only one relationship can be chosen, so any extra rows repeat the same value.
     */
    private static final String[] INCLUDE_VALUES = {
        "profile"
    };

    /**
     * Enables the cursor parameter; the cursor text itself is passed on unchanged.
     */
    @Widget(title="Set Page[cursor]", description="Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;
    private static final class PageCursorEnabledRef implements BooleanReference{}


    @Widget(
        title = "Page[cursor]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate= PageCursorEnabledRef.class, type=EffectType.SHOW)
    String pageCursor = null;

    /**
     * Gates the page size; while false, no page[size] parameter is sent and the field's value is
     * ignored.
     */
    @Widget(title="Set Page[size]", description="Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;
    private static final class PageSizeEnabledRef implements BooleanReference{}


    /**
     * Starts at 20, inside the 1 to 100 range set by the validations below, and is sent as an int
     * only while its flag is set.
     */
    @Widget(
        title = "Page[size]",
        description = """
            Default: 20. Min: 1. Max: 100.
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate= PageSizeEnabledRef.class, type=EffectType.SHOW)
    @NumberInputWidget(
        minValidation = Page_SizeMinValidation.class,
        maxValidation = Page_SizeMaxValidation.class
    )
    int pageSize = 20;

    /**
     * Lower bound of the page size input; the dialog flags values below 1.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }
    /**
     * Upper bound of the page size input; the dialog flags values above 100.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    /**
     * Sent as the revision header on every request regardless of any flag. The widget requires a
     * non-empty value, and validate also rejects a null or empty one.
     */
    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier. Its default is the identifier of whichever mapper sorts first
     * once the static block has run.
     */
    @Widget(
        title="Result Format",
        description=
            """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> ID of push token</li>
            	<li><b>Attributes:</b> </li>
            	<li><b>Relationships:</b> </li>
            	<li><b>Links:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @ChoicesProvider(GetPushTokensNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Built once when the class loads and shared by every instance; the choices provider and
     * getRequestParams both read this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift walks each element of the response's data array. It puts type, id,
        // attributes, relationships and links into the row indexed by that element's position, at
        // columns 0 to 4, matching the five body columns added next in order; for example, the
        // third token becomes rows[2].
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw mapper that keeps the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers registered for this operation id; the result may be empty.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_push_tokens"));
        // Sorts ascending by priority, so the list order, and with it the default result format at
        // index 0, follows the priorities rather than the insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands the shared list to the base provider, which builds the Result Format dropdown from it.
     */
    private static final class GetPushTokensNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (revision != null && !revision.isEmpty()) {
            if (resultFormat == null || resultFormat.isEmpty()) {
                throw new InvalidSettingsException("Value for “Result Format” is required.");
            }
        } else {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Parameters are added in a fixed order: fields, filter, include, page cursor, page size,
        // then the revision header.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/push-tokens");
        // A disabled option is skipped entirely, even when its stored value is set.
        if(fieldsProfileEnabled) {
            Arrays.stream(fieldsProfile).forEach(v ->
                builder.addParam(new Param(ParamType.QUERY, "fields[profile]", v.text))
            );
        }
        if(fieldsPushTokenEnabled) {
            Arrays.stream(fieldsPushToken).forEach(v ->
                builder.addParam(new Param(ParamType.QUERY, "fields[push-token]", v.text))
            );
        }
        if(filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if(includeEnabled) {
            Arrays.stream(include).forEach(v ->
                builder.addParam(new Param(ParamType.QUERY, "include", v.text))
            );
        }
        if(pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        // With the flag off, page size is not sent at all; the default of 20 matters only once the
        // flag is set.
        if(pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        // Added unconditionally; validate is what rejects an empty revision.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET with no body, asking for the application/vnd.api+json response type.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the shared list and the chosen identifier so the builder can select the output
        // mapping.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
