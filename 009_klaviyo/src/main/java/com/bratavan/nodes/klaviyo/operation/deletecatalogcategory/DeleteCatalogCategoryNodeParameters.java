/*
 * Collects the settings for deleting a catalog category and turns them into one HTTP request
 * description. The three string fields are bound to the dialog. validate() must find each
 * non-empty, and getRequestParams() then maps the ID to a path parameter and the revision to a
 * header, and picks a response mapper by the chosen format. One static MAPPERS list supplies both
 * the format choices and that pick, so they cannot disagree.
 */
package com.bratavan.nodes.klaviyo.operation.deletecatalogcategory;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation.PatternValidation;

/**
 * Parameters class for {@link DeleteCatalogCategoryNodeFactory}. Builds the HTTP request
 * from the values in the config.
 */
final class DeleteCatalogCategoryNodeParameters implements HttpRequestNodeParameters {

    /**
     * The help text describes a compound ID, but the code checks only that the value is not empty.
     * It then passes the string as is as the "id" path parameter.
     */
    @Widget(title = "Id", description = """
            The catalog category ID is a compound ID (string), with format: <tt>{integration}:::{catalog}:::{external_id}</tt>. Currently, the only supported integration type is <tt>$custom</tt>, and the only supported catalog is <tt>$default</tt>.
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String id = null;

    /**
     * Sent as the "revision" header. Saved settings without this key load the default.
     */
    @Widget(title = "Revision", description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """)
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    /**
     * Initialized from the first entry of the sorted MAPPERS. That list is already filled here,
     * since static fields and the static block run at class initialization, before any instance is
     * built.
     */
    @Widget(title = "Result Format", description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            \t<li><b>status:</b> HTTP status code</li>
            </ul>
            """)
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(DeleteCatalogCategoryNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Holds the simple raw-response mapper plus any extension mappers registered for
     * "delete_catalog_category". It is filled in the static block and read by the choices provider
     * and by getRequestParams().
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("delete_catalog_category"));
        // Orders by ascending priority. The sort is stable, so with equal priorities the simple
        // mapper, added first, keeps index 0 and stays the default.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the result-format dropdown the same list that getRequestParams() searches, so every
     * offered format can be resolved.
     */
    private static final class DeleteCatalogCategoryNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {

		@Override
		public List<ResponseMapper> getResponseMappers() {
			return MAPPERS;
		}

	}

    /**
     * Checks the fields in declaration order and throws on the first null or empty value; later
     * fields are not checked once one fails. Whitespace-only values pass.
     */
    @Override
    public void validate() throws InvalidSettingsException {
        if (this.id == null || this.id.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cId\u201d is required.");
        }
        if (this.revision == null || this.revision.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cRevision\u201d is required.");
        }
        if (this.resultFormat == null || this.resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for \u201cResult Format\u201d is required.");
        }
    }

    /**
     * Builds a bodiless DELETE whose path template holds an {id} placeholder. It is filled by the
     * PATH parameter of the same name, and the revision travels as a header. The stored format
     * identifier chooses which MAPPERS entry reads the response.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        final HttpRequestParams.Builder builder = new HttpRequestParams.Builder();
        builder.setMethod("DELETE");
        builder.setPath("/api/catalog-categories/{id}");
        builder.addParam(new Param(ParamType.PATH, "id", this.id));
        builder.addParam(new Param(ParamType.HEADER, "revision", this.revision));
        builder.setBodyType(BodyType.NONE);
        builder.pickResponseMapper(MAPPERS, this.resultFormat);
        return builder.build();
    }

}
