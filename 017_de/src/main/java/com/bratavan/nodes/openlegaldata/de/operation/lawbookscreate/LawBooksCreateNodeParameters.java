/*
 * Holds the dialog settings for a node that creates a law book by POSTing a JSON body to
 * /api/law_books/, and turns those settings into request parameters. The body starts from a
 * bundled example, and a button-triggered provider checks it against a bundled schema, writing the
 * outcome into a disabled message field. The result format selects one entry of a static mapper
 * list. That list is filled and sorted by priority in the static initializer, before any instance
 * is made, so the default format and the choices provider both read the finished list.
 */
package com.bratavan.nodes.openlegaldata.de.operation.lawbookscreate;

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
 * Has no path parameter, so the body and the result format are the only per-node inputs.
 */
final class LawBooksCreateNodeParameters implements HttpRequestNodeParameters {
	/**
	 * Payload sent unchanged; settings saved without this key fall back to the example body.
	 */
	@Widget(title = "Body", description = "\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextAreaWidget(rows = 15)
	@ValueReference(BodyRef.class)
	String body = BODY_DEFAULT_VALUE;
	private static final class BodyRef implements ParameterReference<String> {	}
	/**
	 * Read once at class load from a resource next to this class, so new instances share the same
	 * example text.
	 */
	private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", LawBooksCreateNodeParameters.class);
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
	/**
	 * Void field: it holds no value and only places the button whose reference triggers the
	 * message provider.
	 */
	@Widget(title = "Validate JSON", description = "", advanced = true)
	@SimpleButtonWidget(ref = BodyValidateButtonRef.class)
	Void validateBodyButton;
	private static final class BodyValidateButtonRef implements ButtonReference {	}
	/**
	 * Read-only output: it is disabled by an always-true predicate, rewritten by the provider
	 * after a click, and saved through a custom persistor.
	 */
	@Widget(title = "Body: Validation", description = "", advanced = true)
	@TextAreaWidget(rows = 15)
	@ValueProvider(BodyValidateMessageProvider.class)
	@Effect(predicate = NodeParametersUtils.AlwaysTruePredicate.class, type = Effect.EffectType.DISABLE)
	@Persistor(NodeParametersUtils.DoNotPersistValidationMessage.class)
	String bodyValidation = "\uD83D\uDCA1 Click “Validate JSON” to check the data against the schema.";
	/**
	 * Supplies the schema resource, the triggering button and the body field being checked, in
	 * that argument order.
	 */
	private static final class BodyValidateMessageProvider extends NodeParametersUtils.ValidateMessageProvider {
		public BodyValidateMessageProvider() {
			super(BODY_JSON_SCHEMA_FILE, BodyValidateButtonRef.class, BodyRef.class);
		}
	}

	/**
	 * Defaults to the identifier of the mapper with the lowest priority value after sorting. Older
	 * stored formats go through the migration.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Code:</b> Book code (e.g., 'BGB', 'StGB')</li>
				<li><b>Title:</b> Full title of the book</li>
				<li><b>Revision Date:</b> Date of this revision (YYYY-MM-DD format)</li>
				<li><b>Order:</b> Display order (importance)</li>
				<li><b>Changelog:</b> Changelog as JSON array</li>
				<li><b>Footnotes:</b> Footnotes as JSON array</li>
				<li><b>Sections:</b> Sections as JSON object</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(LawBooksCreateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	/**
	 * Declared above the static block on purpose: static initializers run top to bottom, and the
	 * block would otherwise add to a null list.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	private static final class LawBooksCreateNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}
	static {
		// Each response field shifts into row 0 at a fixed index that must match the column order
		// below. For example, revision_date goes to rows[0][2], the third column, Revision Date,
		// which is typed as a local date. changelog, footnotes and sections land in string
		// columns.
		MAPPERS.add(new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"code\":\"rows[0][0]\",\"title\":\"rows[0][1]\",\"revision_date\":\"rows[0][2]\",\"order\":\"rows[0][3]\",\"changelog\":\"rows[0][4]\",\"footnotes\":\"rows[0][5]\",\"sections\":\"rows[0][6]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Code", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Title", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Revision Date", LocalDateCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Order", LongCell.LongCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Changelog", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Footnotes", StringCell.StringCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Sections", StringCell.StringCellFactory.TYPE).createSpec())
			.build());
		MAPPERS.add(new SimpleResponseMapper.Builder()
			.withBody()
			.build());
		// Extension mappers for api_law_books_create join the two built-ins. The stable sort that
		// follows keeps insertion order among equal priorities.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_law_books_create"));
		// sort mappers by priority
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Checks presence only: the body is not matched against the schema, and the format identifier
	 * is not looked up here.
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
	 * No path parameters are added, since the path has no placeholder. The body and the format are
	 * read at call time.
	 */
	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/law_books/");
		builder.setBodyType(HttpRequestNodeParameters.BodyType.JSON);
		builder.setJsonBody(body);
		builder.setResponseType("application/json");
		// Passes the full list with the stored identifier, so the mapper is resolved from the same
		// list the dialog offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
