/*
 * Collects the schema id, revision header, JSON body and result format for the relationship
 * request, then turns them into a POST description. validate requires that id, revision and result
 * format are present. getRequestParams then fills the id into the path, adds the revision header
 * and the body, and picks a response mapper from MAPPERS by the stored identifier.
 */
package com.bratavan.nodes.klaviyo.operation.createobjectschemarelationship;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class CreateObjectSchemaRelationshipNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a fresh node fails validate until an id is entered.
     */
    @Widget(title = "Id", description = "The ULID ID of the object schema.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision",
            description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(title = "Body", description = "Create a relationship between object schemas\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Defaults to the identifier of entry 0 of MAPPERS after sorting. The static list is already
     * filled when instances are created.
     */
    @Widget(title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    \t<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateObjectSchemaRelationshipNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final class CreateObjectSchemaRelationshipNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Built without withBody, so the raw response carries only the status column, matching the
        // description above.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper
                .matchingOperationId("create_object_schema_relationship"));
        // Sorting ascending by priority decides which mapper becomes entry 0 and so the default
        // result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order and the first missing value throws, so an empty id is reported
        // before a missing revision.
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

        builder.setMethod("POST");
        builder.setPath("/api/object-schemas/{id}/relationships/object-schemas");

        // The {id} placeholder in the path above is supplied as a PATH parameter of the same name.
        builder.addParam(new Param(ParamType.PATH, "id", id));

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.JSON);
        // The body text is passed on as the JSON payload without checks here. Unlike the object
        // schema node, no response media type is set.
        builder.setJsonBody(body);

        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
