/*
 * Holds the dialog settings for the template listing request and turns them into HTTP request
 * parameters. Each optional query parameter is paired with a boolean toggle. The toggle's
 * BooleanReference drives an Effect that shows the value widget only while the toggle is on, and
 * getRequestParams adds the parameter only when the toggle is true. The two multi-value fields are
 * arrays of single-string WidgetGroup elements, which dedicated persistors save and load as plain
 * string arrays. A static list of response mappers, sorted by priority, supplies both the Result
 * Format choices and the mapper picked when the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.gettemplates;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.array.ArrayWidget.ElementLayout;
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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetTemplatesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Returns the fixed SORT_VALUES list as dropdown choices. Each sort key appears in both a
     * plain form and a minus-prefixed form.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(GetTemplatesNodeParameters.SORT_VALUES);
        }
    }

    /**
     * Stores the element array under one key as a flat string array, so the settings hold only the
     * chosen strings and not the widget group objects.
     */
    private static final class Fields_TemplatePersistor implements NodeParametersPersistor<Fields_Template[]> {

        /**
         * The first allowed value, "amp". It is used for missing settings and for the field's
         * initial one-element array.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_TEMPLATE_VALUES[0];
        static final String CONFIG_KEY = "fieldsTemplate";

        @Override
        public Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Template::new) //
                .toArray(Fields_Template[]::new);
        }

        @Override
        public void save(final Fields_Template[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one array element so the array widget can render it as a single dropdown row. Its
     * choices are limited to FIELDS_TEMPLATE_VALUES.
     */
    static final class Fields_Template implements WidgetGroup {

        private static final class Fields_TemplateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(FIELDS_TEMPLATE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Fields_TemplateChoicesProvider.class)
        String text;

        Fields_Template() {
        }

        /**
         * Used by the persistor's load and by the field initializer to wrap a stored string.
         */
        Fields_Template(final String text) {
            this.text = text;
        }
    }

    /**
     * Works the same way as the fields persistor, but under its own config key and with its own
     * default.
     */
    private static final class Additional_Fields_TemplatePersistor
        implements NodeParametersPersistor<Additional_Fields_Template[]> {

        /**
         * The allowed list has only one entry, "definition", so both this default and the initial
         * element are that value.
         */
        static final String DEFAULT_ELEMENT_VALUE = ADDITIONAL_FIELDS_TEMPLATE_VALUES[0];
        static final String CONFIG_KEY = "additionalFieldsTemplate";

        @Override
        public Additional_Fields_Template[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            return Arrays
                .stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Additional_Fields_Template::new) //
                .toArray(Additional_Fields_Template[]::new);
        }

        @Override
        public void save(final Additional_Fields_Template[] obj, final NodeSettingsWO settings) {
            final var stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * Wraps one additional-fields element, and its dropdown offers only
     * ADDITIONAL_FIELDS_TEMPLATE_VALUES.
     */
    static final class Additional_Fields_Template implements WidgetGroup {

        private static final class Additional_Fields_TemplateChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(ADDITIONAL_FIELDS_TEMPLATE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(Additional_Fields_TemplateChoicesProvider.class)
        String text;

        Additional_Fields_Template() {
        }

        Additional_Fields_Template(final String text) {
            this.text = text;
        }
    }

    /**
     * With loadDefaultIfAbsent, settings saved without this key load as false instead of failing.
     */
    @Widget( //
        title = "Set Additional Fields[template]", //
        description = "Enable to set the optional field <b>Additional Fields[template]</b>" //
    )
    @ValueReference(AdditionalFieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean additionalFieldsTemplateEnabled = false;

    /**
     * Marker type that ties the toggle's value to the SHOW effect on the array below.
     */
    private static final class AdditionalFieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Each element becomes its own additional-fields[template] query parameter. The array starts
     * with one element set to the default.
     */
    @Widget( //
        title = "Additional Fields[template]", //
        description = """
                        Request additional fields not included by default in the response. Supported values: 'definition'
                        """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = AdditionalFieldsTemplateEnabledRef.class,
        type = EffectType.SHOW)
    @ArrayWidget( //
        elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
        addButtonText = "Add" //
    )
    @Persistor(Additional_Fields_TemplatePersistor.class)
    Additional_Fields_Template[] additionalFieldsTemplate =
        new Additional_Fields_Template[] {new Additional_Fields_Template(Additional_Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * These static arrays are read only from instance initializers, choice providers and nested
     * classes. Those run after the outer class's static initialization, so declaring the arrays
     * below their users does not leave them null.
     */
    private static final String[] ADDITIONAL_FIELDS_TEMPLATE_VALUES = new String[] {"definition"};

    @Widget( //
        title = "Set Fields[template]", //
        description = "Enable to set the optional field <b>Fields[template]</b>" //
    )
    @ValueReference(FieldsTemplateEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsTemplateEnabled = false;

    private static final class FieldsTemplateEnabledRef implements BooleanReference {
    }

    /**
     * Each element is sent as a repeated fields[template] query parameter. For example, the
     * elements name and html give two parameters with that same name.
     */
    @Widget( //
        title = "Fields[template]", //
        description = """
                        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
                        """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsTemplateEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget( //
        elementLayout = ElementLayout.HORIZONTAL_SINGLE_LINE, //
        addButtonText = "Add" //
    )
    @Persistor(Fields_TemplatePersistor.class)
    Fields_Template[] fieldsTemplate =
        new Fields_Template[] {new Fields_Template(Fields_TemplatePersistor.DEFAULT_ELEMENT_VALUE)};
    /**
     * These strings are the only dropdown choices offered for each element, and index 0 is the
     * persistor's default.
     */
    private static final String[] FIELDS_TEMPLATE_VALUES = new String[] { //
        "amp", //
        "created", //
        "definition", //
        "definition.body", //
        "definition.body.id", //
        "definition.body.properties", //
        "definition.body.properties.css_class", //
        "definition.body.properties.id", //
        "definition.body.sections", //
        "definition.body.styles", //
        "definition.body.styles.background_color", //
        "definition.body.styles.width", //
        "definition.id", //
        "definition.styles", //
        "definition.template_id", //
        "editor_type", //
        "html", //
        "id", //
        "name", //
        "text", //
        "updated"};

    /**
     * This toggle, like the others, controls both whether its field is visible and whether that
     * field is sent.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {
    }

    /**
     * Sent verbatim as a single filter query parameter. The text is not checked anywhere in this
     * class.
     */
    @Widget( //
        title = "Filter", //
        description = """
                        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>name</tt>: <tt>any</tt>, <tt>contains</tt>, <tt>equals</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
                        """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = EffectType.SHOW)
    String filter;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    /**
     * Passed through unchanged as page[cursor] whenever its toggle is on.
     */
    @Widget( //
        title = "Page[cursor]", //
        description = """
                        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
                        """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = EffectType.SHOW)
    String pageCursor;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The dialog limits the value to 1..10 through the two validation classes below. The value is
     * sent only when the toggle is on, and it starts at 10.
     */
    @Widget( //
        title = "Page[size]", //
        description = """
                        Default: 10. Min: 1. Max: 10.
                        """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = EffectType.SHOW)
    @NumberInputWidget(
        minValidation = Page_SizeMinValidation.class,
        maxValidation = Page_SizeMaxValidation.class
    )
    int pageSize = 10;

    /**
     * Lower bound for the page size widget, expressed as a double as the validation API requires.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1.0;
        }
    }

    /**
     * Upper bound for the page size widget. It matches the initial value, so the default is
     * already at the maximum.
     */
    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 10.0;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * Starts at the first choice, "created". The choices come from SORT_VALUES through
     * SortChoicesProvider.
     */
    @Widget( //
        title = "Sort", //
        description = """
                        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
                        """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    private static final String[] SORT_VALUES = new String[] { //
        "created", //
        "-created", //
        "id", //
        "-id", //
        "name", //
        "-name", //
        "updated", //
        "-updated"};

    /**
     * Unlike the optional fields, this is always sent, as a header. The text widget rejects empty
     * input, and validate repeats the check for loaded settings.
     */
    @Widget( //
        title = "Revision", //
        description = """
                        API endpoint revision (format: YYYY-MM-DD[.suffix])
                        """ //
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier rather than a mapper object. The default is the identifier of
     * whichever mapper sorts first by priority, which is not necessarily Structured Table. Loading
     * is routed through ResponseMapperMigration.
     */
    @Widget( //
        title = "Result Format", //
        description = """
                        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                        and columns.</p>
                        <ul>
                        	<li><b>Type:</b> </li>
                        	<li><b>Attributes:</b> </li>
                        	<li><b>Id:</b> The ID of template</li>
                        	<li><b>Links:</b> </li>
                        </ul>
                        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                        <ul>
                        	<li><b>body:</b> Response body</li>
                        	<li><b>status:</b> HTTP status code</li>
                        </ul>
                        """ //
    )
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(GetTemplatesNodeParameters.GetTemplatesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once by the static block below and then shared by the choices provider, the
     * resultFormat default and getRequestParams. The Structured Table Jolt shift sends the i-th
     * item under data to row i and places its type, attributes, id and links into columns 0 to 3,
     * matching the four body columns in order. For example, two templates produce two rows. The
     * final sort is stable, so mappers with equal priority keep their insertion order.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {

        // 0 - Structured Table
        MAPPERS.add( //
            new TransformToTableMapper.Builder() //
                .useJoltMapping("""
                                [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","attributes":"rows[#2][1]","id":"rows[#2][2]","links":"rows[#2][3]"}}}}]
                    """) //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
                .build());

        // 1 - Raw Response
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // 2+ - Extension response mappings matching this operation
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_templates"));

        // sort by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same list object, so the dialog choices and the mapper resolved at request time
     * see identical entries in identical order.
     */
    private static final class GetTemplatesNodeParametersResponseMapperChoicesProvider
        extends ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final var b = new HttpRequestParams.Builder();
        b.setMethod("GET");
        b.setPath("/api/templates");
        // A disabled option contributes nothing even when a value is stored, so turning a toggle
        // off keeps its value for later.
        if (additionalFieldsTemplateEnabled) {
            // Adds one parameter per element under the same name, and an empty array adds none.
            Arrays.stream(additionalFieldsTemplate) //
                .forEach(
                    value -> b.addParam(new Param(ParamType.QUERY, "additional-fields[template]", value.text)));
        }
        if (fieldsTemplateEnabled) {
            Arrays.stream(fieldsTemplate) //
                .forEach(value -> b.addParam(new Param(ParamType.QUERY, "fields[template]", value.text)));
        }
        if (filterEnabled) {
            b.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            b.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // The int value is handed to Param directly, and its range was enforced only by the
            // dialog validations.
            b.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            b.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // Added on every call, after all query parameters.
        b.addParam(new Param(ParamType.HEADER, "revision", revision));
        b.setBodyType(BodyType.NONE);
        b.setResponseType("application/vnd.api+json");
        // The mapper is chosen by matching resultFormat against the identifiers in the same list
        // the dialog offered.
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }
}
