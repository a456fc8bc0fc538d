/*
 * Holds the settings of the List Runs node and turns them into a GET request on /run. Each
 * optional query field is paired with a boolean that shows its widget and decides, in
 * getRequestParams, whether the parameter is sent, and the status array repeats the status
 * parameter once per element. A static list of response mappers is built and sorted by priority
 * once: a Jolt table mapper, a body mapper and any extension mappers for the ListRuns operation.
 * The Result Format dropdown and the request builder share that list, and the builder receives
 * resultFormat to choose from it.
 */
package com.bratavan.nodes.runner.operation.listruns;

import com.bratavan.nodes.runner.ExtensionResponseMapper;
import com.bratavan.nodes.runner.HttpRequestNodeParameters;
import com.bratavan.nodes.runner.NodeParametersUtils;
import com.bratavan.nodes.runner.ResponseMapper;
import com.bratavan.nodes.runner.SimpleResponseMapper;
import com.bratavan.nodes.runner.TransformToTableMapper;

import java.time.LocalDate;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.IntCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.data.time.zoneddatetime.ZonedDateTimeCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.node.parameters.NodeParametersInput;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.WidgetGroup;
import org.knime.node.parameters.array.ArrayWidget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.persistence.NodeParametersPersistor;
import org.knime.node.parameters.persistence.Persistor;
import org.knime.node.parameters.updates.Effect;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.number.NumberInputWidget;
import org.knime.node.parameters.widget.number.NumberInputWidgetValidation;

/**
 * With every enabled flag false by default, a fresh node sends GET /run with no query parameters
 * at all.
 */
final class ListRunsNodeParameters implements HttpRequestNodeParameters {
    // spotless:off
    
	private static final class StatusPersistor implements NodeParametersPersistor<Status[]> {

		/**
		 * Serves both as the load fallback and as the default of the status field, so a new node
		 * and settings lacking the key both start with one row holding the first status.
		 */
		static final String DEFAULT_ELEMENT_VALUE = STATUS_VALUES[0];
		/**
		 * Settings key of the status array; changing it would make saved settings miss the key and
		 * load the default instead.
		 */
		static final String CONFIG_KEY = "status";

