/*
 * Holds the archive-project settings and hands them to the shared HTTP node as one path parameter,
 * no body, a JSON response type and a chosen response mapper. The result format names one of the
 * two mappers in MAPPERS. The nested choices provider offers that same array in the dialog, and
 * getResponseMapper looks the choice up by identifier. validate rejects a missing project ID or
 * format, since projectId starts as null.
 */
package com.bratavan.nodes.openai.v1.operation.archiveproject;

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

class ArchiveProjectNodeParameters implements HttpRequestNodeParameters {

    @Widget(title = "Project Id", description = """
            The ID of the project.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String projectId = null;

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
    @ChoicesProvider(ArchiveProjectNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * Two choices in a fixed order: index 0 parses the JSON body into a one-row table, and index 1
     * is the raw mapper built with the body column. The Jolt shift sends each response field to a
     * cell of row 0, and each index must match the order of the addBodyColumn calls. For example,
     * created_at goes to rows[0][3], which fills the fourth column, Created At, typed as Long.
     */
    private static final ResponseMapper[] MAPPERS =
        new ResponseMapper[] { new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"object\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"archived_at\":\"rows[0][4]\",\"status\":\"rows[0][5]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Archived At", LongCell.LongCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
            .build(),
            new SimpleResponseMapper.Builder().withBody().build()
        };

    /**
     * Gives the dialog the same MAPPERS array that getResponseMapper searches, so the offered
     * choices and the lookup cannot drift apart.
     */
    private static final class ArchiveProjectNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public ResponseMapper[] getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public ResponseMapper getResponseMapper() {
        // Returns the first mapper whose identifier equals resultFormat. If none matches, and this
        // includes a null resultFormat because equals(null) is false, orElseThrow throws
        // NoSuchElementException.
        return Arrays.stream(MAPPERS)
            .filter(m -> m.identifier().equals(resultFormat))
            .findFirst()
            .orElseThrow();
    }

    /**
     * Checks the ID first, so when both fields are missing only the project ID error is thrown.
     */
    public void validate() throws InvalidSettingsException {
        // An ID made only of spaces passes, because only null and isEmpty are tested.
        if(projectId == null || projectId.isEmpty()) {
        	throw new InvalidSettingsException("Value for “Project Id” is required.");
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
        // Builds a new one-entry list on each call; the name project_id matches the placeholder in
        // the factory's path template.
        final ArrayList<Param> params = new ArrayList<>();
        params.add(new Param("project_id", projectId));
        return params;
    }

    @Override
    public String getJsonBody() {
        // Null here and BodyType.NONE below both describe a request without a body.
        return null;
    }

    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }
}
