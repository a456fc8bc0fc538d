/*
 * Holds the settings for the Check Settings node, which sends no request body and only lets the
 * user choose how the JSON response becomes a table. A static list offers a structured-table
 * mapper, a raw mapper with body and status, and any extension mappers matching CheckSettings,
 * sorted by priority. getRequestParams builds a bodyless GET request and attaches the mapper
 * chosen by identifier.
 */
package com.bratavan.nodes.runner.operation.checksettings;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

@SuppressWarnings("restriction")
final class CheckSettingsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Defaults to the identifier of whichever mapper sorts first by priority. The static block has
     * filled MAPPERS before any instance is created.
     */
    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Structured Table:</b> Returns a parsed table with data split into rows
            and columns.</p>
            <ul>
            \t<li><b>No User:</b> </li>
            \t<li><b>Email Settings Valid:</b> </li>
            \t<li><b>License Valid:</b> </li>
            \t<li><b>License Expires:</b> </li>
            \t<li><b>Cancel Pending Run After Minutes:</b> </li>
            \t<li><b>Cancel Running Run After Minutes:</b> </li>
            \t<li><b>Web Base URL:</b> The base URL of the web application.</li>
            </ul>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>body:</b> Response body</li>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CheckSettingsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift puts each top-level response key into row 0 at a fixed column index. The
        // columns below are added in that same index order, so adding or reordering a key means
        // changing both. Example: licenseExpires goes to rows[0][3], the fourth column, "License
        // Expires", a string cell.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"noUser\":\"rows[0][0]\",\"emailSettingsValid\":\"rows[0][1]\",\"licenseValid\":\"rows[0][2]\",\"licenseExpires\":\"rows[0][3]\",\"cancelPendingRunAfterMinutes\":\"rows[0][4]\",\"cancelRunningRunAfterMinutes\":\"rows[0][5]\",\"webBaseUrl\":\"rows[0][6]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("No User", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Email Settings Valid", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("License Valid", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("License Expires", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Pending Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Web Base URL", StringCell.StringCellFactory.TYPE).createSpec())
            .build());
        // withBody makes the raw row include the response body alongside the status code.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CheckSettings"));
        // Stable ascending sort by priority, so ties keep the order they were added above.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    private static final class CheckSettingsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Only the format needs checking, since this request takes no user-supplied values.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/settings/check");
        // No body is sent, and the expected response type is JSON, the form the Jolt mapping
        // reads.
        builder.setBodyType(BodyType.NONE);
        builder.setResponseType("application/json");
        // Gives the builder every mapper plus the stored identifier to choose from.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }

}
