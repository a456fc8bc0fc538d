/*
 * Collects the tag Id, API revision, JSON body and result format, and converts them into one
 * DELETE request description. The static MAPPERS list, filled at class load from a simple mapper
 * plus extension mappers registered for this operation id and then ordered by priority, serves as
 * the Result Format choices and as the lookup table at request time. validate() guards the
 * required fields before getRequestParams() assembles the request.
 */
package com.bratavan.nodes.klaviyo.operation.removetagfromcampaigns;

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

final class RemoveTagFromCampaignsNodeParameters implements HttpRequestNodeParameters {

	/**
	 * A missing key loads the null default on load, so older settings fail validate() instead of
	 * failing to load.
	 */
	@TextInputWidget(minLengthValidation=IsNotEmptyValidation.class)
	@Migrate(loadDefaultIfAbsent = true)
	@Widget(title = "Id", description = 
		"""
		The Tag ID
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
	 * Initialized from the first sorted mapper; MAPPERS is already populated because static
	 * initialization finishes before any instance is built.
	 */
	@ChoicesProvider(RemoveTagFromCampaignsNodeParametersResponseMapperChoicesProvider.class)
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
	 * Gives the annotation a concrete class that returns the shared MAPPERS list, so the dialog
	 * and getRequestParams() work from the same mappers.
	 */
	private static final class RemoveTagFromCampaignsNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
		
	}
	
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
	
	static {
		
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
			
		MAPPERS.addAll( ExtensionResponseMapper.matchingOperationId("remove_tag_from_campaigns") );
		
		// Sorting is stable, so ties keep the simple mapper at index 0; a lower-priority extension
		// mapper would take index 0 and become the default format.
		MAPPERS.sort( Comparator.comparing(ResponseMapper::priority) );
		
	}
	
	@Override
	public void validate() throws InvalidSettingsException {
		
		// Only null and zero-length values are rejected; the first failing field stops the check.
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
		builder.setPath("/api/tags/{id}/relationships/campaigns");
		
		// Named id so it lines up with the {id} placeholder in the path; the tag id goes in the
		// path, the revision in a header.
		builder.addParam( new Param(ParamType.PATH, "id", id) );
		builder.addParam( new Param(ParamType.HEADER, "revision", revision) );
		
		builder.setBodyType( BodyType.JSON );
		builder.setJsonBody( body );
		
		// Passes the same list the dialog offered, together with the stored identifier, to the
		// builder.
		builder.pickResponseMapper( MAPPERS, resultFormat );
		
		return builder.build();
		
	}
	
}
