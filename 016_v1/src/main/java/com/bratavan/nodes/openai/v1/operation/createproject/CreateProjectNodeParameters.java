/*
 * Holds the Create Project settings and supplies them to the shared HTTP request code as a JSON
 * body, content types and a response mapper. The body begins as a bundled example and must pass a
 * bundled JSON schema in validate before it is used. The result format stores a mapper identifier.
 * The choices provider and getResponseMapper both read the one MAPPERS array, so every offered
 * choice can be found again.
 */
package com.bratavan.nodes.openai.v1.operation.createproject;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * {@link NodeParameters} for the "CreateProjectNode" Node.
 * Create project
 *
 *
 */
class CreateProjectNodeParameters implements HttpRequestNodeParameters {

    /**
     * getJsonBody returns this text as is. Settings that lack this key load the default.
     */
    @Widget(title = "Body", description = """
    		The project create request payload.
    		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    /**
     * As a static field it is set at class load, before the instance initializer of body reads it,
     * even though it is declared later.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            CreateProjectNodeParameters.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
				<li><b>Object:</b> The object type, which is always <tt>organization.project</tt></li>
				<li><b>Name:</b> The name of the project. This appears in reporting.</li>
				<li><b>Created At:</b> The Unix timestamp (in seconds) of when the project was created.</li>
				<li><b>Archived At:</b> The Unix timestamp (in seconds) of when the project was archived or <tt>null</tt>.</li>
				<li><b>Status:</b> <tt>active</tt> or <tt>archived</tt></li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateProjectNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    private static final class CreateProjectNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The shift spec sends six response fields to row 0, columns 0 to 5, matching the order of the
     * addBodyColumn calls. For example, created_at 1700000000 lands at index 3, which is the
     * Created At column typed as a long. The spec and the columns must change together, or values
     * end up under the wrong headers. The second mapper is a SimpleResponseMapper set withBody.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
					.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"archived_at\":\"rows[0][4]\",\"status\":\"rows[0][5]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Archived At", LongCell.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
                    .build()
            , new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Takes the first mapper whose identifier equals resultFormat. If none matches, including
        // a null value, orElseThrow throws NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks run in order and stop at the first failure, so an empty body is reported before any
     * schema check.
     */
    public void validate() throws InvalidSettingsException {
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
        }
        // Utils checks the body against body_schema.json, located with this class.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("\u201cBody\u201d does not conform to the JSON schema.");
        }
        // The result format is checked last, so a body error hides a missing format.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        return body;
    }
}
