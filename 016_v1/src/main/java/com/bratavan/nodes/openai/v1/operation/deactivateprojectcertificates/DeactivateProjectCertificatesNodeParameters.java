/*
 * Holds the dialog settings for the certificate deactivation request and hands the shared HTTP
 * request model a project_id path parameter, a JSON body and a response mapper. The body starts
 * from a bundled example, and the result format is one of two shared mappers. validate rejects
 * missing values and a body that fails the bundled JSON schema, and getResponseMapper resolves the
 * chosen format back to a mapper by identifier.
 */
package com.bratavan.nodes.openai.v1.operation.deactivateprojectcertificates;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

@SuppressWarnings("restriction")
class DeactivateProjectCertificatesNodeParameters implements HttpRequestNodeParameters {

    @Widget(
            title = "Project Id",
            description = """
                    The ID of the project.
                    """)
    @TextInputWidget(
            minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    @Migrate(loadDefaultIfAbsent = true)
    String projectId = null;

    @Widget(
            title = "Body",
            description = """
                    The certificate deactivation payload.
                    """)
    @TextAreaWidget(
            rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read once at class load through Utils.readToString, with this class as the lookup anchor, so
     * every new settings object starts with the same example payload.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            DeactivateProjectCertificatesNodeParameters.class);

    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    @Widget(
            title = "Result Format",
            description = """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                    	<li><b>Data:</b> </li>
                    	<li><b>First Id:</b> </li>
                    	<li><b>Last Id:</b> </li>
                    	<li><b>Has More:</b> </li>
                    	<li><b>Object:</b> </li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                    	<li><b>body:</b> Response body</li>
                    	<li><b>status:</b> HTTP status code</li>
                    </ul>
                    """)
    @ChoicesProvider(DeactivateProjectCertificatesNodeParametersResponseMapperChoicesProvider.class)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Index 0 is the default format, and findFirst in getResponseMapper takes the first identifier
     * match, so a duplicate identifier would hide the later mapper. The shift spec copies five
     * top-level fields into row 0, columns 0 to 4, in the order of the body columns below:
     * {"data":[],"first_id":"a","last_id":"b","has_more":false,"object":"o"} becomes one row [[],
     * a, b, false, o].
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
            new TransformToTableMapper.Builder()
                    .useJoltMapping(
                            "[{\"operation\":\"shift\",\"spec\":{\"data\":\"rows[0][0]\",\"first_id\":\"rows[0][1]\",\"last_id\":\"rows[0][2]\",\"has_more\":\"rows[0][3]\",\"object\":\"rows[0][4]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("First Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Last Id", StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    /**
     * Feeds the same MAPPERS array to the Result Format dropdown, so the offered choices and the
     * lookup in getResponseMapper come from one source.
     */
    private static final class DeactivateProjectCertificatesNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }

    }

    @SuppressWarnings("unused")
    @Override
    public ResponseMapper getResponseMapper() {
        // If no identifier equals resultFormat, for example a null or unknown stored value,
        // orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS)
                .filter(m -> m.identifier().equals(resultFormat))
                .findFirst()
                .orElseThrow();
    }

    @SuppressWarnings("unused")
    @Override
    public void validate() throws InvalidSettingsException {

        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }

        // The null and empty checks run first, so the schema check below never receives a missing
        // body.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        // Rejects a non-empty body that does not satisfy body_schema.json, looked up with this
        // class.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, this.getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }

    }

    @SuppressWarnings("unused")
    @Override
    public String getResponseType() {
        return "application/json";
    }

    @SuppressWarnings("unused")
    @Override
    public List<Param> getPathParams() {
        List<Param> params = new ArrayList<Param>();
        // The name must match the {project_id} placeholder in the path template set in the
        // factory.
        params.add(new Param("project_id", projectId));
        return params;
    }

    @SuppressWarnings("unused")
    @Override
    public BodyType getBodyType() {
        return HttpRequestNodeParameters.BodyType.JSON;
    }

    @SuppressWarnings("unused")
    @Override
    public String getJsonBody() {
        // The body is returned exactly as entered; only validate checks it against the schema.
        return body;
    }

}
