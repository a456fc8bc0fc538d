/*
 * Holds the settings of the Pause Fine Tuning Job node: the job ID, which fills the
 * fine_tuning_job_id path parameter, and the chosen Result Format. The request has no body, so
 * getBodyType reports NONE and getJsonBody returns null, and this class defines no header
 * parameters of its own. validate rejects a missing job ID or format. getResponseMapper then turns
 * the stored format identifier into one of two mappers: a structured table of the returned job
 * built by a Jolt shift, or the raw response body. The static MAPPERS array is the one source for
 * the dialog choices, the default format and that lookup.
 */
package com.bratavan.nodes.openai.v1.operation.pausefinetuningjob;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

class PauseFineTuningJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null until the user enters an ID. validate rejects null or empty, and the widget's non-empty
     * check flags an empty entry in the dialog. Apart from those checks, the value goes into the
     * path as entered.
     */
    @Widget(title = "Fine Tuning Job Id", description = """
            The ID of the fine-tuning job to pause.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String fineTuningJobId = null;

    /**
     * Element zero, the structured table, is the default Result Format. The Jolt shift puts each
     * listed key of the job object into one row, and slot n matches the n-th addBodyColumn call.
     * For example, seed goes to rows[0][15], the sixteenth column, Seed, which holds a long.
     * Object values such as error, hyperparameters, method and metadata go to JSON columns. There
     * are 19 slots, numbered zero through 18, and 19 columns, so an added field needs a new slot
     * and a new column at the same position.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"created_at\":\"rows[0][1]\",\"error\":\"rows[0][2]\",\"fine_tuned_model\":\"rows[0][3]\",\"finished_at\":\"rows[0][4]\",\"hyperparameters\":\"rows[0][5]\",\"model\":\"rows[0][6]\",\"object\":\"rows[0][7]\",\"organization_id\":\"rows[0][8]\",\"result_files\":\"rows[0][9]\",\"status\":\"rows[0][10]\",\"trained_tokens\":\"rows[0][11]\",\"training_file\":\"rows[0][12]\",\"validation_file\":\"rows[0][13]\",\"integrations\":\"rows[0][14]\",\"seed\":\"rows[0][15]\",\"estimated_finish\":\"rows[0][16]\",\"method\":\"rows[0][17]\",\"metadata\":\"rows[0][18]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Error", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Fine Tuned Model", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Finished At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Hyperparameters", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Model", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Organization Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Result Files", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Trained Tokens", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Training File", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Validation File", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Integrations", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Seed", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Estimated Finish", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Method", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Gives the shared choices logic this class's MAPPERS, the same array that getResponseMapper
     * searches, so each offered option can be resolved.
     */
    private static final class PauseFineTuningJobNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Holds a mapper identifier. The default is the identifier of MAPPERS[0], and saved values are
     * read through NodeParametersUtils.ResponseMapperMigration.
     */
    @Widget(title = "Result Format", description = """
    	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
    	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
    	and columns.</p>
    	<ul>
    		<li><b>Id:</b> The object identifier, which can be referenced in the API endpoints.</li>
    		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the fine-tuning job was created.</li>
    		<li><b>Error:</b> For fine-tuning jobs that have <tt>failed</tt>, this will contain more information on the cause of the failure.</li>
    		<li><b>Fine Tuned Model:</b> The name of the fine-tuned model that is being created. The value will be null if the fine-tuning job is still running.</li>
    		<li><b>Finished At:</b> The Unix timestamp (in seconds) for when the fine-tuning job was finished. The value will be null if the fine-tuning job is still running.</li>
    		<li><b>Hyperparameters:</b> The hyperparameters used for the fine-tuning job. This value will only be returned when running <tt>supervised</tt> jobs.</li>
    		<li><b>Model:</b> The base model that is being fine-tuned.</li>
    		<li><b>Object:</b> The object type, which is always &quot;fine_tuning.job&quot;.</li>
    		<li><b>Organization Id:</b> The organization that owns the fine-tuning job.</li>
    		<li><b>Result Files:</b> The compiled results file ID(s) for the fine-tuning job. You can retrieve the results with the <a href="https://platform.openai.com/docs/api-reference/files/retrieve-contents">Files API</a>.</li>
    		<li><b>Status:</b> The current status of the fine-tuning job, which can be either <tt>validating_files</tt>, <tt>queued</tt>, <tt>running</tt>, <tt>succeeded</tt>, <tt>failed</tt>, or <tt>cancelled</tt>.</li>
    		<li><b>Trained Tokens:</b> The total number of billable tokens processed by this fine-tuning job. The value will be null if the fine-tuning job is still running.</li>
    		<li><b>Training File:</b> The file ID used for training. You can retrieve the training data with the <a href="https://platform.openai.com/docs/api-reference/files/retrieve-contents">Files API</a>.</li>
    		<li><b>Validation File:</b> The file ID used for validation. You can retrieve the validation results with the <a href="https://platform.openai.com/docs/api-reference/files/retrieve-contents">Files API</a>.</li>
    		<li><b>Integrations:</b> A list of integrations to enable for this fine-tuning job.</li>
    		<li><b>Seed:</b> The seed used for the fine-tuning job.</li>
    		<li><b>Estimated Finish:</b> The Unix timestamp (in seconds) for when the fine-tuning job is estimated to finish. The value will be null if the fine-tuning job is not running.</li>
    		<li><b>Method:</b> The method used for fine-tuning.</li>
    		<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be
    useful for storing additional information about the object in a structured
    format, and querying for objects via API or the dashboard.</p>
    <p>Keys are strings with a maximum length of 64 characters. Values are strings
    with a maximum length of 512 characters.</p></li>
    	</ul>
    	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
    	<ul>
    		<li><b>body:</b> Response body</li>
    		<li><b>status:</b> HTTP status code</li>
    	</ul>
    """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(PauseFineTuningJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Returns the first mapper whose identifier equals resultFormat. An identifier that is not in
     * MAPPERS, or a null resultFormat, finds no match, and orElseThrow raises
     * NoSuchElementException. So an unknown but non-empty identifier fails here, not in validate.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    /**
     * Makes just two checks, the job ID first and then the format, and stops at the first failure.
     * It does not confirm that resultFormat names an existing mapper.
     */
    public void validate() throws InvalidSettingsException {
        if (fineTuningJobId == null || fineTuningJobId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Fine Tuning Job Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Fixed to application/json whatever Result Format is chosen.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Builds a new single-entry list on each call. The name fine_tuning_job_id matches the
     * placeholder in the factory's path template. The value is the raw field and is not checked
     * again here.
     */
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("fine_tuning_job_id", fineTuningJobId));
        return params;
    }

    /**
     * Reports that the request has no body, which matches getJsonBody returning null.
     */
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    /**
     * Always returns null. This class has no body field and no schema check, unlike nodes that
     * send JSON.
     */
    public String getJsonBody() {
        return null;
    }
}
