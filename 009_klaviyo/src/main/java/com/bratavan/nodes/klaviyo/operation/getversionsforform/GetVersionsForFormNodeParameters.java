/*
 * Holds the dialog settings for the form-versions request and turns them into request parameters.
 * Each optional query value is paired with a boolean toggle, and the toggle's reference shows or
 * hides the widget for that value. getRequestParams adds a query parameter only while its toggle
 * is on. validate rejects missing required text before a request is built. A static list of
 * response mappers, sorted by priority, supplies the Result Format choices and is also given to
 * the request builder, which picks one mapper by the stored identifier.
 */
package com.bratavan.nodes.klaviyo.operation.getversionsforform;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Field initial values act as defaults for new nodes and, through loadDefaultIfAbsent, for stored
 * settings that lack a given key.
 */
final class GetVersionsForFormNodeParameters implements HttpRequestNodeParameters {
    
    /**
     * Required path value. It starts as null, so a new node fails validate until the user enters
     * an id; the widget also flags an empty string.
     */
    @Widget(title = "Id", description = """
        The ID of the form
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Toggle for the sparse-fieldset list below. When it is false, the list keeps its rows in the
     * settings but contributes nothing to the request.
     */
    @Widget(title = "Set Fields[form Version]", description = """
        Enable to set the optional field <b>Fields[form Version]</b>""")
    @ValueReference(FieldsFormVersionEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean fieldsFormVersionEnabled = false;

    /**
     * Marker type that links the toggle's value to the SHOW effect on the list widget.
     */
    private static final class FieldsFormVersionEnabledRef implements BooleanReference {}

    /**
     * Stored through the custom persistor as a flat string array under one key rather than as
     * nested groups. The list starts with one row holding the first allowed field name.
     */
    @Persistor(Fields_Form_VersionPersistor.class)
    @Widget(title = "Fields[form Version]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FieldsFormVersionEnabledRef.class, type = Effect.EffectType.SHOW)
    @ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
    Fields_Form_Version[] fieldsFormVersion = new Fields_Form_Version[] { new Fields_Form_Version(Fields_Form_VersionPersistor.DEFAULT_ELEMENT_VALUE) };

    /**
     * One list row, wrapping a single field name picked from the fixed set.
     */
    static final class Fields_Form_Version implements WidgetGroup {
    
        @Widget(title = "", description = "")
        @ChoicesProvider(value = Fields_Form_VersionChoicesProvider.class)
        String text;

        private static final class Fields_Form_VersionChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                // Returns the fixed field names in declaration order; the context is not
                // consulted.
                return Arrays.asList(FIELDS_FORM_VERSION_VALUES);
            }
        }

        Fields_Form_Version() {
            // serialization
        }

        Fields_Form_Version(final String text) {
            this.text = text;
        }
    }

    /**
     * Converts between row objects and a plain string array. For example, rows created_at and id
     * are saved as the array {"created_at", "id"} under the key fieldsFormVersion.
     */
    private static final class Fields_Form_VersionPersistor implements NodeParametersPersistor<Fields_Form_Version[]> {

        /**
         * Evaluated when this nested class initializes, by which time the outer static array
         * exists, so it resolves to the first allowed name.
         */
        static final String DEFAULT_ELEMENT_VALUE = FIELDS_FORM_VERSION_VALUES[0];

        static final String CONFIG_KEY = "fieldsFormVersion";

        @Override
        public Fields_Form_Version[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // When the key is absent, the varargs default yields a one-element array. Old settings
            // therefore load as one row with the default name, which matches the field's initial
            // value.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY, DEFAULT_ELEMENT_VALUE)) //
                .map(Fields_Form_Version::new) //
                .toArray(Fields_Form_Version[]::new);
        }

        @Override
        public void save(final Fields_Form_Version[] obj, final NodeSettingsWO settings) {
            // Only each row's text is written, and row order is kept, so load restores the same
            // sequence.
            String[] stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the single key this persistor owns so the framework can map the setting to
            // its config path.
            return new String[][]{ { CONFIG_KEY } };
        }
    };

    /**
     * Allowed field names; index 0 is the default for new rows and for settings without the key.
     */
    private static final String[] FIELDS_FORM_VERSION_VALUES = {"ab_test", "ab_test.variation_name", "created_at", "form_type", "id", "status", "updated_at", "variation_name"};

    @Widget(title = "Set Filter", description = """
        Enable to set the optional field <b>Filter</b>""")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {}

    /**
     * Sent verbatim as one query value when enabled; the filter expression is neither parsed nor
     * checked here.
     */
    @Widget(title = "Filter", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>form_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>created_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = """
        Enable to set the optional field <b>Page[cursor]</b>""")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {}

    /**
     * Cursor text passed through unchanged when enabled.
     */
    @Widget(title = "Page[cursor]", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = """
        Enable to set the optional field <b>Page[size]</b>""")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {}

    /**
     * The range 1 to 100 is enforced by the two validator classes below in the dialog; validate()
     * does not check pageSize.
     */
    @Widget(title = "Page[size]", description = """
        Default: 20. Min: 1. Max: 100.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * Lower bound for the page size widget; Page_SizeMaxValidation supplies the upper bound of
     * 100.
     */
    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    @Widget(title = "Set Sort", description = """
        Enable to set the optional field <b>Sort</b>""")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {}

    /**
     * Defaults to the first sort option. Each option appears both with and without a leading
     * minus.
     */
    @Widget(title = "Sort", description = """
        For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    private static final String[] SORT_VALUES = {"created_at", "-created_at", "updated_at", "-updated_at"};

    /**
     * Sent as a header on every request, whatever the toggles say. validate requires it to be
     * non-empty.
     */
    @Widget(title = "Revision", description = """
        API endpoint revision (format: YYYY-MM-DD[.suffix])
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds the identifier of one mapper in MAPPERS. The default is whichever mapper sorts first
     * by priority, which is not necessarily the table mapper added first. The Migration annotation
     * delegates the handling of older stored forms to the shared utility.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Type:</b> </li>
        	<li><b>Id:</b> ID of the form version. Generated by Klaviyo.</li>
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
    @ChoicesProvider(GetVersionsForFormNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Feeds the shared choices provider with this operation's mapper list, so the dialog offers
     * exactly the mappers the request builder can pick from.
     */
    private static final class GetVersionsForFormNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block below. Because it is initialized before any instance exists,
     * the resultFormat default can read its first element.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec sends each element of the response data array to one row; #2 is that
        // element's index in the array. For example, data[1].id lands in rows[1][1] and becomes
        // the Id column of the second row. The column order added here must match the indexes 0 to
        // 4 used in the spec.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\",\"attributes\":\"rows[#2][2]\",\"relationships\":\"rows[#2][3]\",\"links\":\"rows[#2][4]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
            .build());

        // Raw mapper: returns the response body and status in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());

        // Appends any mappers registered elsewhere for this operation id; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_versions_for_form"));
        // List.sort is stable, so mappers with equal priority keep the order in which they were
        // added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in this order and stop at the first missing value, and an empty string counts
        // as missing. Optional values are not checked here, even when their toggle is on.
        if (id == null || id.isEmpty() ) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if (revision == null || revision.isEmpty() ) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty() ) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        // Builds a GET request; the PATH parameter fills the {id} placeholder in the template.
        builder.setMethod("GET");
        builder.setPath("/api/forms/{id}/form-versions");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (fieldsFormVersionEnabled) {
            // Each row becomes its own query parameter under the same name. For example, two rows
            // give fields[form-version]=id and fields[form-version]=status; rows with the same
            // value are not merged.
            Arrays.stream(fieldsFormVersion).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields[form-version]", value.text)));
        }
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        // Added unconditionally, after all query parameters.
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        // The expected response media type is JSON:API; no request body is sent.
        builder.setResponseType("application/vnd.api+json");
        // Selects the mapper whose identifier equals resultFormat from the same sorted list the
        // dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
