/*
 * Holds the dialog settings for removing profiles from a list and turns them into a single DELETE
 * request description. One static list of result mappers, built at class load, feeds both the
 * Result Format choices and the mapper lookup at request time. validate() must pass before
 * getRequestParams() puts Id in the path, Revision in a header and Body in the JSON payload.
 */
package com.bratavan.nodes.klaviyo.operation.removeprofilesfromlist;

import com.bratavan.nodes.klaviyo.ExtensionResponseMapper;
import com.bratavan.nodes.klaviyo.HttpRequestNodeParameters;
import com.bratavan.nodes.klaviyo.NodeParametersUtils;
import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.node.parameters.Widget;
import org.knime.node.parameters.migration.Migrate;
import org.knime.node.parameters.migration.Migration;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

final class RemoveProfilesFromListNodeParameters implements HttpRequestNodeParameters {

	/**
	 * Settings saved without this key load the null default, which validate() then rejects.
	 */
	@TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	@Widget(title = "Id", description = 
		"""
		
		"""
	)
	String id = null;
	
	@TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	@Widget(title = "Revision", description = 
		"""
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		"""
	)
	String revision = "2026-07-15";
	
	@TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	@Widget(title = "Body", description = 
		"""
		
		"""
	)
	String body = null;
	
	/**
	 * The default is whichever mapper sorts first; this works because the static initializer below
	 * fills MAPPERS before any instance field initializer runs.
	 */
	@ChoicesProvider(RemoveProfilesFromListNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@Widget(title = "Result Format", description = 
	"""
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>status:</b> HTTP status code</li>
	</ul>
	""")
	String resultFormat = MAPPERS.get(0).identifier();
	
	/**
	 * The annotation needs a class, so this wrapper exposes the same MAPPERS list as the dialog
	 * choices, keeping the offered identifiers identical to the ones searched in
	 * getRequestParams().
	 */
	private static final class RemoveProfilesFromListNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
		
	}
	
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	
	static {
		
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
			
		MAPPERS.addAll( ExtensionResponseMapper.matchingOperationId("remove_profiles_from_list") );
		
		// List.sort is stable, so the simple mapper stays first when priorities tie. An extension
		// mapper reporting a lower priority moves to index 0 and becomes the default Result
		// Format.
		MAPPERS.sort( Comparator.comparing(ResponseMapper::priority) );
		
	}
	
	@Override
	public void validate() throws InvalidSettingsException {
		
		// Checks run in field order and stop at the first failure; isEmpty lets a value made only
		// of spaces through.
		if( id == null || id.isEmpty() ) {
			throw new InvalidSettingsException("Value for “Id” is required.");
		}
		
		if( revision == null || revision.isEmpty() ) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		
		if( resultFormat == null || resultFormat.isEmpty() ) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
		
	}
	
	@Override
	public HttpRequestParams getRequestParams() {
		
		HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
		
		builder.setMethod("DELETE");
		builder.setPath("/api/lists/{id}/relationships/profiles");
		
		// The parameter name must match the {id} placeholder in the path set above.
		builder.addParam( new Param(ParamType.PATH, "id", id) );
		builder.addParam( new Param(ParamType.HEADER, "revision", revision) );
		
		builder.setBodyType( BodyType.JSON );
		builder.setJsonBody( body );
		
		builder.pickResponseMapper( MAPPERS, resultFormat );
		
		return builder.build();
		
	}
	
}
