/*
 * Holds the dialog settings for the PUT developer-key usage limits request and turns them into
 * request parameters. The user edits a JSON body, prefilled from a bundled example, and picks a
 * result format. validate() checks the body against a bundled JSON schema, and getRequestParams()
 * builds a PUT with that body and the chosen response mapper. The same static MAPPERS list backs
 * both the format choices shown in the dialog and the mapper picked at request time.
 */
package com.bratavan.nodes.deepl.v2.operation.adminsetdeveloperkeyusagelimits;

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
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

final class AdminSetDeveloperKeyUsageLimitsNodeParameters implements HttpRequestNodeParameters {

    /**
     * Starts as the bundled example. Because of loadDefaultIfAbsent, settings saved without this
     * key load that example instead of failing.
     */
    @Widget(title = "Body",
        description = "\n")
    @TextAreaWidget(rows = 15)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Read from a resource beside this class when the class loads. Static fields are initialized
     * before any instance exists, so the body default is already read when an instance takes it.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AdminSetDeveloperKeyUsageLimitsNodeParameters.class);

    /**
     * Resolved relative to this class in validate(), through getClass().
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * Defaults to the identifier of the first mapper after the priority sort. That is whichever
     * mapper has the lowest priority value, which need not be the structured table. The two
     * built-in mappers keep the list non-empty, so get(0) cannot fail.
     */
    @Widget(title = "Result Format",
            description = """
                <p>Specify how the response should be mapped to the table \
                output. The following formats are available:</p>
                <p><b>Structured Table:</b> Returns a parsed table with data split into rows
                and columns.</p>
                <ul>
                	<li><b>Key Id:</b> API key ID. Consists of two valid GUIDs separated by a colon.</li>
                	<li><b>Label:</b> API key label. The default value is <tt>DeepL API Key</tt>.</li>
                	<li><b>Creation Time:</b> Timestamp when the key was created (ISO 8601 format)</li>
                	<li><b>Deactivated Time:</b> Timestamp when the key was deactivated (ISO 8601 format). The default value is <tt>null</tt>.</li>
                	<li><b>Is Deactivated:</b> Flag indicating whether the API key is deactivated. The default value is <tt>false</tt>.</li>
                	<li><b>Usage Limits:</b> Usage limits for the API key.</li>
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
     * Lets the dialog list exactly the mappers in MAPPERS, in their sorted order.
     */
    private static final class ResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Filled and sorted once in the static block below. getRequestParams() looks up resultFormat
     * in this list by identifier.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // The Jolt shift places each top-level response field in a single row: key_id goes to
        // rows[0][0], label to rows[0][1], and so on up to usage_limits at rows[0][5]. The Nth
        // addBodyColumn call describes index N, so the column order must follow these indices.
        // Usage Limits is kept as a JSON cell rather than a string.
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"key_id\":\"rows[0][0]\",\"label\":\"rows[0][1]\",\"creation_time\":\"rows[0][2]\",\"deactivated_time\":\"rows[0][3]\",\"is_deactivated\":\"rows[0][4]\",\"usage_limits\":\"rows[0][5]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Key Id", StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Label", StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Creation Time", StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Deactivated Time", StringCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Is Deactivated", BooleanCellFactory.TYPE).createSpec())
.addBodyColumn(new DataColumnSpecCreator("Usage Limits", JSONCellFactory.TYPE).createSpec())
                .build());
        // Raw response mapper: the body plus the X-Trace-ID response header as a string column.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCellFactory.TYPE).createSpec())
                .build());
        // Appends any extension mappers registered for this operation id, which is the same id the
        // factory uses as a keyword.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("adminSetDeveloperKeyUsageLimits"));
        // Ascending priority order; this fixes both the order of choices in the dialog and the
        // default in resultFormat.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checked before schema validation, so the schema check never runs on a null or empty
        // body.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // A body that does not match the schema is rejected here with a settings error.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        // Guards against a blank format in saved settings, since pickResponseMapper selects by
        // this identifier.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        // The path has no placeholders, so no path parameters are added.
        builder.setMethod("PUT");
        builder.setPath("/v2/admin/developer-keys/limits");
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Chooses the mapper whose identifier equals resultFormat, from the same list the dialog
        // offered.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
