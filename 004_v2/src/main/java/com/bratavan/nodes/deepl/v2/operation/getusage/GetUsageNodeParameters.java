/*
 * Defines the settings and the HTTP request for the usage node: a GET to /v2/usage with no body,
 * whose JSON answer is turned into a table by a mapper picked from MAPPERS with the stored
 * resultFormat identifier. MAPPERS is filled once in the static block with a structured-table
 * mapper, a raw mapper that keeps the body and the X-Trace-ID header, and any extension mappers
 * registered for the getUsage operation id. The Jolt shift places each JSON key at a fixed cell
 * index, and that index must match the column's position among the addBodyColumn calls: start_time
 * goes to rows[0][7], the eighth column, Start Time, a zoned date-time.
 */
package com.bratavan.nodes.deepl.v2.operation.getusage;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

/**
 * This is the parameters class for "Get Usage".
 */
final class GetUsageNodeParameters implements HttpRequestNodeParameters {

    //
    // Choices
    //

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // 0: transform below
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"character_count\":\"rows[0][0]\",\"character_limit\":\"rows[0][1]\",\"products\":\"rows[0][2]\",\"api_key_character_count\":\"rows[0][3]\",\"api_key_character_limit\":\"rows[0][4]\",\"speech_to_text_milliseconds_count\":\"rows[0][5]\",\"speech_to_text_milliseconds_limit\":\"rows[0][6]\",\"start_time\":\"rows[0][7]\",\"end_time\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Character Count", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Character Limit", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Products", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("API Key Character Count", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("API Key Character Limit", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Speech to Text Milliseconds Count", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Speech to Text Milliseconds Limit", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Start Time", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("End Time", ZonedDateTimeCellFactory.TYPE).createSpec())
            .build());
        // 1: via status and response headers
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // extension
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getUsage"));

        // Sorting runs after every mapper is added, ascending by priority; List.sort is stable, so
        // mappers of equal priority keep insertion order (table, raw, then extensions). Because
        // the default resultFormat is MAPPERS.get(0), the table mapper is the default only while
        // no extension mapper sorts ahead of it.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Supplies the Result Format choices from the same MAPPERS list that getRequestParams
     * searches, so the offered choices and the list used at request time cannot drift apart.
     */
    private static final class GetUsageNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared static list itself, not a copy, already sorted because the outer
            // class's static block has run before this nested class can read MAPPERS.
            return MAPPERS;
        }
    }

    //
    // Validation
    //

    @Override
    public void validate() throws InvalidSettingsException {
        // resultFormat
        if ((resultFormat == null) || (resultFormat.isEmpty())) {
            // Null and empty are rejected alike; any other string passes here, even one that
            // matches no mapper identifier.
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    //
    // Parameters
    //

    @Widget(title = "Result Format",
        description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
            "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
            "and columns.</p>\n" +
            "<ul>\n" +
            "\t<li><b>Character Count:</b> Characters translated so far in the current billing period.</li>\n" +
            "\t<li><b>Character Limit:</b> Current maximum number of characters that can be translated per billing period. If cost control is set, the cost control limit will be returned in this field.</li>\n" +
            "\t<li><b>Products:</b> Only present for API Pro users. Per-product usage details.</li>\n" +
            "\t<li><b>API Key Character Count:</b> Only present for API Pro users. Total characters used by this API key in the current period.</li>\n" +
            "\t<li><b>API Key Character Limit:</b> Only present for API Pro users. Character limit for this API key in the current period.</li>\n" +
            "\t<li><b>Speech to Text Milliseconds Count:</b> Only present for API Pro users. Milliseconds of speech-to-text used in the current period.</li>\n" +
            "\t<li><b>Speech to Text Milliseconds Limit:</b> Only present for API Pro users. Milliseconds of speech-to-text limit in the current period.</li>\n" +
            "\t<li><b>Start Time:</b> Only present for API Pro users. Start time of the current billing period (ISO 8601).</li>\n" +
            "\t<li><b>End Time:</b> Only present for API Pro users. End time of the current billing period (ISO 8601).</li>\n" +
            "</ul>\n" +
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
            "<ul>\n" +
            "\t<li><b>body:</b> Response body</li>\n" +
            "\t<li><b>status:</b> HTTP status code</li>\n" +
            "\t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>\n" +
            "</ul>\n")
        @Migration(NodeParametersUtils.ResponseMapperMigration.class)
        @ChoicesProvider(GetUsageNodeParametersResponseMapperChoicesProvider.class)
        String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Builds the request description consumed by the shared model; it reads no input data, only
     * fixed values plus resultFormat.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v2/usage");
        // NONE because the usage endpoint is called without a request body, and this class
        // accordingly has no body setting.
        builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
        // response
        builder.setResponseType("application/json");
        // The whole list and the saved identifier are handed over, so the mapper lookup happens on
        // each call and follows the current setting.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        // The builder is local, so each call yields a new parameters object.
        return builder.build();
    }

}
