/*
 * Defines the settings and request for the voice streaming node: a POST to /v3/voice/realtime
 * whose JSON body is edited as text in a 15-row area and must pass a bundled JSON schema during
 * validation. There is no structured table mapper here, so MAPPERS holds the raw mapper with the
 * body and the X-Trace-ID header, plus any extension mappers for the getVoiceStreamingUrl
 * operation id.
 */
package com.bratavan.nodes.deepl.v2.operation.getvoicestreamingurl;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.Utils;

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
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * This is the parameters class for "Get Voice Streaming Url".
 */
final class GetVoiceStreamingUrlNodeParameters implements HttpRequestNodeParameters {

    //
    // Choices
    //

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // 0: via status and response headers
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // extension
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getVoiceStreamingUrl"));

        // Sorting after all adds orders by ascending priority and stays stable for ties; the
        // default resultFormat is whichever mapper sorts first, which is the raw mapper unless an
        // extension has a lower priority.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetVoiceStreamingUrlNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared sorted list itself, the same one getRequestParams passes on.
            return MAPPERS;
        }
    }

    //
    // Validation
    //

    @Override
    public void validate() throws InvalidSettingsException {
        // body
        if ((body == null) || (body.isEmpty())) {
            // Empty text fails before the schema check, so the schema validator is only ever given
            // a non-empty string.
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        } else {
            // The schema file name is looked up with this class as the anchor; a false result, not
            // an exception, signals that the body does not match.
            if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
                throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
            }
        }
        // resultFormat
        if ((resultFormat == null) || (resultFormat.isEmpty())) {
            // Checked only after the body passes, so a bad body is the error reported even when
            // the format is also missing.
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    //
    // Parameters
    //

    @Widget(title = "Body",
        description = "\n")
        @Migrate(loadDefaultIfAbsent = true)
        @TextAreaWidget (rows = 15)
        String body = BODY_DEFAULT_VALUE;
    /**
     * Read once at class initialization and used as the body field's default; the field
     * initializer above can use it despite the textual order, because static fields are set before
     * any instance is created.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", GetVoiceStreamingUrlNodeParameters.class);
    /**
     * Only a resource name; validate passes it with this class to Utils, which does the lookup.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
            "<ul>\n" +
            "\t<li><b>body:</b> Response body</li>\n" +
            "\t<li><b>status:</b> HTTP status code</li>\n" +
            "\t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>\n" +
            "</ul>\n")
        @Migration(NodeParametersUtils.ResponseMapperMigration.class)
        @ChoicesProvider(GetVoiceStreamingUrlNodeParametersResponseMapperChoicesProvider.class)
        String resultFormat = MAPPERS.get(0).identifier();

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v3/voice/realtime");
        builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
        // The body string is sent as entered; its schema check happens in validate, not in this
        // method.
        builder.setJsonBody(body);
        // response
        builder.setResponseType("application/json");
        // Selection uses the saved identifier against the sorted MAPPERS list on each call.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