	    /**
	     * Reads the stored string array, or a one-element array with the default when the key is
	     * absent, and wraps each string in a Status; a stored empty array loads as an empty Status
	     * array.
	     */
	    @Override
	    public Status[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
	        return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[]{DEFAULT_ELEMENT_VALUE}))
	            .map(Status::new)
	            .toArray(Status[]::new);
	    }

	    /**
	     * Writes only the text of each row, in array order, which is the same flat shape load
	     * reads back.
	     */
	    @Override
	    public void save(final Status[] obj, final NodeSettingsWO settings) {
	    	var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
	        settings.addStringArray(CONFIG_KEY, stringArray);
	    }

	    /**
	     * The field occupies a single settings key.
	     */
	    @Override
	    public String[][] getConfigPaths() {
	        return new String[][]{{CONFIG_KEY}};
	    }

	}
	
    /**
     * One row of the Status array widget, holding the chosen status string.
     */
    static final class Status implements WidgetGroup {
    	

    	/**
    	 * Offers the six fixed status strings as the choices of every row.
    	 */
    	private static final class StatusChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
		        return Arrays.asList(STATUS_VALUES);
			}
    	}
		
		/**
		 * Empty title and description leave each row as a bare dropdown.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(StatusChoicesProvider.class)
    	String text;
    	
    	/**
    	 * Leaves text null; rows built here get their value from the widget.
    	 */
    	Status() {}
    	
    	/**
    	 * Used by the persistor when loading and for the default row, so text is preset.
    	 */
    	Status(final String text) {
    		this.text = text;
    	}
    }
    
	/**
	 * Offers the eight sort keys; each field appears once plain and once with a leading minus.
	 */
	private static final class SortChoicesProvider implements StringChoicesProvider {
		@Override
		public List<String> choices(NodeParametersInput context) {
	        return Arrays.asList(SORT_VALUES);
		}
	}
	

	
	
	// SET BEFORE
	@Widget(title = "Set Before", description = "Enable to set the optional field <b>Before</b>")
	@ValueReference(BeforeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean beforeEnabled = false;
	/**
	 * Marker linking the Set Before checkbox to the Effect that shows the Before widget; every
	 * optional field below repeats this pattern with its own marker.
	 */
	private static final class BeforeEnabledRef implements BooleanReference {}
	
	/**
	 * The default is midnight of the current day in the JVM's default zone, computed whenever a
	 * parameters object is created, so the preset moves from day to day; it is sent only while
	 * beforeEnabled is true.
	 */
	@Widget(title = "Before", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = BeforeEnabledRef.class, type = Effect.EffectType.SHOW)
	ZonedDateTime before = ZonedDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT, ZoneId.systemDefault());
	
	// SET AFTER
	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;
	private static final class AfterEnabledRef implements BooleanReference {}
	
	@Widget(title = "After", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	ZonedDateTime after = ZonedDateTime.of(LocalDate.now(), LocalTime.MIDNIGHT, ZoneId.systemDefault());
	
	// SET LIMIT
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;
	private static final class LimitEnabledRef implements BooleanReference {}
	
	@Widget(title = "Limit", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
    @NumberInputWidget(minValidation = LimitMinValidation.class)
	int limit = 1;
	/**
	 * Rejects limits below 1 in the dialog, which matches the field's default of 1.
	 */
	private static final class LimitMinValidation extends NumberInputWidgetValidation.MinValidation {
        @Override
        public double getMin() {
        	return 1;
        }
    }
	
	// SET STATUS
	@Widget(title = "Set Status", description = "Enable to set the optional field <b>Status</b>")
	@ValueReference(StatusEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean statusEnabled = false;
	private static final class StatusEnabledRef implements BooleanReference {}
	
    /**
     * Shown as a single-line horizontal array of dropdowns and stored through StatusPersistor as a
     * flat string array instead of nested groups.
     */
    @Widget(title = "Status", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = StatusEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(StatusPersistor.class)
    Status[] status = new Status[]{ new Status(StatusPersistor.DEFAULT_ELEMENT_VALUE) };
 
	/**
	 * Declared after the fields that read it, which works because static initializers finish
	 * before any instance field initializer runs; the first entry is the default status.
	 */
	private static final String[] STATUS_VALUES = {
			"pending", "running", "canceling", "passed", "canceled", "failed",
	};

	
	// SET PROJECT
	@Widget(title = "Set Project", description = "Enable to set the optional field <b>Project</b>")
	@ValueReference(ProjectEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean projectEnabled = false;
	private static final class ProjectEnabledRef implements BooleanReference {}
	
    /**
     * No format check is made here; while projectEnabled is true the value is sent as entered.
     */
    @Widget(title = "Project", description = """
\tStringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ProjectEnabledRef.class, type = Effect.EffectType.SHOW)
    String project = null;
	
	
    // SET Q
	@Widget(title = "Set Query", description = "Enable to set the optional field <b>Query</b>")
	@ValueReference(QEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean qEnabled = false;
	private static final class QEnabledRef implements BooleanReference {}
	
    @Widget(title = "Query", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = QEnabledRef.class, type = Effect.EffectType.SHOW)
    String q = null;
	
    // SET SORT
  	@Widget(title = "Set Sort", description = "Enable to set the optional field <b>Sort</b>")
  	@ValueReference(SortEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
  	boolean sortEnabled = false;
  	private static final class SortEnabledRef implements BooleanReference {}
  	
    @Widget(title = "Sort", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = SortEnabledRef.class, type = Effect.EffectType.SHOW)
    @ChoicesProvider(SortChoicesProvider.class)
    String sort = SORT_VALUES[0];
    
    /**
     * The first entry is the default sort, read by the sort field's initializer.
     */
    private static final String[] SORT_VALUES = {
  			"status", "-status", "description", "-description", "createdAt", "-createdAt", "startedAt", "-startedAt",
  	};
    
    // SET CURSOR
  	@Widget(title = "Set Cursor", description = "Enable to set the optional field <b>Cursor</b>")
  	@ValueReference(CursorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
  	boolean cursorEnabled = false;
  	private static final class CursorEnabledRef implements BooleanReference {}
  	
    @Widget(title = "Cursor", description = """

			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = CursorEnabledRef.class, type = Effect.EffectType.SHOW)
    String cursor = null;
        
    // SET EXECUTOR
	@Widget(title = "Set Executor", description = "Enable to set the optional field <b>Executor</b>")
	@ValueReference(ExecutorEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean executorEnabled = false;
	private static final class ExecutorEnabledRef implements BooleanReference {}
	
    @Widget(title = "Executor", description = """
\tStringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a>
""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = ExecutorEnabledRef.class, type = Effect.EffectType.SHOW)
    String executor = null;
    
	/**
	 * Defaults to the identifier of whichever mapper sorts first by priority, which is the table
	 * mapper only if no other mapper has a lower priority value; stored values are loaded through
	 * ResponseMapperMigration.
	 */
	@Widget(title = "Result Format", description = """
\t<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
\t<p><b>Structured Table:</b> Returns a parsed table with data split into rows
\tand columns.</p>
\t<ul>
\t\t<li><b>ID:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
\t\t<li><b>Kind:</b> </li>
\t\t<li><b>Environment:</b> </li>
\t\t<li><b>Schedule:</b> </li>
\t\t<li><b>Description:</b> </li>
\t\t<li><b>Active:</b> </li>
\t\t<li><b>Status:</b> </li>
\t\t<li><b>Cancelable:</b> </li>
\t\t<li><b>Deletable:</b> </li>
\t\t<li><b>Retryable:</b> </li>
\t\t<li><b>Artifact:</b> </li>
\t\t<li><b>Created At:</b> </li>
\t\t<li><b>Updated At:</b> </li>
\t\t<li><b>Created By:</b> </li>
\t\t<li><b>Updated By:</b> </li>
\t\t<li><b>Started At:</b> </li>
\t\t<li><b>Finished At:</b> </li>
\t\t<li><b>Project:</b> Stringified ObjectId (hexadecimal string with 24 characters).
See <a href="https://docs.mongodb.com/manual/reference/method/ObjectId/">ObjectId</a></li>
\t\t<li><b>Source:</b> </li>
\t\t<li><b>Tags:</b> </li>
\t\t<li><b>Executor:</b> </li>
\t\t<li><b>Estimated Running Duration in Seconds:</b> </li>
\t</ul>
\t<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
\t<ul>
\t\t<li><b>body:</b> Response body</li>
\t\t<li><b>status:</b> HTTP status code</li>
\t</ul>
""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(ListRunsNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();
	
	/**
	 * Filled once in the static block below and never replaced; the choices provider and
	 * getRequestParams read the same instance, so both see the same order.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	static {
		// The shift spec visits every element of the runs array and writes each field to
		// rows[i][n], where i is the index matched by the * entry and n is the column position. n
		// runs from 0 (_id) to 21 (estimatedRunningDurationInSeconds), and the 22 addBodyColumn
		// calls give each position, in call order, its name and cell type. For example, position
		// 11, createdAt, becomes the Created At zoned date-time column, so a position and its
		// column must be changed together.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping("""
						[{
														    "operation": "shift",
														    "spec": {
														        "runs": {
														            "*": {
														                "_id": "rows[#2][0]",
														                "kind": "rows[#2][1]",
														                "environment": "rows[#2][2]",
														                "schedule": "rows[#2][3]",
														                "description": "rows[#2][4]",
														                "active": "rows[#2][5]",
														                "status": "rows[#2][6]",
														                "cancelable": "rows[#2][7]",
														                "deletable": "rows[#2][8]",
														                "retryable": "rows[#2][9]",
														                "artifact": "rows[#2][10]",
														                "createdAt": "rows[#2][11]",
														                "updatedAt": "rows[#2][12]",
														                "createdBy": "rows[#2][13]",
														                "updatedBy": "rows[#2][14]",
														                "startedAt": "rows[#2][15]",
														                "finishedAt": "rows[#2][16]",
														                "project": "rows[#2][17]",
														                "source": "rows[#2][18]",
														                "tags": "rows[#2][19]",
														                "executor": "rows[#2][20]",
														                "estimatedRunningDurationInSeconds": "rows[#2][21]"
														            }
														        }
														    }
														}]
						""") //
				.addBodyColumn(new DataColumnSpecCreator(
						"ID",
						StringCell.StringCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Kind",
						StringCell.StringCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Environment",
						JSONCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Schedule",
						JSONCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Description",
						StringCell.StringCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Active",
						BooleanCell.BooleanCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Status",
						StringCell.StringCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Cancelable",
						BooleanCell.BooleanCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Deletable",
						BooleanCell.BooleanCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Retryable",
						BooleanCell.BooleanCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Artifact",
						JSONCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Created At",
						ZonedDateTimeCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Updated At",
						ZonedDateTimeCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Created By",
						JSONCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Updated By",
						JSONCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Started At",
						ZonedDateTimeCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Finished At",
						ZonedDateTimeCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Project",
						StringCell.StringCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Source",
						StringCell.StringCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Tags",
						JSONCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Executor",
						JSONCellFactory.TYPE)
						.createSpec())
				.addBodyColumn(new DataColumnSpecCreator(
						"Estimated Running Duration in Seconds",
						IntCell.IntCellFactory.TYPE)
						.createSpec())
                .build());
		// Second built-in mapper, which keeps the response body as it is instead of splitting it
		// into columns.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds the extension mappers registered for the ListRuns operation id; the list may be
		// empty.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("ListRuns"));
		// Sorts ascending by priority, which fixes both the order of the dropdown choices and
		// which mapper the result format defaults to.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	
    /**
     * Feeds the Result Format dropdown from the shared, already sorted list.
     */
    private static final class ListRunsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
    }
    
	/**
	 * Only the result format is required; the optional fields are not checked here.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		// Null and empty are both rejected with the same message.
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }
    
	/**
	 * Builds a new request on each call: the fixed method and path, then one query parameter per
	 * enabled field in the order below, then the body and response settings.
	 */
	@Override
	public HttpRequestParams getRequestParams() {
		var builder = new HttpRequestParams.Builder();
		
		builder.setMethod("GET");
		builder.setPath("/run" );
		
		// Each flag gates one parameter; a disabled field keeps its value in the settings but is
		// left out of the request.
		if (beforeEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "before", before));
		}
		
		if (afterEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "after", after));
		}
		
		if (limitEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "limit", limit));
		}
		
		if (statusEnabled) {
			// Adds one status parameter per row, in row order. For example, rows running and
			// failed give two status parameters with those values, and an empty array adds none.
			Arrays.stream(status).forEach(value -> builder.addParam(new Param(ParamType.QUERY, "status", value.text)));
		}

		if (projectEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "project", project));
		}
		
		if (qEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "q", q));
		}
		
		if (sortEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "sort", sort));
		}
		
		if (cursorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "cursor", cursor));
		}
		
		if (executorEnabled) {
			builder.addParam(new Param(ParamType.QUERY, "executor", executor));
		}
		
		// The request carries no body and expects a JSON response.
		builder.setBodyType(BodyType.NONE);
		
		builder.setResponseType("application/json");
		
		// Hands over the whole shared list so the builder can choose a mapper by the stored
		// identifier.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		
		return builder.build();
	}

    // spotless:on	
}
