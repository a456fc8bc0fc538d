/*
 * Holds the cancel-batch settings and exposes them to the shared HTTP node as one path parameter,
 * no body, a JSON response type and a chosen response mapper. The result format names one of the
 * two mappers in MAPPERS. The nested choices provider offers that same array in the dialog, and
 * getResponseMapper resolves the choice by identifier. The structured mapper flattens the returned
 * batch object into a single row of twenty columns. validate rejects a missing batch ID or format,
 * since batchId starts as null.
 */
package com.bratavan.nodes.openai.v1.operation.cancelbatch;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class CancelBatchNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Batch Id", description = """
            The ID of the batch to cancel.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String batchId = null;

    @Widget(title = "Result Format", description = """
            	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            	and columns.</p>
            	<ul>
            		<li><b>Id:</b> </li>
            		<li><b>Object:</b> The object type, which is always <tt>batch</tt>.</li>
            		<li><b>Endpoint:</b> The OpenAI API endpoint used by the batch.</li>
            		<li><b>Errors:</b> </li>
            		<li><b>Input File Id:</b> The ID of the input file for the batch.</li>
            		<li><b>Completion Window:</b> The time frame within which the batch should be processed.</li>
            		<li><b>Status:</b> The current status of the batch.</li>
            		<li><b>Output File Id:</b> The ID of the file containing the outputs of successfully executed requests.</li>
            		<li><b>Error File Id:</b> The ID of the file containing the outputs of requests with errors.</li>
            		<li><b>Created At:</b> The Unix timestamp (in seconds) for when the batch was created.</li>
            		<li><b>In Progress At:</b> The Unix timestamp (in seconds) for when the batch started processing.</li>
            		<li><b>Expires At:</b> The Unix timestamp (in seconds) for when the batch will expire.</li>
            		<li><b>Finalizing At:</b> The Unix timestamp (in seconds) for when the batch started finalizing.</li>
            		<li><b>Completed At:</b> The Unix timestamp (in seconds) for when the batch was completed.</li>
            		<li><b>Failed At:</b> The Unix timestamp (in seconds) for when the batch failed.</li>
            		<li><b>Expired At:</b> The Unix timestamp (in seconds) for when the batch expired.</li>
            		<li><b>Cancelling At:</b> The Unix timestamp (in seconds) for when the batch started cancelling.</li>
            		<li><b>Cancelled At:</b> The Unix timestamp (in seconds) for when the batch was cancelled.</li>
            		<li><b>Request Counts:</b> The request counts for different statuses within the batch.</li>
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
    @ChoicesProvider(CancelBatchNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 uses a Jolt shift that moves each top-level field into row 0 at a fixed index from 0
     * to 19, and the addBodyColumn calls must follow that same order. For example, id goes to
     * rows[0][0] and fills Id, and request_counts goes to rows[0][18] and fills the nineteenth
     * column, Request Counts. Errors, Request Counts and Metadata are JSON cells, so a nested
     * value stays in one cell. The nine timestamp columns from Created At to Cancelled At are
     * Long, matching the Unix seconds in the help text. Index 1 is the raw mapper with the body
     * column.
     */
    private static final ResponseMapper[] MAPPERS =
        new ResponseMapper[] { new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"endpoint\":\"rows[0][2]\",\"errors\":\"rows[0][3]\",\"input_file_id\":\"rows[0][4]\",\"completion_window\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"output_file_id\":\"rows[0][7]\",\"error_file_id\":\"rows[0][8]\",\"created_at\":\"rows[0][9]\",\"in_progress_at\":\"rows[0][10]\",\"expires_at\":\"rows[0][11]\",\"finalizing_at\":\"rows[0][12]\",\"completed_at\":\"rows[0][13]\",\"failed_at\":\"rows[0][14]\",\"expired_at\":\"rows[0][15]\",\"cancelling_at\":\"rows[0][16]\",\"cancelled_at\":\"rows[0][17]\",\"request_counts\":\"rows[0][18]\",\"metadata\":\"rows[0][19]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Endpoint", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Input File Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Completion Window", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Output File Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Error File Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("In Progress At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Finalizing At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Completed At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Failed At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expired At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancelling At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancelled At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Request Counts", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build()
        };

    /**
     * Hands the dialog the same MAPPERS array that getResponseMapper searches, so every offered
     * identifier can be resolved.
     */
    private static final class CancelBatchNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Finds the first mapper whose identifier equals resultFormat. An unknown or null format
        // matches nothing, and orElseThrow then throws NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Checks the batch ID before the format, so when both are missing only the batch ID error is
     * thrown.
     */
    public void validate() throws InvalidSettingsException {
        // A batch ID made only of whitespace still passes, since only null and isEmpty are tested.
        if(batchId == null || batchId.isEmpty()) {
        	throw new InvalidSettingsException("Value for “Batch Id” is required.");
        }
        if(resultFormat == null || resultFormat.isEmpty()) {
        	throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        // Fixed to JSON for this operation, whichever result format is selected.
        return "application/json";
    }

    @Override
    public List<Param> getPathParams() {
        // Creates a new list with the single batch_id entry on each call; the name must match the
        // {batch_id} placeholder in the factory's path.
        final ArrayList<Param> params = new ArrayList<>();
        params.add(new Param("batch_id", batchId));
        return params;
    }

    @Override
    public String getJsonBody() {
        // Null here and BodyType.NONE below both state that this request has no body.
        return null;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }
}
