/*
 * Holds the dialog settings for fetching an object schema's related schemas and turns them into a
 * request description. validate rejects a null or empty value for any of the three settings.
 * getRequestParams puts id in the path and revision in a header, then picks a response mapper from
 * the static MAPPERS list by the stored result format. The static initializer fills and sorts
 * MAPPERS before the default resultFormat is read.
 */
package com.bratavan.nodes.klaviyo.operation.getobjectschemarelationships;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class GetObjectSchemaRelationshipsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so validate fails until the user enters a value.
     */
    @Widget(title = "Id", description = """
            The ULID ID of the object schema.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Defaults to the identifier of the first mapper after the priority sort, which is the mapper
     * with the lowest priority value. Instance initializers run after the static block, so the
     * list is already filled and sorted here.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Type:</b> </li>
            \t<li><b>Id:</b> A compound ID uniquely identifying this relationship, in the format '{related_schema_id}:::{relationship_name}'.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetObjectSchemaRelationshipsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class GetObjectSchemaRelationshipsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The resultFormat default and the dialog choices both come from this list as it stands after
     * the sort. In the Jolt spec, #2 is the index of the current data entry: data[1].type goes to
     * rows[1][0] and data[1].id goes to rows[1][1].
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // maps each entry of the "data" array to a row of (type, id)
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build()
        );
        // Second built-in option: the raw response with body and status columns, as listed in the
        // Result Format description.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Appends whatever mappers the extension lookup returns for this operation id, after the
        // two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_object_schema_relationships"));
        // List.sort is stable, so mappers with equal priority keep their insertion order. On a
        // tie, the built-in mappers stay ahead of the extension mappers.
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
        var builder = new HttpRequestParams.Builder();

        builder.setMethod("GET");
        builder.setPath("/api/object-schemas/{id}/relationships/object-schemas");

        // The parameter name matches the {id} placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/vnd.api+json");
        // Matches the stored resultFormat against the same sorted list the dialog offered.
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        return builder.build();
    }
}
