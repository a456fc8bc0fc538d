/*
 * Holds the dialog settings for the by-state case statistics request and turns them into an HTTP
 * request description. Each optional query parameter is a pair of fields: a boolean toggle, and a
 * value that the dialog shows only while the toggle is on. getRequestParams adds a parameter only
 * when its toggle is true. A static list of response mappers, sorted by priority, backs the Result
 * Format choices and is also passed to the request builder, which picks one by the stored
 * identifier. validate only insists that a result format is set.
 */
package com.bratavan.nodes.openlegaldata.de.operation.casesstatsbystate;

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

final class CasesStatsByStateNodeParameters implements HttpRequestNodeParameters {

	private static final class LimitEnabledRef implements BooleanReference {}
	private static final class OffsetEnabledRef implements BooleanReference {}
	private static final class DateAfterEnabledRef implements BooleanReference {}
	private static final class DateBeforeEnabledRef implements BooleanReference {}
	private static final class BucketEnabledRef implements BooleanReference {}
	private static final class ReviewStatusEnabledRef implements BooleanReference {}
	private static final class CourtEnabledRef implements BooleanReference {}
	private static final class CourtSlugEnabledRef implements BooleanReference {}
	private static final class CourtStateEnabledRef implements BooleanReference {}
	private static final class StateSlugEnabledRef implements BooleanReference {}
	private static final class SourceEnabledRef implements BooleanReference {}

	/**
	 * Off by default, so a fresh node sends no limit. loadDefaultIfAbsent lets settings saved
	 * without this key load with the default.
	 */
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;


