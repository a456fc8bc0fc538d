/*
 * Holds the settings of the court statistics node and turns them into a description of one HTTP
 * GET request. Each optional query value is a pair of fields: a boolean toggle whose reference
 * drives the visibility of the value widget, and the value itself, which is sent only when the
 * toggle is on. A static, priority-sorted list of response mappers supplies both the Result Format
 * choices and the mapper that getRequestParams selects, so the choice list and the request draw on
 * the same list.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatsbycourt;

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
 * Field initializers may read the static arrays and MAPPERS declared further down, because static
 * initialization finishes before any instance is created.
 */
final class CasesStatsByCourtNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Every optional field follows this toggle pattern: the ValueReference marker lets the value
	 * widget's SHOW effect follow this box, and loadDefaultIfAbsent makes settings saved without
	 * this key fall back to false.
	 */
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(LimitEnabledRef.class)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Kept at its value while hidden; it reaches the request only when limitEnabled is true, so
	 * the default 0 is never sent on its own.
	 */
	@Widget(title = "Limit", description = "Anzahl der pro Seite zurückzugebenden Ergebnisse.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int limit = 0;

	@Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(OffsetEnabledRef.class)
	boolean offsetEnabled = false;

	private static final class OffsetEnabledRef implements BooleanReference {
	}

	@Widget(title = "Offset", description = "Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int offset = 0;

	@Widget(title = "Set Date After", description = "Enable to set the optional field <b>Date After</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(DateAfterEnabledRef.class)
	boolean dateAfterEnabled = false;

	private static final class DateAfterEnabledRef implements BooleanReference {
	}

	/**
	 * Both date fields default to the day the settings object is created; getRequestParams passes
	 * the LocalDate object itself to Param.
	 */
	@Widget(title = "Date After", description = "Filter cases with date &gt;= this value (YYYY-MM-DD). Default: one year ago.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = DateAfterEnabledRef.class, type = Effect.EffectType.SHOW)
	LocalDate dateAfter = LocalDate.now();

	@Widget(title = "Set Date Before", description = "Enable to set the optional field <b>Date Before</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(DateBeforeEnabledRef.class)
	boolean dateBeforeEnabled = false;

	private static final class DateBeforeEnabledRef implements BooleanReference {
	}

	@Widget(title = "Date Before", description = "Filter cases with date &lt;= this value (YYYY-MM-DD). Default: today.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = DateBeforeEnabledRef.class, type = Effect.EffectType.SHOW)
	LocalDate dateBefore = LocalDate.now();

	@Widget(title = "Set Bucket", description = "Enable to set the optional field <b>Bucket</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(BucketEnabledRef.class)
	boolean bucketEnabled = false;

	private static final class BucketEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to the first BUCKET_VALUES entry, "year", and the dropdown offers only the three
	 * listed values.
	 */
	@Widget(title = "Bucket", description = "Time bucket for date grouping. Default: month.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = BucketEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(BucketChoicesProvider.class)
	String bucket = BUCKET_VALUES[0];

	private static final String[] BUCKET_VALUES = {
			"year",
			"month",
			"day"
	};

	private static final class BucketChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			// Arrays.asList returns a fixed-size view backed by the static array, so callers
			// cannot add or remove choices.
			return Arrays.asList(BUCKET_VALUES);
		}
	}

	@Widget(title = "Set Review Status", description = "Enable to set the optional field <b>Review Status</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(ReviewStatusEnabledRef.class)
	boolean reviewStatusEnabled = false;

	private static final class ReviewStatusEnabledRef implements BooleanReference {
	}

	@Widget(title = "Review Status", description = "Filter by review status (staff only).\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ReviewStatusEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(Review_StatusChoicesProvider.class)
	String reviewStatus = REVIEW_STATUS_VALUES[0];

	private static final String[] REVIEW_STATUS_VALUES = {
			"pending",
			"accepted",
			"rejected"
	};

	private static final class Review_StatusChoicesProvider implements StringChoicesProvider {

		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(REVIEW_STATUS_VALUES);
		}
	}

	@Widget(title = "Set Court State", description = "Enable to set the optional field <b>Court State</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(CourtStateEnabledRef.class)
	boolean courtStateEnabled = false;

	private static final class CourtStateEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as court__state; nothing here requires it or compares it with the state slug, so both,
	 * either or neither filter can go out.
	 */
	@Widget(title = "Court State", description = "Filter by state ID (required unless state_slug is provided).\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CourtStateEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int courtState = 0;

	@Widget(title = "Set State Slug", description = "Enable to set the optional field <b>State Slug</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(StateSlugEnabledRef.class)
	boolean stateSlugEnabled = false;

	private static final class StateSlugEnabledRef implements BooleanReference {
	}

	/**
	 * Starts as null, unlike the other value fields, so enabling the toggle without typing a slug
	 * hands null to the state_slug Param.
	 */
	@Widget(title = "State Slug", description = "Filter by state slug (alternative to court__state).\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StateSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String stateSlug = null;

	@Widget(title = "Set Source", description = "Enable to set the optional field <b>Source</b>")
	@Migrate(loadDefaultIfAbsent = true)
	@ValueReference(SourceEnabledRef.class)
	boolean sourceEnabled = false;

	private static final class SourceEnabledRef implements BooleanReference {
	}

	@Widget(title = "Source", description = "Filter by source ID.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = SourceEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget
	int source = 0;

	/**
	 * Stores the identifier of one mapper in MAPPERS; older saved settings are read through
	 * ResponseMapperMigration, and the default is the identifier of whichever mapper sorts first
	 * by priority.
	 */
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@Widget(title = "Result Format", description = "<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
			"<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
			"and columns.</p>\n" +
			"<ul>\n" +
			"\t<li><b>Total:</b> </li>\n" +
			"\t<li><b>Buckets:</b> </li>\n" +
			"</ul>\n" +
			"<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>\n" +
			"<ul>\n" +
			"\t<li><b>body:</b> Response body</li>\n" +
			"\t<li><b>status:</b> HTTP status code</li>\n" +
			"</ul>\n")
	@ChoicesProvider(CasesStatsByCourtNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled once in the static block below and shared by every instance and by the choices
	 * provider; its order after sorting sets both the dropdown order and the default format.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift copies each element of the response's results array to the row with the
		// same index: results[1].total goes to rows[1][0] and results[1].buckets to rows[1][1], so
		// a body with two courts yields two rows, with Total as a long and Buckets as JSON.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"total\":\"rows[#2][0]\",\"buckets\":\"rows[#2][1]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Buckets", JSONCellFactory.TYPE).createSpec())
				.build());
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any mappers that extensions register for this operation id, the same id the factory
		// lists as a keyword.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_stats_by_court"));
		// Sorting by ascending priority happens after all mappers are added, so extension mappers
		// can land before the built-in ones and become the default format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class CasesStatsByCourtNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Only the result format is checked; null and the empty string both fail, and no optional
		// field is inspected.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Method and path are fixed, and query params are added for the enabled toggles in field
		// order; for example, with only limitEnabled (25) and bucketEnabled ("day") set, exactly
		// two params go out: limit with 25 and bucket with "day".
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/cases/stats/by_court/");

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
		if (courtStateEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "court__state", courtState));
		}
		if (stateSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "state_slug", stateSlug));
		}
		if (sourceEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "source", source));
		}

		// The GET request carries no body and expects a JSON response, which the structured
		// mapper's Jolt spec reads.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");

		// Passes the whole list along with the stored identifier so the builder can pick the
		// matching mapper from the same list the dropdown offered.
		builder.pickResponseMapper(MAPPERS, resultFormat);

		return builder.build();
	}
}
