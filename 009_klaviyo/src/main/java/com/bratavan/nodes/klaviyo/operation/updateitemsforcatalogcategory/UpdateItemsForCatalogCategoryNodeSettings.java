/*
 * Holds the dialog settings for updating the items of a catalog category: the compound category
 * id, the API revision, a JSON body and the result format naming a response mapper. MAPPERS feeds
 * both the dialog's choice list and getResponseMapper, which keeps the offered identifiers and the
 * resolvable ones the same. A migration fills in raw_response when stored settings lack a result
 * format. validateSettings checks the required fields before the node model builds its request.
 */
package com.bratavan.nodes.klaviyo.operation.updateitemsforcatalogcategory;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.webui.node.dialog.configmapping.ConfigMigration;
import org.knime.core.webui.node.dialog.defaultdialog.DefaultNodeSettings;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migrate;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.Migration;
import org.knime.core.webui.node.dialog.defaultdialog.persistence.api.NodeSettingsMigration;
import org.knime.core.webui.node.dialog.defaultdialog.util.updates.StateComputationFailureException;
import org.knime.core.webui.node.dialog.defaultdialog.widget.TextInputWidget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.Widget;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.ChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoice;
import org.knime.core.webui.node.dialog.defaultdialog.widget.choices.TypedStringChoicesProvider;
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation;

@SuppressWarnings("restriction")
class UpdateItemsForCatalogCategoryNodeSettings implements DefaultNodeSettings {

	/**
	 * Builds one dialog choice per mapper from its identifier and label, keeping the array order.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(final DefaultNodeSettingsContext context) throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}

	/**
	 * Placed into the request path after encoding; validateSettings requires it to be non-null and
	 * non-empty.
	 */
	@Widget(title = "Id", description = """
			The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
			""")
			@Migrate(loadDefaultIfAbsent = true)
			@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
			String id = null;

	/**
	 * Becomes the revision header value; validateSettings requires it.
	 */
	@Widget(title = "Revision", description = """
			API endpoint revision (format: YYYY-MM-DD[.suffix])
			""")
			@Migrate(loadDefaultIfAbsent = true)
			@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
			String revision = "2025-07-15";

	/**
	 * Sent as the JSON body of the PATCH; null leads the model to send an empty body.
	 */
	@Widget(title = "Body", description = """
			
			""")
			@Migrate(loadDefaultIfAbsent = true)
			@TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
			String body = null;

	/**
	 * Resolved against the MAPPERS identifiers; a value with no match makes getResponseMapper
	 * throw.
	 */
	@Widget(title = "Result Format", description = """
			<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
			<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
			<ul>
				<li><b>status:</b> HTTP status code</li>
			</ul>
			""")
	@Migration(ResponseMapperMigration.class)
	@ChoicesProvider(ResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

	/**
	 * For stored settings whose resultFormat is absent or null, this supplies raw_response as the
	 * loaded value.
	 */
	private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
		@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(
					ConfigMigration.builder(s -> "raw_response").withMatcher(t -> t.getString("resultFormat", null) == null).build()
					);
		}
	}

	/**
	 * Only one mapper is defined, so its identifier is the default and the only choice.
	 */
	private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
			new SimpleResponseMapper.Builder().build()
	};

	/**
	 * Returns the first mapper whose identifier equals resultFormat; for a null or unmatched
	 * value, orElseThrow throws NoSuchElementException.
	 */
	ResponseMapper getResponseMapper() {
		return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
	}

	/**
	 * Each check throws on null or empty input; body is not checked, and a null body is handled by
	 * the model.
	 */
	void validateSettings() throws InvalidSettingsException {
		if(id==null || id.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
		}
		if(revision==null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
		}
		if(resultFormat==null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
		}
	}

	/**
	 * Returns the empty string in every case; configure and execute pass it to the mapper as the
	 * response type.
	 */
	String getResponseType() {
		return "";
	}
}
