/*
 * Holds the settings of a GET request to /api/lists and turns them into request parameters. Each
 * optional query parameter pairs a boolean toggle with its value; the toggle's BooleanReference
 * lets an Effect show the value widget only while the toggle is on. Multi-valued parameters are
 * arrays of one-string rows chosen from fixed lists, and each has its own persistor that stores
 * them as a string array. validate checks the two required values, and getRequestParams emits only
 * the enabled parameters plus the revision header, choosing a response mapper from the shared
 * static MAPPERS list by the selected Result Format.
 */
package com.bratavan.nodes.klaviyo.operation.getlists;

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

@SuppressWarnings({"restriction"})
final class GetListsNodeParameters implements HttpRequestNodeParameters {

    // region Include[0] (multiselect)

    private static final class SortChoicesProvider implements StringChoicesProvider {

        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Ignores the context and always offers the fixed SORT_VALUES, so changing the sort
            // options means editing only that array.
            return Arrays.asList(SORT_VALUES);
        }

    }

    // Stores the Include rows as one flat string array under a single settings key rather than as
    // nested per-row settings.
    private static final class IncludePersistor
            implements NodeParametersPersistor<Include[]> {

        /**
         * Default text for a fresh row and for settings that lack the key; it is the first entry
         * of INCLUDE_VALUES.
         */
        static final String DEFAULT_ELEMENT_VALUE = INCLUDE_VALUES[0];

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // If the key is absent, getStringArray returns the one-element default, so settings
            // saved without it load as a single row holding the first choice; otherwise each
            // stored string becomes one row, in stored order.
            return Arrays.stream(
                            settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Include::new) //
                    .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            // Keeps only each row's text, in row order, which is exactly what load reads back.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key written by save as the one config path of this field.
            return new String[][] {{CONFIG_KEY}};
        }

    }

    // One row of the Include array: a single dropdown, with an empty title and description so each
    // row shows just the choice.
    static final class Include implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        private static final class IncludeChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Rows may pick any of INCLUDE_VALUES; the list does not depend on the node input.
                return Arrays.asList(INCLUDE_VALUES);
            }

        }

        /**
         * Leaves text null; the persistor and the field default use the one-argument constructor
         * instead.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }

    }

    // endregion

    // region Fields[tag][0] (multiselect)

    private static final class Fields_TagPersistor
            implements NodeParametersPersistor<Fields_Tag[]> {

        /**
         * Same scheme as IncludePersistor, with its own key and the first FIELDS_TAG_VALUES entry
         * as the default.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TAG_VALUES[0];

        static final String CONFIG_KEY = "fieldsTag";

        @Override
        public Fields_Tag[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // Absent key gives one row with the first tag field; a present key gives one row per
            // stored string.
            return Arrays.stream(
                            settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Tag::new) //
                    .toArray(Fields_Tag[]::new);
        }

        @Override
        public void save(final Fields_Tag[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    // One Fields[tag] row, built the same way as an Include row but drawing from
    // FIELDS_TAG_VALUES.
    static final class Fields_Tag implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TagChoicesProvider.class)
        String text;

        private static final class Fields_TagChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TAG_VALUES);
            }

        }

        Fields_Tag() {
        }

        Fields_Tag(final String text) {
            this.text = text;
        }

    }

    // endregion

    // region Fields[list][0] (multiselect)

    private static final class Fields_ListPersistor
            implements NodeParametersPersistor<Fields_List[]> {

        /**
         * First FIELDS_LIST_VALUES entry, used for new rows and when the fieldsList key is
         * missing.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_LIST_VALUES[0];

        static final String CONFIG_KEY = "fieldsList";

        @Override
        public Fields_List[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            return Arrays.stream(
                            settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_List::new) //
                    .toArray(Fields_List[]::new);
        }

        @Override
        public void save(final Fields_List[] obj, final NodeSettingsWO settings) {
            // Row texts go out in order under fieldsList; load rebuilds the rows from the same
            // key.
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    // One Fields[list] row with a dropdown limited to FIELDS_LIST_VALUES.
    static final class Fields_List implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_ListChoicesProvider.class)
        String text;

        private static final class Fields_ListChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_LIST_VALUES);
            }

        }

        Fields_List() {
        }

        Fields_List(final String text) {
            this.text = text;
        }

    }

    // endregion

    // region Fields[flow][0] (multiselect)

    private static final class Fields_FlowPersistor
            implements NodeParametersPersistor<Fields_Flow[]> {

        /**
         * First FIELDS_FLOW_VALUES entry, used for new rows and when the fieldsFlow key is
         * missing.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FLOW_VALUES[0];

        static final String CONFIG_KEY = "fieldsFlow";

        @Override
        public Fields_Flow[] load(final NodeSettingsRO settings)
                throws InvalidSettingsException {
            // A missing key gives a single default row; stored strings map one-to-one onto rows.
            return Arrays.stream(
                            settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
                    .map(Fields_Flow::new) //
                    .toArray(Fields_Flow[]::new);
        }

        @Override
        public void save(final Fields_Flow[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }

    }

    // One Fields[flow] row with a dropdown limited to FIELDS_FLOW_VALUES.
    static final class Fields_Flow implements WidgetGroup {

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_FlowChoicesProvider.class)
        String text;

        private static final class Fields_FlowChoicesProvider implements StringChoicesProvider {

            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_FLOW_VALUES);
            }

        }

        Fields_Flow() {
        }

        Fields_Flow(final String text) {
            this.text = text;
        }

    }

    // endregion

    @Widget(title = "Set Fields[flow]", description = "Enable to set the optional field <b>Fields[flow]</b>")
    @ValueReference(FieldsFlowEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFlowEnabled = false;

    // Reference type that lets the Effect on fieldsFlow read this toggle, so the rows appear only
    // while it is on; @Migrate lets settings saved without the toggle load as false.
    private static final class FieldsFlowEnabledRef implements BooleanReference {
    }

    // Starts as one row with the first flow field. Rows are shown and sent only while
    // fieldsFlowEnabled is true; while it is off, the rows keep their values but do not affect the
    // request.
    @Widget(title = "Fields[flow]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFlowEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(addButtonText = "Add", elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE)
    @Persistor(Fields_FlowPersistor.class)
    Fields_Flow[] fieldsFlow = {new Fields_Flow(Fields_FlowPersistor.DEFAULT_ELEMENT_VALUE)};

    // Choice list for Fields[flow] rows; element 0 is the default for new rows, so reordering the
    // array changes that default.
    private static final String[] FIELDS_FLOW_VALUES = { //
            "archived", //
            "created", //
            "id", //
            "name", //
            "status", //
            "trigger_type", //
            "updated" //
    };

    @Widget(title = "Set Fields[list]", description = "Enable to set the optional field <b>Fields[list]</b>")
    @ValueReference(FieldsListEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsListEnabled = false;

    // Drives the Effect that shows the Fields[list] rows while the toggle is on.
    private static final class FieldsListEnabledRef implements BooleanReference {
    }

    // Each row later becomes its own fields[list] query parameter, so rows "id" and "name" give
    // two parameters.
    @Widget(title = "Fields[list]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsListEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(addButtonText = "Add", elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE)
    @Persistor(Fields_ListPersistor.class)
    Fields_List[] fieldsList = {new Fields_List(Fields_ListPersistor.DEFAULT_ELEMENT_VALUE)};

    // Choices for Fields[list] rows; the first entry is the persistor's default.
    private static final String[] FIELDS_LIST_VALUES = { //
            "created", //
            "id", //
            "name", //
            "opt_in_process", //
            "updated" //
    };

    @Widget(title = "Set Fields[tag]", description = "Enable to set the optional field <b>Fields[tag]</b>")
    @ValueReference(FieldsTagEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTagEnabled = false;

    // Drives the Effect that shows the Fields[tag] rows while the toggle is on.
    private static final class FieldsTagEnabledRef implements BooleanReference {
    }

    @Widget(title = "Fields[tag]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTagEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(addButtonText = "Add", elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE)
    @Persistor(Fields_TagPersistor.class)
    Fields_Tag[] fieldsTag = {new Fields_Tag(Fields_TagPersistor.DEFAULT_ELEMENT_VALUE)};

    // Only two tag fields are offered; the first is the default row value.
    private static final String[] FIELDS_TAG_VALUES = { //
            "id", //
            "name" //
    };

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    // Drives the Effect that shows the Filter text while the toggle is on.
    private static final class FilterEnabledRef implements BooleanReference {
    }

    // Free text sent as one filter query parameter exactly as typed; neither the widget nor
    // validate checks it against the fields and operators listed in the description.
    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>name</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>created</tt>: <tt>greater-than</tt><br/><tt>updated</tt>: <tt>greater-than</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Include", description = "Enable to set the optional field <b>Include</b>")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    // Drives the Effect that shows the Include rows while the toggle is on.
    private static final class IncludeEnabledRef implements BooleanReference {
    }

    // Persisted as a string array by IncludePersistor; each row becomes one include query
    // parameter.
    @Widget(title = "Include", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#relationships
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(addButtonText = "Add", elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE)
    @Persistor(IncludePersistor.class)
    Include[] include = {new Include(IncludePersistor.DEFAULT_ELEMENT_VALUE)};

    // Include choices; element 0 is the default for fresh rows and for a missing key.
    private static final String[] INCLUDE_VALUES = { //
            "flow-triggers", //
            "tags" //
    };

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    // Drives the Effect that shows the Page[cursor] text while the toggle is on.
    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    // Passed through unchanged as the page[cursor] query parameter when enabled.
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    // Drives the Effect that shows the Page[size] input while the toggle is on.
    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    // Kept between 1 and 10 by the two validation classes below; the default of 10 equals the
    // maximum.
    @Widget(title = "Page[size]", description = """
            Default: 10. Min: 1. Max: 10.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 10;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            // Lower bound of the Page[size] input, returned as a double as the MinValidation
            // override requires, though the field itself is an int.
            return 1;
        }

    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            // Upper bound of the Page[size] input, matching the maximum stated in the field
            // description.
            return 10;
        }

    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    // Drives the Effect that shows the Sort dropdown while the toggle is on.
    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    // Each sortable field appears twice, plain and with a leading minus, which under the JSON:API
    // sort convention means descending, e.g. "-updated". Element 0 is the Sort default.
    private static final String[] SORT_VALUES = { //
            "created", //
            "-created", //
            "id", //
            "-id", //
            "name", //
            "-name", //
            "updated", //
            "-updated" //
    };

    // Required: the widget rejects an empty value and validate rejects null or empty. Unlike the
    // optional fields, it is always sent, as the revision header.
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    // Holds the identifier of one MAPPERS entry; its default is the first entry after the static
    // block sorts MAPPERS by priority.
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> Primary key that uniquely identifies this list. Generated by Klaviyo.</li>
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
    @ChoicesProvider(GetListsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Feeds the Result Format dropdown from the same MAPPERS list that getRequestParams picks
    // from, so choices and lookup stay in step.
    private static final class GetListsNodeParametersResponseMapperChoicesProvider extends
            NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    // Shared by all instances and filled once in the static block below, which runs before any
    // instance exists, so resultFormat can read entry 0 at construction.
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // The Jolt shift walks each element of the response's data array and writes its type, id,
        // attributes, relationships and links to rows[i][0] through rows[i][4], where #2 is the
        // index matched by the data "*". For example, data[1].id lands in rows[1][1], the Id
        // column of the second row. The index in each target must match the order of the
        // addBodyColumn calls below.
        MAPPERS.add( //
                new TransformToTableMapper.Builder() //
                        .useJoltMapping(
                                "[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]") //
                        .addBodyColumn(
                                new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                                        .createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                                        .createSpec()) //
                        .addBodyColumn(
                                new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE)
                                        .createSpec())
                        .addBodyColumn(
                                new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE)
                                        .createSpec()) //
                        .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE) //
                                .createSpec())
                        .build() //
        );

        // Second built-in choice, mapping the response without parsing it into columns; withBody
        // includes the response body.
        MAPPERS.add( //
                new SimpleResponseMapper.Builder() //
                        .withBody() //
                        .build() //
        );

        // Adds the extension mappers that match the get_lists operation id to the two built-in
        // ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_lists"));

        // Sorts ascending by priority, so the lowest priority value comes first and becomes the
        // default Result Format; List.sort is stable, so equal priorities keep insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

    }

    // Checks only the two required values; a whitespace-only string passes, and enabled optional
    // fields are not checked here.
    @Override
    public void validate() throws InvalidSettingsException {

        // region revision

        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }

        // endregion

        // region resultFormat

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

        // endregion

    }

    // Builds the request from the current settings. Each optional parameter is added only while
    // its toggle is on, in the fixed order below; then come the revision header, no body, the
    // JSON:API response type and the mapper for resultFormat.
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/lists");

        // fields[flow]
        if (fieldsFlowEnabled) {
            // Adds one fields[flow] query parameter per row, all with the same name, in row order;
            // e.g. rows "id" and "name" add two parameters.
            Arrays.stream(fieldsFlow) //
                    .forEach( //
                            param -> builder.addParam( //
                                    new Param( //
                                            ParamType.QUERY,
                                            "fields[flow]", //
                                            param.text) //
                            ) //
                    );
        }

        // fields[list]
        if (fieldsListEnabled) {
            // Same per-row expansion for fields[list].
            Arrays.stream(fieldsList) //
                    .forEach( //
                            param -> builder.addParam( //
                                    new Param( //
                                            ParamType.QUERY,
                                            "fields[list]", //
                                            param.text) //
                            ) //
                    );
        }

        // fields[tag]
        if (fieldsTagEnabled) {
            Arrays.stream(fieldsTag) //
                    .forEach( //
                            param -> builder.addParam( //
                                    new Param( //
                                            ParamType.QUERY,
                                            "fields[tag]", //
                                            param.text) //
                            ) //
                    );
        }

        // filter
        if (filterEnabled) {
            // The filter text goes out as a single parameter, unparsed.
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }

        // include
        if (includeEnabled) {
            // Each Include row becomes its own include parameter.
            Arrays.stream(include) //
                    .forEach( //
                            param -> builder.addParam( //
                                    new Param( //
                                            ParamType.QUERY,
                                            "include", //
                                            param.text) //
                            ) //
                    );
        }

        // page[cursor]
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }

        // page[size]
        if (pageSizeEnabled) {
            // The int page size is passed as the parameter value; for pageSize 5 with the toggle
            // on, the request gets page[size] 5.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }

        // sort
        if (sortEnabled) {
            // Only the single selected sort key is sent, e.g. "-created".
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }

        // Sent on every request, regardless of any toggle, as a header rather than a query
        // parameter.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        // A GET request carries no body.
        builder.setBodyType(BodyType.NONE);

        // Expects the JSON:API media type in the response.
        builder.setResponseType("application/vnd.api+json");

        // Selects from MAPPERS by the stored resultFormat identifier; the same list backs the
        // dropdown.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
