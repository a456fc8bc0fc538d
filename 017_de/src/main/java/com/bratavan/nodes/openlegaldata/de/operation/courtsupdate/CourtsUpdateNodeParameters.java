/*
 * Holds the dialog settings for a node that replaces one court record by sending a JSON body with
 * an HTTP PUT to /api/courts/{id}/, and turns those settings into request parameters. The body
 * starts from a bundled example file. A button-triggered provider checks the body against a
 * bundled schema and writes the outcome into a disabled message field. The result format selects
 * one entry of a static list of response mappers. That list is filled and sorted once in the
 * static initializer, before any instance exists, so the default result format and the choices
 * provider both read the finished list. validate() rejects a missing body or format, while
 * getRequestParams() does no such checks itself.
 */
package com.bratavan.nodes.openlegaldata.de.operation.courtsupdate;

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
 * Annotated fields become dialog widgets. The static members are shared by all instances, while
 * id, body and resultFormat vary per node.
 */
final class CourtsUpdateNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Court id that fills the {id} path placeholder in getRequestParams(). Settings saved without
	 * this key load 0, and validate() does not check it, so 0 is sent as is.
	 */
	@Widget(title = "Id", description = """
			Ein eindeutiger Ganzzahl-Wert, der court identifiziert.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget()
	int id = 0;
	/**
	 * Payload sent unchanged as the PUT body. BodyRef lets the validation provider read its
	 * current value. Settings saved without this key fall back to the example body.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;
	/**
	 * Marker type only: it identifies the body field to the validation provider and holds no
	 * state.
	 */
	private static final class BodyRef implements ParameterReference<String> {	}
	/**
	 * Read once at class initialization from a resource resolved relative to this class, so every
	 * new settings instance starts with the same example body.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", CourtsUpdateNodeParameters.class);
	/**
	 * Passed by name to the validation provider below.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	/**
	 * A Void field carries no value. It only places the button, whose reference
	 * BodyValidateButtonRef triggers the message provider.
	 */
	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;
	private static final class BodyValidateButtonRef implements ButtonReference {	}
	/**
	 * Output-only field: the provider rewrites it after a button click, and the always-true
	 * predicate keeps it disabled so the user cannot edit it. The initial text is what shows
	 * before any validation, and saving goes through a custom persistor.
	 */
	@Widget(title = "Body: Validation", description = "", advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	String bodyValidation = "\uD83D\uDCA1 Click “Validate JSON” to check the data against the schema.";
	/**
	 * Binds the shared validation logic to this node by passing the schema resource, the button
	 * that triggers it and the body field it reads, in that argument order.
	 */
	private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}
	}

	/**
	 * Stores the identifier of the chosen mapper. The default is the identifier of whichever
	 * mapper sorts first by priority, so it depends on priorities set inside the mapper classes
	 * and on any extension mappers found. Older stored values go through the migration.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> </li>
				<li><b>Name:</b> Full name of the court with location</li>
				<li><b>Court Type:</b> Court type AG,VG,...</li>
				<li><b>City:</b> Court belongs to this city, if null court is state-level</li>
				<li><b>State:</b> Court belongs to this state (derive country of this field)</li>
				<li><b>Code:</b> Unique court identifier based on ECLI (e.g. BVerfG)</li>
				<li><b>Slug:</b> Type &amp; city name as lowercase</li>
				<li><b>Description:</b> </li>
				<li><b>Image:</b> </li>
				<li><b>Homepage:</b> Official court homepage</li>
				<li><b>Street Address:</b> Street address with house number</li>
				<li><b>Postal Code:</b> Postal code (ZIP code)</li>
				<li><b>Address Locality:</b> Locality (city name)</li>
				<li><b>Telephone:</b> Telephone number</li>
				<li><b>Fax Number:</b> Fax number</li>
				<li><b>Aliases:</b> List of aliases (one per line)</li>
				<li><b>Jurisdiction:</b> Jurisdiction of court (ordinary, civil, ...)</li>
				<li><b>Level of Appeal:</b> Subject-matter jurisdiction (local, federal, high court, ...)</li>
				<li><b>Created Date:</b> </li>
				<li><b>Updated Date:</b> Holds date time of last db update</li>
				<li><b>Review Status:</b> Review status for API-submitted courts</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CourtsUpdateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	/**
	 * Must stay declared above the static block: static initializers run in text order, so moving
	 * it below would leave MAPPERS null when the block adds to it.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	/**
	 * Returns the shared list itself, so the choices offered are exactly the mappers built in the
	 * static block, in sorted order.
	 */
	private static final class CourtsUpdateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}
	static {
		// The Jolt shift puts each top-level response field into row 0 at a fixed index, and the
		// addBodyColumn calls must follow that same order. For example, court_type goes to
		// rows[0][2] and so lands in the third column, Court Type. Adding or removing a field
		// means changing the spec indices and the column list together.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"id\":\"rows[0][0]\",\"name\":\"rows[0][1]\",\"court_type\":\"rows[0][2]\",\"city\":\"rows[0][3]\",\"state\":\"rows[0][4]\",\"code\":\"rows[0][5]\",\"slug\":\"rows[0][6]\",\"description\":\"rows[0][7]\",\"image\":\"rows[0][8]\",\"homepage\":\"rows[0][9]\",\"street_address\":\"rows[0][10]\",\"postal_code\":\"rows[0][11]\",\"address_locality\":\"rows[0][12]\",\"telephone\":\"rows[0][13]\",\"fax_number\":\"rows[0][14]\",\"aliases\":\"rows[0][15]\",\"jurisdiction\":\"rows[0][16]\",\"level_of_appeal\":\"rows[0][17]\",\"created_date\":\"rows[0][18]\",\"updated_date\":\"rows[0][19]\",\"review_status\":\"rows[0][20]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Court Type", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("City", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("State", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Description", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Image", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Homepage", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Street Address", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Postal Code", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Address Locality", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Telephone", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Fax Number", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Aliases", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Jurisdiction", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Level of Appeal", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Created Date", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Updated Date", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Review Status", StringCell.StringCellFactory.TYPE).createSpec())
			.build());
		// Second built-in choice, matching the Raw Response option described in the result format
		// text.
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		// Adds mappers registered for the api_courts_update operation id; if none are returned,
		// only the two built-ins remain. List.sort is stable, so mappers with equal priority keep
		// this insertion order.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_courts_update"));
		// sort mappers by priority
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Checks presence only: the body is not parsed or matched against the schema, and a format
	 * identifier that names no mapper still passes.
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
	 * Reads the fields at call time, so the request reflects the current id, body and result
	 * format.
	 */
	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
		builder.setMethod("PUT");
		builder.setPath("/api/courts/{id}/");
		// The parameter name must equal the {id} placeholder in the path set above. For example,
		// id 42 yields the template /api/courts/{id}/ with a PATH param id=42.
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "id", id));
		builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
		builder.setJsonBody(body);
		builder.setResponseType("application/json");
		// Passes the whole sorted list together with the stored identifier rather than a resolved
		// mapper, so the choice is made against the same MAPPERS the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
