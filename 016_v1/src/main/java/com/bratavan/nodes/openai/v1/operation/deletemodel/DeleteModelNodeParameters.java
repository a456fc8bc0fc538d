/*
 * Holds the settings for the model-deletion request and answers the questions HttpRequestNodeModel
 * asks about it: which path values to fill in, that there is no body, and how to turn the JSON
 * reply into a table. The result format the user picks is stored as a mapper identifier string,
 * and getResponseMapper turns it back into one of the two static MAPPERS. validate rejects empty
 * settings before a request is built.
 */
package com.bratavan.nodes.openai.v1.operation.deletemodel;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class DeleteModelNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null, so a new node stays invalid until a value is entered; the widget's non-empty
     * check and validate both guard against an empty value.
     */
    @Widget(title = "Model", description = """
            The model to delete
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String model = null;

    /**
     * Defaults to the first mapper, Structured Table; this works in an instance initializer
     * because the static MAPPERS array is already set up when the class is initialized, even
     * though it is declared below.
     */
    @ChoicesProvider(DeleteModelNodeParametersResponseMapperChoicesProvider.class)
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>Id:</b> </li>
            \t<li><b>Deleted:</b> </li>
            \t<li><b>Object:</b> </li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 shifts the top-level JSON fields into one row, and the Jolt indices must match the
     * order of the addBodyColumn calls. For example, {"id":"abc","deleted":true,"object":"model"}
     * becomes the row ["abc", true, "model"]. Index 1 gives the raw body and status instead.
     */
    private static final ResponseMapper[] MAPPERS = { //
            new TransformToTableMapper.Builder() //
                    .useJoltMapping("""
                            [{"operation":"shift","spec":{"id":"rows[0][0]","deleted":"rows[0][1]","object":"rows[0][2]"}}]""")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Deleted", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
                    .build(), //
            new SimpleResponseMapper.Builder().withBody().build() };

    /**
     * Offers exactly this class's MAPPERS as the Result Format choices, so every choice the dialog
     * shows can be resolved by getResponseMapper.
     */
    private static final class DeleteModelNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Does a linear search by identifier and returns the first match; if resultFormat is null or
     * matches no mapper, orElseThrow raises NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(this.resultFormat)).findFirst()
                .orElseThrow();
    }

    /**
     * Fields are checked in declaration order and only the first failure is reported; only null
     * and the empty string fail, so a value of blanks passes.
     */
    public void validate() throws InvalidSettingsException {
        if (this.model == null || this.model.isEmpty()) {
            throw new InvalidSettingsException("Value for “Model” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * The parameter name "model" matches the {model} placeholder in the path that the factory
     * passes to buildExecute.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();
        params.add(new Param("model", model));
        return params;
    }

    /**
     * A DELETE request here carries no body, so getJsonBody returns null to match.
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
