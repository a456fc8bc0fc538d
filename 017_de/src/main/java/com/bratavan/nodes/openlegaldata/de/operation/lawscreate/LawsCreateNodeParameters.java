/*
 * Holds the dialog settings of the Laws Create node and turns them into a POST request whose JSON
 * body is the text entered in the dialog. The body starts from an example read from a resource
 * located through this class. An advanced button drives a schema check through a message provider,
 * whose output appears in an always-disabled text field. A sorted static list of response mappers
 * backs the Result Format choice and is passed, with the chosen identifier, to the request
 * builder.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawscreate;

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
 * Node dialog parameters of the <em>Laws Create</em> node.
 */
final class LawsCreateNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Sent as the request body. When saved settings lack it, the example text is loaded. BodyRef
	 * is the reference through which the validation provider is tied to this field.
	 */
	@Widget(title = "Body", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;

	private static final class BodyRef implements ParameterReference<String> {}
	/**
	 * Read once at class load through Utils.readToString, with this class used to locate the
	 * example file; every new dialog starts from the same text.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", LawsCreateNodeParameters.class);
	/**
	 * Only the schema file name is stored here; it is handed to the validation provider.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	/**
	 * A button with no stored value; its reference is what the validation provider is given as its
	 * trigger.
	 */
	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;

	private static final class BodyValidateButtonRef implements ButtonReference {}

	/**
	 * Ties the schema file, the button and the body field together for the shared validation
	 * provider.
	 */
	private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {

		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}
	}

	/**
	 * Gets its text from BodyValidateMessageProvider. The always-true predicate combined with
	 * DISABLE keeps the field disabled, so it only shows messages. The start value is a hint shown
	 * until the button is used.
	 */
	@Widget(title = "Body: Validation", description = "", advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	String bodyValidation = "💡 Click “Validate JSON” to check the data against the schema.";
	/**
	 * Stores a mapper identifier from MAPPERS; its default is the first mapper after the priority
	 * sort.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Book Code:</b> Law book code (e.g., 'BGB', 'StGB')</li>
				<li><b>Section:</b> Section identifier (e.g., '§ 1', 'Art. 1')</li>
				<li><b>Title:</b> Verbose title of the law</li>
				<li><b>Content:</b> Law content in HTML format</li>
				<li><b>Revision Date:</b> Specific book revision date (uses latest if not specified)</li>
				<li><b>Slug:</b> Law slug (auto-generated from section if not provided)</li>
				<li><b>Order:</b> Order within the book</li>
				<li><b>Amtabk:</b> Official abbreviation</li>
				<li><b>Kurzue:</b> Short title</li>
				<li><b>Doknr:</b> Document number from XML source</li>
				<li><b>Footnotes:</b> Footnotes as JSON array</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(LawsCreateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final class LawsCreateNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Filled only by the static block. It holds at least the table mapper and the raw-body mapper,
	 * so get(0) above has an entry.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// Maps the top-level fields of the single created law to row 0. The second index picks the
		// column, in the order of the addBodyColumn calls below, so "title" goes to rows[0][2],
		// the Title column. Revision Date is typed as a local date, not a date-time.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"book_code\":\"rows[0][0]\",\"section\":\"rows[0][1]\",\"title\":\"rows[0][2]\",\"content\":\"rows[0][3]\",\"revision_date\":\"rows[0][4]\",\"slug\":\"rows[0][5]\",\"order\":\"rows[0][6]\",\"amtabk\":\"rows[0][7]\",\"kurzue\":\"rows[0][8]\",\"doknr\":\"rows[0][9]\",\"footnotes\":\"rows[0][10]\"}}]")
				.addBodyColumn(new DataColumnSpecCreator("Book Code", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Section", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Content", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Revision Date", LocalDateCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Amtabk", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Kurzue", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Doknr", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Footnotes", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
		// Raw Response mapper built with the body option; extension mappers for api_laws_create
		// follow.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_laws_create"));
		// Ascending priority decides the default format; the stable sort keeps insertion order
		// between equal priorities.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
	@Override
	public void validate() throws InvalidSettingsException {
		// Body is checked first, so when both values are missing the message names Body. The text
		// is not parsed here, so malformed JSON passes this check.
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cBody\u201d is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		
		builder.setMethod("POST");
		builder.setPath("/api/laws/");

		
		
		// The stored text goes in as it is; this method neither parses it nor checks it against
		// body_schema.json.
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(body);

		builder.setResponseType("application/json");
		// The builder receives the full sorted list and the stored identifier; picking the mapper
		// is left to it.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
	
}
