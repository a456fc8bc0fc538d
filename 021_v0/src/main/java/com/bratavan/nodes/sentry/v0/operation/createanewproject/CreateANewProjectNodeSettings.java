/*
 * Holds the four options of the create-project node, along with their settings keys and defaults
 * and the response mappers offered to the user. The dialog and the model each own an instance.
 * Both fill it with loadSettingsFrom and write it with saveSettingsTo. validateSettings runs
 * before the dialog saves and when the model configures. The result format is kept as a mapper
 * identifier string, and getResponseMapper turns it back into a mapper.
 */
package com.bratavan.nodes.sentry.v0.operation.createanewproject;

import com.bratavan.nodes.sentry.v0.ResponseMapper;
import com.bratavan.nodes.sentry.v0.SimpleResponseMapper;
import com.bratavan.nodes.sentry.v0.TransformToTableMapper;
import com.bratavan.nodes.sentry.v0.Utils;

import java.util.Arrays;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class CreateANewProjectNodeSettings {

	private static final String ORGANIZATION_ID_OR_SLUG_KEY = "organizationIdOrSlug";

	/**
	 * Because the default is null, a new node fails validation until a value is entered.
	 */
	private static final String ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String organizationIdOrSlug = ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String TEAM_ID_OR_SLUG_KEY = "teamIdOrSlug";

	private static final String TEAM_ID_OR_SLUG_DEFAULT_VALUE = null;

	private String teamIdOrSlug = TEAM_ID_OR_SLUG_DEFAULT_VALUE;

	private static final String BODY_KEY = "body";

	/**
	 * Read from a resource beside this class when the class loads. It is also the fallback when
	 * the body key is missing on load.
	 */
	private static final String BODY_DEFAULT_VALUE =
			Utils.readToString("body_example.json", CreateANewProjectNodeSettings.class);

	/**
	 * Resource name of the schema that validateSettings checks the body against through Utils.
	 */
	private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";

	private String body = BODY_DEFAULT_VALUE;

	/**
	 * The dialog offers these two mappers in this order, and the first is the default. The first
	 * uses a Jolt shift to move each top-level field of the created-project object to rows[0][i],
	 * and the i-th addBodyColumn call defines column i. For example, "dateCreated" goes to
	 * rows[0][7], the eighth column, "Date Created", which holds zoned date-times. Adding or
	 * reordering a field therefore means changing both lists together. The second mapper hands
	 * over the raw response body.
	 */
	static final ResponseMapper[] MAPPERS = new ResponseMapper[]{
		new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"stats\":\"rows[0][0]\",\"transactionStats\":\"rows["
					+ "0][1]\",\"sessionStats\":\"rows[0][2]\",\"id\":\"rows[0][3]\",\"slug\":\"rows[0][4]\",\"name\":"
					+ "\"rows[0][5]\",\"platform\":\"rows[0][6]\",\"dateCreated\":\"rows[0][7]\",\"isBookmarked\":\"r"
					+ "ows[0][8]\",\"isMember\":\"rows[0][9]\",\"features\":\"rows[0][10]\",\"firstEvent\":\"rows[0][1"
					+ "1]\",\"firstTransactionEvent\":\"rows[0][12]\",\"access\":\"rows[0][13]\",\"hasAccess\":\"rows["
					+ "0][14]\",\"hasCustomMetrics\":\"rows[0][15]\",\"hasMinifiedStackTrace\":\"rows[0][16]\",\"hasMo"
					+ "nitors\":\"rows[0][17]\",\"hasProfiles\":\"rows[0][18]\",\"hasReplays\":\"rows[0][19]\",\"hasSe"
					+ "ssions\":\"rows[0][20]\",\"hasInsightsHttp\":\"rows[0][21]\",\"hasInsightsDb\":\"rows[0][22]\","
					+ "\"hasInsightsAssets\":\"rows[0][23]\",\"hasInsightsAppStart\":\"rows[0][24]\",\"hasInsightsScre"
					+ "enLoad\":\"rows[0][25]\",\"hasInsightsVitals\":\"rows[0][26]\",\"hasInsightsCaches\":\"rows[0][2"
					+ "7]\",\"hasInsightsQueues\":\"rows[0][28]\",\"hasInsightsLlmMonitoring\":\"rows[0][29]\",\"isInt"
					+ "ernal\":\"rows[0][30]\",\"isPublic\":\"rows[0][31]\",\"avatar\":\"rows[0][32]\",\"color\":\"rows"
					+ "[0][33]\",\"status\":\"rows[0][34]\"}}]")
			.addBodyColumn(new DataColumnSpecCreator("Stats", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Transaction Stats", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Session Stats", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Slug", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Name", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Platform", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Date Created", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Bookmarked", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Member", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Features", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("First Event", ZonedDateTimeCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("First Transaction Event", BooleanCell.TYPE)
					.createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Access", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Access", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Custom Metrics", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Minified Stack Trace", BooleanCell.TYPE)
					.createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Monitors", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Profiles", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Replays", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Sessions", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights Http", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights Db", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights Assets", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights App Start", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights Screen Load", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights Vitals", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights Caches", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights Queues", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Has Insights Llm Monitoring", BooleanCell.TYPE)
					.createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Internal", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Is Public", BooleanCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Avatar", JSONCellFactory.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Color", StringCell.TYPE).createSpec())
			.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.TYPE).createSpec())
			.build(),
		new SimpleResponseMapper.Builder().withBody().build()
		};

	private static final String RESULT_FORMAT_KEY = "resultFormat";

	/**
	 * The default identifier is taken from the first mapper, so new settings always match an
	 * existing entry.
	 */
	private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();

	private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

	/**
	 * All four values are written as strings under fixed keys, and loadSettingsFrom reads them
	 * back under the same keys.
	 */
	void saveSettingsTo(final NodeSettingsWO settings) {
		settings.addString(ORGANIZATION_ID_OR_SLUG_KEY, organizationIdOrSlug);
		settings.addString(TEAM_ID_OR_SLUG_KEY, teamIdOrSlug);
		settings.addString(BODY_KEY, body);
		settings.addString(RESULT_FORMAT_KEY, resultFormat);
		}

	/**
	 * Missing keys fall back to the field defaults. A missing result-format key instead gives the
	 * literal identifier "raw_response", which getResponseMapper must then find among the mappers.
	 */
	void loadSettingsFrom(final NodeSettingsRO settings) {
		organizationIdOrSlug = settings.getString(ORGANIZATION_ID_OR_SLUG_KEY,
				ORGANIZATION_ID_OR_SLUG_DEFAULT_VALUE);
		teamIdOrSlug = settings.getString(TEAM_ID_OR_SLUG_KEY, TEAM_ID_OR_SLUG_DEFAULT_VALUE);
		body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
		resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
		}

	/**
	 * The checks run in this order and the first failure is thrown. Null and empty are both
	 * rejected, but a whitespace-only value passes. The body must also conform to the schema.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (organizationIdOrSlug == null || organizationIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Organization Id or Slug” is required.");
			}
		if (teamIdOrSlug == null || teamIdOrSlug.isEmpty()) {
			throw new InvalidSettingsException("Value for “Team Id or Slug” is required.");
			}
		if (body == null || body.isEmpty()) {
			throw new InvalidSettingsException("Value for “Body” is required.");
			}
		if (!Utils.validateJsonBySchema(body, BODY_JSON_SCHEMA_FILE, getClass())) {
			throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
			}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
			}
		}

	String organizationIdOrSlug() {
		return this.organizationIdOrSlug;
		}

	void organizationIdOrSlug(final String value) {
		this.organizationIdOrSlug = value;
		}

	String teamIdOrSlug() {
		return this.teamIdOrSlug;
		}

	void teamIdOrSlug(final String value) {
		this.teamIdOrSlug = value;
		}

	String body() {
		return this.body;
		}

	void body(final String value) {
		this.body = value;
		}

	String resultFormat() {
		return this.resultFormat;
		}

	void resultFormat(final String value) {
		this.resultFormat = value;
		}

	/**
	 * Searches the mappers in order and returns the first whose identifier equals the stored
	 * format. If none matches, orElseThrow throws NoSuchElementException, which breaks both
	 * configure and dialog loading.
	 */
	ResponseMapper getResponseMapper() {
		final String resultFormat = resultFormat();
		return Arrays.stream(MAPPERS)
				.filter(m -> m.identifier().equals(resultFormat))
				.findFirst()
				.orElseThrow();
		}

	}
