/*
 * Holds the dialog settings of the review-values-report request and the rules for reading them.
 * The required values are company id, group-by, statistics, timeframe, revision and result format.
 * Sparse fields, filter, page cursor and page size each have a boolean toggle, exposed through a
 * BooleanReference, and an Effect shows the value field only while its toggle is on. The fixed
 * choice lists come from static string arrays through choices providers. resultFormat selects one
 * of two response mappers in MAPPERS by identifier. The node model calls validateSettings in
 * configure, and uses getResponseMapper and getResponseType to build and read the request.
 */
package com.bratavan.nodes.klaviyo.operation.getclientreviewvaluesreports;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.layout.WidgetGroup;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsPersistor;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Persistor;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.ArrayWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.NumberInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.StringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.BooleanReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.Effect;
import org.knime.core.webui.node.dialog.defaultdialog.widget.updates.ValueReference;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.NumberInputWidgetValidation;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

/**
 * Settings class for the GetClientReviewValuesReports node.
 */
class GetClientReviewValuesReportsNodeSettings implements DefaultNodeSettings {

	/**
	 * Defaults to null, so a new node fails validateSettings until an id is entered; with
	 * loadDefaultIfAbsent, saved settings that lack this key load the default instead of failing.
	 */
	@Widget(title = "Company Id", description = """
			Your Public API Key / Site ID. See <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005062267\">this article</a> for more details.
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String companyId = null;
	/**
	 * The only allowed sparse-field value; it also supplies the single default entry of
	 * fieldsReviewValuesReport.
	 */
	private static final String[] FIELDS_REVIEW_VALUES_REPORT_VALUES = {"results"};
	
	/**
	 * Feeds the dropdown that each array row uses for its text.
	 */
	private static final class Fields_Review_Values_ReportChoicesProvider implements StringChoicesProvider {
		
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(FIELDS_REVIEW_VALUES_REPORT_VALUES);
		}
	}
	
	/**
	 * Stores the array as one flat string array under a single key instead of as nested groups.
	 * For example, one entry "results" is saved as a one-element string array, and load maps each
	 * string back into an element in the same order.
	 */
	private static final class Fields_Review_Values_ReportsPersistor implements NodeSettingsPersistor<Fields_Review_Values_Report[]> {

		static String CONFIG_KEY = "fieldsReviewValuesReport";
		
		@Override
		public Fields_Review_Values_Report[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)).map(Fields_Review_Values_Report::new).toArray(Fields_Review_Values_Report[]::new);
		}

		@Override
		public void save(final Fields_Review_Values_Report[] obj, final NodeSettingsWO settings) {
			final var arr = Arrays.stream(obj).map(x -> x.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, arr);
		}

		@Override
		public String[][] getConfigPaths() {
			// Declares the single key this persistor reads and writes.
			return new String[][] { { CONFIG_KEY } };
		}
		
	}
	
	
	/**
	 * Wraps one string so ArrayWidget can show each entry as a row with its own dropdown.
	 */
	static final class Fields_Review_Values_Report implements WidgetGroup {
		
		@ChoicesProvider(value = Fields_Review_Values_ReportChoicesProvider.class)
		@Widget(title = "", description = "")
		String text;
		
		/**
		 * Leaves text null until the framework or the other constructor sets it.
		 */
		Fields_Review_Values_Report() { }
		
		Fields_Review_Values_Report(String text) {
			this.text = text;
		}
		
	}
	

	/**
	 * Referenced by the Effect on the array below; the model also checks this flag before sending
	 * the parameter.
	 */
	@ValueReference(Fields_Review_Values_ReportsEnabledRef.class)
	@Widget(title = "Set Fields[review Values Report]", description = "Enable to set the optional field <b>Fields[review Values Report]</b>")
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsReviewValuesReportEnabled = false;

	private static final class Fields_Review_Values_ReportsEnabledRef implements BooleanReference {
	}

	@Widget(title = "Fields[review Values Report]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@ArrayWidget()
	@Persistor(Fields_Review_Values_ReportsPersistor.class)
	@Effect(predicate = Fields_Review_Values_ReportsEnabledRef.class, type = Effect.EffectType.SHOW)
	Fields_Review_Values_Report[] fieldsReviewValuesReport = {new Fields_Review_Values_Report(FIELDS_REVIEW_VALUES_REPORT_VALUES[0])};

	@ValueReference(FilterEnabledRef.class)
	@Widget(title = "Set Filter", description = "Enable to set the optional field <b>Filter</b>")
	@Migrate(loadDefaultIfAbsent = true)
	boolean filterEnabled = false;

	private static final class FilterEnabledRef implements BooleanReference {
	}

	/**
	 * Sent unchanged as a single filter parameter; the syntax is not checked here or in the model.
	 */
	@Widget(title = "Filter", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#filtering<br/>Allowed field(s)/operator(s):<br/><tt>product_external_ids</tt>: <tt>any</tt>, <tt>equals</tt>
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FilterEnabledRef.class, type = Effect.EffectType.SHOW)
	String filter = null;
	/**
	 * Allowed group-by values; the default is the first one, "company_id".
	 */
	private static final String[] GROUP_BY_VALUES = {"company_id", "product_id"};
	
	private static final class Group_ByChoicesProvider implements StringChoicesProvider {
		
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(GROUP_BY_VALUES);
		}
	}
	

	@Widget(title = "Group By", description = """
			group by value for this report
			""")
	@ChoicesProvider(value = Group_ByChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String groupBy = GROUP_BY_VALUES[0];

	@ValueReference(PageCursorEnabledRef.class)
	@Widget(title = "Set Page[cursor]", description = "Enable to set the optional field <b>Page[cursor]</b>")
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageCursorEnabled = false;

	private static final class PageCursorEnabledRef implements BooleanReference {
	}

	@Widget(title = "Page[cursor]", description = """
			For more information please visit https://developers.klaviyo.com/en/v2025-07-15/reference/api-overview#pagination
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageCursorEnabledRef.class, type = Effect.EffectType.SHOW)
	String pageCursor = null;

