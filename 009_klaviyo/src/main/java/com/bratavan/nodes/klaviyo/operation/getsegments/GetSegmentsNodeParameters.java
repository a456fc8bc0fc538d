/*
 * Holds the dialog settings for the segment-listing request and turns them into an HTTP request
 * description. Each optional query parameter is paired with a boolean toggle. The toggle shows the
 * field in the dialog and also decides, in getRequestParams, whether the parameter is sent.
 * Multi-valued parameters are arrays of one-dropdown wrapper groups, saved by small persistors as
 * plain string arrays. A static list of response mappers backs the Result Format choice, and
 * getRequestParams hands it to the builder together with the chosen identifier. validate rejects
 * an empty revision or result format.
 */
package com.bratavan.nodes.klaviyo.operation.getsegments;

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

@SuppressWarnings("restriction")
final class GetSegmentsNodeParameters implements HttpRequestNodeParameters {

    // Sort provider
    private static final String[] SORT_VALUES = {
            "created",
    		"-created",
    		"id",
    		"-id",
    		"name",
    		"-name",
    		"updated",
    		"-updated",};

    /**
     * Offers the same fixed list regardless of the dialog context it is given.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    // Include persistor
    private static final class IncludePersistor implements NodeParametersPersistor<Include[]> {

        /**
         * This is not a compile-time constant, so it is read when this nested class is first
         * initialized, after the outer class has already set INCLUDE_VALUES; it resolves to
         * "flow-triggers".
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs default makes getStringArray return a
            // one-element array holding the default, so older settings load as a single
            // "flow-triggers" row. Each stored string becomes one Include.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Include::new)
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Only each element's text is stored, in row order. Saving zero rows writes an empty
            // array under the key, so reloading yields zero rows, not the default row.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single settings key this persistor reads and writes.
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    @SuppressWarnings("restriction")
    static final class Include implements WidgetGroup {
        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @ChoicesProvider(IncludeChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    // Fields[tag] persistor
    private static final class Fields_TagPersistor implements NodeParametersPersistor<Fields_Tag[]> {

        /**
         * Same scheme as the Include persistor, under key fieldsTag; the default row is "id", the
         * first allowed tag field.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];
        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // An absent key gives one "id" row; otherwise there is one Fields_Tag per stored
            // string, in stored order.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Tag::new)
                .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    @SuppressWarnings("restriction")
    static final class Fields_Tag implements WidgetGroup {
        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }
        }

        @ChoicesProvider(Fields_TagChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Fields_Tag() {
        }

        Fields_Tag(final String text) {
            this.text = text;
        }
    }

    // Fields[segment] persistor
    private static final class Fields_SegmentPersistor implements NodeParametersPersistor<Fields_Segment[]> {

        /**
         * The default row for Fields[segment] is "created", the first entry of
         * FIELDS_SEGMENT_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_SEGMENT_VALUES[0];
        static final String CONFIG_KEY = "fieldsSegment";

        @Override
        public Fields_Segment[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Segment::new)
                .toArray(Fields_Segment[]::new);
        }

        @Override
        public void save(final Fields_Segment[] obj, final NodeSettingsWO settings) {
            // Empty rows save as an empty array, which round-trips as zero rows.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    @SuppressWarnings("restriction")
    static final class Fields_Segment implements WidgetGroup {
        private static final class Fields_SegmentChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_SEGMENT_VALUES);
            }
        }

        @ChoicesProvider(Fields_SegmentChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Fields_Segment() {
        }

        Fields_Segment(final String text) {
            this.text = text;
        }
    }

    // Fields[flow] persistor
    private static final class Fields_FlowPersistor implements NodeParametersPersistor<Fields_Flow[]> {

        /**
         * The default row for Fields[flow] is "archived", the first entry of FIELDS_FLOW_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];
        static final String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // An absent key gives one "archived" row; otherwise there is one Fields_Flow per
            // stored string.
            return Arrays.stream(
                    settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE))
                .map(Fields_Flow::new)
                .toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    @SuppressWarnings("restriction")
    static final class Fields_Flow implements WidgetGroup {
        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }
        }

        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        @Widget(title = "", description = "")
        String text;

        Fields_Flow() {
        }

        Fields_Flow(final String text) {
            this.text = text;
        }
    }

    /**
     * This toggle is exported through FieldsFlowEnabledRef so the Fields[flow] array is shown only
     * while it is true. getRequestParams tests the same flag. Settings saved without this key load
     * it as false.
     */
    @Widget(title = "Set Fields[flow]",
                        description = """
                            Enable to set the optional field <b>Fields[flow]</b>""")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[flow]",
            description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                """)
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = new Fields_Flow[] { new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Declared after the field that uses it; this works because instance initializers run only
     * after the outer class's static initialization has finished.
     */
    private static final String[] FIELDS_FLOW_VALUES = {
            "archived",
    		"created",
    		"id",
    		"name",
    		"status",
    		"trigger_type",
    		"updated",};

    @Widget(title = "Set Fields[segment]",
                        description = """
                            Enable to set the optional field <b>Fields[segment]</b>""")
    @ValueReference(FieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSegmentEnabled = false;

    private static final class FieldsSegmentEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[segment]",
            description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                """)
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_SegmentPersistor.class)
    Fields_Segment[] fieldsSegment = new Fields_Segment[] { new Fields_Segment(Fields_SegmentPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Choices for every Fields[segment] row, including a dotted nested path. The order matters
     * only in that the first entry is the default.
     */
    private static final String[] FIELDS_SEGMENT_VALUES = {
            "created",
    		"definition",
    		"definition.condition_groups",
    		"id",
    		"is_active",
    		"is_processing",
    		"is_starred",
    		"name",
    		"updated",};

    @Widget(title = "Set Fields[tag]",
                        description = """
                            Enable to set the optional field <b>Fields[tag]</b>""")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[tag]",
            description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                """)
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = new Fields_Tag[] { new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * Only two choices for Fields[tag] rows.
     */
    private static final String[] FIELDS_TAG_VALUES = {
            "id",
    		"name",};

    @Widget(title = "Set Filter",
                        description = """
                            Enable to set the optional field <b>Filter</b>""")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

                                    /**
                                     * Free text, sent unchanged as the filter query parameter. The
                                     * fields and operators listed in the description are not
                                     * checked by this class. The value is null until the user
                                     * enters one.
                                     */
                                    @Widget(title = "Filter",
                    description = """
                        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>name</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>created</tt>: <tt>greater-than</tt><br/><tt>updated</tt>: <tt>greater-than</tt><br/><tt>is_active</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>is_starred</tt>: <tt>equals</tt>
                        """)
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Include",
                        description = """
                            Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Include",
            description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
                """)
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(IncludePersistor.class)
    Include[] include = new Include[] { new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE) };

    private static final String[] INCLUDE_VALUES = {
            "flow-triggers",
    		"tags",};

    /**
     * Toggle for the pagination cursor. With it off, no page[cursor] parameter is added at all.
     */
    @Widget(title = "Set Page[cursor]",
                        description = """
                            Enable to set the optional field <b>Page[cursor]</b>""")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]",
            description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
                """)
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]",
                        description = """
                            Enable to set the optional field <b>Page[size]</b>""")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

                                    @Widget(title = "Page[size]",
                    description = """
                        Default: 10. Min: 1. Max: 10.
                        """)
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 10;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            // Widget validation bounds are doubles, so the integer limit 1 is given as 1.0.
            return 1.0;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            // Upper bound of 10, matching the page-size limit stated in the node description.
            return 10.0;
        }
    }

    @Widget(title = "Set Sort",
                        description = """
                            Enable to set the optional field <b>Sort</b>""")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Sort",
            description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
                """)
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    @Widget(title = "Revision", description = """
                        API endpoint revision (format: YYYY-MM-DD[.suffix])
                        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
                        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                        and columns.</p>
                        <ul>
                        	<li><b>Type:</b> </li>
                        	<li><b>Id:</b> </li>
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
    @ChoicesProvider(GetSegmentsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Hands the full MAPPERS list to the shared choices-provider base class, so the Result Format
     * options always match the mappers registered below.
     */
    private static final class GetSegmentsNodeParametersResponseMapperChoicesProvider
                extends NodeParametersUtils.ResponseMapperChoicesProvider
    {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below and shared by every instance. It is only added to and
     * sorted there.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();
    static {
        // The Jolt shift walks each element of the response's data array and writes its type, id,
        // attributes, relationships and links to positions 0 to 4 of a row. The row index comes
        // from the element's index in data, so a data array of three elements yields three rows.
        // The five body columns below must follow the same order: two string columns, then three
        // JSON columns.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // The second built-in choice keeps the response body without parsing it into columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any mappers that extensions contribute for the get_segments operation. If none
        // match, only the two built-in mappers remain.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_segments"));
        // List.sort is stable, so mappers with equal priority keep the order they were added in.
        // Because the sort runs before any instance exists, it also fixes the default
        // resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Only these two required values are checked; a null or empty string fails, with a message
     * naming the dialog field. Optional fields are not checked here.
     */
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Builds the request from the current field values: a fixed method and path, then query
     * parameters in a fixed order (fields[flow], fields[segment], fields[tag], filter, include,
     * page[cursor], page[size], sort), each only when its toggle is on. The revision header comes
     * last. With every toggle off, the request has no query parameters and only the header.
     */
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

		// static endpoint parameters
		builder.setMethod("GET");
		builder.setPath("/api/segments");

		// dynamic parameters (query & header)
        if (fieldsFlowEnabled) {
            // Each array row becomes a separate parameter with the same name. For example, rows
            // "name" and "created" add two fields[flow] parameters instead of one joined value.
            Arrays.stream(fieldsFlow).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[flow]", value.text)));
        }
        if (fieldsSegmentEnabled) {
            Arrays.stream(fieldsSegment).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[segment]", value.text)));
        }
        if (fieldsTagEnabled) {
            Arrays.stream(fieldsTag).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
        }
        if (filterEnabled) {
            // Sends the filter text as stored, including when it is still null.
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (includeEnabled) {
            // As with the field lists, each Include row becomes its own include parameter, in row
            // order.
            Arrays.stream(include).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Passed as the int from the dialog. When the toggle is off, nothing is added,
            // whatever value the field holds.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
// Added unconditionally and after all query parameters, so every request carries the revision.
builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.NONE);
        // The response is expected in the JSON:API media type, whose top-level data array the
        // table mapper's shift reads.
        builder.setResponseType("application/vnd.api+json");
        // Passes the whole mapper list together with the stored identifier, so the builder selects
        // the mapper for the chosen Result Format.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
