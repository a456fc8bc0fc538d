/*
 * Holds the settings of the profile deletion node and turns them into a single POST request made
 * of a revision header, a JSON body taken from the Body setting, and the chosen response mapper.
 * The static MAPPERS list feeds both the Result Format dropdown and request building, so both see
 * the same options. validate rejects an empty revision or result format before getRequestParams
 * uses them for the header and the mapper choice.
 */
package com.bratavan.nodes.klaviyo.operation.requestprofiledeletion;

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

final class RequestProfileDeletionNodeParameters implements HttpRequestNodeParameters {

    // start new parameter

    @Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")

    @Migrate(loadDefaultIfAbsent = true)

    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)

    String revision = "2026-07-15";

    // start new parameter

    @Widget(title = "Body", description = "\n")

    @Migrate(loadDefaultIfAbsent = true)

    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)

    String body = null;

    // start new parameter

    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" + //

        "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" + //
        "<ul>\n" + //
        "	<li><b>status:</b> HTTP status code</li>\n" + //
        "</ul>\n")

    @Migration(NodeParametersUtils.ResponseMapperMigration.class)

    @ChoicesProvider(RequestProfileDeletionNodeParametersResponseMapperChoicesProvider.class)

    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes the same static MAPPERS list to the dialog, so the dropdown offers exactly the
     * mappers that getRequestParams can pick from.
     */
    private static final class RequestProfileDeletionNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled in the static block before any instance exists. This matters because the resultFormat
     * default reads the first entry, and after sorting that entry is the mapper with the lowest
     * priority value.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Built-in raw mapper without a body, so its row reports only the HTTP status.
        MAPPERS.add(new SimpleResponseMapper.Builder().build());

        // Mappers registered for this operation id are appended. With none registered, the list
        // holds only the status-only raw mapper. List.sort is stable, so mappers of equal priority
        // keep the order in which they were added.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("request_profile_deletion"));

        // sort by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Null and empty are both rejected, independently of the text widget's own non-empty
        // validation in the dialog.
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        // An empty identifier here would leave pickResponseMapper nothing to match, so it is
        // rejected before any request is built.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }

    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();

        // method
        builder.setMethod("POST");

        // path
        builder.setPath("/api/data-privacy-deletion-jobs");

        // parameters
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));

        // request body
        builder.setBodyType(BodyType.JSON);
        // The body string is handed over as is; this class does no JSON parsing or escaping.
        builder.setJsonBody(this.body);

        // response mapping
        builder.pickResponseMapper(MAPPERS, this.resultFormat);

        // No response type is set, in keeping with the built-in mapper, which records only the
        // HTTP status.
        return builder.build();
    }
}
