/*
 * Holds the settings for the container request: a JSON body checked against a bundled schema, and
 * the choice of how the response is mapped into the Result table. The request side reads the body
 * type, body text and response type from here, and getResponseMapper turns the stored resultFormat
 * identifier into one of the MAPPERS entries. MAPPERS also supplies the dropdown options and the
 * default, the structured table. validate must pass before the body can be relied on to be
 * non-empty and to match the schema.
 */
package com.bratavan.nodes.openai.v1.operation.createcontainer;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

class CreateContainerNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to the bundled example. loadDefaultIfAbsent makes settings saved without this field
     * load that example.
     */
    @Widget(title = "Body", description = """

            """)
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Loaded once per class from the body_example.json resource, looked up with this class, and
     * shared as the starting text of every instance.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateContainerNodeParameters.class);
    /**
     * Resource name given, together with this.getClass(), to Utils.validateJsonBySchema in
     * validate.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Holds a MAPPERS identifier, not a label. The first entry's identifier is the default.
     */
    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>Id:</b> Unique identifier for the container.</li>
            		<li><b>Object:</b> The type of this object.</li>
            		<li><b>Name:</b> Name of the container.</li>
            		<li><b>Created At:</b> Unix timestamp (in seconds) when the container was created.</li>
            		<li><b>Status:</b> Status of the container (e.g., active, deleted).</li>
            		<li><b>Expires After:</b> The container will expire after this time period.
            The anchor is the reference point for the expiration.
            The minutes is the number of minutes after the anchor before the container expires.</li>
            	</ul>
            	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            	<ul>
            		<li><b>body:</b> Response body</li>
            		<li><b>status:</b> HTTP status code</li>
            	</ul>
            """)
    @ChoicesProvider(CreateContainerNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Returns MAPPERS as the dropdown options, so what the user can pick is exactly what
     * getResponseMapper can find.
     */
    private static final class CreateContainerNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
        public ResponseMapper[] getResponseMappers() {
        	return MAPPERS;
        }
    }

    /**
     * Entry 0 is the default and must stay the structured table. In the Jolt shift spec, each
     * listed top-level field lands in row 0 at the index that matches its addBodyColumn position.
     * For example, "created_at" maps to rows[0][3], the fourth column, "Created At", a LongCell.
     * "expires_after" holds the anchor and the minutes together, so it goes into a JSON cell.
     * Changing a column needs both lists updated together.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
                .useJoltMapping("""
                    [
                        {
                            "operation": "shift",
                            "spec": {
                                "id": "rows[0][0]",
                                "object": "rows[0][1]",
                                "name": "rows[0][2]",
                                "created_at": "rows[0][3]",
                                "status": "rows[0][4]",
                                "expires_after": "rows[0][5]"
                            }
                        }
                    ]
                    """)
                .addBodyColumn(
                    new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE)
                        .createSpec())
                .addBodyColumn(
                    new DataColumnSpecCreator("Expires After", JSONCellFactory.TYPE)
                        .createSpec())
                .build(),
        new SimpleResponseMapper.Builder()
                .withBody()
                .build()
        };

    /**
     * Returns the first mapper whose identifier equals resultFormat. If nothing matches,
     * orElseThrow raises NoSuchElementException.
     */
    @Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Paired with getJsonBody, this marks the request body as the JSON text from the Body field.
     */
    @Override
    public BodyType getBodyType() {
    	return BodyType.JSON;
    }

    /**
     * Returns the raw field value, unchanged and unchecked; checking happens only in validate.
     */
    @Override
    public String getJsonBody() {
        return body;
    }

    public void validate() throws InvalidSettingsException {
        // Comes before the schema step so that the validator never sees null or empty text.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // A schema mismatch is reported as a settings error on the Body field.
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        // Checks only that a value is present. The value is matched to a mapper in
        // getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

}
