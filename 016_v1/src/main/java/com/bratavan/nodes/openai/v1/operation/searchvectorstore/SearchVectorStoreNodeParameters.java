/*
 * Holds the settings of the vector store search node: the vector store ID that fills the request
 * path, a JSON request body, and a result format that selects one of two response mappers.
 * getPathParams turns the ID into the vector_store_id path parameter. getJsonBody and getBodyType
 * describe the body, and getResponseType fixes the response as JSON. validate checks the ID first,
 * then the body for presence and schema conformance, then the format. The static MAPPERS array
 * both feeds the format dropdown and is searched by identifier when the selected mapper is needed.
 */
package com.bratavan.nodes.openai.v1.operation.searchvectorstore;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

/**
 * Package-private. Default construction picks the structured table format, while the vector store
 * ID stays null until settings supply it.
 */
class SearchVectorStoreNodeParameters implements HttpRequestNodeParameters {

    // The name of the JSON schema file used for validation
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    // Parameter for vector_store_id, null until set
    @Widget(title = "Vector Store Id", description = """
        The ID of the vector store to search.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String vectorStoreId; // ID of the Vector Store

    // Initialization of JSON body parameter with default value read from a file
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Set once during static initialization, before any instance is built, so the body field
     * declared above can take it as its starting value. All instances share the same text read
     * from the example file.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
        SearchVectorStoreNodeParameters.class);

    // Various response mappers for transforming and displaying API responses
    private static final ResponseMapper[] MAPPERS = { //
                                                    new TransformToTableMapper.Builder() //
                                                                            .useJoltMapping("""
                                                        [{"operation":"shift","spec":{"object":"rows[0][0]","search_query":"rows[0][1]","data":"rows[0][2]","has_more":"rows[0][3]","next_page":"rows[0][4]"}}]""")
                                                                            .addBodyColumn(new DataColumnSpecCreator(
                                                                                "Object", StringCell.StringCellFactory.TYPE).createSpec())
                                                                            .addBodyColumn(new DataColumnSpecCreator(
                                                                                "Search Query", JSONCellFactory.TYPE)
                                                                                .createSpec())
                                                                            .addBodyColumn(new DataColumnSpecCreator(
                                                                                "Data", JSONCellFactory.TYPE).createSpec())
                                                                            .addBodyColumn(new DataColumnSpecCreator(
                                                                                "Has More", BooleanCell.BooleanCellFactory.TYPE)
                                                                                .createSpec())
                                                                            .addBodyColumn(new DataColumnSpecCreator(
                                                                                "Next Page", StringCell.StringCellFactory.TYPE)
                                                                                .createSpec())
                                                                            .build(), //
                                                    new SimpleResponseMapper.Builder() //
                                                                            .withBody() //
                                                                            .build() //
    };

    // Control widget for selecting result format
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Object:</b> The object type, which is always <tt>vector_store.search_results.page</tt></li>
        	<li><b>Search Query:</b> </li>
        	<li><b>Data:</b> The list of search result items.</li>
        	<li><b>Has More:</b> Indicates if there are more results to fetch.</li>
        	<li><b>Next Page:</b> The token for the next page, if any.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(SearchVectorStoreNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat; // Selected format for response mapping

    // ChoicesProvider implementation for providing response mapper options
    private static final class SearchVectorStoreNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            // Hands back the same array that getResponseMapper searches, so every choice offered
            // in the dialog resolves to a mapper.
            return MAPPERS;
        }
    }

    // Default constructor initializing with the first mapper as default
    SearchVectorStoreNodeParameters() {
        // MAPPERS[0] is the structured table mapper. Its Jolt shift moves object, search_query,
        // data, has_more and next_page into cells 0 to 4 of row 0, matching the five columns in
        // the order they are added. For example, a response with has_more true puts true in the
        // Has More cell of that single row.
        this.resultFormat = MAPPERS[0].identifier();
    }

    // Method to get the selected response mapper based on user choice
    @Override
    public ResponseMapper getResponseMapper() {
        // Finds the mapper whose identifier equals resultFormat. A null or unmatched value leaves
        // the stream empty, and orElseThrow then raises NoSuchElementException.
        return Arrays.stream(MAPPERS) //
                     .filter(m -> m.identifier().equals(resultFormat)) //
                     .findFirst() //
                     .orElseThrow();
    }

    // Validate required fields and JSON against the schema before request generation
    public void validate() throws InvalidSettingsException {
        // The widget's not-empty validation only acts in the dialog. This check also catches a
        // null ID, which is the field's value when nothing has set it.
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cVector Store Id\u201d is required.");
        }
        // Presence is tested before the schema, so an empty body gets the required-field message
        // instead of a schema message.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }
        // The schema check returns only a boolean, so this message cannot point to the offending
        // part of the body.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
        }
        // Only the first failing check throws, so a format problem shows up only once the ID and
        // body are valid.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    // Implementation of methods from HttpRequestNodeParameters to define request specifics
    @Override
    public String getResponseType() {
        // Fixed, whichever result format is chosen.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // A new list is built on each call and holds a single entry. Its name matches the
        // {vector_store_id} placeholder in the path that the factory registers.
        var params = new ArrayList<Param>();
        // The ID is passed as stored. Only validate keeps it from being null or empty, so calling
        // this before validation can yield a null value.
        params.add(new Param("vector_store_id", vectorStoreId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // Paired with getJsonBody below, which returns the text for this body type.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the body exactly as entered, the same text that validate checked against the
        // schema.
        return body;
    }

}
