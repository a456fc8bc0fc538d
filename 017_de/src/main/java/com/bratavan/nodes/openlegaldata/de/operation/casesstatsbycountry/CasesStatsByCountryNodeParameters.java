/*
 * Holds the settings of the cases-by-country statistics node and turns them into one HTTP GET
 * request. Each optional query filter pairs a boolean toggle with a value field, and the toggle's
 * reference class drives an Effect that shows the value widget only while the toggle is on.
 * getRequestParams adds a query parameter only for enabled toggles. A static, priority-sorted list
 * of response mappers supplies the Result Format choices, the default format and the mapper handed
 * to the request builder. validate only checks that a format identifier was stored.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatsbycountry;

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
 * Instance fields are the persisted settings. The static arrays and mapper list are initialized
 * when the class loads, before any instance field initializer runs. Defaults such as
 * BUCKET_VALUES[0] or MAPPERS.get(0) therefore resolve, even though those statics are declared
 * further down.
 */
final class CasesStatsByCountryNodeParameters implements HttpRequestNodeParameters
{
	/* *************************************************************************
	 * [INPUT] Parameters
	 * ********************************************************************** */
	@SuppressWarnings("unused")
	private static final class Review_StatusChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			// Arrays.asList gives a fixed-size view over the shared array, so the dialog offers
			// exactly the three listed statuses in declaration order.
			return Arrays.asList(REVIEW_STATUS_VALUES);
		}
	}

	@SuppressWarnings("unused")
	private static final class BucketChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(final NodeParametersInput context) {
			// Offers year, month and day in that order; the first entry also serves as the bucket
			// field's default.
			return Arrays.asList(BUCKET_VALUES);
		}
	}

	/**
	 * Every optional filter follows this pattern: the toggle is persisted, and its reference class
	 * is the predicate that shows the matching value widget. loadDefaultIfAbsent lets settings
	 * saved without the field load with the default false.
	 */
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {}

	/**
	 * Sent only when limitEnabled is true; since the toggle also starts false, the default 0 is
	 * never sent by itself.
	 */
	@Widget(title = "Limit", description = "Anzahl der pro Seite zurückzugebenden Ergebnisse.\n")
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int limit = 0;

	@Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
	@ValueReference(OffsetEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean offsetEnabled = false;

	private static final class OffsetEnabledRef implements BooleanReference {}

	@Widget(title = "Offset", description = "Der initiale Index, von dem die Ergebnisse zurückgegeben werden sollen.\n")
	@Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int offset = 0;

	@Widget(title = "Set Date After", description = "Enable to set the optional field <b>Date After</b>")
	@ValueReference(DateAfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean dateAfterEnabled = false;

	private static final class DateAfterEnabledRef implements BooleanReference {}

	/**
	 * LocalDate.now() is evaluated each time an instance is created, so a fresh node starts with
	 * the current date. The value goes into the request as a LocalDate object.
	 */
	@Widget(title = "Date After", description = "Filter cases with date &gt;= this value (YYYY-MM-DD). Default: one year ago.\n")
	@Effect(predicate = DateAfterEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	LocalDate dateAfter = LocalDate.now();

	@Widget(title = "Set Date Before", description = "Enable to set the optional field <b>Date Before</b>")
	@ValueReference(DateBeforeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean dateBeforeEnabled = false;

	private static final class DateBeforeEnabledRef implements BooleanReference {}

	@Widget(title = "Date Before", description = "Filter cases with date &lt;= this value (YYYY-MM-DD). Default: today.\n")
	@Effect(predicate = DateBeforeEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	LocalDate dateBefore = LocalDate.now();

	@Widget(title = "Set Bucket", description = "Enable to set the optional field <b>Bucket</b>")
	@ValueReference(BucketEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean bucketEnabled = false;

	private static final class BucketEnabledRef implements BooleanReference {}

	@Widget(title = "Bucket", description = "Time bucket for date grouping. Default: month.\n")
	@Effect(predicate = BucketEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(BucketChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String bucket = BUCKET_VALUES[0];

	private static final String[] BUCKET_VALUES = {
		"year",
		"month",
		"day"
	};

	@Widget(title = "Set Review Status", description = "Enable to set the optional field <b>Review Status</b>")
	@ValueReference(ReviewStatusEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean reviewStatusEnabled = false;

	private static final class ReviewStatusEnabledRef implements BooleanReference {}

	@Widget(title = "Review Status", description = "Filter by review status (staff only).\n")
	@Effect(predicate = ReviewStatusEnabledRef.class, type = Effect.EffectType.SHOW)
	@ChoicesProvider(Review_StatusChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String reviewStatus = REVIEW_STATUS_VALUES[0];

	/**
	 * Shared by the review status provider and the field default, so editing this array changes
	 * both the offered choices and the initial value, which is pending.
	 */
	private static final String[] REVIEW_STATUS_VALUES = {
		"pending",
		"accepted",
		"rejected"
	};

	@Widget(title = "Set Court", description = "Enable to set the optional field <b>Court</b>")
	@ValueReference(CourtEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean courtEnabled = false;

	private static final class CourtEnabledRef implements BooleanReference {}

	@Widget(title = "Court", description = "Filter by court ID.\n")
	@Effect(predicate = CourtEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int court = 0;

	@Widget(title = "Set Court Slug", description = "Enable to set the optional field <b>Court Slug</b>")
	@ValueReference(CourtSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean courtSlugEnabled = false;

	private static final class CourtSlugEnabledRef implements BooleanReference {}

	/**
	 * Starts as null rather than an empty string; while the toggle is off, getRequestParams never
	 * reads it.
	 */
	@Widget(title = "Court Slug", description = "Filter by court slug.\n")
	@Effect(predicate = CourtSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String courtSlug = null;

	@Widget(title = "Set Court State", description = "Enable to set the optional field <b>Court State</b>")
	@ValueReference(CourtStateEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean courtStateEnabled = false;

	private static final class CourtStateEnabledRef implements BooleanReference {}

	@Widget(title = "Court State", description = "Filter by state ID (via court relation).\n")
	@Effect(predicate = CourtStateEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int courtState = 0;

	@Widget(title = "Set State Slug", description = "Enable to set the optional field <b>State Slug</b>")
	@ValueReference(StateSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean stateSlugEnabled = false;

	private static final class StateSlugEnabledRef implements BooleanReference {}

	@Widget(title = "State Slug", description = "Filter by state slug (via court relation).\n")
	@Effect(predicate = StateSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String stateSlug = null;

	@Widget(title = "Set Source", description = "Enable to set the optional field <b>Source</b>")
	@ValueReference(SourceEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sourceEnabled = false;

	private static final class SourceEnabledRef implements BooleanReference {}

	@Widget(title = "Source", description = "Filter by source ID.\n")
	@Effect(predicate = SourceEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget
	int source = 0;

	/* *************************************************************************
	 * [OUTPUT] Parameters
	 * ********************************************************************** */
	@Widget(title = "Result Format", description = """
<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
<p><b>Structured Table:</b> Returns a parsed table with data split into rows
and columns.</p>
<ul>
	<li><b>Total:</b> </li>
	<li><b>Buckets:</b> </li>
</ul>
<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
<ul>
	<li><b>body:</b> Response body</li>
	<li><b>status:</b> HTTP status code</li>
</ul>
""")
	@ChoicesProvider(CasesStatsByCountryNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS
			.get(0).identifier();

	/**
	 * Filled once in the static block below and returned as-is by the choices provider. The dialog
	 * choices, the default format and the request-time pick all share this one list.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The Jolt shift walks each element of the results array and writes its total and buckets
		// into the same row, using [#2] as that element's position. For example, results
		// [{total:7,buckets:[...]},{total:2,buckets:[...]}] become rows [7,[...]] and [2,[...]],
		// which fill the Long column Total and the JSON column Buckets in that order.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"total\":\"rows[#2][0]\",\"buckets\":\"rows[#2][1]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Buckets", JSONCellFactory.TYPE).createSpec())
				.build());
		// Raw Response option: keeps the body as returned instead of reshaping it.
		MAPPERS.add(new SimpleResponseMapper.Builder()
				.withBody()
				.build());
		// Adds any extension mappers registered for this operation id, the same id the factory
		// uses as a keyword. If none match, only the two built-in mappers remain.
		MAPPERS.addAll(ExtensionResponseMapper
				.matchingOperationId("api_cases_stats_by_country"));
		// List.sort is stable, so mappers with equal priority keep their insertion order.
		// Whichever mapper comes first after sorting supplies the default resultFormat, so
		// changing a priority changes the default for new nodes.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	private static final class CasesStatsByCountryNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/* *************************************************************************
	 * Code mapping the parameter value to the request config
	 * ********************************************************************** */
	@Override
	public void validate() throws InvalidSettingsException {
		// Only presence is checked here, not whether the identifier matches an entry of MAPPERS.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestParams getRequestParams() {
        // Builds a fresh request on each call. The path is fixed and has no placeholders, so every
        // setting ends up in the query string or in response handling.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("GET");
        builder.setPath("/api/cases/stats/by_country/");
		
		
		// Each block adds one query parameter only when its toggle is on, in field order. With
		// just limitEnabled true and limit 20, the request carries only the limit parameter with
		// value 20; any value left in a disabled field is ignored.
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit",
					limit));
		}
		if (offsetEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "offset",
					offset));
		}
		if (dateAfterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "date_after",
					dateAfter));
		}
		if (dateBeforeEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "date_before",
					dateBefore));
		}
		if (bucketEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "bucket",
					bucket));
		}
		if (reviewStatusEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "review_status",
					reviewStatus));
		}
		if (courtEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "court",
					court));
		}
		if (courtSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "court_slug",
					courtSlug));
		}
		if (courtStateEnabled) {
			// The key court__state uses two underscores, while the field is named courtState. The
			// request sends the key string, not the field name, so the two must not be conflated.
			builder.addParam(new Param(ParamType.QUERY, "court__state",
					courtState));
		}
		if (stateSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "state_slug",
					stateSlug));
		}
		if (sourceEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "source",
					source));
		}
		
		// A GET here sends no body, so the body type is NONE and only query parameters are sent.
		builder.setBodyType(BodyType.NONE);
		
		// Declares JSON as the expected response, which is the shape the Jolt mapper above
		// reshapes.
		builder.setResponseType("application/json");
		
		// Passes the whole sorted list together with the stored identifier. The choice therefore
		// follows the saved format value rather than a list position that could shift when
		// priorities change.
		builder.pickResponseMapper(MAPPERS, resultFormat);
        
        return builder.build();
	}
}
