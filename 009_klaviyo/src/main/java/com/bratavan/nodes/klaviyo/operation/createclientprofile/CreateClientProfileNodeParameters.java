/*
 * Holds the dialog settings for the client profile request and turns them into HttpRequestParams
 * for a POST to /client/profiles. One static list of response mappers, sorted by priority, is used
 * in three places: it supplies the default Result Format, it feeds the dialog choices through the
 * nested provider, and getRequestParams searches it to turn the stored identifier back into a
 * mapper. validate() rejects a missing Company Id, Revision or Result Format. Body is not checked
 * there, only by its text widget.
 */
package com.bratavan.nodes.klaviyo.operation.createclientprofile;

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
import org.knime.node.parameters.widget.text.TextInputWidgetValidation;

final class CreateClientProfileNodeParameters implements HttpRequestNodeParameters {

    @Widget(
        title = "Company Id",
        description = """
            Your Public API Key / Site ID. See <a href="https://help.klaviyo.com/hc/en-us/articles/115005062267">this article</a> for more details.
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String companyId = null;

    @Widget(
        title = "Revision",
        description = """
            API endpoint revision (format: YYYY-MM-DD[.suffix])
            """
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String revision = "2026-07-15";

    @Widget(
        title = "Body",
        description = "\n"
    )
    @Migrate(loadDefaultIfAbsent = true)
    @TextInputWidget(minLengthValidation = TextInputWidgetValidation.PatternValidation.IsNotEmptyValidation.class)
    String body = null;

    @Widget(
        title = "Result Format",
        description = """
            <p>Specify how the response should be mapped to the table output. The following formats are available:</p>
            <p><b>Raw Response:</b> Returns the raw response in a single row with the following columns:</p>
            <ul>
            	<li><b>status:</b> HTTP status code</li>
            </ul>
            """
    )
    @Migration(NodeParametersUtils.ResponseMapperMigration.class)
    @ChoicesProvider(CreateClientProfileNodeParametersResponseMapperChoicesProvider.class)
    String resultFormat = MAPPERS.get(0).identifier();

    /**
     * Filled once in the static block below and never copied, so the choices provider hands out
     * this same mutable list.
     */
    private static final List<ResponseMapper> MAPPERS = new ArrayList<>();
    static {
        MAPPERS.add(new SimpleResponseMapper.Builder().build());
        MAPPERS.addAll(ExtensionResponseMapper.matchingOperationId("create_client_profile"));
        // List.sort is stable, so when priorities are equal the SimpleResponseMapper, which was
        // added first, stays ahead of the extension mappers.
        MAPPERS.sort(Comparator.comparing(ResponseMapper::priority));
    }

    /**
     * Gives the dialog the same list that getRequestParams searches, so the identifiers offered
     * and the identifiers looked up come from one source.
     */
    private static final class CreateClientProfileNodeParametersResponseMapperChoicesProvider extends NodeParametersUtils.ResponseMapperChoicesProvider {
        @Override
        public List<ResponseMapper> getResponseMappers() {
            return MAPPERS;
        }
    }

    @Override
    public void validate() throws InvalidSettingsException {
        // Checks run in field order and stop at the first failure. isEmpty lets a whitespace-only
        // value, such as a single space, pass.
        if (companyId == null || companyId.isEmpty()) {
            throw new InvalidSettingsException("Value for “Company Id” is required.");
        }
        if (revision == null || revision.isEmpty()) {
            throw new InvalidSettingsException("Value for “Revision” is required.");
        }
        if (resultFormat == null || resultFormat.isEmpty()) {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    /**
     * Besides the method and path, only the company_id query parameter and the revision header are
     * set, and the Body setting is sent as JSON.
     */
    @Override
    public HttpRequestParams getRequestParams() {
        // Each call makes a new builder, so repeated calls share no request state.
        final var builder = new HttpRequestParams.Builder();
        builder.setMethod("POST");
        builder.setPath("/client/profiles");
        builder.addParam(new Param(ParamType.QUERY, "company_id", companyId));

        builder.addParam(new Param(ParamType.HEADER, "revision", revision));

        builder.setBodyType(BodyType.JSON);
        builder.setJsonBody(body);

        // Pick response mapper based on the selected identifier
        builder.pickResponseMapper(MAPPERS, resultFormat);

        return builder.build();
    }
}
