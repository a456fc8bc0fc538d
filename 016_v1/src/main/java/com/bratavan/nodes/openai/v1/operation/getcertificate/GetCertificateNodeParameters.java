/*
 * Holds the settings of the certificate lookup node and turns them into the parts of an HTTP
 * request. The required certificate id becomes the certificate_id path parameter, and when Set
 * Include is ticked each Include entry becomes one include query parameter. A custom persistor
 * stores the Include entries as a flat string array. The chosen Result Format string selects one
 * of two response mappers, a Jolt-based table mapper or a raw body mapper, by matching its
 * identifier.
 */
package com.bratavan.nodes.openai.v1.operation.getcertificate;

import com.bratavan.nodes.openai.v1.HttpRequestNodeParameters;
import com.bratavan.nodes.openai.v1.NodeParametersUtils;
import com.bratavan.nodes.openai.v1.ResponseMapper;
import com.bratavan.nodes.openai.v1.SimpleResponseMapper;
import com.bratavan.nodes.openai.v1.TransformToTableMapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.knime.core.data.DataColumnSpecCreator;
import org.knime.core.data.def.BooleanCell.BooleanCellFactory;
import org.knime.core.data.def.LongCell.LongCellFactory;
import org.knime.core.data.def.StringCell.StringCellFactory;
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
import org.knime.node.parameters.updates.Effect.EffectType;
import org.knime.node.parameters.updates.ValueReference;
import org.knime.node.parameters.updates.util.BooleanReference;
import org.knime.node.parameters.widget.choices.ChoicesProvider;
import org.knime.node.parameters.widget.choices.StringChoicesProvider;
import org.knime.node.parameters.widget.text.TextInputWidget;
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation;

@SuppressWarnings("restriction")
class GetCertificateNodeParameters implements HttpRequestNodeParameters {

    /**
     * Saves Include[] under the single key "include" as a plain string array and rebuilds one
     * Include per string on load, so element order is kept both ways.
     */
    private final static class IncludePersistor implements NodeParametersPersistor<Include[]> {

        static final String CONFIG_KEY = "include";

        @Override
        public Include[] load(final NodeSettingsRO settings) throws InvalidSettingsException {
            // getStringArray throws InvalidSettingsException when the key is missing; an empty
            // stored array loads as an empty Include array.
            return Arrays.stream(settings.getStringArray(CONFIG_KEY)) //
                .map(Include::new) //
                .toArray(Include[]::new);
        }

        @Override
        public void save(final Include[] obj, final NodeSettingsWO settings) {
            var stringArray = Arrays.stream(obj) //
                .map(s -> s.text) //
                .toArray(String[]::new);
            settings.addStringArray(CONFIG_KEY, stringArray);
        }

        @Override
        public String[][] getConfigPaths() {
            // Reports the one settings path this persistor owns, which is the same key that save
            // writes.
            return new String[][] {{CONFIG_KEY}};
        }
    }

    /**
     * One entry of the Include array widget; its only field is the chosen value, which becomes one
     * include query parameter.
     */
    final static class Include implements WidgetGroup {

        /**
         * Supplies the dropdown choices for each entry, which are exactly the values in
         * INCLUDE_VALUES, currently a single one.
         */
        private final static class IncludeChoicesProvider implements StringChoicesProvider {
            @Override
            public List<String> choices(final NodeParametersInput context) {
                return Arrays.asList(INCLUDE_VALUES);
            }
        }

        @Widget(title = "", description = "")
        @ChoicesProvider(IncludeChoicesProvider.class)
        String text;

        /**
         * Leaves text null; the one-argument constructor below is the one used by the persistor
         * and by the field default.
         */
        Include() {
        }

        Include(final String text) {
            this.text = text;
        }
    }

