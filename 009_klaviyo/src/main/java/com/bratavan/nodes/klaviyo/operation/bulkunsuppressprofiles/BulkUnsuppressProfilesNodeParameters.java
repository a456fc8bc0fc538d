/*
 * Defines the settings of the bulk-unsuppress node and converts them into a single POST request to
 * the suppression bulk-delete-jobs path. Besides the revision header, JSON body and result format,
 * it offers an optional sparse-fieldset list. A checkbox both shows the array widget and decides
 * whether the list's entries become query parameters. A custom persistor stores the array as a
 * plain string array under one key, and each element is restricted to a fixed list of field names.
 * The static MAPPERS list supplies the dialog choices, the default format and the mapper chosen in
 * getRequestParams().
 */
package com.bratavan.nodes.klaviyo.operation.bulkunsuppressprofiles;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
final class BulkUnsuppressProfilesNodeParameters implements HttpRequestNodeParameters {

	// Array element persistor
	private static final class Fields_Profile_Suppression_Bulk_Delete_JobPersistor implements NodeParametersPersistor<Fields_Profile_Suppression_Bulk_Delete_Job[]> {
		/**
		 * Default for the single element when nothing is stored. It reads the outer value table,
		 * so that table's first entry, completed_at, is what fresh or older settings get.
		 */
		static final String DEFAULT_ELEMENT_VALUE = FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES[0];
		/**
		 * The one settings key shared by load, save and getConfigPaths. Renaming it makes
		 * previously saved arrays load as the default.
		 */
		static final String CONFIG_KEY = "fieldsProfileSuppressionBulkDeleteJob";

		@Override
		public Fields_Profile_Suppression_Bulk_Delete_Job[] load(NodeSettingsRO settings) throws InvalidSettingsException {
			// Reads the stored string array, falling back to a one-element array holding the
			// default, and wraps each string in an element object. For example, a missing key
			// yields [completed_at], and a stored [id, status] yields two elements.
			return Arrays.stream(settings.getStringArray(CONFIG_KEY, new String[] { DEFAULT_ELEMENT_VALUE })).map(Fields_Profile_Suppression_Bulk_Delete_Job::new).toArray(Fields_Profile_Suppression_Bulk_Delete_Job[]::new);
		}

		@Override
		public void save(Fields_Profile_Suppression_Bulk_Delete_Job[] obj, NodeSettingsWO settings) {
			// Keeps only each element's text, so the array round-trips as plain strings under
			// CONFIG_KEY.
			String[] stringArray = Arrays.stream(obj).map(s -> s.text).toArray(String[]::new);
			settings.addStringArray(CONFIG_KEY, stringArray);
		}

		/**
		 * Reports CONFIG_KEY as the only path this persistor writes.
		 */
		public String[][] getConfigPaths() {
			return new String[][] { { CONFIG_KEY } };
		}

	}

	// Array element type
    static final class Fields_Profile_Suppression_Bulk_Delete_Job implements WidgetGroup {

		/**
		 * Each element holds one field name, picked from the fixed list returned by the nested
		 * provider.
		 */
		@Widget(title="", description="")
		@ChoicesProvider(value=Fields_Profile_Suppression_Bulk_Delete_JobChoicesProvider.class)
	    String text;

		/**
		 * Returns the outer value table as a list view. The same table supplies the persistor's
		 * default element.
		 */
		private final static class Fields_Profile_Suppression_Bulk_Delete_JobChoicesProvider implements StringChoicesProvider {
			public List<String> choices(NodeParametersInput context) {
				return Arrays.asList(FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES);
			}
		}

		Fields_Profile_Suppression_Bulk_Delete_Job() {}

	    /**
	     * Used by load and by the array field's default to build an element from a stored string.
	     */
	    Fields_Profile_Suppression_Bulk_Delete_Job(String text) { this.text = text; }
	}

	/**
	 * Marker type that links the checkbox value to the SHOW effect on the array widget.
	 */
	private static final class FieldsProfileSuppressionBulkDeleteJobEnabledRef implements BooleanReference {}

	/**
	 * False by default, so no fields query parameters are sent unless the user enables this.
	 * Settings without this key load as false.
	 */
	@Widget(title = "Set Fields[profile Suppression Bulk Delete Job]", description = "Enable to set the optional field <b>Fields[profile Suppression Bulk Delete Job]</b>")
	@ValueReference(FieldsProfileSuppressionBulkDeleteJobEnabledRef.class)
	@Migrate(loadDefaultIfAbsent=true)
	boolean fieldsProfileSuppressionBulkDeleteJobEnabled;

