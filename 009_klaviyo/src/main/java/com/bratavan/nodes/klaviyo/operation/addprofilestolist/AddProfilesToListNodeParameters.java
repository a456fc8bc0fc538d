/*
 * Holds the settings for adding profiles to a list and converts them into a POST request
 * description. Dialog values are stored in the fields, validate requires id, revision and
 * resultFormat, and getRequestParams builds the request from them. A static, priority-sorted
 * MAPPERS list is shared by the resultFormat default, the dropdown's choices and the final lookup.
 * The structure matches the catalog category parameters and differs only in path and operation id.
 */
package com.bratavan.nodes.klaviyo.operation.addprofilestolist;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Node parameters for the 'Add Profiles to List' node.
 */
final class AddProfilesToListNodeParameters implements HttpRequestNodeParameters {

    /**
     * Fills the {id} segment of the request path; null at start, so validate fails until it is
     * set.
     */
    @Widget(title = "Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Passed as the JSON body text without parsing here.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    /**
     * Instance initializer that depends on the static block having run first; it picks the
     * identifier at index 0 after sorting, which may belong to an extension mapper.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AddProfilesToListNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The built-in mapper keeps the list non-empty, so get(0) in the default for resultFormat
        // always has an element.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("add_profiles_to_list"));
        // Ascending sort: the smallest priority value becomes the default choice.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes MAPPERS as the dropdown options, so a stored choice is always looked up in the list
     * it came from.
     */
    private static final class AddProfilesToListNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * Stops at the first missing value in field order, so only one error is reported per run.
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
     * Builds a new request description on each call from the current field values.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/api/lists/{id}/relationships/profiles");
        // The name "id" must match the placeholder in the path above for the substitution to
        // apply.
        builder.addParam(new Param(ParamType.PATH, "id", id));
        builder.addParam(new Param(ParamType.HEADER, "revision", revision));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        // Resolves the stored identifier against the same sorted list the dropdown showed.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
