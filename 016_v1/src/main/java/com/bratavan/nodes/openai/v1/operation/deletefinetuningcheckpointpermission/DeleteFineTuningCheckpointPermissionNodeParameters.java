/*
 * Holds the dialog settings for deleting a checkpoint permission and turns them into request
 * parts: two path values, no body and a JSON response type. The Result Format setting stores a
 * mapper identifier. getResponseMapper resolves it against MAPPERS, the same array the dialog
 * offers as choices, so the dropdown and the run-time lookup cannot drift apart. validate rejects
 * missing ids before a request is built.
 */
package com.bratavan.nodes.openai.v1.operation.deletefinetuningcheckpointpermission;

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

class DeleteFineTuningCheckpointPermissionNodeParameters implements HttpRequestNodeParameters {

    /**
     * This value fills the first placeholder of the path. It is null when absent from older saved
     * settings, which validate then refuses.
     */
    @Widget(
        title = "Fine Tuned Model Checkpoint",
        description = "The ID of the fine-tuned model checkpoint to delete a permission for.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String fineTunedModelCheckpoint = null;

    /**
     * This value fills the second placeholder and follows the same null and empty rules as the
     * checkpoint id.
     */
    @Widget(
        title = "Permission Id",
        description = "The ID of the fine-tuned model checkpoint permission to delete.\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String permissionId = null;

    /**
     * The default points at MAPPERS[0], the structured table. Static initialisation runs before
     * this instance field is set.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>Id:</b> The ID of the fine-tuned model checkpoint permission that was deleted.</li>
        	<li><b>Object:</b> The object type, which is always &quot;checkpoint.permission&quot;.</li>
        	<li><b>Deleted:</b> Whether the fine-tuned model checkpoint permission was successfully deleted.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteFineTuningCheckpointPermissionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * The shift spec writes id, object and deleted into row 0 at columns 0, 1 and 2, matching the
     * column order below. A reply {"id":"p1","object":"checkpoint.permission","deleted":true}
     * gives one row with Deleted=true. The second mapper keeps the body as it arrived.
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
     * Feeds the Result Format dropdown from MAPPERS, so every offered identifier can be found by
     * getResponseMapper.
     */
    private static final class DeleteFineTuningCheckpointPermissionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Looks up the mapper by exact identifier match. If nothing matches, orElseThrow raises
        // NoSuchElementException.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The checks run in field order and stop at the first failure. A string of spaces is not
        // empty, so it passes.
        if(fineTunedModelCheckpoint == null || fineTunedModelCheckpoint.isEmpty()) {
            throw new InvalidSettingsException("Value for “Fine Tuned Model Checkpoint” is required.");
        }
        if(permissionId == null || permissionId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Permission Id” is required.");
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
        // Param names must match the placeholders in the factory's path template; the order
        // follows the path.
        params.add(new Param("fine_tuned_model_checkpoint", fineTunedModelCheckpoint));
        params.add(new Param("permission_id", permissionId));
        return params;
    }

    @Override
    public BodyType getBodyType() {
        // No request body is sent, and getJsonBody returns null to match.
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
