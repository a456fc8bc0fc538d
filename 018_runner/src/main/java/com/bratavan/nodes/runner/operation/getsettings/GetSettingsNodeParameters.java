/*
 * Holds the settings for the GET /settings node, where the result format is the only user choice,
 * and derives a fixed request from them. A static, priority-sorted list of response mappers is
 * built once at class load. That same list supplies the dialog's choices, the field's default
 * value and the mapper lookup when the request is built. validate rejects a missing format;
 * getRequestParams puts the method, path, body type, expected content type and the chosen mapper
 * into an HttpRequestParams.
 */
package com.bratavan.nodes.runner.operation.getsettings;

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
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.localdate.LocalDateCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;

/**
 * Node state lives in the annotated fields, which the parameters framework loads and saves; the
 * node model calls validate and getRequestParams on this object.
 */
@SuppressWarnings("restriction")
final class GetSettingsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Stores the identifier of one mapper from MAPPERS, not a display label; the default is
     * whichever mapper sorts first, settings saved in an older form pass through
     * ResponseMapperMigration, and the dropdown draws its choices from MAPPERS through the nested
     * provider. The column list in the description follows the same order as the body columns of
     * the first mapper below, so change both together.
     */
    @Widget(title = "Result Format",
            description = "<p>Specify how the response should be mapped to the table output. The following formats " +
                    "are available:</p>\n" +
                    "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\nand columns.</p>\n" +
                    "<ul>\n" +
                    "\t<li><b>License Key:</b> </li>\n" +
                    "\t<li><b>License Description:</b> </li>\n" +
                    "\t<li><b>License Issued:</b> </li>\n" +
                    "\t<li><b>License Expires:</b> </li>\n" +
                    "\t<li><b>Smtp Url:</b> </li>\n" +
                    "\t<li><b>Time Zone:</b> </li>\n" +
                    "\t<li><b>Sender Email:</b> </li>\n" +
                    "\t<li><b>Sender Name:</b> </li>\n" +
                    "\t<li><b>Version:</b> </li>\n" +
                    "\t<li><b>Cancel Pending Run After Minutes:</b> The time in minutes after which a pending run " +
                    "will be canceled.</li>\n" +
                    "\t<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run " +
                    "will be canceled.</li>\n" +
                    "</ul>\n" +
                    "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>"
                    + "\n" +
                    "<ul>\n" +
                    "\t<li><b>body:</b> Response body</li>\n" +
                    "\t<li><b>status:</b> HTTP status code</li>\n" +
                    "</ul>\n" +
                    "")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(GetSettingsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Shared by all instances and filled only by the static block below; it must be complete
     * before any instance is built, because the resultFormat initializer reads its first entry.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec moves each top-level key of the JSON reply into one cell of a single
        // row, rows[0][i], and the i-th addBodyColumn call gives that cell its name and type. For
        // example licenseIssued goes to rows[0][2], the third column, typed as a local date, and
        // cancelRunningRunAfterMinutes goes to rows[0][10], the eleventh column, as an integer. A
        // new field needs both a spec entry and a column added at the matching index.
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                                                                                 "[{\"operation\":\"shift\","
                                                                                         + "\"spec\":{\"licenseKey\""
                                                                                         + ":\"rows[0][0]\","
                                                                                         + "\"licenseDescription\":\"rows[0][1]\",\"licenseIssued\""
                                                                                         + ":\"rows[0][2]\",\"licenseExpires\":\"rows[0][3]\",\"smtpUrl\":\"rows[0][4]\","
                                                                                         + "\"timeZone\":\"rows[0][5]\",\"senderEmail\":\"rows[0][6]\",\"senderName\":\"rows[0][7]\",\"version\":\"rows[0][8]\","
                                                                                         + "\"cancelPendingRunAfterMinutes\":\"rows[0][9]\",\"cancelRunningRunAfterMinutes\":\"rows[0][10]\"}"
                                                                                         + "}]")
                                                                 .addBodyColumn(new DataColumnSpecCreator("License Key",
                                                                                                          StringCell.StringCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("License " +
                                                                                                                  "Description",
                                                                                                          StringCell.StringCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("License " +
                                                                                                                  "Issued",
                                                                                                          LocalDateCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("License " +
                                                                                                                  "Expires",
                                                                                                          LocalDateCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Smtp Url",
                                                                                                          StringCell.StringCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Time Zone",
                                                                                                          StringCell.StringCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Sender " +
                                                                                                                  "Email",
                                                                                                          StringCell.StringCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Sender " +
                                                                                                                  "Name",
                                                                                                          StringCell.StringCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Version",
                                                                                                          StringCell.StringCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Cancel " +
                                                                                                                  "Pending " +
                                                                                                                  "Run " +
                                                                                                                  "After " +
                                                                                                                  "Minutes",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .addBodyColumn(new DataColumnSpecCreator("Cancel " +
                                                                                                                  "Running " +
                                                                                                                  "Run " +
                                                                                                                  "After " +
                                                                                                                  "Minutes",
                                                                                                          IntCell.IntCellFactory.TYPE)
                                                                                        .createSpec())
                                                                 .build());
        // Second built-in choice, a mapper that keeps the response body as it arrives; it matches
        // the Raw Response format named in the description.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Appends any further mappers registered for the GetSettings operation id; the call may
        // add none, leaving the two built-in mappers.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("GetSettings"));
        // Sorts ascending by priority, so the lowest value comes first and becomes the default
        // resultFormat; List.sort is stable, so equal priorities keep the order table mapper, raw
        // mapper, then any added mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Feeds the Result Format dropdown from the same list that getRequestParams searches, so each
     * identifier offered in the dialog can be resolved when the request is built.
     */
    private static final class GetSettingsNodeParametersResponseMapperChoicesProvider extends
            NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Only the result format is checked; an empty string is rejected just like null, since no
     * mapper identifier could match it.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Each call builds a new request from fixed values plus the chosen format; this operation sets
     * no path or query parameters.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/settings");

        // A GET request here carries no body.
        builder.setBodyType(BodyType.NONE);

        // The reply is expected as JSON, which is the input the table mapper's Jolt spec works on.
        builder.setResponseType("application/json");

        // Resolves the stored identifier against MAPPERS, the same sorted list the dialog offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }

}