	/**
	 * Sent as given, including 0, whenever limitEnabled is true. While the toggle is off, the
	 * field keeps its value but getRequestParams ignores it.
	 */
	@Widget(title = "Limit", description = "Anzahl der pro Seite zur\u00fcckzugebenden Ergebnisse.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget()
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	int limit = 0;


	@Widget(title = "Set Offset", description = "Enable to set the optional field <b>Offset</b>")
	@ValueReference(OffsetEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean offsetEnabled = false;


	@Widget(title = "Offset", description = "Der initiale Index, von dem die Ergebnisse zur\u00fcckgegeben werden sollen.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget()
	@Effect(predicate = OffsetEnabledRef.class, type = Effect.EffectType.SHOW)
	int offset = 0;


	@Widget(title = "Set Date After", description = "Enable to set the optional field <b>Date After</b>")
	@ValueReference(DateAfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean dateAfterEnabled = false;


	/**
	 * Set to the day the settings object is created, so enabling the filter without editing the
	 * date sends that day.
	 */
	@Widget(title = "Date After", description = "Filter cases with date &gt;= this value (YYYY-MM-DD). Default: one year ago.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = DateAfterEnabledRef.class, type = Effect.EffectType.SHOW)
	LocalDate dateAfter = LocalDate.now();


	@Widget(title = "Set Date Before", description = "Enable to set the optional field <b>Date Before</b>")
	@ValueReference(DateBeforeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean dateBeforeEnabled = false;


	/**
	 * Same as dateAfter: it starts as the creation day and is used only while dateBeforeEnabled is
	 * true.
	 */
	@Widget(title = "Date Before", description = "Filter cases with date &lt;= this value (YYYY-MM-DD). Default: today.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = DateBeforeEnabledRef.class, type = Effect.EffectType.SHOW)
	LocalDate dateBefore = LocalDate.now();


	@Widget(title = "Set Bucket", description = "Enable to set the optional field <b>Bucket</b>")
	@ValueReference(BucketEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean bucketEnabled = false;


	/**
	 * Only the three strings from BUCKET_VALUES are offered, and the initial value is the first
	 * one, "year".
	 */
	@Widget(title = "Bucket", description = "Time bucket for date grouping. Default: month.\n")
	@ChoicesProvider(value=BucketChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = BucketEnabledRef.class, type = Effect.EffectType.SHOW)
	String bucket = BUCKET_VALUES[0];
	/**
	 * Declared after the field that reads it. This works because static fields are set up when the
	 * class initializes, before any instance field initializer runs.
	 */
	private static final String[] BUCKET_VALUES = new String[] {"year", "month", "day"};
	private static final class BucketChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
			// Arrays.asList gives a fixed-size view over the shared array, so the choices are
			// exactly these strings, in this order.
			return Arrays.asList(BUCKET_VALUES);
		}
	}
	

	@Widget(title = "Set Review Status", description = "Enable to set the optional field <b>Review Status</b>")
	@ValueReference(ReviewStatusEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean reviewStatusEnabled = false;


	/**
	 * The initial value is the first entry, "pending".
	 */
	@Widget(title = "Review Status", description = "Filter by review status (staff only).\n")
	@ChoicesProvider(value=Review_StatusChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ReviewStatusEnabledRef.class, type = Effect.EffectType.SHOW)
	String reviewStatus = REVIEW_STATUS_VALUES[0];
	private static final String[] REVIEW_STATUS_VALUES = new String[] {"pending", "accepted", "rejected"};
	private static final class Review_StatusChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
			return Arrays.asList(REVIEW_STATUS_VALUES);
		}
	}
	

	@Widget(title = "Set Court", description = "Enable to set the optional field <b>Court</b>")
	@ValueReference(CourtEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean courtEnabled = false;


	/**
	 * A numeric ID filter; 0 is sent as is when courtEnabled is true.
	 */
	@Widget(title = "Court", description = "Filter by court ID.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget()
	@Effect(predicate = CourtEnabledRef.class, type = Effect.EffectType.SHOW)
	int court = 0;


	@Widget(title = "Set Court Slug", description = "Enable to set the optional field <b>Court Slug</b>")
	@ValueReference(CourtSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean courtSlugEnabled = false;


	/**
	 * Starts as null, so turning the toggle on without typing anything passes null into the Param.
	 */
	@Widget(title = "Court Slug", description = "Filter by court slug.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CourtSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String courtSlug = null;


	@Widget(title = "Set Court State", description = "Enable to set the optional field <b>Court State</b>")
	@ValueReference(CourtStateEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean courtStateEnabled = false;


	/**
	 * Goes out under the query key court__state.
	 */
	@Widget(title = "Court State", description = "Filter by state ID (via court relation).\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget()
	@Effect(predicate = CourtStateEnabledRef.class, type = Effect.EffectType.SHOW)
	int courtState = 0;


	@Widget(title = "Set State Slug", description = "Enable to set the optional field <b>State Slug</b>")
	@ValueReference(StateSlugEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean stateSlugEnabled = false;


	/**
	 * Like courtSlug, this stays null until text is entered.
	 */
	@Widget(title = "State Slug", description = "Filter by state slug (via court relation).\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StateSlugEnabledRef.class, type = Effect.EffectType.SHOW)
	String stateSlug = null;


	@Widget(title = "Set Source", description = "Enable to set the optional field <b>Source</b>")
	@ValueReference(SourceEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean sourceEnabled = false;


	/**
	 * A numeric ID, sent only while sourceEnabled is true.
	 */
	@Widget(title = "Source", description = "Filter by source ID.\n")
	@Migrate(loadDefaultIfAbsent = true)
	@NumberInputWidget()
	@Effect(predicate = SourceEnabledRef.class, type = Effect.EffectType.SHOW)
	int source = 0;


	// ==== Output Format Options ====

	@Widget(title = "Result Format", description =
			"<p>Specify how the response should be mapped to the table output. The following formats are available:</p>\n" +
			"<p><b>Structured Table:</b> Returns a parsed table with data split into rows\n" +
			"and columns.</p>\n" +
			"<ul>\n" +
			"\t<li><b>Total:</b> </li>\n" +
			"\t<li><b>Buckets:</b> </li>\n" +
			"</ul>\n" +
			"<p><b>Raw Response:</b> Returns the raw response in a single row with the " +
			"following columns:</p>\n" +
			"<ul>\n" +
			"\t<li><b>body:</b> Response body</li>\n" +
			"\t<li><b>status:</b> HTTP status code</li>\n" +
			"</ul>\n"
	)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(value = CasesStatsByStateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled once by the static block below and shared by all instances. The structured mapper's
	 * Jolt shift sends results[i].total to rows[i][0] and results[i].buckets to rows[i][1]. For
	 * example, a response with two entries in results yields two rows, with Total in column 0 and
	 * Buckets in column 1.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<ResponseMapper>();
	static {
		// Each entry of "results" becomes one row with the columns Total and Buckets
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"results\":{\"*\":{\"total\":\"rows[#2][0]\",\"buckets\":\"rows[#2][1]\"}}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Total", LongCell.LongCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Buckets", JSONCellFactory.TYPE).createSpec())
				.build());
		// This is the Raw Response option: a single row built from the response body, as the
		// Result Format help describes.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation ID; the result may add nothing.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("api_cases_stats_by_state"));
		// Sorts ascending by priority, so the mapper with the smallest priority value comes first
		// and becomes the default of resultFormat. The built-in entries are reordered too, so the
		// structured table is not guaranteed to be the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Returns the same list instance that getRequestParams uses, so the dialog choices and the
	 * runtime selection draw from identical mappers.
	 */
	private static final class CasesStatsByStateNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Any non-empty identifier passes; this check does not test whether it matches one of the
		// mappers.
		if (resultFormat != null && !resultFormat.isEmpty()) {
			return;
		}
		// Reached only when resultFormat is null or empty.
		throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
	}

	@Override
	public HttpRequestParams getRequestParams() {
		// Method, path, body type and response type are fixed; only the query parameters and the
		// mapper depend on the settings.
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/cases/stats/by_state/");
		// Each block adds its query parameter only when its toggle is on, in field declaration
		// order. With every toggle off, no query parameters are added at all.
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}
		if (offsetEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "offset", offset));
		}
		if (dateAfterEnabled) {
			// The LocalDate object itself is passed, so how it is rendered into the query is left
			// to Param.
			builder.addParam(new Param(ParamType.QUERY, "date_after", dateAfter));
		}
		if (dateBeforeEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "date_before", dateBefore));
		}
		if (bucketEnabled) {
			// Sends one of year, month or day, since the dialog offers only these.
			builder.addParam(new Param(ParamType.QUERY, "bucket", bucket));
		}
		if (reviewStatusEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "review_status", reviewStatus));
		}
		if (courtEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "court", court));
		}
		if (courtSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "court_slug", courtSlug));
		}
		if (courtStateEnabled) {
			// The query key keeps its double underscore, unlike the field name.
			builder.addParam(new Param(ParamType.QUERY, "court__state", courtState));
		}
		if (stateSlugEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "state_slug", stateSlug));
		}
		if (sourceEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "source", source));
		}
		// A GET here carries no body, and the response is expected as JSON.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Chooses from the same sorted list the dialog offered, keyed by the stored resultFormat
		// identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

 }
