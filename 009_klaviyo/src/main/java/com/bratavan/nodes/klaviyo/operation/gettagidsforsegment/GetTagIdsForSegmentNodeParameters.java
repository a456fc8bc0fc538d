/*
 * Holds the user settings for the segment tag-ID lookup and turns them into an HTTP request
 * description. validate rejects a null or empty value for any of the three settings.
 * getRequestParams then puts id into the path, revision into a header, and resolves resultFormat
 * against MAPPERS. MAPPERS is filled once at class load with a table mapper, a raw-body mapper and
 * any extension mappers registered for get_tag_ids_for_segment, then sorted by priority.
 */
package com.bratavan.nodes.klaviyo.operation.gettagidsforsegment;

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
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class GetTagIdsForSegmentNodeParameters
        implements
            HttpRequestNodeParameters {

    /**
     * Starts as null, so validate fails until the user enters a value. loadDefaultIfAbsent lets
     * settings saved without this key load with that default instead of failing.
     */
    @Widget(title = "Id", //
            description = "\n") //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class) //
    String id = null;

    /**
     * Sent as the revision header. Settings stored without this key fall back to this default.
     */
    @Widget(title = "Revision", //
            description = """
                        API endpoint revision (format: YYYY-MM-DD[.suffix])
                        """) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class) //
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier, and the default is the identifier of the first mapper after the
     * priority sort. Instance fields are set only after the static block has filled and sorted
     * MAPPERS, even though MAPPERS is declared further down.
     */
    @Widget(title = "Result Format", //
            description = """
                        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                        and columns.</p>
                        <ul>
                        \t<li><b>Type:</b> </li>
                        \t<li><b>Id:</b> The Tag ID</li>
                        </ul>
                        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                        <ul>
                        \t<li><b>body:</b> Response body</li>
                        \t<li><b>status:</b> HTTP status code</li>
                        </ul>
                        """) //
    @ChoicesProvider(GetTagIdsForSegmentNodeParametersResponseMapperChoicesProvider.class) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Supplies MAPPERS as the dropdown choices, so every offered format is one getRequestParams
     * can resolve.
     */
    private static final class GetTagIdsForSegmentNodeParametersResponseMapperChoicesProvider
            extends
                NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Mutable list shared by all instances and filled only by the static block below.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec writes each element of the data array into one row, and #2 is that
        // element's array index. For example, data [{"type":"tag","id":"a1"}] gives
        // rows[0][0]="tag" and rows[0][1]="a1", matching the Type and Id columns in that order.
        MAPPERS.add(new TransformToTableMapper.Builder() //
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""") //
            .addBodyColumn(new DataColumnSpecCreator("Type", //
                    StringCell.StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", //
                    StringCell.StringCellFactory.TYPE).createSpec()) //
            .build());
        // Raw response option, with the body and status in a single row.
        MAPPERS.add(new SimpleResponseMapper.Builder() //
            .withBody() //
            .build());
        // Adds extension mappers that declare this operation ID; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper //
            .matchingOperationId("get_tag_ids_for_segment"));
        // The sort runs after all additions, so it decides which mapper is first and thus the
        // default. List.sort is stable, so mappers with equal priority keep their insertion order.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order, so only the first missing value is reported.
        if (id == null || id.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.//
                Builder();
        builder.setMethod("GET");
        // The {id} placeholder is matched by name to the PATH param added next.
        builder.setPath("/api/segments/{id}/relationships/tags");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        // A GET sends no request body.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Resolves the stored identifier against MAPPERS, so resultFormat must equal one of their
        // identifiers.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
