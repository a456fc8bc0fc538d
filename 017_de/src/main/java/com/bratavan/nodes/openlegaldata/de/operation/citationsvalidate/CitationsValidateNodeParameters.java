/*
 * Holds the dialog settings for the citation-validation node and turns them into a GET request.
 * The citation is always sent as a query parameter, and the type hint is sent only when its
 * checkbox is on. The chosen result format selects one entry of the static MAPPERS list, which
 * decides how the JSON reply becomes a table. MAPPERS is filled and sorted in the static
 * initializer, which runs before any instance reads MAPPERS.get(0) for its default format.
 * validate() rejects settings that lack either of the two required values.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citationsvalidate;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class CitationsValidateNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Required and null by default, so a fresh node fails validate() until text is entered. The
	 * widget also flags an empty field in the dialog.
	 */
	@Widget(title = "Citation", description = """
			The citation text to validate (e.g. &quot;§ 823 BGB&quot;, &quot;VI ZR 123/22&quot;, &quot;ECLI:DE:BGH:2023:...&quot;).
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String citation = null;

	/**
	 * Marker type that links the typeEnabled checkbox to the Effect that shows the Type field.
	 */
	private static final class TypeEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Type", description = "Enable to set the optional field <b>Type</b>")
	@ValueReference(TypeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean typeEnabled = false;

	/**
	 * Offers the fixed TYPE_VALUES list as dropdown choices, whatever the context.
	 */
	private static final class TypeChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(TYPE_VALUES);
		}

	}

	/**
	 * Kept even while hidden, but its value reaches the request only when typeEnabled is true.
	 * Turning the checkbox off therefore drops the parameter instead of sending "auto".
	 */
	@Widget(title = "Type", description = """
			Type hint. <tt>auto</tt> (default) sniffs the input shape; force a specific parser with the others.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = TypeEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(TypeChoicesProvider.class)
	String type = "auto";
	/**
	 * Static, so it is initialized at class load even though it appears after the instance field
	 * whose choices it supplies.
	 */
	private static final String[] TYPE_VALUES = { "auto", "file_number", "ecli", "law_reference" };

	/**
	 * The default is the identifier of the first mapper after the priority sort. That need not be
	 * the structured table if an extension mapper sorts lower.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Found:</b> </li>
				<li><b>Type:</b> </li>
				<li><b>Citation Type:</b> </li>
				<li><b>Matches:</b> </li>
				<li><b>Message:</b> </li>
				<li><b>Error:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CitationsValidateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift copies each top-level key to a fixed cell of row 0, so this mapping
		// produces at most one row. A reply holding only {found: false, message} fills Found and
		// Message and gives no value for the other cells. The six columns are declared in the same
		// order as indices 0 to 5 in the spec.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("""
						[{"operation":"shift","spec":{"found":"rows[0][0]","type":"rows[0][1]","citation_type":"rows[0][2]","matches":"rows[0][3]","message":"rows[0][4]","error":"rows[0][5]"}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Found", BooleanCell.BooleanCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Citation Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Matches", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Message", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Error", StringCell.StringCellFactory.TYPE).createSpec())
				.build());
		// Raw fallback that returns the response body as it arrives.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds mappers that extensions register for this operation id, the same id used in the
		// factory keywords.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_citations_validate"));
		// Sorts in ascending priority, so the lowest value ends up at index 0 and becomes the
		// default resultFormat.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class CitationsValidateNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only emptiness is checked, so a citation made only of spaces passes. The citation is
		// checked first, so when both values are missing only its message is reported.
		if (citation == null || citation.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cCitation\u201d is required.");
		} else if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/citations/validate/");
		builder.addParam(new Param(ParamType.QUERY, "citation", citation));
		// When the checkbox is off, the type parameter is left out of the query.
		if (typeEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "type", type));
		}

		builder.setBodyType(BodyType.NONE);

		builder.setResponseType("application/json");

		// Selects from the same sorted list the dialog offers, using the stored resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