	@ValueReference(PageSizeEnabledRef.class)
	@Widget(title = "Set Page[size]", description = "Enable to set the optional field <b>Page[size]</b>")
	@Migrate(loadDefaultIfAbsent = true)
	boolean pageSizeEnabled = false;

	private static final class PageSizeEnabledRef implements BooleanReference {
	}

	/**
	 * The dialog keeps the value within 1 to 100 through the two validation classes below; the
	 * default is 20.
	 */
	@Widget(title = "Page[size]", description = """
			Default: 20. Min: 1. Max: 100.
			""")
	@NumberInputWidget(minValidation = Page_SizeMinValidation.class, maxValidation = Page_SizeMaxValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PageSizeEnabledRef.class, type = Effect.EffectType.SHOW)
	int pageSize = 20;

	/**
	 * Bounds are returned as doubles because the validation API uses double for all number
	 * widgets.
	 */
	private static final class Page_SizeMinValidation extends NumberInputWidgetValidation.MinValidation {
		@Override
		public double getMin() {
			return 1;
		}
	}

	private static final class Page_SizeMaxValidation extends NumberInputWidgetValidation.MaxValidation {
		@Override
		public double getMax() {
			return 100;
		}
	}

	/**
	 * Free text that is required to be non-empty and sent unchanged as the statistics parameter.
	 */
	@Widget(title = "Statistics", description = """
			list of statistics to calculate for this report
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String statistics = null;
	/**
	 * Allowed timeframe values; the default is the first one, "all_time".
	 */
	private static final String[] TIMEFRAME_VALUES = {"all_time", "last_30_days", "last_365_days", "last_90_days"};
	
	private static final class TimeframeChoicesProvider implements StringChoicesProvider {
		
		public List<String> choices(final DefaultNodeSettingsContext context) {
			return Arrays.asList(TIMEFRAME_VALUES);
		}
	}
	

	@Widget(title = "Timeframe", description = """
			timeframe window for value report
			""")
	@ChoicesProvider(value = TimeframeChoicesProvider.class)
	@Migrate(loadDefaultIfAbsent = true)
	String timeframe = TIMEFRAME_VALUES[0];

	/**
	 * Sent as the revision header on every request; it must be non-empty.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	String revision = "2025-07-15";

	/**
	 * MAPPERS is declared further down, but as a static field it is set when the class is
	 * initialized, before any instance exists, so the default is the structured-table mapper's
	 * identifier.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The unique identifier for the reviews values report</li>
				<li><b>Attributes:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(value = ResponseMapperChoicesProvider.class)
	@Migration(ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * The Jolt shift turns each element of the response's data array into one row, indexed by its
	 * position (#2). type, id, attributes and links go to columns 0 to 3, in the order of the four
	 * body columns. For example, data[1].id lands at rows[1][1], the Id column of the second row.
	 * The second mapper returns the body unparsed.
	 */
	private static final ResponseMapper[] MAPPERS = {
			new TransformToTableMapper.Builder()
					.useJoltMapping("""
		[{"operation":"shift","spec":{"data":{"*":{"type":"rows[#2][0]","id":"rows[#2][1]","attributes":"rows[#2][2]","links":"rows[#2][3]"}}}}]""").addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
					.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()).build(),
			new SimpleResponseMapper.Builder().withBody().build() };
	
	/**
	 * Offers one choice per mapper, with the identifier as the stored value and the label as the
	 * shown text.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(),m.label(), null))
					.toList();
		}
	}
	
	/**
	 * Settings saved without a resultFormat key load as "raw_response" instead of the
	 * structured-table default.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {

        @Override
        public List<ConfigMigration<String>> getConfigMigrations() {
            return Arrays.asList(
                ConfigMigration.builder(s -> "raw_response")
                    .withMatcher(t -> t.getString("resultFormat", null) == null).build());
        }

    }
	
	/**
	 * Linear search by identifier. If no mapper matches resultFormat, orElseThrow throws
	 * NoSuchElementException rather than InvalidSettingsException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Checks only the required strings for null or empty, in declaration order, and reports the
	 * first one that fails. Optional fields and the page-size range are not checked here.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (companyId == null || companyId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Company Id” is required.");
		}
		if (groupBy == null || groupBy.isEmpty()) {
			throw new InvalidSettingsException("Value for “Group By” is required.");
		}
		if (statistics == null || statistics.isEmpty()) {
			throw new InvalidSettingsException("Value for “Statistics” is required.");
		}
		if (timeframe == null || timeframe.isEmpty()) {
			throw new InvalidSettingsException("Value for “Timeframe” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}
	
	/**
	 * A fixed JSON:API media type used both as the accept header and as the type handed to the
	 * mapper.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
