/*
 * Holds the dialog settings of the Update Settings node and turns them into a POST /settings
 * request with a JSON body. The body text defaults to a bundled example and can be checked against
 * a bundled schema from an advanced button. One static response mapper list, sorted by priority,
 * feeds the Result Format choices and is also searched by getRequestParams for the stored
 * identifier. validate rejects a missing body or format before a request is built.
 */
package com.bratavan.nodes.runner.operation.updatesettings;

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
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.time.localdate.LocalDateCellFactory;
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

/**
 * The node parameter settings of the "UpdateSettings" node.
 */
@SuppressWarnings("restriction")
final class UpdateSettingsNodeParameters implements HttpRequestNodeParameters {

    // Parameters

    @Widget(title = "Body", description = "\n")
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    String body = BODY_DEFAULT_VALUE;

    /**
     * Reference token that lets the validation message provider read the current body text.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }

    /**
     * Loaded once at class initialisation through Utils.readToString with this class passed in.
     * Static fields are set before any instance field initialiser runs, so the body default above
     * can use this value although it is declared later.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateSettingsNodeParameters.class);
    /**
     * Only the schema resource name; it is handed to the message provider below rather than read
     * here.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";


    /**
     * Void carries no value; the field exists only to place a button, identified by
     * BodyValidateButtonRef, in the advanced section.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * Read-only output box: its value comes from BodyValidateMessageProvider, it is disabled by an
     * Effect using NodeParametersUtils.AlwaysTruePredicate, and it is stored through a custom
     * persistor. The initial text is the prompt shown before the first check.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "\uD83D\uDCA1 Click “Validate JSON” to check the data against the schema.";

    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    /**
     * Binds the shared validation logic to this node's schema file, button and body field; each
     * operation node defines its own because each has its own schema.
     */
    private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            // Argument order is schema file, then the button that triggers a check, then the
            // reference of the text to check.
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * The default is the identifier of the first mapper after the priority sort; with equal
     * priorities the stable sort keeps Structured Table first. The migration class handles values
     * stored in older settings.
     */
    @Widget(title = "Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        	<li><b>License Key:</b> </li>
        	<li><b>License Description:</b> </li>
        	<li><b>License Issued:</b> </li>
        	<li><b>License Expires:</b> </li>
        	<li><b>Smtp Url:</b> </li>
        	<li><b>Time Zone:</b> </li>
        	<li><b>Sender Email:</b> </li>
        	<li><b>Sender Name:</b> </li>
        	<li><b>Version:</b> </li>
        	<li><b>Cancel Pending Run After Minutes:</b> The time in minutes after which a pending run will be canceled.</li>
        	<li><b>Cancel Running Run After Minutes:</b> The time in minutes after which a running run will be canceled.</li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        	<li><b>body:</b> Response body</li>
        	<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateSettingsNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    // Validation

    @Override
    public void validate() throws InvalidSettingsException {
        // isEmpty, not isBlank, so a body of only spaces passes here; the null case covers
        // settings loaded without a value.
        if (body == null || body.isEmpty()) {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        // Guards getRequestParams, which looks up the mapper by this identifier.
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    // Mapping

    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // The Jolt shift spec copies each top-level response field into row 0 at a fixed cell
        // index, and that index must match the order of the addBodyColumn calls. For example,
        // licenseKey goes to rows[0][0], the first column License Key, and
        // cancelRunningRunAfterMinutes goes to rows[0][10], the eleventh column. Reordering
        // columns without renumbering the spec would pair values with the wrong header and cell
        // type.
        MAPPERS.add(new TransformToTableMapper.Builder()
            .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"licenseKey\":\"rows[0][0]\",\"licenseDescription\":\"rows[0][1]\",\"licenseIssued\":\"rows[0][2]\",\"licenseExpires\":\"rows[0][3]\",\"smtpUrl\":\"rows[0][4]\",\"timeZone\":\"rows[0][5]\",\"senderEmail\":\"rows[0][6]\",\"senderName\":\"rows[0][7]\",\"version\":\"rows[0][8]\",\"cancelPendingRunAfterMinutes\":\"rows[0][9]\",\"cancelRunningRunAfterMinutes\":\"rows[0][10]\"}}]")
            .addBodyColumn(new DataColumnSpecCreator("License Key", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("License Description", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("License Issued", LocalDateCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("License Expires", LocalDateCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Smtp Url", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Time Zone", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Sender Email", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Sender Name", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Version", StringCell.StringCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Pending Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
            .addBodyColumn(new DataColumnSpecCreator("Cancel Running Run After Minutes", IntCell.IntCellFactory.TYPE).createSpec())
            .build());

        // Raw Response format; withBody is called here, and the Result Format description lists
        // body and status for this format.
        MAPPERS.add(new SimpleResponseMapper.Builder()
            .withBody()
            .build());

        // Extension mappers registered for the UpdateSettings operation id join the two built-in
        // ones, so the list always holds at least two entries.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UpdateSettings"));
        // ArrayList.sort is stable, so mappers with equal priority keep insertion order. The sort
        // sets both the order of the choices and the default Result Format, since that default is
        // element 0.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Exposes the same static list to the dialog, so the offered choices and the lookup in
     * getRequestParams stay in step.
     */
    private static final class UpdateSettingsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Builds the request from the current settings; call validate first, because a null body or
     * format is not checked in this method.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final var builder = new HttpRequestParams.Builder();

        builder.setMethod("POST");
        // Fixed path with no placeholders, so no path parameters are added.
        builder.setPath("/settings");

        builder.setBodyType(BodyType.JSON);
        // Passes the raw dialog text as the JSON body.
        builder.setJsonBody(body);

        builder.setResponseType("application/json");

        // Looks up the mapper in MAPPERS by the stored resultFormat identifier.
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