	/**
	 * Shown only while the checkbox is on. When the checkbox is off, the entries are kept but
	 * getRequestParams() ignores them. The default array holds one element with the persistor
	 * default.
	 */
	@Widget(title = "Fields[profile Suppression Bulk Delete Job]", description = """
		For more information please visit https://developers.klaviyo.com/en/v2026-07-15/reference/api-overview#sparse-fieldsets
		""")
	@Migrate(loadDefaultIfAbsent=true)
	@Effect(predicate=FieldsProfileSuppressionBulkDeleteJobEnabledRef.class, type=Effect.EffectType.SHOW)
	@ArrayWidget(elementLayout=ArrayWidget.ElementLayout.HORIZONTAL_SINGLE_LINE, addButtonText="Add")
	@Persistor(value=Fields_Profile_Suppression_Bulk_Delete_JobPersistor.class)
	Fields_Profile_Suppression_Bulk_Delete_Job[] fieldsProfileSuppressionBulkDeleteJob = new Fields_Profile_Suppression_Bulk_Delete_Job[] { new Fields_Profile_Suppression_Bulk_Delete_Job(Fields_Profile_Suppression_Bulk_Delete_JobPersistor.DEFAULT_ELEMENT_VALUE) };

	/**
	 * Allowed field names. Only index 0 has a special role, since it becomes the default element.
	 */
	private static final String[] FIELDS_PROFILE_SUPPRESSION_BULK_DELETE_JOB_VALUES = { "completed_at", "completed_count", "created_at", "id", "skipped_count", "status", "total_count" };

    /**
     * Sent as the revision request header. Saved settings without this key load with the default.
     */
    @Widget(title = "Revision", description = """
    			API endpoint revision (format: YYYY-MM-DD[.suffix])
    			""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2026-07-15";

	/**
	 * Sent unchanged as the JSON body. It starts as null, and the dialog asks for a non-empty
	 * value.
	 */
	@Widget(title = "Body", description = """
				Unsuppresses one or more profiles from receiving marketing. Currently, supports email only. If a profile is not
			found with the given email, no action will be taken.
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Stores a mapper identifier. The default is the identifier of whichever mapper sorts first in
     * MAPPERS.
     */
    @Widget(title = "Result Format", description = """
    		<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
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
    @ChoicesProvider(BulkUnsuppressProfilesNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Offers exactly the entries of MAPPERS as dialog choices.
     */
    private final static class BulkUnsuppressProfilesNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers(){
            return MAPPERS;
        }
    }

    /**
     * Filled once in the static block. The provider, the default and getRequestParams() all read
     * this same list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();


    static {

        // The Jolt shift moves type, id, attributes, relationships and links from the response's
        // data object into row 0, cells 0 to 4. Those indices follow the order of the
        // addBodyColumn calls, so adding or moving a column needs the same change in the spec.
        // Type and Id become string cells; the other three become JSON cells.
        MAPPERS.add(new TransformToTableMapper.Builder()
				.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
				.addBodyColumn(new DataColumnSpecCreator("Type", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Id", org.knime.core.data.def.StringCell.StringCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Attributes", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Relationships", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
				.addBodyColumn(new DataColumnSpecCreator("Links", org.knime.core.data.json.JSONCellFactory.TYPE).createSpec())
				.build()
			);
        // Raw mapper that keeps the response body alongside the status code.
        MAPPERS.add(new SimpleResponseMapper.Builder().withBody().build());
        // Adds extension mappers registered for this operation id, if any.
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("bulk_unsuppress_profiles"));
        // Sorts by ascending priority. The sort is stable, so ties keep insertion order, and with
        // equal priorities the structured mapper stays first and is the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    @Override
    public void validate() throws InvalidSettingsException {
      	// Revision is checked first, so when both values are empty the error names Revision.
      	if (this.revision == null || this.revision.isEmpty()) {
      		throw new InvalidSettingsException("Value for “Revision” is required.");
      	}
      	if (this.resultFormat == null || this.resultFormat.isEmpty()) {
      		throw new InvalidSettingsException("Value for “Result Format” is required.");
      	}
    }

    @Override
    public HttpRequestParams getRequestParams() {
		final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		builder.setMethod("POST");
		builder.setPath("/api/profile-suppression-bulk-delete-jobs");
		// Only when the checkbox is on, one query parameter is added per array element, all under
		// the same name. For example, elements id and status add two parameters, with values id
		// and status.
		if (this.fieldsProfileSuppressionBulkDeleteJobEnabled) {
			Arrays.stream(this.fieldsProfileSuppressionBulkDeleteJob).forEach(pv -> builder.addParam(new Param(ParamType.QUERY, "fields[profile-suppression-bulk-delete-job]", pv.text)));
		}
		builder.addParam(new Param(ParamType.HEADER, "revision", revision));
		builder.setBodyType(BodyType.JSON);
		builder.setJsonBody(this.body);
		// Declares the JSON:API media type as the response type; the unsubscribe node sets none.
		builder.setResponseType("application/vnd.api+json");
		// Looks up the mapper whose identifier equals resultFormat in the same sorted list the
		// dialog offered.
		builder.pickResponseMapper(MAPPERS, this.resultFormat);
		return builder.build();
    }

}
