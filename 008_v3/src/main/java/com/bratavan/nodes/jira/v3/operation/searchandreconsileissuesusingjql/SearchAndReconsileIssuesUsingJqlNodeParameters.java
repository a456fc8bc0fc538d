/*
 * Holds the dialog settings of a node that runs one page of a JQL search, and turns them into a
 * GET request. Every query parameter is optional and paired with a boolean toggle: the toggle
 * shows its field through a BooleanReference and gates the parameter in getRequestParams, so with
 * nothing enabled only the bare path is requested. validate requires only a result format.
 * getRequestParams adds the enabled parameters and picks a response mapper from the static MAPPERS
 * list by identifier. One call builds one request; a later page is asked for only by entering a
 * token in nextPageToken.
 */
package com.bratavan.nodes.jira.v3.operation.searchandreconsileissuesusingjql;

import com.bratavan.nodes.jira.v3.ExtensionResponseMapper;
import com.bratavan.nodes.jira.v3.HttpRequestNodeParameters;
import com.bratavan.nodes.jira.v3.NodeParametersUtils;
import com.bratavan.nodes.jira.v3.ResponseMapper;
import com.bratavan.nodes.jira.v3.SimpleResponseMapper;
import com.bratavan.nodes.jira.v3.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;

/**
 * Settings for GET /rest/api/3/search/jql, the enhanced JQL search. Its query parameters follow the
 * factory's description (JQL, <tt>reconcileIssues</tt>) and the paging of this endpoint; the result
 * table is that of Search for Issues Using JQL, whose response also lists the issues under
 * <tt>issues</tt>.
 */
