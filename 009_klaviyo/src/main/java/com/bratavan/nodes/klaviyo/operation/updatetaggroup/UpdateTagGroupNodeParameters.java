/*
 * Collects the settings of the tag group update node and converts them into an HTTP request
 * description. At class load, the static MAPPERS list gets the simple mapper and any extension
 * mappers matching the update_tag_group operation, then is sorted by priority. The dialog's result
 * format choices and the request's response mapping both draw on that list. validate must accept
 * the settings before getRequestParams fills the ID into the path and sends the revision as a
 * header.
 */
package com.bratavan.nodes.klaviyo.operation.updatetaggroup;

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

@SuppressWarnings({"restriction", "java:S100"})
final class UpdateTagGroupNodeParameters implements HttpRequestNodeParameters {

	// Null by default, so validate rejects a new node until a tag group ID is entered.
	@Widget(title = "Id", description = """
			The Tag Group ID
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String id = null;

	@Widget(title = "Revision", description = "API endpoint revision (format: YYYY-MM-DD[.suffix])\n")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String revision = "2026-07-15";

	// Null by default and handed to setJsonBody as the JSON request body.
	@Widget(title = "Body", description = """
			
			""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
	String body = null;

	// Initial value is the identifier of the lowest-priority mapper, which sits first after the
	// sort.
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@ChoicesProvider(UpdateTagGroupNodeParametersResponseMapperChoicesProvider.class)
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	String resultFormat = MAPPERS.get(0).identifier();

	// Static and shared with the choices provider; the simple mapper is always added, so get(0) in
	// the resultFormat initializer always finds an element.
	private static final List<ResponseMapper> MAPPERS = new ArrayList<>();

	static {
		MAPPERS.add(new SimpleResponseMapper.Builder().build());
		MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("update_tag_group"));
		// Sorts ascending: priorities 3 and 0 become 0, 3, making the priority-0 mapper the
		// default format.
		MAPPERS.sort(Comparator.comparing(responseMapper -> responseMapper.priority()));
	}

	private static final class UpdateTagGroupNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}
	}

	@Override
	public void validate() throws InvalidSettingsException {
		// Each check throws on the first null or empty value in field order, so later missing
		// fields are reported only after earlier ones are filled.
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

	@Override
	public HttpRequestParams getRequestParams() {
		var b = new HttpRequestParams.Builder();
		b.setMethod("PATCH");
		// The {id} segment is paired with the PATH param named id added below.
		b.setPath("/api/tag-groups/{id}");
		// Parameters
		b.addParam(new Param(ParamType.PATH, "id", this.id));
		b.addParam(new Param(ParamType.HEADER, "revision", this.revision));
		// Body
		b.setBodyType(BodyType.JSON);
		b.setJsonBody(this.body);
		// Response Mapper
		b.pickResponseMapper(MAPPERS, this.resultFormat);
		return b.build();
	}
}
