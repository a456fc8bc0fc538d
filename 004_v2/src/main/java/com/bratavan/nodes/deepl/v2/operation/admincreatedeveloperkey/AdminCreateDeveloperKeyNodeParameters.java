/*
 * Defines the settings and the request for creating an admin developer key: a JSON body checked
 * against a bundled schema, and a choice of how the response becomes a table. The static MAPPERS
 * list serves both as the choices the dialog offers, through the nested provider, and as the pool
 * that getRequestParams picks the chosen identifier from. getRequestParams assembles the method,
 * path, body and mapper for the shared request model.
 */
package com.bratavan.nodes.deepl.v2.operation.admincreatedeveloperkey;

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
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

final class AdminCreateDeveloperKeyNodeParameters implements HttpRequestNodeParameters {

    /**
     * Hands the static MAPPERS list to the dialog, so the Result Format choices are exactly the
     * mappers getRequestParams can pick from.
     */
    private static final class AdminCreateDeveloperKeyNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {

        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * The default body comes from the bundled example file, read once during class initialization.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    String body = BODY_DEFAULT_VALUE;

    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            AdminCreateDeveloperKeyNodeParameters.class);

    /**
     * Schema resource that validate looks up relative to this class.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * The default format is the identifier at index 0 after the priority sort, so it depends on
     * priorities and not on insertion order. The static block has filled MAPPERS before any
     * instance exists.
     */
    @Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table " +
            "output. The following formats are available:</p>\n" +
            "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
            "and columns.</p>\n" +
            "<ul>\n" +
            "\t<li><b>Key Id:</b> API key ID. Consists of two valid GUIDs separated by a colon.</li>\n" +
            "\t<li><b>Label:</b> API key label. The default value is <tt>DeepL API Key</tt>.</li>\n" +
            "\t<li><b>Creation Time:</b> Timestamp when the key was created (ISO 8601 format)</li>\n" +
            "\t<li><b>Deactivated Time:</b> Timestamp when the key was deactivated (ISO 8601 format). The " +
            "default value is <tt>null</tt>.</li>\n" +
            "\t<li><b>Is Deactivated:</b> Flag indicating whether the API key is deactivated. The default value " +
            "is <tt>false</tt>.</li>\n" +
            "\t<li><b>Usage Limits:</b> Usage limits for the API key.</li>\n" +
            "</ul>\n" +
            "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
            + "<ul>\n" +
            "\t<li><b>body:</b> Response body</li>\n" +
            "\t<li><b>status:</b> HTTP status code</li>\n" +
            "\t<li><b>X-Trace-ID:</b> A unique identifier for the request that can be included in bug reports " +
            "to DeepL support.</li>\n" +
            "</ul>\n")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(AdminCreateDeveloperKeyNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();
    /**
     * Filled once during class initialization. Instances and the choices provider all share it,
     * and this class never modifies it afterwards.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // the Jolt spec shifts the response fields into the columns of a single row
        MAPPERS.add(new TransformToTableMapper.Builder().useJoltMapping(
                "[{\"operation\":\"shift\",\"spec\":{\"key_id\":\"rows[0][0]\",\"label\":\"rows[0][1]\",\"creation_time\":\"rows[0][2]\",\"deactivated_time\":\"rows[0][3]\",\"is_deactivated\":\"rows[0][4]\",\"usage_limits\":\"rows[0][5]\"}}]")
                .addBodyColumn(new DataColumnSpecCreator("Key Id", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Label", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Creation Time", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Deactivated Time", StringCell.StringCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Is Deactivated", BooleanCell.BooleanCellFactory.TYPE).createSpec())
                .addBodyColumn(new DataColumnSpecCreator("Usage Limits", JSONCellFactory.TYPE).createSpec())
                .build());
        // The Raw Response mapper: the body plus the X-Trace-ID response header as a string
        // column.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody()
                .addHeaderColumn(new DataColumnSpecCreator("X-Trace-ID", StringCell.StringCellFactory.TYPE).createSpec()).build());
        // Appends whatever further mappers ExtensionResponseMapper returns for this operation id,
        // so the list can hold more than the two built-in formats.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("adminCreateDeveloperKey"));
        // Fixes the dialog order and the default format. List.sort is stable, so mappers with
        // equal priority keep the order in which they were added.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // An empty or null body is rejected before the schema check, so the validator is never
        // handed an empty string.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // The checks stop at the first failure. A bad body paired with an empty result format
        // reports only the body error.
        if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Built fresh from the current fields on each call. pickResponseMapper receives the same
        // MAPPERS list the dialog offered, with resultFormat as the chosen identifier.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/v2/admin/developer-keys");
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
