/*
 * Holds the settings for the checkpoint permission node: a checkpoint ID for the URL path, a
 * free-text JSON body sent as typed, and the chosen result format. validate requires a non-empty
 * ID and body, checks the body against body_schema.json, and then requires a result format. The
 * body is prefilled from body_example.json when the class loads. getResponseMapper resolves the
 * stored format string against MAPPERS, the same array that supplies the dropdown choices. The
 * result is either a five-column structured table or the raw response.
 */
package com.bratavan.nodes.openai.v1.operation.createfinetuningcheckpointpermission;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils.ResponseMapperChoicesProvider;
import com.bratavan.nodes.openai.v1.NodeParametersUtils.ResponseMapperMigration;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;
import com.bratavan.nodes.openai.v1.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class CreateFineTuningCheckpointPermissionNodeParameters implements HttpRequestNodeParameters {

    // Parameter methods implementing the defined HttpRequestNodeParameters interface
    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the mapper whose identifier equals resultFormat. The default points at
        // MAPPERS[0], and an unmatched string makes orElseThrow raise NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * The empty check on body runs before the schema check, so the schema validator is never
     * handed a null or empty string. The schema is located by its file name together with this
     * class, passed as getClass(). The first failing check is the one thrown.
     */
    public void validate() throws InvalidSettingsException {
        if (fineTunedModelCheckpoint == null || fineTunedModelCheckpoint.isEmpty()) {
            throw new InvalidSettingsException("Value for “Fine Tuned Model Checkpoint” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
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

    @Override
    public BodyType getBodyType() {
        // Declares the body as JSON, paired with getJsonBody below.
        return BodyType.JSON;
    }

    @Override
    public String getJsonBody() {
        // Returns the text exactly as typed; it is not parsed or re-serialized here.
        return body;
    }

    @Override
    public List<Param> getPathParams() {
        // Supplies one path parameter whose name matches the {fine_tuned_model_checkpoint}
        // placeholder in the factory's path template. The value is passed as stored, after
        // validate has rejected null or empty.
        final var params = new ArrayList<Param>();
        params.add(new Param("fine_tuned_model_checkpoint", fineTunedModelCheckpoint));
        return params;
    }



    // Parameter fields
    @Widget(title = "Fine Tuned Model Checkpoint", description = """
			The ID of the fine-tuned model checkpoint to create a permission for.
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fineTunedModelCheckpoint = null;

    /**
     * Prefilled with the example JSON, so a new node starts with a non-empty body.
     */
    @Widget(title = "Body", description = """

			""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read once when the class loads, by Utils.readToString resolved together with this class, so
     * every new instance starts from the same text.
     */
    private static final String BODY_DEFAULT_VALUE =
            Utils.readToString("body_example.json", CreateFineTuningCheckpointPermissionNodeParameters.class);
    /**
     * Only the file name is kept. validate passes it with getClass() to Utils.validateJsonBySchema
     * on each call.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores the chosen mapper identifier. It loads through ResponseMapperMigration rather than
     * the default loading used by the other fields.
     */
    @Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Data:</b> </li>
				<li><b>Object:</b> </li>
				<li><b>First Id:</b> </li>
				<li><b>Last Id:</b> </li>
				<li><b>Has More:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(CreateFineTuningCheckpointPermissionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Supplies MAPPERS as the format choices, so every offered option can be resolved by
     * getResponseMapper.
     */
    private static final class CreateFineTuningCheckpointPermissionNodeParametersResponseMapperChoicesProvider extends ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The Jolt shift places each reply field at rows[0][i], and i must match the order of the
     * addBodyColumn calls. For example, data lands at index 0, the Data column, typed as a JSON
     * cell, and has_more at index 4 becomes a boolean cell. The raw body mapper at index 1 is the
     * alternative format, and index 0 supplies the default.
     */
    private static final ResponseMapper[] MAPPERS = {
            new TransformToTableMapper.Builder()
            .useJoltMapping("""
				[{"operation":"shift","spec":{"data":"rows[0][0]","object":"rows[0][1]","first_id":"rows[0][2]","last_id":"rows[0][3]","has_more":"rows[0][4]"}}]""")
            .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("First Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder()
            .withBody().build()
    };
}
