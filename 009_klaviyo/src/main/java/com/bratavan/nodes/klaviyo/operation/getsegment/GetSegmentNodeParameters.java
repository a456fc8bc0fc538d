/*
 * Holds the dialog settings for the segment lookup node and turns them into one HTTP GET request.
 * A required id fills the {id} path segment. Five optional query parameters each pair a boolean
 * toggle with an array of fixed choices; the toggle shows or hides the array widget through an
 * Effect, and a persistor stores the array as a flat string array. A revision header and a result
 * format complete the request: validate() rejects empty required values, and getRequestParams()
 * assembles the method, path, parameters and the response mapper picked from the priority-sorted
 * MAPPERS list.
 */
package com.bratavan.nodes.klaviyo.operation.getsegment;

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

@SuppressWarnings("restriction")
final class GetSegmentNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, and with loadDefaultIfAbsent, settings that lack this key also load as null.
     * validate() then rejects it, so a node cannot run until an id is entered. getRequestParams()
     * sends the value as the path parameter "id".
     */
    @Widget(title = "Id", description = """
            
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Gates the array below in two places: the Effect shows the array widget only while this is
     * true, and getRequestParams() adds its values only when it is true. When it is false, the
     * array keeps and persists its rows, but none of them reach the request.
     */
    @Widget(
        title = "Set Additional Fields[segment]",
        description = "Enable to set the optional field <b>Additional Fields[segment]</b>")
    @ValueReference(AdditionalFieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsSegmentEnabled = false;

    /**
     * An empty marker type; it exists only as the shared key that links the toggle's
     * ValueReference to the Effect predicate on the array field.
     */
    private static final class AdditionalFieldsSegmentEnabledRef implements BooleanReference {
    }

    /**
     * The array starts with one row holding the first allowed value, so enabling the toggle
     * immediately yields one valid choice. The field is saved by its persistor rather than by
     * default field serialization.
     */
    @Widget(
        title = "Additional Fields[segment]",
        description = """
                Request additional fields not included by default in the response. Supported values: 'profile_count'
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Additional_Fields_SegmentPersistor.class)
    Additional_Fields_Segment[] additionalFieldsSegment = new Additional_Fields_Segment[] {
        new Additional_Fields_Segment(Additional_Fields_SegmentPersistor.DEFAULT_ELEMENT_VALUE)};

    /**
     * Wraps one string so the array widget can render each entry as its own row with a dropdown;
     * the value sent in the query is the text field.
     */
    static final class Additional_Fields_Segment implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_SegmentChoicesProvider.class)
        String text;

        /**
         * Returns the same fixed list whatever the context, so the dropdown never depends on input
         * data or other settings.
         */
        private static final class Additional_Fields_SegmentChoicesProvider
                implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(GetSegmentNodeParameters.ADDITIONAL_FIELDS_SEGMENT_VALUES);
            }
        }

        /**
         * Leaves text null; such a row is saved as a null element by the persistor and sent as a
         * null query value.
         */
        Additional_Fields_Segment() {
        }

        Additional_Fields_Segment(String text) {
            this.text = text;
        }
    }

    /**
     * The allowed values for this parameter. Element 0 also serves as the default for a new array
     * and for settings in which the key is missing.
     */
    private static final String[] ADDITIONAL_FIELDS_SEGMENT_VALUES = {"profile_count"};

    /**
     * Stores the row array as a single string array under CONFIG_KEY, not as nested groups.
     * getConfigPaths reports that one key so the framework knows where this field lives.
     */
    private static final class Additional_Fields_SegmentPersistor
            implements NodeParametersPersistor<Additional_Fields_Segment[]> {
        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_SEGMENT_VALUES[0];
        static final String CONFIG_KEY = "additionalFieldsSegment";

        @Override
        public Additional_Fields_Segment[] load(NodeSettingsRO settings)
                throws InvalidSettingsException {
            // A missing key falls back to a one-element array holding the default. For example,
            // settings without "additionalFieldsSegment" load as one row with the first allowed
            // value. A stored empty array is present, so it loads as zero rows and sends nothing.
            return Arrays.stream(
                settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Additional_Fields_Segment::new).toArray(Additional_Fields_Segment[]::new);
        }

        @Override
        public void save(Additional_Fields_Segment[] obj, NodeSettingsWO settings) {
            // Each row maps to its text in array order, so a later load rebuilds the same rows in
            // the same order.
            final var stringArray =
                Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Same toggle-and-array pattern as additional fields: the array below is shown and sent only
     * while this is true.
     */
    @Widget(
        title = "Set Fields[flow]",
        description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Fields[flow]",
        description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = new Fields_Flow[] {
        new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

    static final class Fields_Flow implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(GetSegmentNodeParameters.FIELDS_FLOW_VALUES);
            }
        }

        Fields_Flow() {
        }

        Fields_Flow(String text) {
            this.text = text;
        }
    }

    /**
     * Element 0, "archived", becomes the default row both for new settings and when the key is
     * missing on load.
     */
    private static final String[] FIELDS_FLOW_VALUES =
        {"archived", "created", "id", "name", "status", "trigger_type", "updated"};

    private static final class Fields_FlowPersistor
            implements NodeParametersPersistor<Fields_Flow[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];
        static final String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing "fieldsFlow" key loads as the single default row; a present key loads
            // exactly the stored strings, even ones outside the choice list.
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Flow::new).toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(Fields_Flow[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Toggle for the segment field selection; only while it is true do the rows below become
     * fields[segment] query parameters.
     */
    @Widget(
        title = "Set Fields[segment]",
        description = "Enable to set the optional field <b>Fields[segment]</b>")
    @ValueReference(FieldsSegmentEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsSegmentEnabled = false;

    private static final class FieldsSegmentEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Fields[segment]",
        description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsSegmentEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_SegmentPersistor.class)
    Fields_Segment[] fieldsSegment = new Fields_Segment[] {
        new Fields_Segment(Fields_SegmentPersistor.DEFAULT_ELEMENT_VALUE)};

    static final class Fields_Segment implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_SegmentChoicesProvider.class)
        String text;

        private static final class Fields_SegmentChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(GetSegmentNodeParameters.FIELDS_SEGMENT_VALUES);
            }
        }

        Fields_Segment() {
        }

        Fields_Segment(String text) {
            this.text = text;
        }
    }

    /**
     * Values are passed through unchanged. A dotted entry such as "definition.condition_groups" is
     * sent as that exact string, and "created" at index 0 is the default row.
     */
    private static final String[] FIELDS_SEGMENT_VALUES = {"created", "definition",
        "definition.condition_groups", "id", "is_active", "is_processing", "is_starred", "name",
        "profile_count", "updated"};

    private static final class Fields_SegmentPersistor
            implements NodeParametersPersistor<Fields_Segment[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_SEGMENT_VALUES[0];
        static final String CONFIG_KEY = "fieldsSegment";

        @Override
        public Fields_Segment[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            // A missing "fieldsSegment" key loads as one row holding "created".
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Segment::new).toArray(Fields_Segment[]::new);
        }

        @Override
        public void save(Fields_Segment[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Toggle for the tag field selection; the array below is shown and sent only while this is
     * true.
     */
    @Widget(
        title = "Set Fields[tag]",
        description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Fields[tag]",
        description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = new Fields_Tag[] {
        new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE)};

    static final class Fields_Tag implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(GetSegmentNodeParameters.FIELDS_TAG_VALUES);
            }
        }

        Fields_Tag() {
        }

        Fields_Tag(String text) {
            this.text = text;
        }
    }

    /**
     * Only two tag fields are offered, and "id" at index 0 is the default row.
     */
    private static final String[] FIELDS_TAG_VALUES = {"id", "name"};

    private static final class Fields_TagPersistor
            implements NodeParametersPersistor<Fields_Tag[]> {
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];
        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Fields_Tag::new).toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(Fields_Tag[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Toggle for related resources; while it is true, each row below is sent as an "include" query
     * parameter.
     */
    @Widget(
        title = "Set Include",
        description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }

    @Widget(
        title = "Include",
        description = """
                For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(
        elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    static final class Include implements WidgetGroup {
        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(NodeParametersInput context) {
                return Arrays.asList(GetSegmentNodeParameters.INCLUDE_VALUES);
            }
        }

        Include() {
        }

        Include(String text) {
            this.text = text;
        }
    }

    /**
     * Element 0, "flow-triggers", is the default row, so enabling Include without edits requests
     * that relation only.
     */
    private static final String[] INCLUDE_VALUES = {"flow-triggers", "tags"};

    private static final class IncludePersistor
            implements NodeParametersPersistor<Include[]> {
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];
        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, new String[] {DEFAULT_ELEMENT_VALUE}))
                .map(Include::new).toArray(Include[]::new);
        }

        @Override
        public void save(Include[] obj, NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {new String[] {CONFIG_KEY}};
        }
    }

    /**
     * Sent as the "revision" request header. validate() only checks that it is non-null and
     * non-empty; the format stated in the description is not checked here.
     */
    @Widget(
        title = "Revision",
        description = """
                API endpoint revision (format: YYYY-MM-DD[.suffix])
                """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier, not the mapper itself. The instance initializer reads
     * MAPPERS.get(0) when each object is built, which is after the static block has filled and
     * sorted the list, so the default is whichever mapper sorts first. Loading goes through
     * ResponseMapperMigration.
     */
    @Widget(
        title = "Result Format",
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Type:</b> </li>
                \t<li><b>Attributes:</b> </li>
                \t<li><b>Id:</b> </li>
                \t<li><b>Relationships:</b> </li>
                \t<li><b>Links:</b> </li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetSegmentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Shared by every instance, by the choices provider and by getRequestParams(). It is filled
     * and sorted only in the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    // Mappers are ordered by priority; the first one is the default result format
    static {
        // The shift spec moves data.type, data.attributes, data.id, data.relationships and
        // data.links into cells 0 to 4 of row 0. Those positions must line up with the five
        // addBodyColumn calls below, in the same order. Type and Id are string columns; the other
        // three are JSON columns.
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping(
                    "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"attributes\":\"rows[0][1]\","
                        + "\"id\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
                .build());
        // The raw response mapper, built with the body included; per the Result Format
        // description, its output has body and status columns.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension-supplied mappers registered for the "get_segment" operation id, which
        // is the same id used as a search keyword in the factory.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_segment"));
        // Sorts in ascending order of priority(). List.sort is stable, so mappers with equal
        // priority keep their insertion order: table first, then raw, then extensions.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Offers the same MAPPERS list in the Result Format dropdown, so every choice is a mapper that
     * pickResponseMapper can find.
     */
    private static final class GetSegmentNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Checks id, revision and resultFormat in that order and throws at the first value that is
     * null or empty. Only emptiness is tested, so an id of " " passes.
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

    @Override
    public HttpRequestParams getRequestParams() {
        // A fresh builder is used on each call, so repeated calls do not carry over parameters.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/segments/{id}");
        // Fills the {id} placeholder in the path set on the line above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each row adds its own query parameter under the same name. For example, with
        // Fields[segment] enabled and rows "name" and "id", two fields[segment] parameters are
        // added in array order. Disabled groups add nothing.
        if (additionalFieldsSegmentEnabled) {
            Arrays.stream(additionalFieldsSegment).forEach(value -> builder
                .addParam(new Param(ParamType.QUERY, "additional-fields[segment]", value.text)));
        }
        if (fieldsFlowEnabled) {
            Arrays.stream(fieldsFlow).forEach(value -> builder
                .addParam(new Param(ParamType.QUERY, "fields[flow]", value.text)));
        }
        if (fieldsSegmentEnabled) {
            Arrays.stream(fieldsSegment).forEach(value -> builder
                .addParam(new Param(ParamType.QUERY, "fields[segment]", value.text)));
        }
        if (fieldsTagEnabled) {
            Arrays.stream(fieldsTag).forEach(value -> builder
                .addParam(new Param(ParamType.QUERY, "fields[tag]", value.text)));
        }
        if (includeEnabled) {
            Arrays.stream(include).forEach(value -> builder
                .addParam(new Param(ParamType.QUERY, "include", value.text)));
        }
        // The revision travels as a header rather than a query parameter, after all the query
        // parameters are added.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET sends no request body.
        builder.setBodyType(BodyType.NONE);
        // Declares the media type the response is expected in.
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper whose identifier matches resultFormat, using the same sorted list
        // that supplied the dropdown choices and the default.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
