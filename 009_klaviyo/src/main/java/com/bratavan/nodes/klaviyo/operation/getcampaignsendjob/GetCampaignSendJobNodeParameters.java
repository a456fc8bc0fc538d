/*
 * Holds the dialog settings for fetching one campaign send job and turns them into HTTP request
 * parameters. validate rejects a missing id, revision or result format. getRequestParams then
 * builds a GET request with the id as a path parameter, optional sparse-field query values and a
 * revision header, and picks a response mapper. The static MAPPERS list is sorted by priority and
 * serves two roles: it feeds the Result Format choices and the mapper lookup. The default result
 * format is the first entry after sorting, which is the mapper with the lowest priority value.
 */
package com.bratavan.nodes.klaviyo.operation.getcampaignsendjob;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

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
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

@SuppressWarnings("restriction")
final class GetCampaignSendJobNodeParameters implements HttpRequestNodeParameters {

	//
	// ID PARAMETER
	//

	@Widget(title = "Id", description = "The ID of the campaign to send\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String id = null;

	//
	// QUERY PARAMETERS
	//

	@Widget(title = "Set Fields[campaign Send Job]", description = "Enable to set the optional field <b>Fields[campaign Send Job]</b>")
	@ValueReference(FieldsCampaignSendJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsCampaignSendJobEnabled = false;

	/**
	 * Marker type that links the checkbox to the SHOW effect on the array. It needs no body
	 * because BooleanReference carries the value.
	 */
	@SuppressWarnings("unused")
	private static final class FieldsCampaignSendJobEnabledRef implements BooleanReference {
	}

	/**
	 * Defaults to one element holding the first allowed value. Each element becomes its own
	 * fields[campaign-send-job] query parameter, so elements "id" and "status" give two parameters
	 * with the same name. A repeated choice is sent twice, because nothing removes duplicates.
	 */
	@Widget(title = "Fields[campaign Send Job]", description = "For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets\n")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsCampaignSendJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Campaign_Send_JobPersistor.class)
	Fields_Campaign_Send_Job[] fieldsCampaignSendJob = {
			new Fields_Campaign_Send_Job(Fields_Campaign_Send_JobPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * The order matters, because index 0 is the default element value for both the field
	 * initializer and the persistor.
	 */
	private static final String[] FIELDS_CAMPAIGN_SEND_JOB_VALUES = new String[] { "id", "status" };

	/**
	 * Wraps one array entry as a WidgetGroup so the array widget can draw a dropdown for each row.
	 * The no-argument constructor leaves text null.
	 */
	static final class Fields_Campaign_Send_Job implements WidgetGroup {

		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Campaign_Send_JobChoicesProvider.class)
		String text;

		@SuppressWarnings("unused")
		private static final class Fields_Campaign_Send_JobChoicesProvider implements StringChoicesProvider {

			@Override
			public List<String> choices(NodeParametersInput context) {
				// Returns the same fixed choices whatever the context.
				return Arrays.asList(FIELDS_CAMPAIGN_SEND_JOB_VALUES);
			}
		}

		Fields_Campaign_Send_Job() {
		}

		Fields_Campaign_Send_Job(String text) {
			this.text = text;
		}
	}

	/**
	 * Saves the array as one flat string array under a single key, rather than as nested settings
	 * for each element.
	 */
	@SuppressWarnings("unused")
	private static final class Fields_Campaign_Send_JobPersistor
			implements NodeParametersPersistor<Fields_Campaign_Send_Job[]> {

		static final String DEFAULT_ELEMENT_VALUE = FIELDS_CAMPAIGN_SEND_JOB_VALUES[0];

		static final String CONFIG_KEY = "fieldsCampaignSendJob";

		@Override
		public Fields_Campaign_Send_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// If the key is absent, loading falls back to a single default element, which matches
			// the field initializer.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Campaign_Send_Job::new).toArray(Fields_Campaign_Send_Job[]::new);
		}

		@Override
		public void save(Fields_Campaign_Send_Job[] obj, NodeSettingsWO settings) {
			var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		@Override
		public String[][] getConfigPaths() {
			// Reports the single key this persistor reads and writes.
			return new String[][] { { CONFIG_KEY } };
		}

	}

	//
	// HEADER PARAMETERS
	//

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	//
	// RESULT FORMAT PARAMETERS
	//

	@SuppressWarnings("restriction")
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Structured Table:</b> Returns a parsed table with data split into rows
			and columns.</p>
			<ul>
				<li><b>Type:</b> </li>
				<li><b>Id:</b> The ID of the campaign to send</li>
				<li><b>Attributes:</b> </li>
				<li><b>Links:</b> </li>
			</ul>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>body:</b> Response body</li>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(GetCampaignSendJobNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Filled in the static block below. The class initializer runs before any instance exists, so
	 * the resultFormat initializer can safely read MAPPERS.get(0).
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift moves data.type, data.id, data.attributes and data.links into row 0,
		// columns 0 to 3. The four body columns are added in that same order, so changing one
		// order without the other would put values in the wrong columns.
		MAPPERS.add(new TransformToTableMapper.Builder() //
				.useJoltMapping("""
						[{"operation":"shift","spec":{"data":{"type":"rows[0][0]","id":"rows[0][1]","attributes":"rows[0][2]","links":"rows[0][3]"}}}]""") //
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec()) //
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec()) //
				.build());
		// The raw-response option, which keeps the body as it is.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extension mappers registered for this operation id. There may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_campaign_send_job"));
		// Sorting fixes the list order, and that order decides both how the choices are listed and
		// which format is the default.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}
	@SuppressWarnings("unused")
	private static final class GetCampaignSendJobNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			// Returns the live shared list, not a copy.
			return MAPPERS;
		}

	}

	//
	// VALIDATION
	//

	@Override
	public void validate() throws InvalidSettingsException {
		// Only null and empty are rejected, so a value made only of spaces passes this check.
		if (id == null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	//
	// REQUEST PARAMS
	//

	@Override
	public HttpRequestParams getRequestParams() {
		var b = new HttpRequestParams.Builder();
		b.setMethod("GET");
		b.setPath("/api/campaign-send-jobs/{id}");
		// Named "id" to match the {id} placeholder in the path.
		b.addParam(new Param(ParamType.PATH, "id", id));
		// Query values are added only when the checkbox is on, one parameter per array element, in
		// array order.
		if (fieldsCampaignSendJobEnabled) {
			for (var v : fieldsCampaignSendJob) {
				b.addParam(new Param(ParamType.QUERY, "fields[campaign-send-job]", v.text));
			}
		}
		b.addParam(new Param(ParamType.HEADER, "revision", revision));
		b.setBodyType(BodyType.NONE);
		b.setResponseType("application/vnd.api+json");
		// Chooses the mapper from MAPPERS using the saved resultFormat identifier.
		b.pickResponseMapper(MAPPERS, resultFormat);
		return b.build();
	}

}
