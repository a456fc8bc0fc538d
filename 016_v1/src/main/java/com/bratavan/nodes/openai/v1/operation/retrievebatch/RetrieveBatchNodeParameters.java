/*
 * Holds the Retrieve Batch node's settings and turns them into the parts of a bodiless GET
 * request: the batch_id path value, the JSON response type and the chosen response mapper. The
 * static MAPPERS array is shared by the Result Format choices provider and getResponseMapper, so
 * the stored resultFormat string is resolved against the same two mappers that the dialog offers.
 * The first mapper splits the batch JSON into one row of twenty typed columns, and the second
 * returns the raw body. validate is where missing input is rejected.
 */
package com.bratavan.nodes.openai.v1.operation.retrievebatch;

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

/**
 * Node settings for the "Retrieve Batch" node.
 *
 */
class RetrieveBatchNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null. With loadDefaultIfAbsent, settings saved without this key also load that
     * null, so they still load and validate then reports the missing Batch Id.
     */
    @Widget(title = "Batch Id",
        description = "The ID of the batch to retrieve.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String batchId = null;

    /**
     * Stores only a mapper's identifier string, not the mapper itself, and defaults to the first
     * entry of MAPPERS, the structured table. This instance initializer may use MAPPERS even
     * though it is declared further down, because the static array is set up when the class
     * initializes, before any instance exists.
     */
    @Widget(title = "Result Format",
        description =
            """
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
    @ChoicesProvider(RetrieveBatchNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Takes the Result Format options from MAPPERS, so adding or reordering an entry there changes
     * the selectable options and the default at the same time.
     */
    private static final class RetrieveBatchNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
                    return MAPPERS;
                }
    }
    /**
     * Order matters here. The Jolt shift writes each top-level response key into rows[0][n], and n
     * must equal the position of the matching addBodyColumn call. For example, "created_at" goes
     * to rows[0][9], which is the tenth column "Created At", typed LongCell for Unix seconds.
     * "errors", "request_counts" and "metadata" land in JSON-typed columns. Inserting a column
     * without renumbering the spec shifts every later value into the wrong column.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"endpoint\":\"rows[0][2]\",\"errors\":\"rows[0][3]\",\"input_file_id\":\"rows[0][4]\",\"completion_window\":\"rows[0][5]\",\"status\":\"rows[0][6]\",\"output_file_id\":\"rows[0][7]\",\"error_file_id\":\"rows[0][8]\",\"created_at\":\"rows[0][9]\",\"in_progress_at\":\"rows[0][10]\",\"expires_at\":\"rows[0][11]\",\"finalizing_at\":\"rows[0][12]\",\"completed_at\":\"rows[0][13]\",\"failed_at\":\"rows[0][14]\",\"expired_at\":\"rows[0][15]\",\"cancelling_at\":\"rows[0][16]\",\"cancelled_at\":\"rows[0][17]\",\"request_counts\":\"rows[0][18]\",\"metadata\":\"rows[0][19]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Endpoint", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Errors", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Input File Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Completion Window", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Output File Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Error File Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("In Progress At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expires At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Finalizing At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Completed At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Failed At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expired At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancelling At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancelled At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Request Counts", JSONCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Metadata", JSONCellFactory.TYPE).createSpec())
            .build()
        , new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Finds the mapper whose identifier equals resultFormat, and the first match wins. A null or
     * unknown value matches nothing, so orElseThrow throws NoSuchElementException; resultFormat
     * must therefore hold an identifier from MAPPERS.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Rejects required values that are missing. Only null and "" are tested, so a batch id made
     * only of spaces passes.
     */
    public void validate() throws InvalidSettingsException {
        if (batchId == null || batchId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Batch Id” is required.");
        }
        // Without this check, a null format would show up only in getResponseMapper, as a
        // NoSuchElementException instead of this readable message.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Reports JSON, which matches the Jolt mapping and the JSON cells that read the body.
     */
    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Returns a fresh list with one entry. Its name "batch_id" is spelled the same as the
     * placeholder in the factory's path "/batches/{batch_id}", and batchId is the value meant for
     * that placeholder.
     */
    @Override
    public List<Param> getPathParams() {
        var pathParams = new ArrayList<Param>();
        pathParams.add(new Param("batch_id", batchId));
        return pathParams;
    }

    /**
     * The GET request carries no body, so NONE here goes together with the null returned by
     * getJsonBody.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }

}
