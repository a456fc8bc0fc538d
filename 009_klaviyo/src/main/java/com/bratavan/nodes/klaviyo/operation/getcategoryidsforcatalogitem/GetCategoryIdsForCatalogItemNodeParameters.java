/*
 * Holds the dialog settings for the node and turns them into an HTTP request description. Each
 * optional query parameter has a boolean toggle. The toggle's BooleanReference drives a SHOW
 * effect that hides the value field, and getRequestParams adds the parameter only when the toggle
 * is on. validate rejects empty required fields before a request is built. The static MAPPERS list
 * is filled once in the static initializer. The dialog's result-format choices, the default format
 * and the mapper picked for the request all read from that one list.
 */
package com.bratavan.nodes.klaviyo.operation.getcategoryidsforcatalogitem;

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

@SuppressWarnings("restriction")
final class GetCategoryIdsForCatalogItemNodeParameters implements HttpRequestNodeParameters {

    private static final class SortChoicesProvider implements StringChoicesProvider {
        @Override
        public List<String> choices(final NodeParametersInput context) {
            // Arrays.asList returns a fixed-size view backed by SORT_VALUES, so the dialog offers
            // exactly the two sort options.
            return Arrays.asList(SORT_VALUES);
        }
    }

    @Widget(title = "Id", description = """
            The catalog item ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
    @ValueReference(FilterEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean filterEnabled = false;

    /**
     * Marker class that ties the filterEnabled toggle, through ValueReference, to the SHOW effect
     * on the filter field; the same pattern repeats for cursor, size and sort.
     */
    private static final class FilterEnabledRef implements BooleanReference {
    }

    @Widget(title = "Filter", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>ids</tt>: <tt>any</tt><br/><tt>item.id</tt>: <tt>equals</tt><br/><tt>name</tt>: <tt>contains</tt>
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
    String filter = null;

    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
    @ValueReference(PageCursorEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageCursorEnabled = false;

    private static final class PageCursorEnabledRef implements BooleanReference {
    }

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

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    @Widget(title = "Page[size]", description = """
            Default: 100. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = PageSizeMinValidation.class,
            maxValidation = PageSizeMaxValidation.class)
    int pageSize = 100;

    private static final class PageSizeMinValidation
            extends NumberInputWidgetValidation.MinValidation {

        @Override
        public double getMin() {
            // Lower bound used by the dialog's number check on pageSize.
            return 1;
        }
    }

    private static final class PageSizeMaxValidation
            extends NumberInputWidgetValidation.MaxValidation {

        @Override
        public double getMax() {
            // Upper bound used by the dialog's number check on pageSize.
            return 100;
        }
    }

    @Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
    @ValueReference(SortEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean sortEnabled = false;

    private static final class SortEnabledRef implements BooleanReference {
    }

    @Widget(title = "Sort", description = """
            For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sorting
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];

    /**
     * In the JSON:API convention, a leading minus means descending order. The array is static, so
     * it is set when the class loads, before the instance initializer of sort reads its first
     * element.
     */
    private static final String[] SORT_VALUES = {"created", "-created"};

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCategoryIdsForCatalogItemNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec turns each element of the response's data array into one row, with
        // type in column 0 and id in column 1. For example, a data array with two entries yields
        // two rows of two string columns each.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("""
                        [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        // Raw-response mapper that returns the body, for the Raw Response option.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any mappers that extensions register under this operation's ID, so the list may
        // grow beyond the two built-in entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_category_ids_for_catalog_item"));
        // Sorting by priority sets the order of the dialog choices and decides which mapper
        // becomes the default resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetCategoryIdsForCatalogItemNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dialog and getRequestParams choose from the
            // same entries.
            return MAPPERS;
        }
    }

    @Override
    public void validate()
            throws InvalidSettingsException {
        // Only the three required fields are checked here; the optional values are sent as they
        // are when their toggles are on.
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
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        // The {id} placeholder is filled from the PATH parameter added on the next line.
        builder.setPath("/api/catalog-items/{id}/relationships/categories");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (filterEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "filter", filter));
        }
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            // pageSize is passed as an int, unlike the other query values, which are strings.
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        if (sortEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "sort", sort));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET request carries no body, so the body type is set to NONE.
        builder.setBodyType(BodyType.NONE);
        // JSON:API media type declared for the response.
        builder.setResponseType("application/vnd.api+json");
        // Chooses the mapper from MAPPERS that matches the resultFormat identifier, so the output
        // table follows the format selected in the dialog.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
