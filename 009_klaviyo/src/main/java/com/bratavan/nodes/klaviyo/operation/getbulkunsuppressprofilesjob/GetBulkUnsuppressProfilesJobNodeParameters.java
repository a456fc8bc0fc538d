/*
 * Holds the node's settings and turns them into a GET request. The job ID becomes a path
 * parameter, the chosen sparse-fieldset names become optional query parameters, and the revision
 * is sent as a header. validate() rejects empty required values. getRequestParams() assembles the
 * request and picks a response mapper by resultFormat from MAPPERS. MAPPERS is filled once in a
 * static block and shared by the result-format choices, the default format and the request build.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkunsuppressprofilesjob;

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

final class GetBulkUnsuppressProfilesJobNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Saves the field-choice array as one flat string array under a single key, instead of one
	 * settings group per element.
	 */
	private static final class Fields_Profile_Suppression_Bulk_Delete_JobPersistor
			implements NodeParametersPersistor<Fields_Profile_Suppression_Bulk_Delete_Job[]> {

		/**
		 * The first allowed name, "completed_at", serves as both the load fallback and the field's
		 * default element.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES[0];

		static final String CONFIG_KEY = "fieldsProfileSuppressionBulkDeleteJob";

		@Override
		public Fields_Profile_Suppression_Bulk_Delete_Job[] load(final NodeSettingsRO settings)
				throws InvalidSettingsException {
			// If the key is absent, this loads one element holding the default. For example, a
			// missing key gives {"completed_at"}, and a saved {"id","status"} gives two elements
			// in that order.
			return Arrays
					.stream(settings.getStringArray(CONFIG_KEY, new String[] {
							DEFAULT_ELEMENT_VALUE }))
					.map(Fields_Profile_Suppression_Bulk_Delete_Job::new)
					.toArray(Fields_Profile_Suppression_Bulk_Delete_Job[]::new);
		}

		@Override
		public void save(final Fields_Profile_Suppression_Bulk_Delete_Job[] obj, final NodeSettingsWO settings) {
			// Only each element's text is written, and array order is kept, so load rebuilds the
			// same sequence.
			final var stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports the one settings path that save writes, which is CONFIG_KEY.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY }
			};
		}
	}

	/**
	 * One array entry in the dialog: a single string chosen from the fixed field-name list. The
	 * empty constructor leaves text null, while the persistor and the default value use the
	 * one-argument form.
	 */
	static final class Fields_Profile_Suppression_Bulk_Delete_Job implements WidgetGroup {

		private static final class Fields_Profile_Suppression_Bulk_Delete_JobChoicesProvider
				implements StringChoicesProvider {

			@Override
			public List<String> choices(final NodeParametersInput context) {
				// Offers the same seven names the persistor defaults from, in array order.
				return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES);
			}
		}

		/**
		 * With an empty title and description, each element shows as a bare dropdown in the
		 * horizontal single-line layout.
		 */
		@Widget(title = "", description = "")
		@ChoicesProvider(Fields_Profile_Suppression_Bulk_Delete_JobChoicesProvider.class)
		String text;

		Fields_Profile_Suppression_Bulk_Delete_Job() {
		}

		Fields_Profile_Suppression_Bulk_Delete_Job(final String text) {
			this.text = text;
		}
	}

	/**
	 * Starts as null, so validate() fails until a job ID is entered. loadDefaultIfAbsent lets
	 * settings that lack this key still load.
	 */
	@Widget(title = "Job Id", description = """
			ID of the job to retrieve.
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String jobId = null;

	/**
	 * Drives the SHOW effect on the fields array. While it is false, the array stays hidden and
	 * getRequestParams() adds no fields query parameters.
	 */
	@Widget(title = "Set Fields[profile Suppression Bulk Delete Job]", description = """
			Enable to set the optional field <b>Fields[profile Suppression Bulk Delete Job]</b>\
			""")
	@ValueReference(FieldsProfileSuppressionBulkDeleteJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent = true)
	boolean fieldsProfileSuppressionBulkDeleteJobEnabled = false;

	private static final class FieldsProfileSuppressionBulkDeleteJobEnabledRef implements BooleanReference {
	}

	/**
	 * The array is shown only while the toggle above is on. It is saved through the flat-array
	 * persistor rather than the default per-element layout.
	 */
	@Widget(title = "Fields[profile Suppression Bulk Delete Job]", description = """
			For more information please visit \
			https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@Effect(predicate = FieldsProfileSuppressionBulkDeleteJobEnabledRef.class, type = Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout = ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText = "Add")
	@Persistor(Fields_Profile_Suppression_Bulk_Delete_JobPersistor.class)
	Fields_Profile_Suppression_Bulk_Delete_Job[] fieldsProfileSuppressionBulkDeleteJob = { new Fields_Profile_Suppression_Bulk_Delete_Job(
			Fields_Profile_Suppression_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE)
	};

	/**
	 * These are the allowed sparse-fieldset names. Their order sets the dropdown order, and the
	 * first entry is the default.
	 */
	private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES = new String[] {
			"completed_at", "completed_count", "created_at", "id", "skipped_count", "status", "total_count"
	};

	/**
	 * Sent unchanged as the revision header. The dialog and validate() both require it to be
	 * non-empty.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	/**
	 * Holds a mapper identifier. Its default is the identifier of the first mapper after sorting
	 * by ascending priority, which is not necessarily the structured-table mapper once extension
	 * mappers are added.
	 */
	@Widget(
			title = "Result Format",
			description = """
					<p>Specify how the response should be mapped to the table output. The following formats are \
					available:</p>
					<p><b>Structured Table:</b> Returns a parsed table with data split into rows
					and columns.</p>
					<ul>
						<li><b>Type:</b> </li>
						<li><b>Id:</b> Unique identifier for retrieving the job. Generated by Klaviyo.</li>
						<li><b>Attributes:</b> </li>
						<li><b>Relationships:</b> </li>
						<li><b>Links:</b> </li>
					</ul>
					<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
					<ul>
						<li><b>body:</b> Response body</li>
						<li><b>status:</b> HTTP status code</li>
					</ul>
					""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(value = GetBulkUnsuppressProfilesJobNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS.get(0).identifier();

	/**
	 * Written only in the static block below, then read by the choices provider, the resultFormat
	 * default and pickResponseMapper.
	 */
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		// The Jolt shift moves data.type, id, attributes, relationships and links into cells 0 to
		// 4 of the first row, matching the five body columns in order. For example, data.id lands
		// in rows[0][1], the Id column.
		MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping(
						"[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
				.build());
		// This is the raw-response option, which returns the body in one row.
		MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
		// Adds any extra mappers registered for this operation ID; there may be none.
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("get_bulk_unsuppress_profiles_job"));
		// Sorting runs after every addition, so MAPPERS.get(0) is the mapper with the lowest
		// priority value among all of them.
		MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
	}

	/**
	 * Exposes MAPPERS as the Result Format choices, so the dialog and the request use the same
	 * list.
	 */
	private static final class GetBulkUnsuppressProfilesJobNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// These checks repeat the dialog's non-empty rules and also catch null, which the default
		// jobId is.
		if (jobId == null || jobId.isEmpty()) {
			throw new InvalidSettingsException("Value for “Job Id” is required.");
		}
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
	}

	@Override
	public HttpRequestNodeParameters.HttpRequestParams getRequestParams() {
		final var builder = new HttpRequestNodeParameters.HttpRequestParams.Builder();
		builder.setMethod("GET");
		builder.setPath("/api/profile-suppression-bulk-delete-jobs/{job_id}");
		// Fills the {job_id} placeholder in the path with the entered job ID.
		builder.addParam(
				new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.PATH, "job_id", jobId));
		// Each selected name becomes its own query parameter under the same name. For example,
		// {"id","status"} adds two fields[profile-suppression-bulk-delete-job] parameters, one per
		// value.
		if (fieldsProfileSuppressionBulkDeleteJobEnabled) {
			Arrays.stream(fieldsProfileSuppressionBulkDeleteJob)
					.forEach(value -> builder
							.addParam(
									new HttpRequestNodeParameters.Param(
											HttpRequestNodeParameters.ParamType.QUERY,
											"fields[profile-suppression-bulk-delete-job]", value.text)));
		}
		builder.addParam(new HttpRequestNodeParameters.Param(HttpRequestNodeParameters.ParamType.HEADER, "revision",
				revision));
		// The GET request carries no body and expects a JSON:API media-type response.
		builder.setBodyType(HttpRequestNodeParameters.BodyType.NONE);
		builder.setResponseType("application/vnd.api+json");
		// Looks up the mapper in MAPPERS whose identifier matches resultFormat.
		builder.pickResponseMapper(MAPPERS, resultFormat);
		return builder.build();
	}
}
