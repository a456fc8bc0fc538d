/*
 * Holds the dialog settings for the container file metadata request and turns them into request
 * parts: the two ids become path parameters, no body is sent, and JSON is the expected response
 * type. The Result Format choice selects one of the two mappers in MAPPERS. The first parses the
 * JSON body into a single-row table with seven columns, and the second returns the raw response.
 * The choices provider, the default format and getResponseMapper all read the same MAPPERS array,
 * so its order and identifiers define both the dialog options and the lookup.
 */
package com.bratavan.nodes.openai.v1.operation.retrievecontainerfile;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class RetrieveContainerFileNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Container Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String containerId = null;

    @Widget(title = "File Id", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fileId = null;

    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Id:</b> Unique identifier for the file.</li>
        	<li><b>Object:</b> The type of this object (<tt>container.file</tt>).</li>
        	<li><b>Container Id:</b> The container this file belongs to.</li>
        	<li><b>Created At:</b> Unix timestamp (in seconds) when the file was created.</li>
        	<li><b>Bytes:</b> Size of the file in bytes.</li>
        	<li><b>Path:</b> Path of the file in the container.</li>
        	<li><b>Source:</b> Source of the file (e.g., <tt>user</tt>, <tt>assistant</tt>).</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(value = RetrieveContainerFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class RetrieveContainerFileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Order matters here, because index 0 is the default format. The Jolt shift puts each JSON
     * field into row 0 at the column index that matches the order of the addBodyColumn calls. For
     * example, created_at lands in column 3, which is declared as a Long column.
     */
    private static final ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"container_id\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"bytes\":\"rows[0][4]\",\"path\":\"rows[0][5]\",\"source\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Container Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Bytes", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Path", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Source", StringCell.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches the mappers by identifier in order. If the stored format matches none of the
        // identifiers, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }


    /**
     * Checks the fields in declaration order and stops at the first missing one, treating null and
     * empty strings alike.
     */
    public void validate() throws InvalidSettingsException {
        if (containerId == null || containerId.isEmpty()) throw new InvalidSettingsException("Value for “Container Id” is required.");
        if (fileId == null || fileId.isEmpty()) throw new InvalidSettingsException("Value for “File Id” is required.");
        if (resultFormat == null || resultFormat.isEmpty()) throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // The names must match the {container_id} and {file_id} placeholders in the path given to
        // buildExecute in the factory. A new list is built on each call.
        final var params = new ArrayList<Param>();
        params.add(new Param("container_id", containerId));
        params.add(new Param("file_id", fileId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // A GET carries no body, so getJsonBody returns null to match.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
