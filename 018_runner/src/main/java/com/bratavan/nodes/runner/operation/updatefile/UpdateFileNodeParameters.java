/*
 * Holds the dialog settings for updating one file and turns them into a PUT request. The settings
 * are the file ID, a JSON body that starts as a bundled example, and a result format chosen from a
 * static, priority-sorted list of response mappers. A validate button checks the body against a
 * bundled schema and shows the outcome in a disabled text area. validate blocks empty required
 * values. getRequestParams then fills the {id} path placeholder, attaches the body as JSON and
 * selects the mapper whose identifier equals the chosen format.
 */
package com.bratavan.nodes.runner.operation.updatefile;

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
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Suppressed because SimpleButtonWidget comes from an internal dialog package.
 */
@SuppressWarnings("restriction")
final class UpdateFileNodeParameters implements HttpRequestNodeParameters {

    /**
     * Null by default, so a freshly added node has no ID. The widget check covers empty input in
     * the dialog, and validate rejects both null and empty. Settings saved without this key load
     * with the null default because of loadDefaultIfAbsent.
     */
    @Widget(title = "ID", description = """
	Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Defaults to the example JSON from the bundled resource. BodyRef lets the validation provider
     * read the text currently in this field.
     */
    @Widget(title = "Body", description = "\n")
    @Migrate(loadDefaultIfAbsent = true)
    @TextAreaWidget(rows = 15)
    @ValueReference(BodyRef.class)
    String body = BODY_DEFAULT_VALUE;

    /**
     * A marker type linking the body field to the validation message provider.
     */
    private static final class BodyRef implements ParameterReference<String> {
    }

    /**
     * Read during class initialisation from body_example.json, resolved relative to this class.
     * Static initialisation finishes before the first instance is constructed, so the body field's
     * initialiser above gets the loaded text.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json",
            UpdateFileNodeParameters.class);

    /**
     * The schema resource name, handed to the validation provider, which does the actual checking.
     */
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

    /**
     * A Void field that stores nothing. It only places the validate button among the advanced
     * options, and BodyValidateButtonRef identifies its presses.
     */
    @Widget(title = "Validate JSON", description = "", advanced = true)
    @SimpleButtonWidget(ref = BodyValidateButtonRef.class)
    Void validateBodyButton;

    /**
     * A marker type naming the validate button as the provider's trigger.
     */
    private static final class BodyValidateButtonRef implements ButtonReference {
    }

    /**
     * Displays the latest validation result, starting with a hint to press the button.
     * BodyValidateMessageProvider supplies new values. The DISABLE effect with the always-true
     * predicate keeps the field read-only, and the shared validation-message persistor replaces
     * default saving.
     */
    @Widget(title = "Body: Validation", description = "", advanced = true)
    @TextAreaWidget(rows = 15)
    @ValueProvider(BodyValidateMessageProvider.class)
    @Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
    @Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
    String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";

    /**
     * Passes the schema file, the triggering button and the body reference to the shared provider,
     * which reads the body when the button is pressed.
     */
    private static final class BodyValidateMessageProvider
            extends NodeParametersUtils.ValidateMessageProvider {
        public BodyValidateMessageProvider() {
            super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
        }
    }

    /**
     * Takes the identifier of the first mapper after sorting by priority, which is the lowest
     * priority value. An extension mapper can therefore become the default. MAPPERS is static, so
     * it is complete and sorted before any instance reads get(0) here.
     */
    @Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
		<li><b>Kind:</b> </li>
		<li><b>Original Name:</b> File name including the extension.</li>
		<li><b>Mime Type:</b> MIME type of the file.</li>
		<li><b>Size:</b> File size in bytes.</li>
		<li><b>Path:</b> Internal storage path.</li>
		<li><b>Created At:</b> </li>
		<li><b>Updated At:</b> </li>
		<li><b>Created By:</b> </li>
		<li><b>Updated By:</b> </li>
		<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
		<li><b>Deletable:</b> </li>
		<li><b>Type:</b> </li>
		<li><b>Download:</b> URL to download the file, relative the API base URL.</li>
		<li><b>Preview:</b> URL to preview the file, relative the API base URL.</li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
""")
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(UpdateFileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Returns the same MAPPERS list that getRequestParams searches, so every format offered in the
     * dialog can be found again by its identifier.
     */
    private static final class UpdateFileNodeParametersResponseMapperChoicesProvider
            extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    /**
     * Built once in the static block below and shared by every instance. The table mapper's JSON
     * shift spec puts each top-level response field into row 0 at a fixed index, from _id at 0 to
     * preview at 14, and the fifteen column specs follow the same order. For example, size lands
     * at index 4 as "Size" (int), while createdBy and updatedBy at 8 and 9 become JSON cells. The
     * raw body-and-status mapper and the extension mappers for "UpdateFile" are appended next. The
     * stable sort keeps this order among equal priorities.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

    static {
        // Transform To Table
        MAPPERS.add(new TransformToTableMapper.Builder()
                .useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\",\"kind\":\"rows[0][1]\",\"originalName\":\"rows[0][2]\",\"mimeType\":\"rows[0][3]\",\"size\":\"rows[0][4]\",\"path\":\"rows[0][5]\",\"createdAt\":\"rows[0][6]\",\"updatedAt\":\"rows[0][7]\",\"createdBy\":\"rows[0][8]\",\"updatedBy\":\"rows[0][9]\",\"project\":\"rows[0][10]\",\"deletable\":\"rows[0][11]\",\"type\":\"rows[0][12]\",\"download\":\"rows[0][13]\",\"preview\":\"rows[0][14]\"}}]")
                .addBodyColumn(
                        new DataColumnSpecCreator("ID", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Kind", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Original Name", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Mime Type", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Size", IntCell.IntCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Path", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Created By", JSONCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Updated By", JSONCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Project", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Deletable", BooleanCell.BooleanCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Download", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .addBodyColumn(
                        new DataColumnSpecCreator("Preview", StringCell.StringCellFactory.TYPE)
                                .createSpec())
                .build());

        // Simple Response: Body and Code
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());

        // Load extension mappers
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("UpdateFile"));

        // Sort mappers by priority
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Checks the ID, then the body, then the result format, and throws for the first one that is
     * null or empty. Whitespace is not trimmed, so an ID of a single space passes.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        //required
        if (id == null || id.isEmpty())
            throw new InvalidSettingsException("Value for “ID” is required.");
        //required
        if (body == null || body.isEmpty())
            throw new InvalidSettingsException("Value for “Body” is required.");
        //required
        if (resultFormat == null || resultFormat.isEmpty())
            throw new InvalidSettingsException("Value for “Result Format” is required.");
    }

    /**
     * Builds the request from the current fields. The verb, path template and response type are
     * fixed for this operation.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        HttpRequestParams.Builder b = new HttpRequestParams.Builder();
        b.setMethod("PUT");
        b.setPath("/file/{id}");
        // The name "id" must match the placeholder in the path set just above, or the template
        // cannot be filled from this parameter.
        b.addParam(new Param(ParamType.PATH, "id", id));
        b.setBodyType(BodyType.JSON);
        // The body is sent as typed. The schema check runs only when the button is pressed, never
        // while building the request.
        b.setJsonBody(body);
        b.setResponseType("application/json");
        // Looks up the mapper by the stored identifier in the same list the dialog offered, which
        // ties the output table's shape to the chosen format.
        b.pickResponseMapper(MAPPERS, resultFormat);
        return b.build();
    }
}
