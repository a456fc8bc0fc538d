/*
 * Holds the dialog settings for the glossary-metadata request and turns them into request
 * parameters. The request is a GET with no body, and the only input, the glossary ID, fills the
 * URL path. One static list of response mappers, sorted by priority, provides the Result Format
 * choices and is searched again when the request is built. getRequestParams checks nothing itself
 * and relies on validate to reject a null or empty ID.
 */
package com.bratavan.nodes.deepl.v2.operation.getglossary;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Node Parameters.
 */
final class GetGlossaryNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default and also when stored settings lack the key, because of loadDefaultIfAbsent.
     * validate is what rejects that case.
     */
    @Widget(title = "Glossary ID", description = """
        A unique ID assigned to the glossary.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String glossaryId = null;

    /**
     * Defaults to the first mapper's identifier after sorting, the lowest priority. The static
     * block has already filled MAPPERS with at least two entries by the time this instance
     * initializer runs.
     */
    @Widget(title = "Result Format", description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n\tand columns.</p>\n\t<ul>\n\t\t<li><b>Glossary ID:</b> A unique ID assigned to a glossary.</li>\n\t\t<li><b>Name:</b> Name associated with the glossary.</li>\n\t\t<li><b>Ready:</b> Indicates if the newly created glossary can already be used in <tt>translate</tt> requests.\nIf the created glossary is not yet ready, you have to wait and check the <tt>ready</tt> status\nof the glossary before using it in a <tt>translate</tt> request.</li>\n\t\t<li><b>Source Language:</b> The language in which the source texts in the glossary are specified.</li>\n\t\t<li><b>Target Language:</b> The language in which the target texts in the glossary are specified.</li>\n\t\t<li><b>Creation Time:</b> The creation time of the glossary in the ISO 8601-1:2019 format (e.g.: <tt>2021-08-03T14:16:18.329Z</tt>).</li>\n\t\t<li><b>Entry Count:</b> The number of entries in the glossary.</li>\n\t</ul>\n\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n\t<ul>\n\t\t<li><b>body:</b> Response body</li>\n\t\t<li><b>status:</b> HTTP status code</li>\n\t\t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>\n\t</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetGlossaryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The shift spec writes each JSON field to a fixed column index of the single row rows[0],
        // in step with the addBodyColumn order. For example, "ready" goes to index 2, the boolean
        // Ready column, and "creation_time" goes to index 5, a zoned date-time column.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"glossary_id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"ready\":\"rows[0][2]\",\"source_lang\":\"rows[0][3]\",\"target_lang\":\"rows[0][4]\",\"creation_time\":\"rows[0][5]\",\"entry_count\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Glossary ID", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Ready", BooleanCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Source Language", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Target Language", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Creation Time", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Entry Count", LongCell.TYPE).createSpec())
            .build());
        // Raw format: the response body in one row, plus the X-Trace-ID header as a string column.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.TYPE).createSpec())
            .build());
        // Adds any mappers registered for this operation ID alongside the built-in two.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getGlossary"));
        // Sorts ascending by priority. The stable sort keeps insertion order when priorities are
        // equal.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetGlossaryNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            // Returns the shared list itself, so the dialog choices match what pickResponseMapper
            // looks up.
            return MAPPERS;
        }
    }

    /**
     * Throws on the first null or empty field, ID before format. A value of only spaces passes.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (glossaryId == null || glossaryId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Glossary ID” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v2/glossaries/{glossary_id}");
        // Fills the {glossary_id} placeholder, so the name must match the path template above.
        builder.addParam(new Param(ParamType.PATH, "glossary_id", glossaryId));
        // Nothing goes in a body; the ID in the path is the only request input.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Finds the mapper whose identifier equals resultFormat in the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
