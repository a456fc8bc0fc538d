/*
 * Holds the dialog settings for the delete-file node and turns them into request pieces for the
 * shared HTTP model. The file id fills the path, no body is sent, and JSON is expected back. The
 * chosen Result Format string picks one of two response mappers from MAPPERS: a structured one-row
 * table or the raw body. The Result Format choices in the dialog and the lookup at run time both
 * read that same array, so the stored identifier always refers to an entry of it.
 */
package com.bratavan.nodes.openai.v1.operation.deletefile;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class DeleteFileNodeParameters implements HttpRequestNodeParameters {

    /**
     * The dialog rejects an empty entry, and validate repeats the check. When older saved settings
     * lack this key, null is loaded, which validate then refuses.
     */
    @Widget(
        title = "File Id",
        description = "The ID of the file to use for this request.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fileId = null;

    /**
     * The default is the first mapper's identifier, the structured table. The static MAPPERS array
     * is initialised before any instance exists, so this read is safe.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Id:</b> </li>
        	<li><b>Object:</b> </li>
        	<li><b>Deleted:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Index 0 is the structured mapper. Its shift spec writes each top-level field into the single
     * row at a fixed column index, in the same order as the three added columns. For example,
     * {"id":"f1","object":"file","deleted":true} becomes one row: Id=f1, Object=file,
     * Deleted=true. Index 1 returns the body unparsed.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {//
        new TransformToTableMapper.Builder()
            .useJoltMapping("""
                [{"operation":"shift","spec":{"id":"rows[0][0]","object":"rows[0][1]","deleted":"rows[0][2]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder().withBody().build()};

    /**
     * Gives the dialog's choices widget the same array that getResponseMapper searches.
     */
    private static final class DeleteFileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals the stored format. An identifier that
        // matches none, such as null or an unknown string, makes orElseThrow raise
        // NoSuchElementException.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only null and the empty string are refused; a value of spaces passes. The checks run in
        // order, so only the first missing value is reported.
        if(fileId == null || fileId.isEmpty()) {
            throw new InvalidSettingsException("Value for “File Id” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        // The name must equal the {file_id} placeholder in the factory's path template.
        params.add(new Param("file_id", fileId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // A DELETE needs no payload, which is why getJsonBody returns null.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