    /**
     * Required and starts as null, so an unconfigured node fails validate with a clear message;
     * loadDefaultIfAbsent makes settings that lack this key load that null instead of raising an
     * error.
     */
    @Widget(title = "Certificate Id", description = """
    		Unique ID of the certificate to retrieve.
    		""")
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = IsNotEmptyValidation.class)
    String certificateId = null;

    /**
     * Gates the include query parameter: getQueryParams reads include only when this is true, and
     * IncludeEnabledRef exposes the value so the Include widget is shown only while the box is
     * ticked.
     */
    @Widget(title = "Set Include", description = """
			Enable to set the optional field <b>Include</b>""")
    @ValueReference(IncludeEnabledRef.class)
    @Migrate(loadDefaultIfAbsent = true)
    boolean includeEnabled = false;

    private static final class IncludeEnabledRef implements BooleanReference {
    }


    /**
     * Defaults to one entry holding "content", so ticking Set Include alone already sends
     * include=content. While the box is unticked, the array is still kept and saved, but it is
     * ignored.
     */
    @Widget(title = "Include", description = """
			A list of additional fields to include in the response. Currently the only supported value is <tt>content</tt> to fetch the PEM content of the certificate.
			""")
    @Migrate(loadDefaultIfAbsent = true)
    @Effect(predicate = IncludeEnabledRef.class, type = EffectType.SHOW)
    @ArrayWidget
    @Persistor(IncludePersistor.class)
    Include[] include = new Include[] {new Include(INCLUDE_VALUES[0])};

	/**
	 * Because this field is static, it is initialized at class load, before any instance
	 * initializer reads it, including the default for include above.
	 */
	private static final String[] INCLUDE_VALUES = new String[] { "content" };

	/**
	 * Defaults to the identifier of the first mapper, the structured table. The value must equal
	 * some mapper's identifier for getResponseMapper to succeed.
	 */
	@Widget(title = "Result Format", description = """
	<p>Specify how the response should be mapped to the table output. The following formats are available:</p>
	<p><b>Structured Table:</b> Returns a parsed table with data split into rows
	and columns.</p>
	<ul>
		<li><b>Object:</b> <p>The object type.</p>
<ul>
<li>If creating, updating, or getting a specific certificate, the object type is <tt>certificate</tt>.</li>
<li>If listing, activating, or deactivating certificates for the organization, the object type is <tt>organization.certificate</tt>.</li>
<li>If listing, activating, or deactivating certificates for a project, the object type is <tt>organization.project.certificate</tt>.</li>
</ul></li>
		<li><b>Id:</b> The identifier, which can be referenced in API endpoints</li>
		<li><b>Name:</b> The name of the certificate.</li>
		<li><b>Created At:</b> The Unix timestamp (in seconds) of when the certificate was uploaded.</li>
		<li><b>Certificate Details:</b> </li>
		<li><b>Active:</b> Whether the certificate is currently active at the specified scope. Not returned when getting details for a specific certificate.</li>
	</ul>
	<p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
	<ul>
		<li><b>body:</b> Response body</li>
		<li><b>status:</b> HTTP status code</li>
	</ul>
			""")
	@Migration(NodeParametersUtils.ResponseMapperMigration.class)
	@ChoicesProvider(GetCertificateNodeParametersResponseMapperChoicesProvider.class)
	String resultFormat = MAPPERS[0].identifier();

    /**
     * The Jolt shift sends each top-level response field to a cell of row 0, and the index i in
     * rows[0][i] must match the order of the addBodyColumn calls. For example, created_at goes to
     * rows[0][3], the fourth column Created At, which is typed as a long. certificate_details
     * stays nested JSON in column index 4.
     */
    private final static ResponseMapper[] MAPPERS = {
        new TransformToTableMapper.Builder() //
            .useJoltMapping(
					"[{\"operation\":\"shift\",\"spec\":{\"object\":\"rows[0][0]\",\"id\":\"rows[0][1]\",\"name\":\"rows[0][2]\",\"created_at\":\"rows[0][3]\",\"certificate_details\":\"rows[0][4]\",\"active\":\"rows[0][5]\"}}]") //
            .addBodyColumn(new DataColumnSpecCreator("Object", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Id", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Name", StringCellFactory.TYPE).createSpec()) //
            .addBodyColumn(new DataColumnSpecCreator("Created At", LongCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Certificate Details", JSONCellFactory.TYPE).createSpec()) //
			.addBodyColumn(new DataColumnSpecCreator("Active", BooleanCellFactory.TYPE).createSpec()) //
            .build(), //
        new SimpleResponseMapper.Builder() //
            .withBody() //
            .build() //
    };

	/**
	 * Gives the shared choices provider the same MAPPERS array, so the dropdown lists exactly the
	 * mappers that getResponseMapper can return.
	 */
	private static final class GetCertificateNodeParametersResponseMapperChoicesProvider
			extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public ResponseMapper[] getResponseMappers() {
			return MAPPERS;
		}
	}

    @Override
    public ResponseMapper getResponseMapper() {
        // Searches the two mappers for the one whose identifier equals resultFormat. A null or
        // unknown value matches nothing, and orElseThrow then raises NoSuchElementException.
        return Arrays.stream(MAPPERS) //
            .filter(m -> m.identifier().equals(this.resultFormat)) //
            .findFirst() //
            .orElseThrow();
    }

    /**
     * Only the id and the result format are inspected. includeEnabled and the include entries are
     * not examined, and resultFormat is checked for presence only, not against the mapper
     * identifiers.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        // Check for missing or empty required parameters
        if (this.certificateId == null || this.certificateId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Certificate Id” is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    @Override
    public String getResponseType() {
        return "application/json";
    }

    /**
     * Always exactly one path parameter, and its name must match the {certificate_id} placeholder
     * in the factory's request path.
     */
    @Override
    public List<Param> getPathParams() {
        var params = new ArrayList<Param>();

        // Add required path parameters
        params.add(new HttpRequestNodeParameters.Param("certificate_id", this.certificateId));

        return params;
    }

    @Override
    public List<Param> getQueryParams() {
        var params = new ArrayList<Param>();

        // Add optional query parameters
        if (this.includeEnabled) {
            // Adds one include parameter per entry, in array order; duplicates are repeated, and
            // an empty array adds none. With the default array and the box ticked, the result is a
            // single include=content.
            Arrays.stream(this.include) //
                    .forEach(value -> params.add(new Param("include", value.text)));
        }

        return params;
    }

    /**
     * NONE pairs with getJsonBody returning null, because this GET request carries no body.
     */
    @Override
    public BodyType getBodyType() {
        return BodyType.NONE;
    }

    @Override
    public String getJsonBody() {
        return null;
    }
}
