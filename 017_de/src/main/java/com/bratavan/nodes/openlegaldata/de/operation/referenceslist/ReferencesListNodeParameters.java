/*
 * Holds the settings of a node that sends a GET request to /api/references/ and turns the JSON
 * reply into a table. Each optional query filter is a pair of fields: a boolean toggle, tied
 * through a BooleanReference marker class to an Effect that shows the value widget, and the value
 * itself. getRequestParams reads the toggles to decide which values go into the query. The static
 * MAPPERS list, filled once when the class loads, supplies both the Result Format choices and the
 * mapper that getRequestParams picks. validate checks only the result format and none of the
 * filters.
 */
package com.bratavan.nodes.openlegaldata.de.operation.referenceslist;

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
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Every toggle defaults to false, so a freshly created node sends a request with no filter
 * parameters until the user enables some.
 */
final class ReferencesListNodeParameters implements HttpRequestNodeParameters {

	@Widget(title = "Set Cited by Case", description = """
			Enable to set the optional field <b>Cited by Case</b>""")
	@ValueReference(CitedByCaseEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citedByCaseEnabled = false;

	/**
	 * Has no members; only its type identity connects the toggle to the Effect that reads it.
	 */
	private static final class CitedByCaseEnabledRef
			implements
			BooleanReference {
	}

	/**
	 * Stays null until the user types a value. If the toggle is on and this is still null,
	 * getRequestParams still adds cited_by_case with a null value, since nothing checks it.
	 */
	@Widget(title = "Cited by Case", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitedByCaseEnabledRef.class, type = Effect.EffectType.SHOW)
	String citedByCase = null;

	/**
	 * Same toggle-and-value pattern as Cited by Case; the value is sent under the key
	 * cited_by_case__slug.
	 */
	@Widget(title = "Set Cited by Case Slug", description = """
			Enable to set the optional field <b>Cited by Case Slug</b>""")
	@ValueReference(CitedByCaseSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citedByCaseSlugEnabled = false;

	private static final class CitedByCaseSlugEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cited by Case Slug", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitedByCaseSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String citedByCaseSlug = null;

	/**
	 * Same pattern; enables the cited_by_law query key.
	 */
	@Widget(title = "Set Cited by Law", description = """
			Enable to set the optional field <b>Cited by Law</b>""")
	@ValueReference(CitedByLawEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citedByLawEnabled = false;

	private static final class CitedByLawEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cited by Law", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitedByLawEnabledRef.class, type = Effect.EffectType.SHOW)
	String citedByLaw = null;

	@Widget(title = "Set Cited by Law Slug", description = """
			Enable to set the optional field <b>Cited by Law Slug</b>""")
	@ValueReference(CitedByLawSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citedByLawSlugEnabled = false;

	private static final class CitedByLawSlugEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cited by Law Slug", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitedByLawSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String citedByLawSlug = null;

	/**
	 * Same pattern; enables the cited_by_law__book__slug query key.
	 */
	@Widget(title = "Set Cited by Law Book Slug", description = """
			Enable to set the optional field <b>Cited by Law Book Slug</b>""")
	@ValueReference(CitedByLawBookSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citedByLawBookSlugEnabled = false;

	private static final class CitedByLawBookSlugEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cited by Law Book Slug", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitedByLawBookSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String citedByLawBookSlug = null;

	/**
	 * The cites_* toggles mirror the cited_by_* ones above, with the same defaults and show/hide
	 * behaviour.
	 */
	@Widget(title = "Set Cites Case", description = """
			Enable to set the optional field <b>Cites Case</b>""")
	@ValueReference(CitesCaseEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citesCaseEnabled = false;

	private static final class CitesCaseEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cites Case", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitesCaseEnabledRef.class, type = Effect.EffectType.SHOW)
	String citesCase = null;

	@Widget(title = "Set Cites Case Slug", description = """
			Enable to set the optional field <b>Cites Case Slug</b>""")
	@ValueReference(CitesCaseSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citesCaseSlugEnabled = false;

	private static final class CitesCaseSlugEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cites Case Slug", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitesCaseSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String citesCaseSlug = null;

	@Widget(title = "Set Cites Law", description = """
			Enable to set the optional field <b>Cites Law</b>""")
	@ValueReference(CitesLawEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citesLawEnabled = false;

	private static final class CitesLawEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cites Law", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitesLawEnabledRef.class, type = Effect.EffectType.SHOW)
	String citesLaw = null;

	@Widget(title = "Set Cites Law Slug", description = """
			Enable to set the optional field <b>Cites Law Slug</b>""")
	@ValueReference(CitesLawSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citesLawSlugEnabled = false;

	private static final class CitesLawSlugEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cites Law Slug", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitesLawSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String citesLawSlug = null;

	@Widget(title = "Set Cites Law Book Slug", description = """
			Enable to set the optional field <b>Cites Law Book Slug</b>""")
	@ValueReference(CitesLawBookSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean citesLawBookSlugEnabled = false;

	private static final class CitesLawBookSlugEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Cites Law Book Slug", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CitesLawBookSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String citesLawBookSlug = null;

	/**
	 * Same pattern; enables the assigned query key, which is also sent as a string.
	 */
	@Widget(title = "Set Assigned", description = """
			Enable to set the optional field <b>Assigned</b>""")
	@ValueReference(AssignedEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean assignedEnabled = false;

	private static final class AssignedEnabledRef
			implements
			BooleanReference {
	}

	@Widget(title = "Assigned", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AssignedEnabledRef.class, type = Effect.EffectType.SHOW)
	String assigned = null;

	/**
	 * Toggle for the page size; unlike the string filters, its value field is an int.
	 */
	@Widget(title = "Set Limit", description = """
			Enable to set the optional field <b>Limit</b>""")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef
			implements
			BooleanReference {
	}

	/**
	 * Because an int cannot be null, the default 0 is a real number. It reaches the request only
	 * if the toggle is on, in which case limit=0 is sent as entered.
	 */
	@Widget(title = "Limit", description = """
			Anzahl der pro Seite zurückzugebenden Ergebnisse.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget()
	int limit = 0;

	/**
	 * Toggle for the start index, paired with offset below in the same way as limit.
	 */
	@Widget(title = "Set Offset", description = """
			Enable to set the optional field <b>Offset</b>""")
	@ValueReference(OffsetEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean offsetEnabled = false;

	private static final class OffsetEnabledRef
			implements
			BooleanReference {
	}

	/**
	 * Sent only when offsetEnabled is true. Example: with the toggle on and 20 entered, the query
	 * gets offset=20.
	 */
	@Widget(title = "Offset", description = """
			Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget()
	int offset = 0;
	/**
	 * Defaults to the identifier of the first mapper after the priority sort, so the
	 * lowest-priority value wins. The initializer can read MAPPERS, which is declared below,
	 * because the static block runs when the class loads, before any instance is built. Loading
	 * this setting goes through ResponseMapperMigration instead of loadDefaultIfAbsent.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Id:</b> </li>
				<li><b>To:</b> </li>
				<li><b>To Hash:</b> </li>
				<li><b>Case:</b> </li>
				<li><b>Law:</b> </li>
				<li><b>Cited By:</b> </li>
				<li><b>Marker Text:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ReferencesListNodeParameters.ReferencesListNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Shared by every instance and by the choices provider. It is changed only inside the static
	 * block below, so its order is fixed once the class has loaded.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift walks each element of the top-level results array. [#2] uses that
		// element's index as the row number, and the second index is a fixed column position.
		// Example: results[1].to_hash ends up in rows[1][2], the To Hash column. Those positions
		// must stay in step with the order of the seven addBodyColumn calls. Nested values such as
		// case, law and cited_by are kept as JSON cells.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"id\":\"rows[#2][0]\",\"to\":\"rows[#2][1]\",\"to_hash\":\"rows[#2][2]\",\"case\":\"rows[#2][3]\",\"law\":\"rows[#2][4]\",\"cited_by\":\"rows[#2][5]\",\"marker_text\":\"rows[#2][6]\"}}}}]") //
				.addBodyColumn(new DataColumnSpecCreator("Id", LongCell.LongCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("To", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("To Hash", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Case", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Law", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Cited By", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Marker Text", StringCell.StringCellFactory.TYPE).createSpec()) //
				.build());
		// Raw-response option that returns the body in a single row, as the Result Format
		// description explains.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for the api_references_list operation id; there
		// may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_references_list"));
		// The sort sets both the dropdown order and which mapper becomes the default at index 0.
		// List.sort is stable, so mappers with equal priority stay in insertion order: table, then
		// raw, then extensions.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Supplies the Result Format dropdown from the same MAPPERS list that getRequestParams later
	 * selects from, so every choice offered can be resolved.
	 */
	private static final class ReferencesListNodeParametersResponseMapperChoicesProvider
			extends
			NodeParametersUtils.ResponseMapperChoicesProvider {

		/**
		 * Returns the shared list itself rather than a copy.
		 */
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Rejects both null and an empty string, so a migrated or cleared setting fails here
		// instead of when the request is built.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Builds the request fresh from the current field values on each call. Parameters are added in
	 * the order of the if blocks below, and only for toggles that are on.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/references/");
		if (citedByCaseEnabled) {
			// The value is passed as it stands, so an enabled but null or empty field is still
			// added under this key.
			builder.addParam(new Param(ParamType.QUERY, "cited_by_case", citedByCase));
		}
		if (citedByCaseSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cited_by_case__slug", citedByCaseSlug));
		}
		if (citedByLawEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cited_by_law", citedByLaw));
		}
		if (citedByLawSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cited_by_law__slug", citedByLawSlug));
		}
		if (citedByLawBookSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cited_by_law__book__slug", citedByLawBookSlug));
		}
		if (citesCaseEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cites_case", citesCase));
		}
		if (citesCaseSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cites_case__slug", citesCaseSlug));
		}
		if (citesLawEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cites_law", citesLaw));
		}
		if (citesLawSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cites_law__slug", citesLawSlug));
		}
		if (citesLawBookSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cites_law__book__slug", citesLawBookSlug));
		}
		if (assignedEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "assigned", assigned));
		}
		// limit and offset pass an int to Param, while every other filter passes a String.
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}
		if (offsetEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "offset", offset));
		}
		// A GET carries no body, so none is declared, and JSON is the only response type
		// requested.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Resolves resultFormat against MAPPERS, the same list offered in the dropdown, so the
		// chosen format decides how the JSON reply becomes table rows.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