@SuppressWarnings("restriction")
final class SearchAndReconsileIssuesUsingJqlNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Marker type that links jqlEnabled to the visibility of the JQL widget; each *EnabledRef
	 * class below does the same for its own field.
	 */
	private static final class JqlEnabledRef implements BooleanReference {}

	/**
	 * Even JQL is optional here: with this flag off, no jql parameter is added at all.
	 */
	@Widget(title = "Set JQL", description = "Enable to set the optional field <b>JQL</b>")
	@ValueReference(JqlEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean jqlEnabled = false;

	/**
	 * Sent as one parameter exactly as typed, with no checks in this class; it is null if enabled
	 * but never filled in.
	 */
	@Widget(title = "JQL", description = "The <a href=\"https://confluence.atlassian.com/x/egORLQ\">JQL</a> expression, e.g. <tt>project = HSP</tt>.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = JqlEnabledRef.class, type = EffectType.SHOW)
	String jql = null;

	private static final class NextPageTokenEnabledRef implements BooleanReference {}

	@Widget(title = "Set Next Page Token", description = "Enable to set the optional field <b>Next Page Token</b>")
	@ValueReference(NextPageTokenEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean nextPageTokenEnabled = false;

	/**
	 * Sent only when its toggle is on; otherwise the request carries no token.
	 */
	@Widget(title = "Next Page Token", description = "The token of the page to return; the previous page's response gives it.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = NextPageTokenEnabledRef.class, type = EffectType.SHOW)
	String nextPageToken = null;

	private static final class MaxResultsEnabledRef implements BooleanReference {}

	@Widget(title = "Set Max Results", description = "Enable to set the optional field <b>Max Results</b>")
	@ValueReference(MaxResultsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean maxResultsEnabled = false;

	/**
	 * As an int it defaults to 50 rather than null and always holds a number. It is sent only when
	 * maxResultsEnabled is true, and the widget sets no bounds.
	 */
	@Widget(title = "Max Results", description = "The maximum number of issues to return per page.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = MaxResultsEnabledRef.class, type = EffectType.SHOW)
	@NumberInputWidget
	int maxResults = 50;

	private static final class FieldsEnabledRef implements BooleanReference {}

	@Widget(title = "Set Fields", description = "Enable to set the optional field <b>Fields</b>")
	@ValueReference(FieldsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsEnabled = false;

	/**
	 * Each entry becomes its own fields parameter; the default single entry has null text until it
	 * is edited.
	 */
	@Widget(title = "Fields", description = "A list of fields to return for each issue, e.g. <tt>summary</tt>, <tt>*all</tt> or <tt>*navigable</tt>.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(FieldsPersistor.class)
	Text[] fields = new Text[] { new Text(null) };

	private static final class FieldsPersistor extends TextPersistor {
		FieldsPersistor() {
			super("fields");
		}
	}

	private static final class ExpandEnabledRef implements BooleanReference {}

	@Widget(title = "Set Expand", description = "Enable to set the optional field <b>Expand</b>")
	@ValueReference(ExpandEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean expandEnabled = false;

	/**
	 * A single string sent once, so several values are typed into one entry separated by commas,
	 * unlike the array settings.
	 */
	@Widget(title = "Expand", description = "Comma-separated list of additional information to include per issue, e.g. <tt>renderedFields</tt>, <tt>names</tt>, <tt>changelog</tt>.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ExpandEnabledRef.class, type = EffectType.SHOW)
	String expand = null;

	private static final class PropertiesEnabledRef implements BooleanReference {}

	@Widget(title = "Set Properties", description = "Enable to set the optional field <b>Properties</b>")
	@ValueReference(PropertiesEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean propertiesEnabled = false;

	/**
	 * Like Fields, each entry is sent as its own properties parameter.
	 */
	@Widget(title = "Properties", description = "A list of issue properties to return for each issue.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = PropertiesEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(PropertiesPersistor.class)
	Text[] properties = new Text[] { new Text(null) };

	/**
	 * Array persistor under the key "properties".
	 */
	private static final class PropertiesPersistor extends TextPersistor {
		PropertiesPersistor() {
			super("properties");
		}
	}

	private static final class FieldsByKeysEnabledRef implements BooleanReference {}

	@Widget(title = "Set Fields by Keys", description = "Enable to set the optional field <b>Fields by Keys</b>")
	@ValueReference(FieldsByKeysEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsByKeysEnabled = false;

	/**
	 * Kept as the text "true" or "false" offered by BooleanChoicesProvider and sent as that text.
	 */
	@Widget(title = "Fields by Keys", description = "Whether the fields in <b>Fields</b> are referenced by keys rather than IDs.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsByKeysEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(FieldsByKeysPersistor.class)
	String fieldsByKeys = "false";

	/**
	 * Saves fieldsByKeys under "fieldsByKeys"; FailFastPersistor follows the same pattern for
	 * failFast.
	 */
	private static final class FieldsByKeysPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
		@Override
		public String getConfigKey() {
			return "fieldsByKeys";
		}
	}

	private static final class FailFastEnabledRef implements BooleanReference {}

	@Widget(title = "Set Fail Fast", description = "Enable to set the optional field <b>Fail Fast</b>")
	@ValueReference(FailFastEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean failFastEnabled = false;

	@Widget(title = "Fail Fast", description = "Whether to fail the request quickly when field values cannot be loaded.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FailFastEnabledRef.class, type = EffectType.SHOW)
	@ChoicesProvider(NodeParametersUtils.BooleanChoicesProvider.class)
	@Persistor(FailFastPersistor.class)
	String failFast = "false";

	private static final class FailFastPersistor extends NodeParametersUtils.BooleanChoicesPersistor {
		@Override
		public String getConfigKey() {
			return "failFast";
		}
	}

	private static final class ReconcileIssuesEnabledRef implements BooleanReference {}

	@Widget(title = "Set Reconcile Issues", description = "Enable to set the optional field <b>Reconcile Issues</b>")
	@ValueReference(ReconcileIssuesEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean reconcileIssuesEnabled = false;

	/**
	 * Each entry, in order, becomes its own reconcileIssues parameter, e.g. two IDs give two
	 * parameters; the default single entry has null text.
	 */
	@Widget(title = "Reconcile Issues", description = "IDs of issues whose latest changes the search reflects (read-after-write consistency); at most 50.")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ReconcileIssuesEnabledRef.class, type = EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(ReconcileIssuesPersistor.class)
	Text[] reconcileIssues = new Text[] { new Text(null) };

	/**
	 * Array persistor under the key "reconcileIssues".
	 */
	private static final class ReconcileIssuesPersistor extends TextPersistor {
		ReconcileIssuesPersistor() {
			super("reconcileIssues");
		}
	}

	/**
	 * Identifier of an entry in MAPPERS. It defaults to the first entry after the priority sort,
	 * which MAPPERS already holds because the static block runs before any instance field
	 * initializer.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns one row per issue with the columns Issue Type, Issue Key, Issue ID,
			Parent ID, Summary, Assignee, Assignee ID, Reporter, Reporter ID, Priority, Status, Resolution, Created,
			Updated, Due Date and Labels.</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(SearchAndReconsileIssuesUsingJqlNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Supplies MAPPERS as the choices, the same list getRequestParams resolves resultFormat
	 * against.
	 */
	private static final class SearchAndReconsileIssuesUsingJqlNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Filled once in the static block and shared by all instances. Its sorted order gives the
	 * order of the choices and the default result format.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt spec and the columns are those of Search for Issues Using JQL: the second index of
		// each target is the position in the addBodyColumn list, and issues[n] fills row n.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("""
						[{"operation":"shift","spec":{"issues":{"*":{"fields":{"issuetype":{"name":"rows[#4][0]"},"parent":{"id":"rows[#4][3]"},"assignee":{"displayName":"rows[#4][5]","accountId":"rows[#4][6]"},"reporter":{"displayName":"rows[#4][7]","accountId":"rows[#4][8]"},"priority":{"name":"rows[#4][9]"},"status":{"name":"rows[#4][10]"},"resolution":{"name":"rows[#4][11]"},"summary":"rows[#3][4]","created":"rows[#3][12]","updated":"rows[#3][13]","duedate":"rows[#3][14]","labels":"rows[#3][15]"},"key":"rows[#2][1]","id":"rows[#2][2]"}}}}]""")
				.addBodyColumn(new DataColumnSpecCreator("Issue Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Issue Key", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Issue ID", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Parent ID", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Summary", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Assignee", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Assignee ID", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Reporter", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Reporter ID", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Priority", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Status", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Resolution", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Created", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Updated", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Due Date", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Labels", JSONCellFactory.TYPE).createSpec())
				.build());
		// Raw-response mapper built with the body included, offered as Raw Response. In the spec
		// above, the # number grows by one per nesting level below the issues element: 2 for key,
		// 3 for fields.summary, 4 for fields.status.name. Each value therefore resolves to the
		// index matched by "*" and lands in that issue's row.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds mappers contributed for the operation id "searchAndReconsileIssuesUsingJql",
		// spelled exactly as here. If none match, only the two built-in mappers remain.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("searchAndReconsileIssuesUsingJql"));
		// Ascending by priority with a stable sort, so equal priorities keep insertion order and
		// the lowest value becomes the default result format.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Only the result format is required, since every request parameter may be left out. A fresh
	 * node passes because resultFormat starts with a default.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	/**
	 * Adds parameters in field order, each only when its toggle is on; with every toggle off the
	 * request carries no parameters.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/rest/api/3/search/jql");
		if (jqlEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "jql", jql));
		}
		if (nextPageTokenEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "nextPageToken", nextPageToken));
		}
		if (maxResultsEnabled) {
			// The int is passed as it stands, e.g. the default 50 when the toggle is on and the
			// value is untouched.
			builder.addParam(new Param(ParamType.QUERY, "maxResults", maxResults));
		}
		// Array entries become repeated parameters, e.g. fields=summary&fields=status.
		if (fieldsEnabled) {
			// Entries are passed as they stand, including the null text of the default entry.
			Arrays.stream(fields).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "fields", value.text)));
		}
		if (expandEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "expand", expand));
		}
		if (propertiesEnabled) {
			Arrays.stream(properties).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "properties", value.text)));
		}
		if (fieldsByKeysEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "fieldsByKeys", fieldsByKeys));
		}
		if (failFastEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "failFast", failFast));
		}
		if (reconcileIssuesEnabled) {
			// Same repetition for the issue IDs, e.g. entries 10001 and 10002 add reconcileIssues
			// twice.
			Arrays.stream(reconcileIssues).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "reconcileIssues", value.text)));
		}
		// No body for this GET. The JSON response type is what the structured-table mapper applies
		// its Jolt spec to.
		builder.setBodyType(BodyType.NONE);
		builder.setResponseType("application/json");
		// Resolves resultFormat against MAPPERS by identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}

	/**
	 * One entry of a string array, so the array widget shows each value as its own row.
	 */
	static final class Text implements WidgetGroup {

		/**
		 * Blank title and description so that each row of the array shows only the input box.
		 */
		@Widget(title = "", description = "")
		String text;

		/**
		 * Gives an entry with null text, like the default entry of each array.
		 */
		Text() {
			this(null);
		}

		Text(final String text) {
			this.text = text;
		}
	}

	/**
	 * Stores the entries as a flat string array under one key per array.
	 */
	private abstract static class TextPersistor implements NodeParametersPersistor<Text[]> {

		/**
		 * The single settings key for the whole array, given by each subclass.
		 */
		private final String configKey;

		TextPersistor(final String configKey) {
			this.configKey = configKey;
		}

		@Override
		public Text[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
			// Turns each stored string into a Text, keeping the order. An empty stored array gives
			// no rows, so no parameters of that name are sent even when the toggle is on.
			return Arrays.stream(settings.getStringArray(configKey)).map(Text::new).toArray(Text[]::new);
		}

		@Override
		public void save(final Text[] obj, final NodeSettingsWO settings) {
			// Inverse of load, keeping order and nulls, so the array survives a save and load
			// unchanged.
			settings.addStringArray(configKey, Arrays.stream(obj).map(s -> s.text).toArray(String[]::new));
		}

		@Override
		public String[][] getConfigPaths() {
			// One path made of the single key that load and save use.
			return new String[][] { { configKey } };
		}
	}
}
