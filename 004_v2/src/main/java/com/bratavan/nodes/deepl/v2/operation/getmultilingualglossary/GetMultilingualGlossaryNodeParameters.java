/*
 * Holds the settings of the glossary-metadata node and turns them into an HTTP request
 * description. The dialog edits a glossary ID and a result-format identifier. validate checks
 * both, and getRequestParams then builds a GET request with the ID as a path parameter and no
 * body. The result format selects an entry of the static MAPPERS list. A static block fills that
 * list with a structured-table mapper, a raw-response mapper and any extension mappers for this
 * operation id, then orders it by priority.
 */
package com.bratavan.nodes.deepl.v2.operation.getmultilingualglossary;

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
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Node parameters for GetMultilingualGlossaryNode.
 */
@SuppressWarnings("restriction")
final class GetMultilingualGlossaryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a fresh node has no ID. The dialog widget flags an empty value, and
     * validate rejects null or empty before any request is built.
     */
    @Widget(title = "Glossary ID", description = """
        A unique ID assigned to the glossary.
        """)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String glossaryId = null;

    /**
     * Defaults to the identifier of whichever mapper sorts first by priority. The static block has
     * already run when this is read, because class initialization finishes before any instance is
     * created.
     */
    @Widget(title = "Result Format", description = """
        	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
        	and columns.</p>
        	<ul>
        		<li><b>Glossary ID:</b> A unique ID assigned to a glossary.</li>
        		<li><b>Name:</b> Name associated with the glossary.</li>
        		<li><b>Dictionaries:</b> List of dictionaries contained in this glossary.
        Each dictionary contains a source and target language, as well as pairs of source and target entries.</li>
        		<li><b>Creation Time:</b> The creation time of the glossary in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>
        	</ul>
        	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        	<ul>
        		<li><b>body:</b> Response body</li>
        		<li><b>status:</b> HTTP status code</li>
        		<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
        	</ul>
        """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Reads its options straight from MAPPERS, so extension mappers show up in the dialog next to
     * the two built-in formats.
     */
    private static final class ResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Built once per class and shared by all instances. getRequestParams passes it to
     * pickResponseMapper together with resultFormat.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        {
            // index 0, default
            final var table = new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"glossary_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"dictionaries\":\"rows[0][2]\",\"creation_time\":\"rows[0][3]\"}}]")
                .addBodyColumn(
                    new DataColumnSpecCreator("Glossary ID", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Dictionaries", JSONCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
                .build();
            // The Jolt shift puts each top-level field into one cell of row 0, in column order.
            // For example, the body
            // {"glossary_id":"g1","name":"n","dictionaries":[...],"creation_time":"t"} becomes
            // rows[0] = ["g1","n",[...],"t"]. These line up with the Glossary ID, Name,
            // Dictionaries (JSON) and Creation Time columns.
            MAPPERS.add(table);
        }
        {
            // index 1
            MAPPERS.add(new SimpleResponseMapper.Builder().withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
                .build());
        }
        { // Extend with Extensibility Extension Nodes
            // Adds mappers contributed by extensions under the operation id
            // "getMultilingualGlossary", after the built-in ones.
            MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getMultilingualGlossary"));
        }
        // List.sort is stable, so mappers with equal priority keep their insertion order. The
        // "index 0" and "index 1" labels above describe the order only before this sort.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {

        // Only null and empty are rejected, so an ID made only of spaces passes this check.
        if (glossaryId == null || glossaryId.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Glossary ID” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }

    }

    /**
     * The path keeps the {glossary_id} placeholder, and the PATH parameter carries the same name
     * "glossary_id". No request body is sent, and a JSON response is expected.
     */
    @Override
    public HttpRequestParams getRequestParams() {

        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v3/glossaries/{glossary_id}");
        builder.addParam(new Param(ParamType.PATH, "glossary_id", glossaryId));

        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
