/*
 * Holds the dialog settings for the relationships request and turns them into request parameters.
 * The id fills the {id} path placeholder, revision is sent as a header, and resultFormat names
 * which entry of MAPPERS converts the response. MAPPERS is filled once in the static block and is
 * read by the dropdown provider, by the resultFormat default and by getRequestParams.
 */
package com.bratavan.nodes.klaviyo.operation.getobjecttyperelationships;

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

final class GetObjectTypeRelationshipsNodeParameters implements
        HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node is invalid until a value is entered; both the dialog widget
     * and validate() reject an empty value.
     */
    @Widget(title = "Id", description = "The ULID ID of the object type.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision header on every request. loadDefaultIfAbsent makes saved settings that
     * lack this key load the initial value instead of failing.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * The default is the identifier of the first mapper after sorting by priority. Reading MAPPERS
     * here works although it is declared further down, because instance initializers run only
     * after the static block has filled the list.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "and columns." + "</p>\n"
            + "<ul>\n"
            + "\t<li><b>Type:</b> </li>\n"
            + "\t<li><b>Id:</b> A compound ID uniquely identifying this relationship, in the format '{related_object_type_id}:::{relationship_name}'.</li>\n"
            + "</ul>\n"
            + "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</" + "p>\n"
            + "<ul>\n"
            + "\t<li><b>body:</b> Response body</li>\n"
            + "\t<li><b>status:</b> HTTP status code</li>\n"
            + "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    
    static {
        // The Jolt shift turns each element of data into one row: [#2] takes that element's array
        // index, so data [ {type: t, id: x:::y} ] becomes rows [ [t, x:::y] ]. Row indices 0 and 1
        // must match the order of the two columns added below.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"*\":{\"type\":\"rows[#2][0]\",\"id\":\"rows[#2][1]\"}}}}]")
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        // Appends any mappers registered for this operation id after the two built-in ones.
        var extMappers = ExtensionResponseMapper.matchingOperationId("get_object_type_relationships");
        MAPPERS.addAll(extMappers);
        
        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // insertion order: structured table, raw response, then extension mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }
    
    /**
     * Feeds the Result Format dropdown from the same list that getRequestParams searches, so the
     * choices and the lookup share one source.
     */
    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Checks the fields in declaration order and throws on the first one that is null or empty; a
     * value made only of spaces passes.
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
    
    /**
     * Assembles a GET request with no body that expects a JSON:API response type. It hands MAPPERS
     * and resultFormat to the builder to choose the response mapper.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/object-types/{id}/relationships/object-types");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/vnd.api+json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
    }
}
