/*
 * Holds the settings of the Get Custom Instruction node and builds a GET request for one custom
 * instruction, with the style ID and instruction ID in the path and no body. The JSON response is
 * mapped by the format the user picks: a structured table built by a Jolt shift, the raw body with
 * the trace header, or an extension mapper registered for the same operation. A static mapper
 * list, sorted by priority, feeds both the dialog's choices provider and the lookup in
 * getRequestParams.
 */
package com.bratavan.nodes.deepl.v2.operation.getcustominstruction;

import com.bratavan.nodes.deepl.v2.ExtensionResponseMapper;
import com.bratavan.nodes.deepl.v2.HttpRequestNodeParameters;
import com.bratavan.nodes.deepl.v2.NodeParametersUtils;
import com.bratavan.nodes.deepl.v2.ResponseMapper;
import com.bratavan.nodes.deepl.v2.SimpleResponseMapper;
import com.bratavan.nodes.deepl.v2.TransformToTableMapper;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class GetCustomInstructionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so an unconfigured node fails validate. Settings saved without this key
     * load with the same null value.
     */
    @Widget(title = "Style Id", description = """
            The unique ID of the style rule list
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String styleId = null;

    @Widget(title = "Instruction Id", description = """
            The unique ID of the custom instruction
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String instructionId = null;

    @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                \t<li><b>Id:</b> Unique identifier for the custom instruction</li>
                \t<li><b>Label:</b> Name associated with the custom instruction</li>
                \t<li><b>Prompt:</b> Prompt of the custom instruction</li>
                \t<li><b>Source Language:</b> Optional source language of the custom instruction</li>
                </ul>
                <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                <ul>
                \t<li><b>body:</b> Response body</li>
                \t<li><b>status:</b> HTTP status code</li>
                \t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports to DeepL support.</li>
                </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetCustomInstructionNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        MAPPERS.add(
            new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"label\":\"rows[0][1]\",\"prompt\":\"rows[0][2]\",\"source_language\":\"rows[0][3]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Label", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Prompt", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Source Language", StringCell.StringCellFactory.TYPE).createSpec())
                .build()
        );
        // Second built-in format: returns the body unparsed, plus the X-Trace-ID header as a
        // string column.
        MAPPERS.add(
            new SimpleResponseMapper.Builder()
                .withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec())
                .build()
        );
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("getCustomInstruction"));

        // Sorting by ascending priority sets the order of the choices in the dialog and decides
        // which entry resultFormat defaults to.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class GetCustomInstructionNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }

    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Both IDs fill path segments, so null and empty are rejected alike. The first missing
        // field ends the check with its own message.
        if (styleId == null || styleId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Style Id” is required.");
        }

        if (instructionId == null || instructionId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Instruction Id” is required.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/v3/style_rules/{style_id}/custom_instructions/{instruction_id}");

        // Each parameter name matches a placeholder in the path set above.
        builder.addParam(new Param(ParamType.PATH, "style_id", styleId));

        builder.addParam(new Param(ParamType.PATH, "instruction_id", instructionId));

        // A GET here carries nothing in its body, so no body params are added.
        builder.setBodyType(BodyType.NONE);

        builder.setResponseType("application/json");

        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
