/*
 * Holds the settings of the Create Project node and turns them into one POST /project request. The
 * body text starts from a bundled example JSON resource. A validation button checks that text
 * against a bundled schema and shows the outcome in a read-only field that is not saved. The
 * result format stores the identifier of one entry in the static MAPPERS list. getRequestParams
 * uses that identifier to pick the mapper that shapes the response into the output table, after
 * validate has rejected an empty body or format.
 */
package com.bratavan.nodes.runner.operation.createproject;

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

@SuppressWarnings("restriction")
final class CreateProjectNodeParameters implements HttpRequestNodeParameters {

	// BODY
	
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Key through which the validation provider reads the current body text from the dialog.
	 */
	private static final class BodyRef implements ParameterReference<String> {}
	
	/**
	 * Read once from a resource beside this class when the class loads; it also serves as the
	 * default when older settings lack a body.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString(
		"body_example.json", CreateProjectNodeParameters.class);
	
	// Validate JSON Button
	
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	
	/**
	 * A Void field holds no value; it only places the button in the dialog, and
	 * BodyValidateButtonRef is what reacts to clicks.
	 */
	@Widget(title = "Validate JSON", 
		 description = "", 
	    advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;
	private static final class BodyValidateButtonRef implements ButtonReference {}
	
	/**
	 * Always disabled by the always-true predicate and excluded from persistence, so the message
	 * is recomputed in the dialog and never saved; the initial text is only a hint.
	 */
	@Widget(title = "Body: Validation", description = "", 
		advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";
	
	/**
	 * Binds the shared validation provider to this node's schema resource, the button that
	 * triggers it, and the body field it checks.
	 */
	private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, 
				BodyRef.class);
		}
	}

	// Result Format
	
	private static final String RESULT_FORMAT_DESC = "\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
		+ "\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
		+ "\tand columns.</p>\n"
		+ "\t<ul>\n"
		+ "\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).\n"
		+ "See <a href=\"https://docs.mongodb.com/manual/reference/method/ObjectId/\">ObjectId</a></li>\n"
		+ "\t\t<li><b>Kind:</b> </li>\n"
		+ "\t\t<li><b>Description:</b> </li>\n"
		+ "\t\t<li><b>Deletable:</b> </li>\n"
		+ "\t\t<li><b>Created At:</b> </li>\n"
		+ "\t\t<li><b>Updated At:</b> </li>\n"
		+ "\t\t<li><b>Created By:</b> </li>\n"
		+ "\t\t<li><b>Updated By:</b> </li>\n"
		+ "\t\t<li><b>Environment Count:</b> </li>\n"
		+ "\t\t<li><b>File Count:</b> </li>\n"
		+ "\t\t<li><b>Schedule Count:</b> </li>\n"
		+ "\t\t<li><b>Run Count:</b> </li>\n"
		+ "\t\t<li><b>Member Count:</b> </li>\n"
		+ "\t\t<li><b>Role:</b> </li>\n"
		+ "\t</ul>\n"
		+ "\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
		+ "\t<ul>\n"
		+ "\t\t<li><b>body:</b> Response body</li>\n"
		+ "\t\t<li><b>status:</b> HTTP status code</li>\n"
		+ "\t</ul>\n";
	
	/**
	 * Stores a mapper identifier, not a label. The default is the first mapper after sorting, and
	 * the migration handles saved settings from before this field existed.
	 */
	@Widget(title = "Result Format", 
		description = RESULT_FORMAT_DESC)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CreateProjectNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	
	/**
	 * Filled once in the static block below. The same list feeds the dialog choices and
	 * getRequestParams, so every selectable identifier can also be resolved at execution.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift spec moves each top-level response field into a cell of row 0. Its column
		// index must match the order of the addBodyColumn calls. For example, "role" goes to
		// rows[0][13], the fourteenth column, "Role". The output is therefore always a single row.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"_id\":\"rows[0][0]\","
				+ "\"kind\":\"rows[0][1]\",\"description\":\"rows[0][2]\","
				+ "\"deletable\":\"rows[0][3]\",\"createdAt\":\"rows[0][4]\","
				+ "\"updatedAt\":\"rows[0][5]\",\"createdBy\":\"rows[0][6]\","
				+ "\"updatedBy\":\"rows[0][7]\",\"environmentCount\":\"rows[0][8]\","
				+ "\"fileCount\":\"rows[0][9]\",\"scheduleCount\":\"rows[0][10]\","
				+ "\"runCount\":\"rows[0][11]\",\"memberCount\":\"rows[0][12]\","
				+ "\"role\":\"rows[0][13]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator(
				"ID", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Kind", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Deletable", BooleanCell.BooleanCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Created By", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Updated By", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Environment Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"File Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Schedule Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Run Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Member Count", IntCell.IntCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator(
				"Role", StringCell.StringCellFactory.TYPE).createSpec())
			.build()
		);
		// Raw mapper that returns the unparsed body, with the status column described in the
		// result format help.
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build()
		);
		// Appends any mappers that extensions register for the operation id "CreateProject", so
		// the choice list can grow without editing this class.
		MAPPERS.addAll(ExtensionResponseMapper
			.matchingOperationId("CreateProject"));
		// Sorts ascending by priority; List.sort is stable, so equal priorities keep the order
		// table, raw, extensions. The lowest priority value becomes the default resultFormat. For
		// example, an extension mapper with priority 5 would become the default ahead of mappers
		// with priority 10 and 20.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
	/**
	 * Only checks for presence; whether the body is valid JSON or matches the schema is left to
	 * the validation button.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	/**
	 * Method, path, body type and response type are fixed for this operation. The body is sent as
	 * the user typed it. pickResponseMapper resolves resultFormat against the same sorted MAPPERS
	 * list the dialog offered.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/project");
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(this.body);
		builder.setResponseType("application/json");
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}
	
	/**
	 * Gives the shared choices provider this node's mapper list, so the dropdown shows exactly the
	 * mappers that getRequestParams can pick.
	 */
	private static final class CreateProjectNodeParametersResponseMapperChoicesProvider 
		extends NodeParametersUtils.ResponseMapperChoicesProvider {
		
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}
	
}
