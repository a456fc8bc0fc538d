/*
 * Holds the dialog settings of the delete-custom-metric node and turns them into a request
 * description. validate rejects a null or empty id, revision or result format. getRequestParams
 * builds a DELETE on the custom-metrics path, with the id as a path parameter, the revision as a
 * header, no body, and the mapper that resultFormat names. The static MAPPERS list feeds both the
 * dialog choices and that lookup, so the options shown are the ones the lookup can resolve.
 */
package com.bratavan.nodes.klaviyo.operation.deletecustommetric;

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

final class DeleteCustomMetricNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Id", description = "The ID of the custom metric\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the revision header. It has a preset default so a new node needs no input here, and
     * an empty value is rejected the same way as the id.
     */
    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Holds a mapper identifier, and the default is the identifier of the first MAPPERS entry
     * after sorting. Instance fields are set after the static block has filled MAPPERS, so get(0)
     * reads a filled list here.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteCustomMetricNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Gives the dialog the same list object that getRequestParams searches.
     */
    private static final class DeleteCustomMetricNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The simple mapper is added first, then the extension mappers registered for this operation
     * id, and then the list is sorted by ascending priority. List.sort is stable, so if an
     * extension mapper ties with the simple one, the simple one stays at index 0 and remains the
     * default.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_custom_metric"));
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * The checks run in field order and the first failure throws. If id and revision are both
     * empty, only the id message appears. Strings made only of whitespace pass.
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
     * The {id} placeholder in the path and the PATH parameter share the name id. The header is
     * named revision and carries the field of the same name, and the mapper is chosen from MAPPERS
     * by the stored identifier.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        builder.setPath("/api/custom-metrics/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.NONE);
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
