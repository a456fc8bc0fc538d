/*
 * Holds the settings for updating one project rate limit and maps them onto request parts. The two
 * ids fill the path placeholders, the body is sent as JSON, and the result format chooses between
 * a structured-table mapper and a raw mapper. validate must pass all five checks in order. The
 * getters then expose path parameters, body type and content, the expected response type and the
 * resolved mapper.
 */
package com.bratavan.nodes.openai.v1.operation.updateprojectratelimits;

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
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class UpdateProjectRateLimitsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, and loadDefaultIfAbsent reloads that null when the key is missing, so
     * validate fails until a project id is given.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Project Id", description = "The ID of the project.\n")
    @Migrate(loadDefaultIfAbsent = true)
    String projectId = null;

    /**
     * Uses the same null default and dialog non-empty check as projectId. validate enforces the
     * check again in code.
     */
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    @Widget(title = "Rate Limit Id", description = "The ID of the rate limit.\n")
    @Migrate(loadDefaultIfAbsent = true)
    String rateLimitId = null;

    /**
     * Although BODY_DEFAULT_VALUE is declared below, static fields are initialized before any
     * instance exists, so this initializer sees the loaded example.
     */
    @TextAreaWidget(rows = 15)
    @Widget(title = "Body", description = "The project rate limit update request payload.\n")
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * The example body is loaded once from the class-relative resource body_example.json.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
        "body_example.json", UpdateProjectRateLimitsNodeParameters.class
    );

    /**
     * This schema name is resolved relative to getClass() when validate runs.
     */
    private static final String BODY_JSON_SCHEMA_FILE =  "body_schema.json";

    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Object:</b> The object type, which is always <tt>project.rate_limit</tt></li>
            	<li><b>Id:</b> The identifier, which can be referenced in API endpoints.</li>
            	<li><b>Model:</b> The model this rate limit applies to.</li>
            	<li><b>Max Requests Per 1 Minute:</b> The maximum requests per minute.</li>
            	<li><b>Max Tokens Per 1 Minute:</b> The maximum tokens per minute.</li>
            	<li><b>Max Images Per 1 Minute:</b> The maximum images per minute. Only present for relevant models.</li>
            	<li><b>Max Audio Megabytes Per 1 Minute:</b> The maximum audio megabytes per minute. Only present for relevant models.</li>
            	<li><b>Max Requests Per 1 Day:</b> The maximum requests per day. Only present for relevant models.</li>
            	<li><b>Batch 1 Day Max Input Tokens:</b> The maximum batch input tokens per day. Only present for relevant models.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateProjectRateLimitsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default, and the dropdown lists the mappers in this order. The Jolt shift
     * places each response field in one cell of a single row, and the cell index must equal the
     * position of the matching addBodyColumn. For example, "model" goes to rows[0][2], the third
     * column "Model". "batch_1_day_max_input_tokens" goes to rows[0][8], the ninth and last
     * column, as a long. Fields missing from the response leave their cell unset.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
        new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"model\":\"rows[0][2]\",\"max_requests_per_1_minute\":\"rows[0][3]\",\"max_tokens_per_1_minute\":\"rows[0][4]\",\"max_images_per_1_minute\":\"rows[0][5]\",\"max_audio_megabytes_per_1_minute\":\"rows[0][6]\",\"max_requests_per_1_day\":\"rows[0][7]\",\"batch_1_day_max_input_tokens\":\"rows[0][8]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Model", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Max Requests Per 1 Minute", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Max Tokens Per 1 Minute", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Max Images Per 1 Minute", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Max Audio Megabytes Per 1 Minute", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Max Requests Per 1 Day", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Batch 1 Day Max Input Tokens", LongCell.LongCellFactory.TYPE).createSpec())
            .build(),
        new SimpleResponseMapper.Builder()
            .withBody()
            .build(),
    };

    /**
     * Exposes the same MAPPERS array to the Result Format dropdown, which keeps the offered
     * identifiers aligned with those matched in getResponseMapper.
     */
    private static final class UpdateProjectRateLimitsNodeParametersResponseMapperChoicesProvider // NOSONAR
     extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Picks the first mapper whose identifier equals resultFormat. A value matching no identifier,
     * including null, makes orElseThrow throw NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst()
            .orElseThrow();
    }

    /**
     * Checks run in a fixed order: project id, rate limit id, body presence, body schema, result
     * format. Only the first failing check is reported.
     */
    public void validate() throws InvalidSettingsException {
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (rateLimitId == null || rateLimitId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Rate Limit Id” is required.");
        }
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Reached only with a non-empty body, so the schema validator never sees null.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * The returned list holds one entry per path placeholder. The names match {project_id} and
     * {rate_limit_id} in the factory's path template.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();

        params.add(new Param("project_id", projectId));
        params.add(new Param("rate_limit_id", rateLimitId));

        return params;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * Returns the body text as entered; its only schema check happens in validate.
     */
    @Override
    public String getJsonBody() {
        return body;
    }
}
