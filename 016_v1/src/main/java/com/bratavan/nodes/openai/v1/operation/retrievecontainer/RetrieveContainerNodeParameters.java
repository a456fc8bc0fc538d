/*
 * Holds the Retrieve Container node's settings and turns them into a bodiless GET request: the
 * container_id path value, the JSON response type and the chosen response mapper. One static
 * MAPPERS array backs both the Result Format choices and getResponseMapper, so the stored format
 * string is resolved against the same two mappers. These are a six-column structured table and the
 * raw body.
 */
package com.bratavan.nodes.openai.v1.operation.retrievecontainer;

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
 * Node settings for the "Retrieve Container" node.
 *
 */
class RetrieveContainerNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null until set. Settings lacking this key also load that null, and validate then reports the
     * missing Container Id.
     */
    @Widget(title = "Container Id",
        description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String containerId = null;

    /**
     * Defaults to the identifier of MAPPERS[0], the structured table, and stores only that
     * identifier string.
     */
    @Widget(title = "Result Format",
        description =
            """
                    <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
                    <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                    and columns.</p>
                    <ul>
                        <li><b>Id:</b> Unique identifier for the container.</li>
                        <li><b>Object:</b> The type of this object.</li>
                        <li><b>Name:</b> Name of the container.</li>
                        <li><b>Created At:</b> Unix timestamp (in seconds) when the container was created.</li>
                        <li><b>Status:</b> Status of the container (e.g., active, deleted).</li>
                        <li><b>Expires After:</b> The container will expire after this time period.
                    The anchor is the reference point for the expiration.
                    The minutes is the number of minutes after the anchor before the container expires.</li>
                    </ul>
                    <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
                    <ul>
                        <li><b>body:</b> Response body</li>
                        <li><b>status:</b> HTTP status code</li>
                    </ul>
                """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(RetrieveContainerNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();
    /**
     * Supplies MAPPERS as the dropdown choices, which keeps the offered options and the lookup in
     * getResponseMapper in step.
     */
    private static final class RetrieveContainerNodeParametersResponseMapperChoicesProvider extends
        NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
                    return MAPPERS;
                }
    }
    /**
     * Each key in the Jolt shift goes to rows[0][n], where n is the index of its addBodyColumn
     * call. For example, "created_at" is rows[0][3], the fourth column "Created At" as LongCell,
     * and "expires_after" becomes the sixth column as JSON. Adding a field needs both a matching
     * index and a column at that position.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
        new TransformToTableMapper.Builder()
            .useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"status\":\"rows[0][4]\",\"expires_after\":\"rows[0][5]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expires After", JSONCellFactory.TYPE).createSpec())
            .build()
        , new SimpleResponseMapper.Builder()
            .withBody()
            .build()
    };

    /**
     * Picks the first mapper whose identifier equals resultFormat. A null or unknown string
     * matches none, and orElseThrow then throws NoSuchElementException.
     */
    @Override
    public ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

    /**
     * Only null and "" fail these checks, so a container id made only of whitespace is accepted.
     */
    public void validate() throws InvalidSettingsException {
        if (containerId == null || containerId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Container Id” is required.");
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
     * Returns a one-entry list whose name "container_id" matches the "{container_id}" placeholder
     * in the factory's path.
     */
    @Override
    public List<Param> getPathParams() {
        var pathParams = new ArrayList<Param>();
        pathParams.add(new Param("container_id", containerId));
        return pathParams;
    }

    /**
     * This GET sends no request body, which pairs with getJsonBody returning null.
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
