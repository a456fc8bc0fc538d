/*
 * Holds the dialog settings for a node that sends a GET request to the tags endpoint, and turns
 * them into HTTP request parameters. Most optional query parameters pair a boolean toggle with a
 * value field; the toggle's BooleanReference drives a SHOW effect on that field. Multi-valued
 * parameters are arrays of small WidgetGroup wrappers, which dedicated persistors save as plain
 * string arrays. Choice lists come from static string arrays, and a static list of response
 * mappers, sorted by priority, supplies the Result Format choices and default. validate() checks
 * the two required settings, and getRequestParams() reads every toggle to build the query, the
 * revision header and the mapper choice.
 */
package com.bratavan.nodes.klaviyo.operation.gettags;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetTagsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the four sort keys as listed in SORT_VALUES; following the JSON:API convention the
     * response type names, a leading minus denotes the descending form of the same key.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Converts the Include array to and from one string array under the key "include", one entry
     * per element's text, so the settings store plain strings rather than nested groups.
     */
    private static final class IncludePersistor
        implements NodeParametersPersistor<Include[]> {

        /**
         * Serves both as the load fallback and, through the include field's instance initializer,
         * as the starting element for a new node, so both cases begin with one element holding
         * "tag-group".
         */
        static final String DEFAULT_ELEMENT_VALUE =
            INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            // getStringArray returns the varargs default when the key is absent, giving a
            // one-element array; a stored empty array loads as zero elements, and getRequestParams
            // then adds no include parameter.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    DEFAULT_ELEMENT_VALUE))
                .map(Include::new)
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj,
                final NodeSettingsWO settings) {
            // Element order is kept, so a reload restores the same sequence in which
            // getRequestParams emits the parameters.
            String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Lists the single key that save writes, matching CONFIG_KEY.
            return new String[][] { { CONFIG_KEY } };
        }
    }

    @SuppressWarnings("serial")
    static final class Include implements WidgetGroup {

        private static final class IncludeChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        /**
         * The empty title and description leave each array row with just the dropdown, whose
         * values are limited to INCLUDE_VALUES by the provider above.
         */
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        Include() {
            // Required empty constructor
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme as IncludePersistor, but under the key "fieldsTagGroup" and with a fallback
     * element of "default", the first entry of FIELDS_TAG_GROUP_VALUES.
     */
    private static final class Fields_Tag_GroupPersistor
        implements NodeParametersPersistor<Fields_Tag_Group[]> {

        static final String DEFAULT_ELEMENT_VALUE =
            FIELDS_TAG_GROUP_VALUES[0];

        static final String CONFIG_KEY = "fieldsTagGroup";

        @Override
        public Fields_Tag_Group[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    DEFAULT_ELEMENT_VALUE))
                .map(Fields_Tag_Group::new)
                .toArray(Fields_Tag_Group[]::new);
        }

        @Override
        public void save(final Fields_Tag_Group[] obj,
                final NodeSettingsWO settings) {
            String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    @SuppressWarnings("serial")
    static final class Fields_Tag_Group implements WidgetGroup {

        private static final class Fields_Tag_GroupChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_GROUP_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_Tag_GroupChoicesProvider.class)
        String text;

        Fields_Tag_Group() {
            // Required empty constructor
        }

        Fields_Tag_Group(final String text) {
            this.text = text;
        }
    }

    /**
     * Same scheme again under the key "fieldsTag"; the fallback element is "id".
     */
    private static final class Fields_TagPersistor
        implements NodeParametersPersistor<Fields_Tag[]> {

        static final String DEFAULT_ELEMENT_VALUE =
            FIELDS_TAG_VALUES[0];

        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings)
            throws InvalidSettingsException {
            return Arrays.stream(settings.getStringArray(CONFIG_KEY,
                    DEFAULT_ELEMENT_VALUE))
                .map(Fields_Tag::new)
                .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj,
                final NodeSettingsWO settings) {
            String[] stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] { { CONFIG_KEY } };
        }
    }

    @SuppressWarnings("serial")
    static final class Fields_Tag implements WidgetGroup {

        private static final class Fields_TagChoicesProvider
            implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        Fields_Tag() {
            // Required empty constructor
        }

        Fields_Tag(final String text) {
            this.text = text;
        }
    }

    /**
     * When false, the stored tag-group values stay saved but are hidden and not sent.
     * loadDefaultIfAbsent lets settings saved without this key load as false instead of failing.
     */
    @Widget(title = "Set Fields[tag Group]", description =
        "Enable to set the optional field <b>Fields[tag Group]</b>")
    @ValueReference(FieldsTagGroupEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagGroupEnabled = false;

    private static final class FieldsTagGroupEnabledRef
        implements BooleanReference {
    }

    /**
     * Each element becomes its own fields[tag-group] query parameter. The settings key is
     * fieldsTagGroup, while the query name keeps the hyphen.
     */
    @Widget(title = "Fields[tag Group]", description =
        "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagGroupEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_Tag_GroupPersistor.class)
    Fields_Tag_Group[] fieldsTagGroup;
    {
        // Runs for every new instance and gives one "default" element, which loaded settings then
        // replace.
        fieldsTagGroup = new Fields_Tag_Group[] {
            new Fields_Tag_Group(Fields_Tag_GroupPersistor.DEFAULT_ELEMENT_VALUE)
        };
    };
    /**
     * Acts as the choice list and, through index 0, as the default element, so reordering it
     * changes the default for new nodes and for settings that lack the key.
     */
    private static final String[] FIELDS_TAG_GROUP_VALUES =
        { "default", "exclusive", "id", "name" };

    /**
     * Gates the fields[tag] query parameters in the same way as the tag-group toggle.
     */
    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef
        implements BooleanReference {
    }

    /**
     * Each element adds one fields[tag] parameter, so choosing both "id" and "name" adds two
     * parameters with that name.
     */
    @Widget(title = "Fields[tag]", description =
        "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag;
    {
        // Starts new instances with one "id" element before any settings are loaded.
        fieldsTag = new Fields_Tag[] {
            new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE)
        };
    };
    /**
     * The first entry, "id", is the default element for fieldsTag.
     */
    private static final String[] FIELDS_TAG_VALUES =
        { "id", "name" };

    /**
     * Gates the single filter query parameter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef
        implements BooleanReference {
    }

    /**
     * Free text passed unchanged as one filter parameter. It stays null until the user enters
     * something, and only the name field with the listed operators is documented as allowed.
     */
    @Widget(title = "Filter", description =
        "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>"
                + "Allowed field(s)/operator(s):<br/>"
                + "<tt>name</tt>: <tt>contains</tt>, <tt>ends-with</tt>, <tt>equals</tt>, <tt>starts-with</tt>\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    /**
     * Gates the include query parameters.
     */
    @Widget(title = "Set Include", description =
            "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef
        implements BooleanReference {
    }

    /**
     * Each element calls addParam once, duplicates included, so two "tag-group" rows add the
     * parameter twice.
     */
    @Widget(title = "Include", description =
        "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include;
    {
        // Starts new instances with one "tag-group" element.
        include = new Include[] {
            new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)
        };
    };
    /**
     * Holds a single choice, so every include element can only be "tag-group".
     */
    private static final String[] INCLUDE_VALUES = { "tag-group" };

    /**
     * Gates the page[cursor] query parameter.
     */
    @Widget(title = "Set Page[cursor]", description =
        "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef
        implements BooleanReference {
    }

    /**
     * The stored text is passed unchanged, and its initial value is null.
     */
    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    /**
     * Gates the page[size] query parameter.
     */
    @Widget(title = "Set Page[size]", description =
        "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef
        implements BooleanReference {
    }

    /**
     * The bounds 1 and 50 come from the two validation classes below; the default of 50 equals the
     * maximum.
     */
    @Widget(title = "Page[size]", description = "Default: 50. Min: 1. Max: 50.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 50;

    /**
     * Lower bound of 1 for the Page[size] number input.
     */
    private static final class Page_SizeMinValidation
        extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Upper bound of 50 for the Page[size] number input.
     */
    private static final class Page_SizeMaxValidation
        extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            return 50;
        }
    }

    /**
     * Gates the sort query parameter.
     */
    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef
        implements BooleanReference {
    }

    /**
     * Holds "id", the first SORT_VALUES entry, from the start, even while the toggle is off.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting\n")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    /**
     * Each value starts with a field name, optionally prefixed by a minus sign.
     */
    private static final String[] SORT_VALUES =
        { "id", "-id", "name", "-name" };

    /**
     * Unlike the optional fields, this has no toggle: it must be non-empty for both the widget and
     * validate(), and getRequestParams sends it as a header on every request.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The stored value is a mapper identifier, not a label. Its default is the identifier of
     * MAPPERS.get(0) after the priority sort; the static block has already run by the time any
     * instance is created.
     */
    @Widget(title = "Result Format", description =
        """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> The Tag ID</li>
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
    @ChoicesProvider(GetTagsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block, this one list backs the choices provider, the default
     * resultFormat and pickResponseMapper.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec walks each element of the response's data array. "#2" takes that
        // element's index from two levels up, so data[3].id goes to rows[3][1]. The five row
        // positions 0 to 4 line up with the five body columns in the order they are added: Type
        // and Id are strings, and Attributes, Relationships and Links are JSON.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(
                    new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                    new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());
        // Raw-response mapper built with the body enabled.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Any mappers returned for the operation id "get_tags" join the two built-in ones before
        // sorting.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_tags"));
        // Sorts ascending by priority, so the mapper with the smallest priority becomes index 0
        // and therefore the default format. Because List.sort is stable, mappers with equal
        // priorities keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Hands the same static list to the shared choices-provider base class, so the dropdown shows
     * exactly the mappers that getRequestParams picks from.
     */
    private static final class GetTagsNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only the two settings without toggles are checked here; every optional field is skipped.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Catches both a null from loaded settings and an empty string, while whitespace-only text
        // passes.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        // A loaded value that is null or empty fails here before any request is built.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds a new request from the current field values on each call. The toggles decide which
     * query parameters appear, while the method, path, revision header, body type and response
     * type are the same on every call.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/tags");
        // A false toggle skips this parameter even when values are stored. With the toggle on and
        // the default element, one query Param named fields[tag-group] with value "default" is
        // added.
        if (fieldsTagGroupEnabled) {
            Arrays.stream(fieldsTagGroup).forEach(value -> builder
                .addParam(new Param(ParamType.QUERY, "fields[tag-group]", value.text)));
        }
        if (fieldsTagEnabled) {
            Arrays.stream(fieldsTag).forEach(value -> builder
                .addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
        }
        // Adds exactly one filter Param, which holds null if the user enabled the toggle without
        // entering text.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> builder
                .addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // pageSize is passed to Param as an int rather than a string; its 1 to 50 range comes
            // from the number widget's validations.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // The revision header is added whatever the toggles say.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the full mapper list together with the stored resultFormat identifier, so the
        // request carries the mapper the user chose from that same list.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
