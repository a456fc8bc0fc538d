/*
 * Holds the dialog settings for deleting one flow and turns them into an HTTP request description.
 * The dialog fills id, revision and resultFormat, validate rejects any that are null or empty, and
 * getRequestParams then builds a DELETE on /api/flows/{id} with id as a path parameter and
 * revision as a header. The static MAPPERS list is built once at class load and serves both as the
 * Result Format choices and as the pool the request's mapper is picked from, so the two always see
 * the same entries.
 */
package com.bratavan.nodes.klaviyo.operation.deleteflow;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class DeleteFlowNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a freshly added node fails validate until an id is entered;
     * loadDefaultIfAbsent lets settings saved without this key still load, taking that default.
     */
    @Widget(title = "Id",
        description = "ID of the Flow to delete. Ex: XVTP5Q\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;


    /**
     * Sent as the revision header; an empty value is refused both by the widget's not-empty check
     * and by validate.
     */
    @Widget(title = "Revision",
        description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";


    /**
     * Defaults to the identifier of the first mapper after the priority sort; this initializer can
     * read MAPPERS because static initialization completes before any instance field is set.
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
    @ChoicesProvider(DeleteFlowNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();


    /**
     * Supplies the Result Format choices from the same MAPPERS list used by getRequestParams; the
     * class is referenced only through the ChoicesProvider annotation.
     */
    @SuppressWarnings("unused")
    private static final class DeleteFlowNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }


    /**
     * The built-in simple mapper goes in first, then any extension mappers for operation id
     * delete_flow; List.sort is stable, so a mapper with equal priority keeps this insertion order
     * and the simple mapper stays ahead of it.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_flow"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }


    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order, so when several values are blank only the first, Id, is
        // reported.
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
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        builder.setPath("/api/flows/{id}");
        // The parameter name "id" has to match the {id} placeholder in the path set just above.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        // Chooses from MAPPERS by the stored resultFormat identifier, the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
