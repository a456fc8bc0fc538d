/*
 * Holds the dialog settings of the case statistics node and turns them into a GET request on
 * /api/cases/stats/. Each optional query parameter is paired with a boolean toggle. The toggle
 * shows or hides the value widget through an Effect, and it also decides in getRequestParams
 * whether the parameter is sent. Static initializers fill the shared MAPPERS list in textual order
 * and then sort it. The sorted list supplies the Result Format choices and the default format, and
 * it is the list the response mapper is picked from.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatslist;

import com.bratavan.nodes.openlegaldata.de.ExtensionResponseMapper;
import com.bratavan.nodes.openlegaldata.de.HttpRequestNodeParameters;
import com.bratavan.nodes.openlegaldata.de.NodeParametersUtils;
import com.bratavan.nodes.openlegaldata.de.ResponseMapper;
import com.bratavan.nodes.openlegaldata.de.SimpleResponseMapper;
import com.bratavan.nodes.openlegaldata.de.TransformToTableMapper;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.LongCell;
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
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * This is the node parameters of <b>Cases Stats List</b>.
 */
final class CasesStatsListNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Returns REVIEW_STATUS_VALUES as a fixed dropdown list, and the dialog context is ignored.
	 */
	private static final class Review_StatusChoicesProvider
			implements StringChoicesProvider {

		@Override
		public List<String>
				choices(final NodeParametersInput context) {
			return Arrays.asList(REVIEW_STATUS_VALUES);
		}
	}

	/**
	 * Returns BUCKET_VALUES as a fixed dropdown list, whatever the dialog context holds.
	 */
	private static final class BucketChoicesProvider
			implements StringChoicesProvider {

		@Override
		public List<String>
				choices(final NodeParametersInput context) {
			return Arrays.asList(BUCKET_VALUES);
		}
	}

	// === Query Parameters === //

	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	/**
	 * Reference key that lets the Effect on limit read this toggle; the same pattern repeats for
	 * each optional parameter below.
	 */
	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as the limit query parameter only while limitEnabled is true, so the default of 0 is
	 * never sent on its own.
	 */
	@Widget(title = "Limit", description = "Anzahl der pro Seite zurückzugebenden Ergebnisse.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 0;

	@Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
	@ValueReference(OffsetEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean offsetEnabled = false;

	private static final class OffsetEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as offset only when offsetEnabled is set; otherwise the value stays in the settings but
	 * is left out of the request.
	 */
	@Widget(title = "Offset", description = "Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int offset = 0;

	@Widget(title = "Set Date After", description = "Enable to set the optional field <b>Date After</b>")
	@ValueReference(DateAfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean dateAfterEnabled = false;

	private static final class DateAfterEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as date_after only when dateAfterEnabled is set, and the LocalDate object itself is
	 * handed to Param.
	 */
	@Widget(title = "Date After", description = "Filter cases with date &gt;= this value (YYYY-MM-DD). Default: one year ago.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = DateAfterEnabledRef.class, type = Effect.EffectType.SHOW)
	LocalDate dateAfter = LocalDate.now();

	@Widget(title = "Set Date Before", description = "Enable to set the optional field <b>Date Before</b>")
	@ValueReference(DateBeforeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean dateBeforeEnabled = false;

	private static final class DateBeforeEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as date_before only when dateBeforeEnabled is set; the two dates are not checked
	 * against each other.
	 */
	@Widget(title = "Date Before", description = "Filter cases with date &lt;= this value (YYYY-MM-DD). Default: today.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = DateBeforeEnabledRef.class, type = Effect.EffectType.SHOW)
	LocalDate dateBefore = LocalDate.now();

	@Widget(title = "Set Bucket", description = "Enable to set the optional field <b>Bucket</b>")
	@ValueReference(BucketEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean bucketEnabled = false;

	private static final class BucketEnabledRef implements BooleanReference {
	}

	@Widget(title = "Bucket", description = "Time bucket for date grouping. Default: month.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = BucketEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(BucketChoicesProvider.class)
	String bucket = BUCKET_VALUES[0];

	/**
	 * The array is static, so it is already filled when the bucket initializer reads index 0, even
	 * though it is declared below that field; index 0 is "year".
	 */
	private static final String[] BUCKET_VALUES =
			{ "year", "month", "day" };

	@Widget(title = "Set Review Status", description = "Enable to set the optional field <b>Review Status</b>")
	@ValueReference(ReviewStatusEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean reviewStatusEnabled = false;

	private static final class ReviewStatusEnabledRef implements BooleanReference {
	}

	@Widget(title = "Review Status", description = "Filter by review status (staff only).\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ReviewStatusEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(Review_StatusChoicesProvider.class)
	String reviewStatus = REVIEW_STATUS_VALUES[0];

	/**
	 * Static like BUCKET_VALUES, so reviewStatus can default to its first entry, "pending",
	 * despite being declared above it.
	 */
	private static final String[] REVIEW_STATUS_VALUES =
			{ "pending", "accepted", "rejected" };

	/**
	 * === Result Format ===
	 */
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n"
			+ "<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n"
			+ "and columns.</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>Total:</b> </li>\n"
			+ "\t<li><b>Buckets:</b> </li>\n"
			+ "</ul>\n"
			+ "<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n"
			+ "<ul>\n"
			+ "\t<li><b>body:</b> Response body</li>\n"
			+ "\t<li><b>status:</b> HTTP status code</li>\n"
			+ "</ul>\n")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(CasesStatsListNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * === Structured Table settings ===
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// This Jolt shift turns each element of the response's results array into one row, with
		// total in column 0 (Total, long) and buckets in column 1 (Buckets, kept as JSON). For
		// example, a body of {"results":[{"total":5,"buckets":[...]}]} yields one row holding 5
		// and the bucket array.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"total\":\"rows[#2][0]\",\"buckets\":\"rows[#2][1]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Buckets", JSONCellFactory.TYPE).createSpec())
				.build());
	}

	/**
	 * === Simple Response mapper ===
	 */
	static {
		// Raw-response mapper built with withBody(), offered next to the structured table.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody().build());
	}

	/**
	 * === Extension Response mapper ===
	 */
	static {
		// Adds whatever ExtensionResponseMapper returns for this operation id, which is the same
		// string as the first factory keyword. Static blocks run in textual order, so these
		// mappers are in the list before the sort below.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_stats_list"));
	}

	static {
		// sort mappers by priority
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Gives the shared choices provider the sorted MAPPERS list, so the Result Format dropdown
	 * lists the same mappers that getRequestParams selects from.
	 */
	private static final class CasesStatsListNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper>
				getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Only the result format is checked here, and the toggled query parameters are not validated.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		// An empty string is rejected just like null.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * Builds the request in a fixed order: method, path, the enabled query parameters, no body,
	 * then the response settings.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/cases/stats/");
		// With every toggle off, no query parameters are added. For example, with limitEnabled
		// true and limit 20, a limit parameter of 20 is added.
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}
		if (offsetEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "offset", offset));
		}
		if (dateAfterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "date_after", dateAfter));
		}
		if (dateBeforeEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "date_before", dateBefore));
		}
		if (bucketEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "bucket", bucket));
		}
		if (reviewStatusEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "review_status", reviewStatus));
		}
		// A GET here carries no body, so the body type is NONE.
		builder.setBodyType(BodyType.NONE);

		// settings to interpret the result
		builder.setResponseType("application/json"); // JSON
		// resultFormat holds a mapper identifier, resolved against the same MAPPERS list that
		// filled the dropdown.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
	}
}
