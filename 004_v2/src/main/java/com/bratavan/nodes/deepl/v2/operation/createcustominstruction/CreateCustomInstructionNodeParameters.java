/*
 * Holds the dialog settings for creating a custom instruction in a style rule list and turns them
 * into a POST request. The user supplies the style list ID, a JSON body prefilled from a bundled
 * example, and a result format. validate() requires the ID and a schema-conforming body, and
 * getRequestParams() fills the style_id placeholder in the path from the ID. The static MAPPERS
 * list supplies both the dialog's format choices and the mapper chosen for the response.
 */
package com.bratavan.nodes.deepl.v2.operation.createcustominstruction;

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
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

final class CreateCustomInstructionNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to null, so a fresh node fails validate() until an ID is entered. The dialog's
     * non-empty rule is enforced again in validate().
     */
    @Widget(title = "Style Id",
        description = "The unique ID of the style rule list\n")
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String styleId = null;

    /**
     * Starts as the bundled example. Because of loadDefaultIfAbsent, settings saved without this
     * key load that example.
     */
    @Widget(title = "Body",
        description = "Input schema for creating or updating a custom instruction\n")
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read at class load from a resource beside this class, before any instance takes it as the
     * body default.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CreateCustomInstructionNodeParameters.class);

    /**
     * Looked up relative to this class in validate().
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Set to the identifier of the mapper with the lowest priority value after sorting. That need
     * not be the structured table if an extension mapper sorts first. The two built-in mappers
     * keep the list non-empty, so get(0) cannot fail.
     */
    @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table \
                output. The following formats are available:</p>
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
                """)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Exposes MAPPERS, so the dialog lists the same mappers, in the same order, that
     * getRequestParams() selects from.
     */
    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled and sorted once in the static block below; shared by the dialog choices and by
     * request building.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The shift spec maps id, label, prompt and source_language to rows[0][0] through
        // rows[0][3], giving one row. For example, {"id":"x","label":"y"} fills indices 0 and 1
        // and writes nothing to 2 or 3. The column specs follow the same index order.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"label\":\"rows[0][1]\",\"prompt\":\"rows[0][2]\",\"source_language\":\"rows[0][3]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Label", StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Prompt", StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Source Language", StringCellFactory.TYPE).createSpec())
                .build());
        // Raw response mapper: the body plus the X-Trace-ID header as a string column.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCellFactory.TYPE).createSpec())
                .build());
        // Adds extension mappers tied to this operation id, the same id the factory uses as a
        // keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("createCustomInstruction"));
        // Sorting by priority fixes both the dialog order and which mapper becomes the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // The style ID is checked first, so a missing ID is reported even when the body is also
        // invalid.
        if (styleId == null || styleId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Style Id” is required.");
        }
        // Checked before the schema step, so schema validation never sees a null or empty body.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // A body that does not match the bundled schema is rejected here with a settings error.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // Guards against a blank format in saved settings, since the mapper is picked by this
        // identifier.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v3/style_rules/{style_id}/custom_instructions");
        // The parameter name style_id matches the {style_id} placeholder in the path above; the
        // two spellings must stay equal.
        builder.addParam(new Param(ParamType.PATH, "style_id", styleId));
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Chooses the mapper whose identifier equals resultFormat, from the list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
