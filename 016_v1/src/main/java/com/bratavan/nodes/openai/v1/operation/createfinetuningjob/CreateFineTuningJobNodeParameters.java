/*
 * Holds the settings for the fine-tuning job request: a JSON body, prefilled from a bundled
 * example resource, and a choice of how the response becomes a table. The
 * HttpRequestNodeParameters methods expose the body, its JSON body type and the expected response
 * type. getResponseMapper picks the output mapping by matching resultFormat against the
 * identifiers in MAPPERS. The same array also feeds the dialog choices through the nested
 * provider, so one array defines both what the user can pick and what runs. validate checks that
 * the body is present and conforms to the bundled JSON schema, and that a result format is set.
 */
package com.bratavan.nodes.openai.v1.operation.createfinetuningjob;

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

/**
 * <p>Node parameters for the KNIME node: Create Fine Tuning Job.</p>
 */
class CreateFineTuningJobNodeParameters implements HttpRequestNodeParameters {

    /**
     * Shown as a 15-row text area. With loadDefaultIfAbsent, settings stored without this key get
     * the example body instead of failing to load.
     */
    @Widget( //
        title = "Body", //
        description = "\n" //
    )
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read from a resource next to this class during class initialization. Static fields are set
     * before any instance exists, so the field initializer above sees this value even though it
     * appears later in the source.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateFineTuningJobNodeParameters.class);

    /**
     * Resolved relative to getClass() in validate, so the schema file must sit in this class's
     * package resources.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Stores a mapper identifier, not the mapper itself, and defaults to MAPPERS[0], the
     * structured table. The stored value must equal one of the identifiers in MAPPERS, or
     * getResponseMapper throws.
     */
    @Widget( //
        title = "Result Format", //
        description = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
            + "\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
            + "\tand columns.</p>\n"
            + "\t<ul>\n"
            + "\t\t<li><b>Id:</b> The object identifier, which can be referenced in the API endpoints.</li>\n"
            + "\t\t<li><b>Created At:</b> The Unix timestamp (in seconds) for when the fine-tuning job was created.</li>\n"
            + "\t\t<li><b>Error:</b> For fine-tuning jobs that have <tt>failed</tt>, this will contain more information on the cause of the failure.</li>\n"
            + "\t\t<li><b>Fine Tuned Model:</b> The name of the fine-tuned model that is being created. The value will be null if the fine-tuning job is still running.</li>\n"
            + "\t\t<li><b>Finished At:</b> The Unix timestamp (in seconds) for when the fine-tuning job was finished. The value will be null if the fine-tuning job is still running.</li>\n"
            + "\t\t<li><b>Hyperparameters:</b> The hyperparameters used for the fine-tuning job. This value will only be returned when running <tt>supervised</tt> jobs.</li>\n"
            + "\t\t<li><b>Model:</b> The base model that is being fine-tuned.</li>\n"
            + "\t\t<li><b>Object:</b> The object type, which is always &quot;fine_tuning.job&quot;.</li>\n"
            + "\t\t<li><b>Organization Id:</b> The organization that owns the fine-tuning job.</li>\n"
            + "\t\t<li><b>Result Files:</b> The compiled results file ID(s) for the fine-tuning job. You can retrieve the results with the <a href=\"https://platform.openai.com/docs/api-reference/files/retrieve-contents\">Files API</a>.</li>\n"
            + "\t\t<li><b>Status:</b> The current status of the fine-tuning job, which can be either <tt>validating_files</tt>, <tt>queued</tt>, <tt>running</tt>, <tt>succeeded</tt>, <tt>failed</tt>, or <tt>cancelled</tt>.</li>\n"
            + "\t\t<li><b>Trained Tokens:</b> The total number of billable tokens processed by this fine-tuning job. The value will be null if the fine-tuning job is still running.</li>\n"
            + "\t\t<li><b>Training File:</b> The file ID used for training. You can retrieve the training data with the <a href=\"https://platform.openai.com/docs/api-reference/files/retrieve-contents\">Files API</a>.</li>\n"
            + "\t\t<li><b>Validation File:</b> The file ID used for validation. You can retrieve the validation results with the <a href=\"https://platform.openai.com/docs/api-reference/files/retrieve-contents\">Files API</a>.</li>\n"
            + "\t\t<li><b>Integrations:</b> A list of integrations to enable for this fine-tuning job.</li>\n"
            + "\t\t<li><b>Seed:</b> The seed used for the fine-tuning job.</li>\n"
            + "\t\t<li><b>Estimated Finish:</b> The Unix timestamp (in seconds) for when the fine-tuning job is estimated to finish. The value will be null if the fine-tuning job is not running.</li>\n"
            + "\t\t<li><b>Method:</b> The method used for fine-tuning.</li>\n"
            + "\t\t<li><b>Metadata:</b> <p>Set of 16 key-value pairs that can be attached to an object. This can be\n"
            + "useful for storing additional information about the object in a structured\n"
            + "format, and querying for objects via API or the dashboard.</p>\n"
            + "<p>Keys are strings with a maximum length of 64 characters. Values are strings\n"
            + "with a maximum length of 512 characters.</p></li>\n"
            + "\t</ul>\n"
            + "\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "\t<ul>\n"
            + "\t\t<li><b>body:</b> Response body</li>\n"
            + "\t\t<li><b>status:</b> HTTP status code</li>\n"
            + "\t</ul>\n" //
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateFineTuningJobNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift spec copies each top-level response key into row 0 at a fixed column index.
     * Indexes 0 to 18 must line up, in order, with the addBodyColumn calls: for example "status"
     * goes to rows[0][10], which is the eleventh column, "Status". Nested values such as error,
     * hyperparameters, method and metadata land in JSON columns, and timestamps and counts land in
     * long columns. Adding a field means adding a spec entry and a column at the same position.
     * The second entry returns the raw response instead.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{ //
            new TransformToTableMapper.Builder() //
                .useJoltMapping(
                    """
						[{"operation":"shift","spec":{"id":"rows[0][0]","created_at":"rows[0][1]","error":"rows[0][2]","fine_tuned_model":"rows[0][3]","finished_at":"rows[0][4]","hyperparameters":"rows[0][5]","model":"rows[0][6]","object":"rows[0][7]","organization_id":"rows[0][8]","result_files":"rows[0][9]","status":"rows[0][10]","trained_tokens":"rows[0][11]","training_file":"rows[0][12]","validation_file":"rows[0][13]","integrations":"rows[0][14]","seed":"rows[0][15]","estimated_finish":"rows[0][16]","method":"rows[0][17]","metadata":"rows[0][18]"}}]""") //
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Error", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Fine Tuned Model", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Finished At", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Hyperparameters", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Model", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Organization Id", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Result Files", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Trained Tokens", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Training File", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Validation File", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Integrations", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Seed", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Estimated Finish", LongCell.LongCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Method", JSONCellFactory.TYPE).createSpec()) //
                    .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder() //
                    .withBody() //
                    .build() //
    };

    /**
     * Hands the dialog the same MAPPERS array that getResponseMapper searches, so every offered
     * option can be resolved at run time.
     */
    private static final class CreateFineTuningJobNodeParametersResponseMapperChoicesProvider
        extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Searches MAPPERS in array order and returns the first mapper whose identifier equals
     * resultFormat, so with duplicate identifiers the later entry is never reached. An unmatched
     * or null-mismatched value makes orElseThrow raise NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    public void validate() throws InvalidSettingsException {
        // An empty or null body is rejected first. Because of the else-if, the schema check runs
        // only on non-empty text and is never handed a null body.
        if (body == null || body.isEmpty()) throw new InvalidSettingsException("Value for “Body” is required.");
        else if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, getClass()))
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        // Checked after the body, so a bad body is reported before a missing format. Only presence
        // is checked here; whether the value names a real mapper is settled in getResponseMapper.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Declares a JSON response, matching the structured-table mapper, whose Jolt spec works on the
     * parsed JSON body.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Paired with getJsonBody: the JSON body type means the request content is the body text held
     * in this class.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.JSON;
    }

    /**
     * Returns the text exactly as entered, with no parsing or reformatting, so what passed
     * validate is what the node model receives.
     */
    @Override
    public String getJsonBody() {
        return body;
    }
}
