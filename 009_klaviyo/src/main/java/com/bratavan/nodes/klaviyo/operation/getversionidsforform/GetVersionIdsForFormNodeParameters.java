/*
 * Holds the dialog settings for a GET request that lists the version IDs of one form, and turns
 * them into request parameters for the shared HTTP node model. Each optional query field is paired
 * with a boolean toggle whose reference drives an Effect that shows the field only while the
 * toggle is on. getRequestParams sends that field only when the toggle is set. validate() checks
 * the required values. The static MAPPERS list, sorted by priority, supplies both the Result
 * Format choices and the mapper picked for the response.
 */
package com.bratavan.nodes.klaviyo.operation.getversionidsforform;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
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
final class GetVersionIdsForFormNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the SORT_VALUES entries as the Sort choices, in their declared order.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    /**
     * Required path value: the widget rejects an empty string, and validate() also rejects null or
     * empty.
     */
    @Widget(
        title = "Id",
        description = """
            The ID of the form
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Feeds FilterEnabledRef, which the SHOW effect on filter reads; getRequestParams adds the
     * filter query only while this is true.
     */
    @Widget(
        title = "Set Filter",
        description = "Enable to set the optional field <b>Filter</b>"
    )
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    private static final class FilterEnabledRef implements BooleanReference {}


    /**
     * Sent as the filter query value exactly as typed; while the toggle is off, any text here is
     * kept but not sent.
     */
    @Widget(
        title = "Filter",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering\
            <br/>Allowed field(s)/operator(s):\
            <br/><tt>form_type</tt>: <tt>any</tt>, <tt>equals</tt>\
            <br/><tt>status</tt>: <tt>equals</tt>\
            <br/><tt>updated_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>\
            <br/><tt>created_at</tt>: <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;


    /**
     * Same toggle pattern as filterEnabled, gating the page[cursor] query.
     */
    @Widget(
        title = "Set Page[cursor]",
        description = "Enable to set the optional field <b>Page[cursor]</b>"
    )
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {}


    @Widget(
        title = "Page[cursor]",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String pageCursor = null;


    @Widget(
        title = "Set Page[size]",
        description = "Enable to set the optional field <b>Page[size]</b>"
    )
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {}


    /**
     * The dialog bounds this to 1..100 through the two validators below, and 20 is only the
     * initial value. Nothing is sent unless pageSizeEnabled is set; for example, enabled with 50,
     * the request adds page[size]=50.
     */
    @Widget(
        title = "Page[size]",
        description = """
            Default: 20. Min: 1. Max: 100.
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(
        minValidation = Page_SizeMinValidation.class,
        maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

    /**
     * Lower bound for the pageSize widget, returned as a double because the overridden method
     * returns one.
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


    @Widget(
        title = "Set Sort",
        description = "Enable to set the optional field <b>Sort</b>"
    )
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {}

    /**
     * Defaults to SORT_VALUES[0], created_at. The array is static, so it is initialised before any
     * instance exists, even though it is declared below this field.
     */
    @Widget(
        title = "Sort",
        description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    private static final String[] SORT_VALUES = new String[]{
        "created_at",
        "-created_at",
        "updated_at",
        "-updated_at"
    };

    /**
     * Sent as the revision header on every request, and validate() requires it to be non-empty.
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
     * Stores a mapper identifier, not a display label. The default is the identifier of element 0
     * after MAPPERS is sorted, so it is the mapper with the smallest priority, not necessarily the
     * table mapper added first.
     */
    @Widget(
        title = "Result Format",
        description = """
          <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
          <p><b>Structured Table:</b> Returns a parsed table with data split into rows
          and columns.</p>
          <ul>
          \t<li><b>Type:</b> </li>
          \t<li><b>Id:</b> ID of the form version. Generated by Klaviyo.</li>
          </ul>
          <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
          <ul>
          \t<li><b>body:</b> Response body</li>
          \t<li><b>status:</b> HTTP status code</li>
          </ul>
          """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by all instances and filled once in the static block; both the choices provider and
     * pickResponseMapper read it.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift turns each element of the data array into one row, with type at index 0
        // and id at index 1, in the same order as the Type and Id columns. For example, data[1] =
        // {type:"t", id:"x"} becomes rows[1] = ["t","x"].
        MAPPERS.add(new TransformToTableMapper.Builder()
                    .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .build());

        // Raw mapper built with the response body included.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers registered for this operation id; the result may add none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_version_ids_for_form"));
        // Sorts in ascending order of priority(), which fixes both the order of the choices and
        // which mapper becomes the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the shared choices logic this same MAPPERS list, so the dialog lists exactly the
     * mappers getRequestParams chooses from.
     */
    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    // Throws an InvalidSettingsException if a required value is missing
    @Override
    public void validate() throws InvalidSettingsException {
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        // An empty identifier is rejected here, before pickResponseMapper is asked to match it.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Parameters are added in a fixed order: the path id, then the enabled query fields, then the
     * revision header.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/forms/{id}/relationships/form-versions");

        // Supplies the value for the {id} placeholder in the path template above.
        builder.addParam(new Param(ParamType.PATH, "id", id));

        // Each optional query is added only when its toggle is on. For example, with only
        // sortEnabled set and sort set to -updated_at, the request carries sort=-updated_at
        // besides id and revision.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }

        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }

        if (pageSizeEnabled) {
            // Passed as an int rather than as text.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }

        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }

        builder.addParam(new Param(ParamType.HEADER,"revision", revision));

        // A GET request here carries no body.
        builder.setBodyType(BodyType.NONE);
        // Expected response media type, the JSON:API variant.
        builder.setResponseType("application/vnd.api+json");
        // Selects the mapper from MAPPERS whose identifier matches resultFormat, from the same
        // list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
