/*
 * Holds the settings for listing a flow's flow-action relationships and converts them into an HTTP
 * request description. The required id and revision always go into the request. Filter, page
 * cursor, page size and sort each sit behind a boolean toggle, which both shows the field in the
 * dialog and decides whether its query parameter is sent. The result format comes from a static,
 * priority-sorted mapper list that the dropdown and getRequestParams share. validate must pass
 * before the request is built.
 */
package com.bratavan.nodes.klaviyo.operation.getactionidsforflow;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetActionIdsForFlowNodeParameters implements HttpRequestNodeParameters {

    /**
     * Offers the entries of SORT_VALUES as they stand; each key appears once plain and once with a
     * leading minus.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    @Widget(title = "Id", description = "\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String id = null;

    /**
     * FilterEnabledRef links this toggle to the Filter field below, which is shown only while the
     * toggle is true. getRequestParams also reads the toggle to decide whether to send the filter.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Marker type that links the toggle's value to the Effect on the filter field; it needs no
     * body.
     */
    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Filter", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering"
            + "<br/>Allowed field(s)/operator(s):<br/><tt>id</tt>: <tt>any</tt><br/><tt>action_type</tt>: <tt>any</tt>, <tt>equals</tt><br/><tt>status</tt>: <tt>equals</tt><br/><tt>created</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt><br/><tt>updated</tt>: <tt>equals</tt>, <tt>greater-or-equal</tt>, <tt>greater-than</tt>, <tt>less-or-equal</tt>, <tt>less-than</tt>"
            + "\n")
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String filter = null;

    /**
     * Follows the same pattern as the filter toggle: it controls both the visibility of the cursor
     * field and whether page[cursor] is sent.
     */
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[cursor]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination"
            + "\n")
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @ValueReference(PageSizeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * The two validation classes below bound this value to 1..50. The default of 50 equals the
     * upper bound, and the value is sent only while the page size toggle is on.
     */
    @Widget(title = "Page[size]", description = "Default: 50. Min: 1. Max: 50."
            + "\n")
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 50;

    private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 50;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    /**
     * The default is read from SORT_VALUES, which is declared further down. This works because the
     * static array is filled during class initialization, before any instance initializer runs.
     */
    @Widget(title = "Sort", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting"
            + "\n")
    @ChoicesProvider(SortChoicesProvider.class)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @Migrate(loadDefaultIfAbsent = true)
    String sort = SORT_VALUES[0];

    /**
     * Order matters: the first entry is the default sort, and this list order is the order handed
     * to the dropdown.
     */
    private static final String[] SORT_VALUES = new String[] {
        "action_type",
        "-action_type",
        "created",
        "-created",
        "id",
        "-id",
        "status",
        "-status",
        "updated",
        "-updated"
    };

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String revision = "2026-07-15";

    /**
     * Defaults to the first mapper after the priority sort. This also relies on the static block
     * filling MAPPERS before any instance exists.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n<ul>\n\t<li><b>Type:</b> </li>\n\t<li><b>Id:</b> </li>\n</ul>\n<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n<ul>\n\t<li><b>body:</b> Response body</li>\n\t<li><b>status:</b> HTTP status code</li>\n</ul>\n")
    @ChoicesProvider(GetActionIdsForFlowNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {

        // Unlike the single-object variant, this spec iterates over the data array. For three data
        // entries, the types land in column 0 of rows 0, 1 and 2 and the ids in column 1, giving
        // one table row per relationship.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":" +
                    // #2 is the index matched by "*", i.e. the position in the data array, used as row index
                    "{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build());

        // Fallback option that keeps the response body unparsed.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Extension mappers registered for this operation id are appended. The stable List.sort
        // keeps the two built-in mappers in this order when priorities tie.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_action_ids_for_flow"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

    }

    private static final class GetActionIdsForFlowNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks the required fields only, in declaration order, so the first missing one is reported.
     * Null and empty are treated alike.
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

        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/flows/{id}/relationships/flow-actions");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        // Each optional query parameter is added only when its toggle is on, so a value left in a
        // hidden field stays in the settings but is not sent.
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // The int is passed as it is; with the default of 50 and the toggle on, page[size]
            // carries 50.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");

        // Passes the stored identifier together with the same list the dropdown was built from, so
        // the choice resolves against identical entries.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();

    }

}
