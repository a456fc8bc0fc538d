/*
 * Holds the settings of the Update Custom Instruction node and turns them into a PUT request that
 * replaces one custom instruction inside one style rule list. The two ids fill placeholders in the
 * request path, and the JSON body goes out as entered. Before a request is built, validate rejects
 * empty values and bodies that fail the bundled schema. A static list of response mappers, filled
 * and sorted once at class load, supplies both the result format choices in the dialog and the
 * mapper that getRequestParams picks by its stored identifier.
 */
package com.bratavan.nodes.deepl.v2.operation.updatecustominstruction;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;
import com.bratavan.nodes.deepl.v2.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class UpdateCustomInstructionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a newly added node fails validate until an id is entered. With
     * loadDefaultIfAbsent, settings saved without this key load as that null default.
     */
    @Widget(title = "Style Id", //
            description = """
                    The unique ID of the style rule list
                    """ //
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class) //
    String styleId = null;

    /**
     * Same rules as Style Id: a null default, required by validate, and sent as a path parameter.
     */
    @Widget(title = "Instruction Id", //
            description = """
                    The unique ID of the custom instruction
                    """ //
    ) //
    @Migrate(loadDefaultIfAbsent = true) //
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class) //
    String instructionId = null;

    @Widget(title = "Body", //
            description = """
                    Input schema for creating or updating a custom instruction
                    """ //
    ) //
    @TextAreaWidget(rows = 15) //
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Read by Utils.readToString once at class load. Static fields are set before any instance
     * exists, so the body field above can use it even though it is declared earlier.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateCustomInstructionNodeParameters.class);
    /**
     * Only the file name is kept here; each call to validate passes it, together with this class,
     * to Utils.validateJsonBySchema.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The default is the identifier of the first mapper after the static block has sorted MAPPERS,
     * which is the one with the lowest priority value. The list is never empty at that point,
     * because two mappers are always added. Older stored values pass through
     * ResponseMapperMigration.
     */
    @Widget(title = "Result Format", //
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Id:</b> Unique identifier for the custom instruction</li>
                    	<li><b>Label:</b> Name associated with the custom instruction</li>
                    	<li><b>Prompt:</b> Prompt of the custom instruction</li>
                    	<li><b>Source Language:</b> Optional source language of the custom instruction</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    	<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
                    </ul>
                    """ //
    ) //
    @ChoicesProvider(UpdateCustomInstructionNodeParametersResponseMapperChoicesProvider.class) //
    @Migration(NodeParametersUtils.ResponseMapperMigration.class) //
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Class-wide and mutable. It is written only by the static block below, then read by the
     * choices provider, the default above and getRequestParams.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    /**
     * Exposes MAPPERS so the Result Format choices list exactly the mappers this node can apply.
     */
    private static final class UpdateCustomInstructionNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    static {
        // Structured Table. The shift spec copies four top-level response fields into row 0, one
        // field per column index. For example, {"id":"a","prompt":"p"} puts "a" in slot 0 (Id) and
        // "p" in slot 2 (Prompt). Body columns must be added in the same order as these indices.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping("""
                                        [{"operation":"shift","spec":{"id":"rows[0][0]","label":"rows[0][1]","prompt":"rows[0][2]","source_language":"rows[0][3]"}}]""")
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Label", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Prompt", StringCell.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source Language", StringCell.TYPE).createSpec()).build());

        // Raw Response: the response body plus the X-Trace-ID header as an extra string column.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody() //
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.TYPE).createSpec()) //
                .build());

        // Appends any mappers registered for this operation id, which is the same id listed in the
        // factory keywords. There may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("updateCustomInstruction"));

        // Sorts ascending by priority. List.sort is stable, so mappers with equal priority keep
        // their insertion order, and index 0 becomes the default result format.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));

    }

    /**
     * Checks run in order and the first failure throws, so an empty Style Id is reported before
     * anything about the body. The schema test runs only on a body that is not empty.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (styleId == null || styleId.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Style Id” is required.");
        }

        if (instructionId == null || instructionId.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Instruction Id” is required.");
        }

        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Body” is required.");
        }

        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException(
                    "Value for “Result Format” is required.");
        }

    }

    /**
     * Builds the request from the current settings without validating again. The PATH parameter
     * names repeat the braces in the path, so renaming one side means renaming the other.
     * pickResponseMapper selects from MAPPERS by the stored resultFormat identifier.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        var b = new HttpRequestParams.Builder();
        b.setMethod("PUT");
        b.setPath("/v3/style_rules/{style_id}/custom_instructions/{instruction_id}");
        b.addParam(new Param(ParamType.PATH, "style_id", this.styleId));
        b.addParam(new Param(ParamType.PATH, "instruction_id", this.instructionId));
        b.setBodyType(BodyType.JSON);
        b.setJsonBody(this.body);
        b.setResponseType("application/json");
        b.pickResponseMapper(MAPPERS, this.resultFormat);
        return b.build();
    }
}
