/*
 * Holds the settings for fetching a vector store file's content: two required ids that fill the
 * path placeholders, and a result format that selects a response mapper. The static MAPPERS array
 * is the one source for both the dialog's format choices and getResponseMapper, and its first
 * entry is the default. validate checks the ids and the format before a request is built, and the
 * request has no body.
 */
package com.bratavan.nodes.openai.v1.operation.retrievevectorstorefilecontent;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

class RetrieveVectorStoreFileContentNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stays null when stored settings lack this key, because loadDefaultIfAbsent loads the null
     * default; validate then rejects it. The widget check only applies in the dialog.
     */
    @Widget(
        title = "Vector Store Id",
        description = """
        The ID of the vector store.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String vectorStoreId = null;

    /**
     * Follows the same rule as vectorStoreId: a null default survives loading and is caught by
     * validate.
     */
    @Widget(
        title = "File Id",
        description = """
        The ID of the file within the vector store.
        """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(
        minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String fileId = null;

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Object:</b> The object type, which is always <tt>vector_store.file_content.page</tt></li>
        	<li><b>Data:</b> Parsed content of the file.</li>
        	<li><b>Has More:</b> Indicates if there are more content pages to fetch.</li>
        	<li><b>Next Page:</b> The token for the next page, if any.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RetrieveVectorStoreFileContentNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Returns the shared MAPPERS array itself, so the dialog lists exactly the mappers
     * getResponseMapper can find.
     */
    private static final class
        RetrieveVectorStoreFileContentNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    /**
     * The Jolt shift places each top-level field in one cell of a single row, with index n
     * matching the n-th added column. For example, next_page goes to rows[0][3], the fourth
     * column, "Next Page". The data field goes into a JSON-typed column, and has_more into a
     * boolean one.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{//
        new TransformToTableMapper.Builder()//
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"has_more\":\"rows[0][2]\",\"next_page\":\"rows[0][3]\"}}]")
            .addBodyColumn(
                new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(
                new DataColumnSpecCreator("Next Page", StringCell.StringCellFactory.TYPE).createSpec())
            .build(), //
        new SimpleResponseMapper.Builder()//
            .withBody()//
            .build()};

    /**
     * Returns the mapper whose identifier equals resultFormat. An unknown or null format finds no
     * match, and orElseThrow then raises NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Tests run in order: vector store id, then file id, then format. Only the first failure is
     * thrown.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (vectorStoreId == null || vectorStoreId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Vector Store Id” is required.");
        }
        if (fileId == null || fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                "Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new list on each call with two entries, named to match the two placeholders in the
     * factory's path.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("vector_store_id", vectorStoreId));
        params.add(new Param("file_id", fileId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    /**
     * Returns null, which matches BodyType.NONE, since this GET sends no request body.
     */
    @Override
    public String getJsonBody() {
        return null;
    }
}
