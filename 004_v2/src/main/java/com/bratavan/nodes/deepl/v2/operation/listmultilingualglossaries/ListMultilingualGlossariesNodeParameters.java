package com.bratavan.nodes.deepl.v2.operation.listmultilingualglossaries;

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
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

/**
 * Node parameters for "listMultilingualGlossaries".
 *
 */
@SuppressWarnings("restriction")
final class ListMultilingualGlossariesNodeParameters implements HttpRequestNodeParameters {

    /**
     * Filled in the static block below before any instance exists. This guarantees that the
     * resultFormat default, MAPPERS.get(0), always sees the complete, sorted list. The first entry
     * after sorting becomes the default format.
     */
    private static final List<ResponseMapper> MAPPERS;

    static {
        MAPPERS = new ArrayList<>();

        // The shift spec sends each element of the "glossaries" array to rows[#2][n]. Here #2 is
        // that element's index in the array, and n must match the position of the addBodyColumn
        // calls below. For example, glossaries[1].name lands in rows[1][1], which is the Name
        // column of the second row. Dictionaries is a JSON column because it holds a nested list.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\","
                        + "\"spec\":{"
                        + "\"glossaries\":{"
                          + "\"*\":{"
                            + "\"glossary_id\":\"rows[#2][0]\","
                            + "\"name\":\"rows[#2][1]\","
                            + "\"dictionaries\":\"rows[#2][2]\","
                            + "\"creation_time\":\"rows[#2][3]\""
                          + "}"
                        + "}"
                      + "}"
                    + "}]")
                .addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Dictionaries", JSONCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE)
                        .createSpec())
                .build());

        // The raw-response option returns the body plus the X-Trace-ID response header as an extra
        // column.
        MAPPERS.add(new SimpleResponseMapper.Builder()
                .withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .build());

        // Mappers from extensions that are registered for this operation id join the list before
        // sorting. This lets their priority place them ahead of the built-in ones.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("listMultilingualGlossaries"));

        // Sorts in ascending priority order. List.sort is stable, so mappers with equal priority
        // keep the order in which they were added above.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Returns the same list that getRequestParams picks from, so every option offered in the
     * dialog can be resolved at request time.
     */
    private static final class ListMultilingualGlossariesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Specify how the response should be mapped to the table output. The following formats are available:
     *
     * <p><b>Structured Table:</b> Returns a parsed table with data split into rows
     * and columns.</p>
     *
     * <ul>
     *     <li><b>Glossary ID:</b> A unique ID assigned to a glossary.</li>
     *     <li><b>Name:</b> Name associated with the glossary.</li>
     *     <li><b>Dictionaries:</b> List of dictionaries contained in this glossary.
     *     Each dictionary contains a source and target language, as well as pairs of source and target entries.</li>
     *     <li><b>Creation Time:</b> The creation time of the glossary in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>
     * </ul>
     *
     * <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
     *
     * <ul>
     *     <li><b>body:</b> Response body</li>
     *     <li><b>status:</b> HTTP status code</li>
     *     <li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
     * </ul>
     *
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
    @ChoicesProvider(ListMultilingualGlossariesNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Rejects only a null or empty result format. A non-empty identifier is not checked against
     * MAPPERS here.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // General required field check
        if ((resultFormat == null) || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * A plain GET with no query parameters and no body. The response is read as JSON.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v3/glossaries");

        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Looks up the mapper in MAPPERS using the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
