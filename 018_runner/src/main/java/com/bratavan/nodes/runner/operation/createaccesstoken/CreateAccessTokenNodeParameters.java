/*
 * Collects the dialog settings for the create-access-token call and converts them into an HTTP
 * request. The body is JSON text seeded from a bundled example. An advanced button validates it
 * against a bundled schema and shows the result in a read-only message field. resultFormat names
 * one of the mappers in the static MAPPERS list, which is built once at class load. The dialog's
 * choices provider and getRequestParams both read that list. validate must pass before the POST to
 * /access-token is assembled.
 */
package com.bratavan.nodes.runner.operation.createaccesstoken;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;
import com.bratavan.nodes.runner.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.DoubleCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.defaultdialog.internal.button.SimpleButtonWidget;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.ButtonReference;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ParameterReference;
import org.knime.node.parameters.updates.ValueProvider;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextAreaWidget;

final class CreateAccessTokenNodeParameters implements HttpRequestNodeParameters {
    /**
     * Mandatory per validate. When saved settings lack this key, loadDefaultIfAbsent restores the
     * bundled example.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;
    /**
     * Lets the validation provider look up the body field's current value.
     */
    private static final class BodyRef implements ParameterReference<String>{}
    /**
     * Loaded once at class initialization and shared as the starting text of every instance.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString(
            "body_example.json", CreateAccessTokenNodeParameters.class);
    /**
     * Schema name given to the validation provider.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    
    /**
     * A Void field stores nothing; it exists only to show the button that triggers validation.
     */
    @Widget(
            title = "Validate JSON",
            description = "",
            advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;
    private static final class BodyValidateButtonRef implements ButtonReference {}
    
    /**
     * Permanently disabled through the always-true predicate. The provider replaces the initial
     * hint with the validation outcome.
     */
    @Widget(
            title = "Body: Validation",
            description = "",
            advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\ud83d\udca1 Click \u201cValidate JSON\u201d to check the data against the schema.";

    /**
     * Passes this node's schema name, button reference and body reference to the shared provider.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(
                    BODY_JSON_SCHEMA_FILE,
                    BodyValidateButtonRef.class,
                    CreateAccessTokenNodeParameters.BodyRef.class);
        }
    }
    
    /**
     * Holds the chosen mapper's identifier. Its default is the first entry of the already sorted
     * MAPPERS, which static initialization completes before any instance is built.
     */
    @Widget(title = "Result Format", description = """
            \t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            \t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
            \tand columns.</p>
            \t<ul>
            \t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            \t\t<li><b>Kind:</b> </li>
            \t\t<li><b>Type:</b> </li>
            \t\t<li><b>Description:</b> </li>
            \t\t<li><b>Prefix:</b> </li>
            \t\t<li><b>Scope:</b> </li>
            \t\t<li><b>Expires At:</b> </li>
            \t\t<li><b>Last Used At:</b> </li>
            \t\t<li><b>Last Used Ip:</b> </li>
            \t\t<li><b>Request Count:</b> </li>
            \t\t<li><b>Created At:</b> </li>
            \t\t<li><b>Deletable:</b> </li>
            \t\t<li><b>User:</b> Stringified ObjectId (hexadecimal string with 24 characters).
            See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
            \t\t<li><b>Token:</b> </li>
            \t</ul>
            \t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            \t<ul>
            \t\t<li><b>body:</b> Response body</li>
            \t\t<li><b>status:</b> HTTP status code</li>
            \t</ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateAccessTokenNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * The first element after sorting becomes the default format, and the list order is the order
     * shown in the dropdown.
     */
    private final static List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        // Each response field is shifted into row 0 at the column index that follows the column
        // list below. For example, requestCount goes to rows[0][9], the tenth column, Request
        // Count, a DoubleCell, and _id goes to rows[0][0], the ID column. Both lists must change
        // together.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"type\":\"rows[0][2]\",\"description\":\"rows[0][3]\",\"prefix\":\"rows[0][4]\",\"scope\":\"rows[0][5]\",\"expiresAt\":\"rows[0][6]\",\"lastUsedAt\":\"rows[0][7]\",\"lastUsedIp\":\"rows[0][8]\",\"requestCount\":\"rows[0][9]\",\"createdAt\":\"rows[0][10]\",\"deletable\":\"rows[0][11]\",\"user\":\"rows[0][12]\",\"token\":\"rows[0][13]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Prefix", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Scope", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Expires At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Used At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Last Used Ip", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Request Count", DoubleCell.DoubleCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("User", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Token", StringCell.StringCellFactory.TYPE).createSpec())
            .build());

        // The Raw Response mapper, giving the body and status code in one row.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Extension mappers tied to this operation id are appended; there may be none.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("CreateAccessToken"));
        // The sort is stable, so mappers with equal priority keep the insertion order above.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Serves the same list that getRequestParams picks from, so every offered identifier is one
     * the request can resolve.
     */
    private static final class CreateAccessTokenNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Catches null and empty only; invalid JSON is not detected here.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }
        // Ensures a format is set before the mapper lookup runs.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public HttpRequestParams getRequestParams() {
        // Rebuilt on every call from the current fields: the method, route, JSON body and expected
        // response type.
        var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/access-token");
        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);
        builder.setResponseType("application/json");
        // Looks up the mapper in MAPPERS whose identifier equals resultFormat; the builder handles
        // an unmatched value.
        builder.pickResponseMapper(MAPPERS, resultFormat);
        return builder.build();
    }
}
