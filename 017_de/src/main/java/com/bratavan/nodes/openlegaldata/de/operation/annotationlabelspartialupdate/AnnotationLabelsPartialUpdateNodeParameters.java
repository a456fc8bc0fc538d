/*
 * Holds the settings of a PATCH request to /api/annotation_labels/{id}/ and turns them into
 * request parameters for the shared HTTP node model. The id fills the path, and the body text area
 * is sent as JSON. A button-driven provider checks the body against a bundled JSON schema only on
 * demand. One static, priority-sorted list of response mappers backs both the Result Format
 * choices and the mapper picked at request time. validate() rejects a missing body or format
 * before getRequestParams() assembles the request.
 */
package com.bratavan.nodes.openlegaldata.de.operation.annotationlabelspartialupdate;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;
import com.bratavan.nodes.openlegaldata.de.Utils;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.LongCell;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.text.TextAreaWidget;

/**
 * <p>These are the parameters for the Annotation Labels Partial Update node. The node was created for operation_id <i>api_annotation_labels_partial_update</i>.</p>
*/
@SuppressWarnings({"restriction", "deprecated"})
final class AnnotationLabelsPartialUpdateNodeParameters implements HttpRequestNodeParameters {

	// Label id placed in the request path. validate() does not check it, so the default 0 is
	// accepted. Settings saved without this key load as 0 because of loadDefaultIfAbsent.
	@Widget(
		title = "Id",
		description = "Ein eindeutiger Ganzzahl-Wert, der Label identifiziert.\n"
	)
	@NumberInputWidget
	@Migrate(loadDefaultIfAbsent = true)
	int id = 0;

	// JSON text handed to the request builder as the PATCH body. It starts as the bundled example,
	// and @Migrate loads that example when stored settings lack the key.
	@Widget(
		title = "Body",
		description = """

""")
	@TextAreaWidget(rows = 15)
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;

	// Reference key through which the validation provider reads the current body text.
	private static final class BodyRef implements ParameterReference<String> {}

	// Read from a resource next to this class at class load. Because it is the field default,
	// every new node starts with this example body.
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", AnnotationLabelsPartialUpdateNodeParameters.class);

	// Schema resource passed to the validation provider. The body is checked against it only when
	// the button is clicked, never in validate().
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	// Void field that holds no value and only places the button. Its reference is what triggers
	// the validation message provider.
	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;

	private static final class BodyValidateButtonRef implements ButtonReference{}

	// Display-only result of the schema check. The always-true predicate keeps it disabled, and
	// its persistor keeps it out of stored settings. The initial hint is what the user sees before
	// any validation runs.
	@Widget(title = "Body: Validation", description="", advanced = true)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	@TextAreaWidget(rows = 15)
	String bodyValidation =  "\uD83D\uDCA1 Click \u201CValidate JSON\u201D to check the data against the schema."
;

	// Passes the superclass the schema file, the button that triggers it, and the body reference
	// it reads. The superclass produces the message shown in bodyValidation.
	private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}
	}

	// Identifier of the chosen response mapper, defaulting to the first entry of the sorted
	// MAPPERS. MAPPERS is declared below this field, but the default still works. Static
	// initialization, including the static block, finishes before any instance field initializer
	// runs.
	@Widget(
		title = "Result Format",
		description = """
		   <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
		   <p><b>Structured Table:</b> Returns a parsed table with data split into rows
		   and columns.</p>
		   <ul>
		   	<li><b>Id:</b> </li>
		   	<li><b>Owner:</b> </li>
		   	<li><b>Trusted:</b> </li>
		   	<li><b>Name:</b> Verbose name, e.g. This Awesome annotation</li>
		   	<li><b>Slug:</b> Identifier, e.g. this-awesome-annotation</li>
		   	<li><b>Private:</b> Private annotations are only visible to its author</li>
		   	<li><b>Many Annotations Per Label:</b> A content object can have more than one annotation per label</li>
		   	<li><b>Use Marker:</b> Marker annotations are extracted from the text content and have a position in the text</li>
		   	<li><b>Annotation Value Type:</b> Annotation values must be in this data type</li>
		   	<li><b>Color:</b> </li>
		   	<li><b>Created At:</b> Entry is created at this date time</li>
		   	<li><b>Updated At:</b> Date time of last change</li>
		   </ul>
		   <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
		   <ul>
		   	<li><b>body:</b> Response body</li>
		   	<li><b>status:</b> HTTP status code</li>
		   </ul>
		   """
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(AnnotationLabelsPartialUpdateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	// Filled and sorted once in the static block. Both the choices provider and getRequestParams
	// read this same mutable list.
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift moves each top-level key of the response object to a fixed column index
		// in row 0. For example, name goes to rows[0][3]. The addBodyColumn calls must keep the
		// same order, because index 3 is the fourth column, Name. One JSON object yields one row.
		MAPPERS.add(
				new TransformToTableMapper.Builder()
						.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"owner\":\"rows[0][1]\",\"trusted\":\"rows[0][2]\",\"name\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"private\":\"rows[0][5]\",\"many_annotations_per_label\":\"rows[0][6]\",\"use_marker\":\"rows[0][7]\",\"annotation_value_type\":\"rows[0][8]\",\"color\":\"rows[0][9]\",\"created_at\":\"rows[0][10]\",\"updated_at\":\"rows[0][11]\"}}]")
						.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Owner", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Trusted", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Private", BooleanCell.BooleanCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Many Annotations Per Label", BooleanCell.BooleanCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Use Marker", BooleanCell.BooleanCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Annotation Value Type", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Color", StringCell.StringCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Created At", ZonedDateTimeCellFactory.TYPE).createSpec())
						.addBodyColumn(new DataColumnSpecCreator("Updated At", ZonedDateTimeCellFactory.TYPE).createSpec())
						.build());
		// Raw Response choice, which puts the response body into a single row.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Appends any extension mappers registered for this operation id; there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_annotation_labels_partial_update"));
		// Orders the mappers by priority, so index 0 becomes the default format. List.sort is
		// stable, so mappers with equal priority keep their insertion order. On a tie, the
		// structured table stays ahead of the raw response.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	// Feeds the dropdown from the same list used at request time, so the offered identifiers are
	// the ones pickResponseMapper searches.
	private final static class AnnotationLabelsPartialUpdateNodeParametersResponseMapperChoicesProvider extends  NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	// Checks presence only: a null or empty body or result format fails. A body of whitespace or
	// invalid JSON passes here, and so does any id.
	@Override
	public void validate() throws InvalidSettingsException {

		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CBody\u201D is required.");
		}

		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201CResult Format\u201D is required.");
		}
	

	}

	@Override
	public HttpRequestParams getRequestParams() {
		// A fresh builder is assembled on every call from the current field values.
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("PATCH");
		builder.setPath("/api/annotation_labels/{id}/");
		// The PATH parameter named id pairs with the {id} placeholder above, so an id of 42
		// addresses label 42.
		builder.addParam(new Param(ParamType.PATH, "id", id));
		
		builder.setBodyType(BodyType.JSON);
		// The body string goes to the builder as is; the schema check is not repeated here.
		builder.setJsonBody(body);
	
		builder.setResponseType("application/json");
		
		// Selects from MAPPERS by the stored resultFormat identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
		
		
}
