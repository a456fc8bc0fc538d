/*
 * Holds the node's dialog settings and turns them into an HTTP request description for the shared
 * request model. Each optional query parameter has a boolean toggle. The toggle shows or hides its
 * field in the dialog through an Effect, and getRequestParams reads it to decide whether that
 * parameter is sent. validate rejects a missing id, revision or result format. getRequestParams
 * then builds a GET with the path id, any enabled query parameters and a revision header. It also
 * attaches the response mapper picked from the static MAPPERS list, and the same list feeds the
 * Result Format choices.
 */
package com.bratavan.nodes.klaviyo.operation.getitemidsforcatalogcategory;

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

final class GetItemIdsForCatalogCategoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Reads SORT_VALUES each time choices are requested. That array is filled during class
     * initialization, before any dialog can ask for choices.
     */
    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            return Arrays.asList(SORT_VALUES);
        }
    }

    @Widget(title = "Id", description = """
            The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    String id = null;

    /**
     * Each Set toggle has a matching BooleanReference class. That class links the toggle to the
     * Effect on its value field and must not be shared between toggles.
     */
    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>") //
    @ValueReference(FilterEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean filterEnabled = false;

    private static final class FilterEnabledRef
            implements BooleanReference {
    }

    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>\
            Allowed field(s)/operator(s):<br/>\
            <tt>ids</tt>: <tt>any</tt><br/>\
            <tt>category.id</tt>: <tt>equals</tt><br/>\
            <tt>title</tt>: <tt>contains</tt><br/>\
            <tt>published</tt>: <tt>equals</tt>
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW) //
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>") //
    @ValueReference(PageCursorEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef
            implements BooleanReference {
    }

    /**
     * Sent as given only when pageCursorEnabled is true. It stays null until the user types a
     * value.
     */
    @Widget(title = "Page[cursor]", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#pagination
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW) //
    String pageCursor = null;

    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>") //
    @ValueReference(PageSizeEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef
            implements BooleanReference {
    }

    @Widget(title = "Page[size]", description = """
            Default: 100. Min: 1. Max: 100.
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW) //
    @NumberInputWidget(minValidation = PageSizeMinValidation.class, maxValidation = PageSizeMaxValidation.class) //
    int pageSize = 100;

    /**
     * Sets the lower bound of 1 for the Page[size] input.
     */
    private static final class PageSizeMinValidation
            extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
            return 1;
        }
    }

    /**
     * Sets the upper bound of 100 for the Page[size] input.
     */
    private static final class PageSizeMaxValidation
            extends NumberInputWidgetValidation.MaxValidation {
        @Override
        public double getMax() {
            return 100;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>") //
    @ValueReference(SortEnabledRef.class) //
    @Migrate(loadDefaultIfAbsent = true) //
    boolean sortEnabled = false;

    private static final class SortEnabledRef
            implements BooleanReference {
    }

    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW) //
    @ChoicesProvider(SortChoicesProvider.class) //
    String sort = SORT_VALUES[0];

    private static final String[] SORT_VALUES = new String[] {
            "created", "-created"
    };

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class) //
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    @ChoicesProvider(GetItemIdsForCatalogCategoryNodeParametersResponseMapperChoicesProvider.class) //
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block and shared by all instances, by the choices provider and by
     * getRequestParams. Changing the order of entries changes the default Result Format.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift walks each element of the response's data array. In rows[#2], #2 takes
        // the element's index under data, so type goes to column 0 and id to column 1 of that row.
        // For example, data [{type:"t", id:"a"}, {type:"t", id:"b"}] becomes rows [["t","a"],
        // ["t","b"]], matching the Type and Id columns added next.
        MAPPERS.add(new TransformToTableMapper.Builder() //
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]") //
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                .build());
        // Raw mode returns the response body in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
                .withBody() //
                .build());
        // Appends any extension-provided mappers registered under this node's operation id. If
        // there are none, the list keeps just the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper
                .matchingOperationId("get_item_ids_for_catalog_category"));
        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the shared MAPPERS list, so the dialog choices and the request's mapper lookup draw
     * on the same entries.
     */
    private static final class GetItemIdsForCatalogCategoryNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and empty strings are rejected here. A whitespace-only id or revision passes
        // this check.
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
        // Parameters are added in a fixed order: the path id first, then the optional query
        // parameters, then the header.
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");

        builder.setPath("/api/catalog-categories/{id}/relationships/items");
        // The name id matches the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // Added as an int, not a string, unlike the other query values.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Selects from MAPPERS using the stored resultFormat identifier, the same list that
        // offered the choices in the dialog.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
