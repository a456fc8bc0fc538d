/*
 * Holds the settings for a GET request that lists the profile relationships of an object type,
 * checks them, and turns them into HttpRequestParams for the shared request model. The id fills
 * the path, the revision is sent as a header, and resultFormat picks one entry of the static
 * MAPPERS list, which decides how the response becomes a table. MAPPERS is filled and sorted in
 * the static initializer before any instance exists, so the default result format read from its
 * first entry is available.
 */
package com.bratavan.nodes.klaviyo.operation.getprofiletyperelationships;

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

final class GetProfileTypeRelationshipsNodeParameters
    implements HttpRequestNodeParameters {

    /**
     * This is null by default, so a new node fails validate until an object type id is entered.
     */
    @Widget(title = "Id",
        description = "The ULID ID of the object type.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Stores a mapper identifier rather than an index. The default is the identifier of whichever
     * mapper sorts first by priority.
     */
    @Widget(title = "Result Format",
        description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Type:</b> </li>
                \t<li><b>Id:</b> A compound ID uniquely identifying this relationship, in the format 'profile:::{relationship_name}'.</li>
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

    private static final class ResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The choices provider, the default of resultFormat and pickResponseMapper all read this one
     * list, so they all see the same order.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // In the Structured Table mapper, the shift spec sends each element of the response's data
        // array to one row, with type in column 0 and id in column 1. For example, data[1].id
        // lands in rows[1][1] and becomes the Id cell of the second row.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("""
                    [{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]"}}}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                .createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                .createSpec())
            .build());
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers registered for this operation id join the list, so the choices can go
        // beyond the two built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper
            .matchingOperationId("get_profile_type_relationships"));
        // Sorting by ascending priority decides which mapper comes first and so becomes the
        // default. An extension mapper with a lower priority than the built-in ones would take
        // that place.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and the empty string are rejected here; a string of spaces passes.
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

    /**
     * Builds a bodiless request that expects a JSON:API response. The id is added as a PATH
     * parameter under the same name as the {id} placeholder, and pickResponseMapper receives the
     * whole MAPPERS list with the stored identifier.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/object-types/{id}/relationships/profile-object-types");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
