/*
 * Holds the settings for the conversation-IDs-for-profile request and turns them into HTTP request
 * parameters. The dialog fills id, revision and resultFormat, and validate rejects any that are
 * missing. getRequestParams then builds a GET with the profile id in the path and the revision in
 * a header. The static MAPPERS list is filled and sorted once at class load, and it supplies both
 * the dialog's format choices and the mapper picked for the response.
 */
package com.bratavan.nodes.klaviyo.operation.getconversationidsforprofile;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.klaviyo.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetConversationIdsForProfileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts null, so a new node fails validate until a profile id is entered. The value replaces
     * the {id} placeholder in the path.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision header. Settings that lack this key load the default value.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)

    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first mapper after the priority sort. Instance
     * initializers run after class initialization, so MAPPERS is already filled when this runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Type:</b> </li>
            	<li><b>Id:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(GetConversationIdsForProfileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetConversationIdsForProfileNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Must stay declared above the static block, because static initializers run in source order
     * and the block would otherwise add to a null list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift visits each element of the data array and writes its type to column 0 and
        // its id to column 1 of row #2, where #2 is that element's array index. For example, a
        // body with two entries yields rows[0] and rows[1], each holding Type and Id as strings in
        // the order the columns are added below.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")

                .addBodyColumn(new DataColumnSpecCreator("Type", StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
                .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds any extension mappers returned for this operation id. The stable sort that follows
        // orders them together with the built-in ones, keeping insertion order when priorities are
        // equal.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_conversation_ids_for_profile"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and empty values are rejected, so a value made of spaces passes.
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
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/profiles/{id}/relationships/conversations");

        builder.addParam(new Param(ParamType.PATH, "id", id));

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        // Chooses among MAPPERS by resultFormat, the same list the dialog offered as choices.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
