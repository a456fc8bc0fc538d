/*
 * Holds the dialog settings for the city-list node and builds the GET request for /api/cities/.
 * Each of the four query parameters (state_id, state__slug, limit, offset) has its own checkbox. A
 * parameter is added only when its box is on, so an unchecked setting never reaches the server,
 * whatever value it holds. The result format picks one entry of the static MAPPERS list, filled
 * and sorted at class load, which turns the JSON reply into rows. Only the result format is
 * required.
 */
package com.bratavan.nodes.openlegaldata.de.operation.citieslist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

final class CitiesListNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Marker type that ties the stateIdEnabled checkbox to the Effect that shows the State Id
	 * field. The other three EnabledRef classes play the same role for their fields.
	 */
	private static final class StateIdEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set State Id", description = "Enable to set the optional field <b>State Id</b>")
	@ValueReference(StateIdEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean stateIdEnabled = false;

	/**
	 * Held as a String even though the Id and State columns are longs. The text goes into the
	 * query unchanged, and no format check is made.
	 */
	@Widget(title = "State Id", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StateIdEnabledRef.class, type = Effect.EffectType.SHOW)
	String stateId = null;

	private static final class StateSlugEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set State Slug", description = "Enable to set the optional field <b>State Slug</b>")
	@ValueReference(StateSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean stateSlugEnabled = false;

	/**
	 * Sent as the state__slug query parameter, with the double underscore kept in the name.
	 */
	@Widget(title = "State Slug", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StateSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String stateSlug = null;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	/**
	 * Defaults to 0, and 0 is sent as-is when the checkbox is on. The checkbox, not the value,
	 * decides whether the parameter is included.
	 */
	@Widget(title = "Limit", description = """
			Anzahl der pro Seite zurückzugebenden Ergebnisse.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 0;

	private static final class OffsetEnabledRef implements BooleanReference {
	}

	@Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
	@ValueReference(OffsetEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean offsetEnabled = false;

	/**
	 * Like limit, this is added only when offsetEnabled is true. For example, with limit 20 and
	 * offset 40 the request starts at index 40, which is the third page of 20 results.
	 */
	@Widget(title = "Offset", description = """
			Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int offset = 0;

	/**
	 * The default is the identifier of the first mapper after the priority sort, which may be an
	 * extension mapper rather than the structured table.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> </li>
				<li><b>Name:</b> City name</li>
				<li><b>State:</b> State of city</li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CitiesListNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift walks every element of the results array. #2 takes that element's array
		// index, so results[3] lands in row 3, and its id, name and state go to columns 0, 1 and
		// 2. Any other top-level keys of the reply are dropped. State is read into a long column,
		// so it is expected as a numeric id.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("""
						[{"operation":"shift","spec":{"results":{"*":{"id":"rows[#2][0]","name":"rows[#2][1]","state":"rows[#2][2]"}}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("State", LongCell.LongCellFactory.TYPE).createSpec()).build());
		// Raw fallback that keeps the whole body, including any keys the table mapping drops.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds mappers that extensions register for this operation id, the same id used in the
		// factory keywords.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cities_list"));
		// Sorts in ascending priority, so the lowest value ends up at index 0 and becomes the
		// default resultFormat.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class CitiesListNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

	@Override
	public void validate() throws InvalidSettingsException {
		// No other setting is checked, since every query parameter is optional.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/cities/");
		// Each optional block follows the same pattern, and parameters are added in this fixed
		// order. For example, with stateId and offset enabled, the request carries state_id and
		// then offset.
		if (stateIdEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "state_id", stateId));
		}
		if (stateSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "state__slug", stateSlug));
		}
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}
		if (offsetEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "offset", offset));
		}

		builder.setBodyType(BodyType.NONE);

		builder.setResponseType("application/json");

		// Selects from the same sorted list the dialog offers, using the stored resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
