/*
 * Holds the dialog settings for listing the record identifiers of one object type and turns them
 * into an HTTP request description. The shared node model calls validate() to reject missing
 * required values and getRequestParams() to build a GET request whose path, query and header
 * parameters come from the fields below. Each optional query value is paired with a boolean flag
 * that both shows the value in the dialog and decides whether it is sent. The static MAPPERS list
 * is filled once when the class loads and supplies both the Result Format choices and the mapper
 * handed to the request.
 */
package com.bratavan.nodes.klaviyo.operation.getrecordidsforobjecttype;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;
import org.knime.node.parameters.widget.text.TextInputWidget;

final class GetRecordIdsForObjectTypeNodeParameters implements HttpRequestNodeParameters {

    /**
     * Required: it fills the {id} placeholder of the request path, and validate() rejects null or
     * empty values as well as the dialog's own non-empty check.
     */
    @Widget(title = "Id",
        description = """
            The ULID ID of the object type.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Controls both whether pageCursor is visible in the dialog and whether page[cursor] is added
     * to the query; the cursor value is kept while hidden.
     */
    @ValueReference(PageCursorEnabledRef.class)
    @Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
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

    @ValueReference(PageSizeEnabledRef.class)
    @Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
    @Migrate(loadDefaultIfAbsent = true)
    boolean pageSizeEnabled = false;

    private static final class PageSizeEnabledRef implements BooleanReference {
    }

    /**
     * Only sent when pageSizeEnabled is true; the 1 to 100 bounds come from the two validation
     * classes below and apply to the dialog input.
     */
    @Widget(title = "Page[size]",
        description = """
            Default: 20. Min: 1. Max: 100.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
    int pageSize = 20;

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

    /**
     * Sent as the revision header on every request; validate() rejects null or empty values.
     */
    @Widget(title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores the identifier of one entry in MAPPERS. MAPPERS is static and already filled when an
     * instance is built, so get(0) is safe. After the priority sort, element 0 is the mapper with
     * the lowest priority value, which need not be the structured table mapper once extension
     * mappers are added.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> The compound ID of the object record, formatted as object_type_id:::object_record_id</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @ChoicesProvider(GetRecordIdsForObjectTypeNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes the same MAPPERS list to the dialog, so the offered choices are exactly the ones
     * getRequestParams can pick from.
     */
    private static final class GetRecordIdsForObjectTypeNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift walks each element of the response's data array. It writes the element's
        // type and id into columns 0 and 1 of the row at that element's index, since #2 is the
        // index two levels up, under data. For example, data
        // [{"type":"t","id":"a:::b"},{"type":"t","id":"c:::d"}] becomes rows
        // [["t","a:::b"],["t","c:::d"]], matching the Type and Id columns added next in the same
        // order.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping( //
                """
                             [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
            .build());
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Adds the mappers contributed for this operation id. The sort then orders built-in and
        // contributed mappers together by ascending priority, so list order is not insertion
        // order.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_record_ids_for_object_type"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in this order and the first missing value throws; the page fields are not
        // checked here.
        if ((id == null) || id.isEmpty()) {
            throw new InvalidSettingsException("Value for “Id” is required.");
        }
        if ((revision == null) || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Each call builds a fresh description from the current field values. With both flags off,
        // the request carries only the path id and the revision header.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/object-types/{id}/relationships/object-records");
        // The name "id" matches the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        if (pageCursorEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[cursor]", pageCursor));
        }
        if (pageSizeEnabled) {
            builder.addParam(new Param(ParamType.QUERY, "page[size]", pageSize));
        }
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Passes the whole mapper list together with the stored identifier, so the builder can
        // resolve the selected mapper.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
