/*
 * Settings for the Retrieve Project node: a required project ID and a choice of result format. The
 * framework shows projectId and resultFormat as dialog widgets. validate rejects missing values,
 * getPathParams puts the ID into the request path, and getResponseMapper picks the entry in the
 * static MAPPERS array whose identifier equals resultFormat. The request is a GET with no body
 * that expects JSON.
 */
package com.bratavan.nodes.openai.v1.operation.retrieveproject;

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
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class RetrieveProjectNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as null. Because of loadDefaultIfAbsent it also stays null when older saved settings
     * lack the key, which is why validate checks for null as well as empty.
     */
    @Widget(title = "Project Id", description = """
            The ID of the project.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String projectId = null;

    /**
     * Holds the identifier of one MAPPERS entry, and the default MAPPERS[0] is the structured
     * table. MAPPERS can be read here even though it is declared below, because static fields are
     * set when the class loads, before any instance field initialiser runs.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            	<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
            	<li><b>Object:</b> The object type, which is always <tt>organization.project</tt></li>
            	<li><b>Name:</b> The name of the project. This appears in reporting.</li>
            	<li><b>Created At:</b> The Unix timestamp (in seconds) of when the project was created.</li>
            	<li><b>Archived At:</b> The Unix timestamp (in seconds) of when the project was archived or <tt>null</tt>.</li>
            	<li><b>Status:</b> <tt>active</tt> or <tt>archived</tt></li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>body:</b> Response body</li>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RetrieveProjectNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Gives the dialog the same MAPPERS array that getResponseMapper searches, so every listed
     * choice can be resolved back to a mapper.
     */
    private static final class RetrieveProjectNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Order matters in two ways. Index 0 is the default format. In the Jolt shift spec each JSON
     * field moves to rows[0][i], and i must match the position of the addBodyColumn call: "name"
     * goes to rows[0][2], the third column, "Name". The timestamps are long cells because they
     * hold Unix seconds.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
            new TransformToTableMapper.Builder()
                    .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"archived_at\":\"rows[0][4]\",\"status\":\"rows[0][5]\"}}]")
                    .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Archived At", LongCell.LongCellFactory.TYPE).createSpec())
                    .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
                    .build(),
            new SimpleResponseMapper.Builder()
                    .withBody()
                    .build()
    };

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches in array order. If resultFormat matches no identifier, including null since
        // equals(null) is false, orElseThrow raises NoSuchElementException.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Checks run in field order and stop at the first failure, so only one message is reported
     * even when both values are missing.
     */
    public void validate() throws InvalidSettingsException {
        if (projectId == null || projectId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Project Id” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Returns a single entry named "project_id" to match the placeholder in the factory's path
     * template, and builds a new list on each call.
     */
    @Override
    public List<Param> getPathParams() {
        final var params = new ArrayList<Param>();
        params.add(new Param("project_id", projectId));
        return params;
    }

    /**
     * A GET carries no body, so NONE pairs with getJsonBody returning null.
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
