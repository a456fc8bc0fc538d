/*
 * Defines the dialog settings for the catalog-category request and the two ways its reply can
 * become a table. The model takes revision and body to build the request, and getResponseMapper
 * picks the MAPPERS entry whose identifier equals resultFormat. The dialog offers that field's
 * options through a choices provider over the same array. New settings default to the
 * structured-table mapper, while saved settings missing resultFormat are migrated to
 * "raw_response". validateSettings checks revision and result format; body is guarded only by the
 * dialog's non-empty validation.
 */
package com.bratavan.nodes.klaviyo.operation.createcatalogcategory;

import com.bratavan.nodes.klaviyo.ResponseMapper;
import com.bratavan.nodes.klaviyo.SimpleResponseMapper;
import com.bratavan.nodes.klaviyo.TransformToTableMapper;

import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.StringCell;
import org.knime.core.data.json.JSONCellFactory;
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
import org.knime.core.webui.node.dialog.defaultdialog.widget.validation.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

class CreateCatalogCategoryNodeSettings implements DefaultNodeSettings {
	
	/**
	 * Builds one dialog choice per mapper, with the identifier as stored value and the label as
	 * display text, so the option list always follows the MAPPERS array.
	 */
	private static final class ResponseMapperChoicesProvider implements TypedStringChoicesProvider {
		@Override
		public List<TypedStringChoice> computeState(DefaultNodeSettingsContext context)
				throws StateComputationFailureException {
			return Arrays.stream(MAPPERS)
					.map(m -> new TypedStringChoice(m.identifier(), m.label(), null))
					.toList();
		}
	}
    
	/**
	 * Becomes the revision header of the request; loadDefaultIfAbsent supplies the default for
	 * older settings that lack the key.
	 */
	@Widget(title = "Revision", description = """
		API endpoint revision (format: YYYY-MM-DD[.suffix])
		""")
	@Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String revision = "2025-07-15";
	
    /**
     * JSON text posted as the request body; when it stays null the model sends an empty body with
     * no media type.
     */
    @Widget(title = "Body", description = """
		
		""")
    @Migrate(loadDefaultIfAbsent = true)
	@TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String body = null;

    /**
     * Holds a mapper identifier, not an index; because MAPPERS is static it is set up at class
     * load, before this instance initialiser reads MAPPERS[0], although it is declared below.
     */
    @Widget(title="Result Format", description = """
        <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
        <p><b>Structured Table:</b> Returns a parsed table with data split into rows
        and columns.</p>
        <ul>
        \t<li><b>Type:</b> </li>
        \t<li><b>Id:</b> The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.</li>
        \t<li><b>Attributes:</b> </li>
        \t<li><b>Relationships:</b> </li>
        \t<li><b>Links:</b> </li>
        </ul>
        <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
        <ul>
        \t<li><b>body:</b> Response body</li>
        \t<li><b>status:</b> HTTP status code</li>
        </ul>
        """)
    @Migration(ResponseMapperMigration.class)
    @ChoicesProvider(ResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift places data.type, data.id, data.attributes, data.relationships and data.links
     * into cells 0 to 4 of one row, matching the order of the five body columns below, so the two
     * must be edited together. A reply {"data":{"type":"catalog-category","id":"x",...}} gives one
     * row with Type "catalog-category" and Id "x", the rest as JSON cells.
     */
    private static final ResponseMapper[] MAPPERS = new ResponseMapper[] {
	new TransformToTableMapper.Builder()
			.useJoltMapping("[{\"operation\":\"shift\",\"spec\":{\"data\":{\"type\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"attributes\":\"rows[0][2]\",\"relationships\":\"rows[0][3]\",\"links\":\"rows[0][4]\"}}}]")
		.addBodyColumn(new DataColumnSpecCreator("Type", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Id", StringCell.StringCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Attributes", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Relationships", JSONCellFactory.TYPE).createSpec())
		.addBodyColumn(new DataColumnSpecCreator("Links", JSONCellFactory.TYPE).createSpec())
		.build(),
	new SimpleResponseMapper.Builder()
		.withBody()
		.build()
	};

    /**
     * Runs only for saved settings with no resultFormat string and sets "raw_response"; this
     * resolves only if a mapper in MAPPERS uses that identifier.
     */
    private static final class ResponseMapperMigration implements NodeSettingsMigration<String> {
    	@Override
		public List<ConfigMigration<String>> getConfigMigrations() {
			return Arrays.asList(ConfigMigration.builder(settings -> "raw_response")
					.withMatcher(t -> t.getString("resultFormat", null) == null)
					.build());
		}
    }

    /**
     * Scans MAPPERS for the matching identifier; an unknown value makes orElseThrow throw
     * NoSuchElementException, failing configure or execute.
     */
    ResponseMapper getResponseMapper() {
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }

	/**
	 * Invoked first in configure; null and empty strings are both rejected.
	 */
	void validateSettings() throws InvalidSettingsException {
		if (revision == null || revision.isEmpty()) {
			throw new InvalidSettingsException("Value for “Revision” is required.");
		}
		if (resultFormat == null || resultFormat.isEmpty()) {
			throw new InvalidSettingsException("Value for “Result Format” is required.");
		}
    }

	/**
	 * Constant JSON:API media type, sent as the accept header and passed to the mapper when
	 * building both the spec and the table.
	 */
	String getResponseType() {
		return "application/vnd.api+json";
	}
}
