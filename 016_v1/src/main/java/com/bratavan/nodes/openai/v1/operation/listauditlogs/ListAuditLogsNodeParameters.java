/*
 * Holds the settings of the audit-log listing node and turns them into query parameters, a
 * response type and a result mapper for the shared HTTP request model. Each optional filter pairs
 * a boolean toggle with a value field; the toggle decides whether the value widget is shown and
 * whether getQueryParams emits it. The five list filters each use a one-field WidgetGroup row type
 * plus a persistor that stores the rows as a flat string array under a single settings key.
 * MAPPERS supplies both the dialog choices for Result Format and the mapper that getResponseMapper
 * resolves from the stored identifier.
 */
package com.bratavan.nodes.openai.v1.operation.listauditlogs;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;
import org.knime.core.node.util.CheckUtils;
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

@SuppressWarnings("unused")
class ListAuditLogsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * One row of the resource-id array widget; the single text field is the value sent for that
	 * row.
	 */
	static final class Resource_Ids implements WidgetGroup {
		@Widget(title = "", description = "")
		String text;

		Resource_Ids() {
		}

		Resource_Ids(String text) {
			this.text = text;
		}
	}

	/**
	 * Stores the resource-id rows as a plain string array under "resourceIds" rather than as
	 * nested groups, so the saved settings hold one entry per row.
	 */
	private static final class Resource_IdsPersistor implements NodeParametersPersistor<Resource_Ids[]> {
		static final String CONFIG_KEY = "resourceIds";

		@Override
		public Resource_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Rebuilds one row per stored string, keeping order; an array of two strings loads as
			// two rows.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
					.map(Resource_Ids::new) //
					.toArray(Resource_Ids[]::new);
		}

		@Override
		public void save(Resource_Ids[] obj, NodeSettingsWO settings) {
			// Flattens the rows back to their text values in row order before writing them under
			// the same key that load reads.
			var stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the one settings path this persistor owns, which must match the key used in
			// load and save.
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the project-id array widget, holding the id sent for that row.
	 */
	static final class Project_Ids implements WidgetGroup {
		@Widget(title = "", description = "")
		String text;

		Project_Ids() {
		}

		Project_Ids(String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat string-array scheme as the resource-id persistor, under the key "projectIds".
	 */
	private static final class Project_IdsPersistor implements NodeParametersPersistor<Project_Ids[]> {
		static final String CONFIG_KEY = "projectIds";

		@Override
		public Project_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
					.map(Project_Ids::new) //
					.toArray(Project_Ids[]::new);
		}

		@Override
		public void save(Project_Ids[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the event-type array widget; unlike the other row types its text is picked from a
	 * fixed list of choices.
	 */
	static final class Event_Types implements WidgetGroup {
		@Widget(title = "", description = "")
		@ChoicesProvider(Event_TypesChoicesProvider.class)
		String text;

		private static final class Event_TypesChoicesProvider implements StringChoicesProvider {
			@Override
			public List<String> choices(NodeParametersInput context) {
				// Offers every entry of EVENT_TYPES_VALUES as a choice, in declaration order and
				// regardless of context.
				return Arrays.asList(EVENT_TYPES_VALUES);
			}
		}

		Event_Types() {
		}

		Event_Types(String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat string-array scheme as the other row persistors, under the key "eventTypes".
	 */
	private static final class Event_TypesPersistor implements NodeParametersPersistor<Event_Types[]> {
		static final String CONFIG_KEY = "eventTypes";

		@Override
		public Event_Types[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
					.map(Event_Types::new) //
					.toArray(Event_Types[]::new);
		}

		@Override
		public void save(Event_Types[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the actor-id array widget.
	 */
	static final class Actor_Ids implements WidgetGroup {
		@Widget(title = "", description = "")
		String text;

		Actor_Ids() {
		}

		Actor_Ids(String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat string-array scheme as the other row persistors, under the key "actorIds".
	 */
	private static final class Actor_IdsPersistor implements NodeParametersPersistor<Actor_Ids[]> {
		static final String CONFIG_KEY = "actorIds";

		@Override
		public Actor_Ids[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
					.map(Actor_Ids::new) //
					.toArray(Actor_Ids[]::new);
		}

		@Override
		public void save(Actor_Ids[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * One row of the actor-email array widget.
	 */
	static final class Actor_Emails implements WidgetGroup {
		@Widget(title = "", description = "")
		String text;

		Actor_Emails() {
		}

		Actor_Emails(String text) {
			this.text = text;
		}
	}

	/**
	 * Same flat string-array scheme as the other row persistors, under the key "actorEmails".
	 */
	private static final class Actor_EmailsPersistor implements NodeParametersPersistor<Actor_Emails[]> {
		static final String CONFIG_KEY = "actorEmails";

		@Override
		public Actor_Emails[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
					.map(Actor_Emails::new) //
					.toArray(Actor_Emails[]::new);
		}

		@Override
		public void save(Actor_Emails[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj) //
					.map(s -> s.text) //
					.toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			return new String[][] { new String[] { CONFIG_KEY } };
		}
	}

	/**
	 * effective_at
	 * query
	 * 
	 * Return only events whose `effective_at` (Unix seconds) is in this range.
	 *
	 */
	@Widget(title = "Set Effective At", description = "Enable to set the optional field <b>Effective At</b>")
	@ValueReference(EffectiveAtEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean effectiveAtEnabled = false;

	/**
	 * Marker that lets the Effective At value widget react to the toggle above.
	 */
	private static final class EffectiveAtEnabledRef implements BooleanReference {
	}

	/**
	 * Kept as free text and sent unchanged; it is shown only while effectiveAtEnabled is true and
	 * is ignored otherwise, even if it holds a value.
	 */
	@Widget(title = "Effective At", description = """
			Return only events whose <tt>effective_at</tt> (Unix seconds) is in this range.
			""")
	@Effect(predicate = EffectiveAtEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String effectiveAt = null;

	/**
	 * project_ids[]
	 * query
	 * 
	 * Return only events for these projects.
	 *
	 */
	@Widget(title = "Set Project Ids[]", description = "Enable to set the optional field <b>Project Ids[]</b>")
	@ValueReference(ProjectIdsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean projectIdsEnabled = false;

	private static final class ProjectIdsEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one empty row so the array widget opens with an input ready; if the toggle is on
	 * and that row stays empty, a parameter with a null value is still added.
	 */
	@Widget(title = "Project Ids[]", description = """
			Return only events for these projects.
			""")
	@Effect(predicate = ProjectIdsEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Migrate(loadDefaultIfAbsent = true)
	@Persistor(Project_IdsPersistor.class)
	Project_Ids[] projectIds = new Project_Ids[] { new Project_Ids(null) };

	/**
	 * event_types[]
	 * query
	 * 
	 * Return only events with a `type` in one of these values. For example, `project.created`. For all
	 * options, see the documentation for the
	 * [audit log object](https://platform.openai.com/docs/api-reference/audit-logs/object).
	 * 
	 */
	@Widget(title = "Set Event Types[]", description = "Enable to set the optional field <b>Event Types[]</b>")
	@ValueReference(EventTypesEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean eventTypesEnabled = false;

	private static final class EventTypesEnabledRef implements BooleanReference {
	}

	/**
	 * Fixed choices for the event-type rows; the first entry is also the default of the eventTypes
	 * field, so reordering this list changes that default.
	 */
	private static final String[] EVENT_TYPES_VALUES = { //
			"api_key.created", //
			"api_key.updated", //
			"api_key.deleted", //
			"checkpoint_permission.created", //
			"checkpoint_permission.deleted", //
			"invite.sent", //
			"invite.accepted", //
			"invite.deleted", //
			"login.succeeded", //
			"login.failed", //
			"logout.succeeded", //
			"logout.failed", //
			"organization.updated", //
			"project.created", //
			"project.updated", //
			"project.archived", //
			"service_account.created", //
			"service_account.updated", //
			"service_account.deleted", //
			"rate_limit.updated", //
			"rate_limit.deleted", //
			"user.added", //
			"user.updated", //
			"user.deleted", //
	};

	/**
	 * Starts with a single row preset to the first listed event type instead of an empty row.
	 */
	@Widget(title = "Event Types[]", description = """
			Return only events with a <tt>type</tt> in one of these values. \
			For example, <tt>project.created</tt>. \
			For all options, see the documentation for the \
			<a href="https://platform.openai.com/docs/api-reference/audit-logs/object">audit log object</a>.
			""")
	@Effect(predicate = EventTypesEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Migrate(loadDefaultIfAbsent = true)
	@Persistor(Event_TypesPersistor.class)
	Event_Types[] eventTypes = new Event_Types[] { new Event_Types(EVENT_TYPES_VALUES[0]) };

	/**
	 * actor_ids[]
	 * query
	 * 
	 * Return only events performed by these actors. Can be a user ID, a service account ID, or an api
	 * key tracking ID.
	 *
	 */
	@Widget(title = "Set Actor Ids[]", description = "Enable to set the optional field <b>Actor Ids[]</b>")
	@ValueReference(ActorIdsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean actorIdsEnabled = false;

	private static final class ActorIdsEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one empty row; each row becomes a separate actor_ids[] parameter when enabled.
	 */
	@Widget(title = "Actor Ids[]", description = """
			Return only events performed by these actors. \
			Can be a user ID, a service account ID, or an api key tracking ID.
			""")
	@Effect(predicate = ActorIdsEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Migrate(loadDefaultIfAbsent = true)
	@Persistor(Actor_IdsPersistor.class)
	Actor_Ids[] actorIds = new Actor_Ids[] { new Actor_Ids(null) };

	/**
	 * actor_emails[]
	 * query
	 * 
	 * Return only events performed by users with these emails.
	 *
	 */
	@Widget(title = "Set Actor Emails[]", description = "Enable to set the optional field <b>Actor Emails[]</b>")
	@ValueReference(ActorEmailsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean actorEmailsEnabled = false;

	private static final class ActorEmailsEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one empty row; each row becomes a separate actor_emails[] parameter when
	 * enabled.
	 */
	@Widget(title = "Actor Emails[]", description = """
			Return only events performed by users with these emails.
			""")
	@Effect(predicate = ActorEmailsEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Migrate(loadDefaultIfAbsent = true)
	@Persistor(Actor_EmailsPersistor.class)
	Actor_Emails[] actorEmails = new Actor_Emails[] { new Actor_Emails(null) };

	/**
	 * resource_ids[]
	 * query
	 * 
	 * Return only events performed on these targets. For example, a project ID updated.
	 *
	 */
	@Widget(title = "Set Resource Ids[]", description = "Enable to set the optional field <b>Resource Ids[]</b>")
	@ValueReference(ResourceIdsEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean resourceIdsEnabled = false;

	private static final class ResourceIdsEnabledRef implements BooleanReference {
	}

	/**
	 * Starts with one empty row; each row becomes a separate resource_ids[] parameter when
	 * enabled.
	 */
	@Widget(title = "Resource Ids[]", description = """
			Return only events performed on these targets. \
			For example, a project ID updated.
			""")
	@Effect(predicate = ResourceIdsEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget
	@Migrate(loadDefaultIfAbsent = true)
	@Persistor(Resource_IdsPersistor.class)
	Resource_Ids[] resourceIds = new Resource_Ids[] { new Resource_Ids(null) };

	/**
	 * limit
	 * query
	 * 
	 * A limit on the number of objects to be returned. Limit can range between 1 and 100, and the
	 * default is 20.
	 * 
	 */
	@Widget(title = "Set Limit", description = "Enable to set the optional field <b>Limit</b>")
	@ValueReference(LimitEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean limitEnabled = false;

	private static final class LimitEnabledRef implements BooleanReference {
	}

	/**
	 * Passed as an int and sent only when limitEnabled is true; with the toggle off the stored
	 * value has no effect on the request.
	 */
	@Widget(title = "Limit", description = """
			A limit on the number of objects to be returned. \
			Limit can range between 1 and 100, and the default is 20.
			""")
	@Effect(predicate = LimitEnabledRef.class, type = Effect.EffectType.SHOW)
	@NumberInputWidget()
	@Migrate(loadDefaultIfAbsent = true)
	int limit = 20;

	/**
	 * after
	 * query
	 * 
	 * A cursor for use in pagination. `after` is an object ID that defines your place in the list. For
	 * instance, if you make a list request and receive 100 objects, ending with obj_foo, your
	 * subsequent call can include after=obj_foo in order to fetch the next page of the list.
	 *
	 */
	@Widget(title = "Set After", description = "Enable to set the optional field <b>After</b>")
	@ValueReference(AfterEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean afterEnabled = false;

	private static final class AfterEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as the after parameter only while afterEnabled is true.
	 */
	@Widget(title = "After", description = """
			A cursor for use in pagination. \
			<tt>after</tt> is an object ID that defines your place in the list. \
			For instance, if you make a list request and receive 100 objects, ending with obj_foo, your subsequent call can \
			include after=obj_foo in order to fetch the next page of the list.
			""")
	@Effect(predicate = AfterEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String after = null;

	/**
	 * before
	 * query
	 * 
	 * A cursor for use in pagination. `before` is an object ID that defines your place in the list.
	 * For instance, if you make a list request and receive 100 objects, starting with obj_foo, your
	 * subsequent call can include before=obj_foo in order to fetch the previous page of the list.
	 *
	 */
	@Widget(title = "Set Before", description = "Enable to set the optional field <b>Before</b>")
	@ValueReference(BeforeEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean beforeEnabled = false;

	private static final class BeforeEnabledRef implements BooleanReference {
	}

	/**
	 * Sent as the before parameter only while beforeEnabled is true.
	 */
	@Widget(title = "Before", description = """
			A cursor for use in pagination. \
			<tt>before</tt> is an object ID that defines your place in the list. \
			For instance, if you make a list request and receive 100 objects, starting with obj_foo, your subsequent call can \
			include before=obj_foo in order to fetch the previous page of the list.
			""")
	@Effect(predicate = BeforeEnabledRef.class, type = Effect.EffectType.SHOW)
	@Migrate(loadDefaultIfAbsent = true)
	String before = null;

	/**
	 * Exposes MAPPERS to the shared choices provider so the Result Format dropdown lists exactly
	 * these mappers.
	 */
	private static final class ListAuditLogsNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

	/**
	 * Two result formats: the first applies a Jolt shift that places the response fields object,
	 * data, first_id, last_id and has_more into columns 0 to 4 of a single row, typed as the five
	 * body columns added below in the same order; the second returns the body as is.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] { //
			new TransformToTableMapper.Builder() //
					.useJoltMapping(
							"[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"data\":\"rows[0][1]\",\"first_id\":\"rows[0][2]\",\"last_id\":\"rows[0][3]\",\"has_more\":\"rows[0][4]\"}}]") //
					.addBodyColumn(new DataColumnSpecCreator("Object", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Data", JSONCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("First Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Last Id", StringCell.StringCellFactory.TYPE).createSpec()) //
					.addBodyColumn(new DataColumnSpecCreator("Has More", BooleanCell.BooleanCellFactory.TYPE).createSpec())
					.build(), //
			new SimpleResponseMapper.Builder(). //
					withBody() //
					.build() //
	};

	/**
	 * Stores the identifier of the chosen mapper and defaults to the structured-table mapper at
	 * index 0.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
			\t<li><b>Object:</b> </li>
			\t<li><b>Data:</b> </li>
			\t<li><b>First Id:</b> </li>
			\t<li><b>Last Id:</b> </li>
			\t<li><b>Has More:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
			\t<li><b>body:</b> Response body</li>
			\t<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(ListAuditLogsNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * Resolves the stored identifier by linear search over MAPPERS; an identifier that matches no
	 * mapper makes orElseThrow raise NoSuchElementException.
	 */
	@Override
	public ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS) //
				.filter(m -> m.identifier().equals(resultFormat)) //
				.findFirst() //
				.orElseThrow();
	}

	/**
	 * Only Result Format is checked; null or empty fails with the message below, while the
	 * optional filters are not validated here.
	 */
	@Override
	public void validate() throws InvalidSettingsException {
		CheckUtils.checkSetting(resultFormat != null && !resultFormat.isEmpty(),
				"Value for “Result Format” is required.");
	}

	/**
	 * Every request from this node declares a JSON response type.
	 */
	@Override
	public String getResponseType() {
		return "application/json";
	}

	/**
	 * Builds the query in a fixed order, so repeated calls with the same settings give the same
	 * parameter list.
	 */
	@Override
	public List<HttpRequestNodeParameters.Param> getQueryParams() {
		var params = new ArrayList<HttpRequestNodeParameters.Param>();
		// Each toggle gates its field; a disabled filter contributes nothing even when its value
		// is set.
		if (effectiveAtEnabled) {
			params.add(new HttpRequestNodeParameters.Param("effective_at", effectiveAt));
		}
		if (projectIdsEnabled) {
			// Array filters emit one parameter per row under a repeated key; two project rows "a"
			// and "b" give project_ids[]=a followed by project_ids[]=b.
			Arrays.stream(projectIds) //
					.forEach(value -> params.add(new HttpRequestNodeParameters.Param("project_ids[]", value.text)));
		}
		if (eventTypesEnabled) {
			Arrays.stream(eventTypes) //
					.forEach(value -> params.add(new HttpRequestNodeParameters.Param("event_types[]", value.text)));
		}
		if (actorIdsEnabled) {
			Arrays.stream(actorIds) //
					.forEach(value -> params.add(new HttpRequestNodeParameters.Param("actor_ids[]", value.text)));
		}
		if (actorEmailsEnabled) {
			Arrays.stream(actorEmails) //
					.forEach(value -> params.add(new HttpRequestNodeParameters.Param("actor_emails[]", value.text)));
		}
		if (resourceIdsEnabled) {
			Arrays.stream(resourceIds) //
					.forEach(value -> params.add(new HttpRequestNodeParameters.Param("resource_ids[]", value.text)));
		}
		// The limit goes into Param as an int, unlike the string-valued filters.
		if (limitEnabled) {
			params.add(new HttpRequestNodeParameters.Param("limit", limit));
		}
		if (afterEnabled) {
			params.add(new HttpRequestNodeParameters.Param("after", after));
		}
		if (beforeEnabled) {
			params.add(new HttpRequestNodeParameters.Param("before", before));
		}
		// With every toggle off, the list is empty and the request carries no query parameters.
		return params;
	}

	/**
	 * GET requests here carry no body, so no JSON body is produced.
	 */
	@Override
	public String getJsonBody() {
		return null;
	}

	/**
	 * Matches the null JSON body by declaring that no body is sent.
	 */
	@Override
	public HttpRequestNodeParameters.BodyType getBodyType() {
		return HttpRequestNodeParameters.BodyType.NONE;
	}
}
