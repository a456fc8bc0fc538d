/*
 * Holds the node's four parameters (child identifier, domain name, JSON body and result format),
 * each with a settings key and a default. loadSettingsFrom and saveSettingsTo move them to and
 * from the framework's settings store. validateSettings requires every value to be present and the
 * body to match a bundled JSON schema. getResponseMapper turns the stored result-format identifier
 * into one of the MAPPERS. The dialog and the model each own an instance and share values only
 * through saved settings.
 */
package com.bratavan.nodes.brevo.v3.operation.updatechilddomain;

import com.bratavan.nodes.brevo.v3.ResponseMapper;
import com.bratavan.nodes.brevo.v3.SimpleResponseMapper;
import com.bratavan.nodes.brevo.v3.Utils;

import java.util.Arrays;

import org.knime.core.node.InvalidSettingsException;
import org.knime.core.node.NodeSettingsRO;
import org.knime.core.node.NodeSettingsWO;

class UpdateChildDomainNodeSettings
{
    private static final String CHILD_IDENTIFIER_KEY = "childIdentifier";
    /**
     * A null default means a fresh node fails validation until an identifier is entered.
     */
    private static final String CHILD_IDENTIFIER_DEFAULT_VALUE = null;
    private String childIdentifier = CHILD_IDENTIFIER_DEFAULT_VALUE;

    private static final String DOMAIN_NAME_KEY = "domainName";
    private static final String DOMAIN_NAME_DEFAULT_VALUE = null;
    private String domainName = DOMAIN_NAME_DEFAULT_VALUE;

    private static final String BODY_KEY = "body";
    /**
     * Read once at class load from a resource beside this class and shown as the editor's starting
     * body.
     */
    private static final String BODY_DEFAULT_VALUE = Utils.readToString("body_example.json", UpdateChildDomainNodeSettings.class);
    private static final String BODY_JSON_SCHEMA_FILE = "body_schema.json";
    private String body = BODY_DEFAULT_VALUE;

    /**
     * Only one mapper is offered; the dialog's combo box lists this array and getResponseMapper
     * searches it.
     */
    static final ResponseMapper[] MAPPERS = new ResponseMapper[]{new SimpleResponseMapper.Builder().build()};

    private static final String RESULT_FORMAT_KEY = "resultFormat";
    /**
     * The default result format is the first mapper's identifier.
     */
    private static final String RESULT_FORMAT_DEFAULT_VALUE = MAPPERS[0].identifier();
    private String resultFormat = RESULT_FORMAT_DEFAULT_VALUE;

    void saveSettingsTo(NodeSettingsWO settings)
    {
        settings.addString(CHILD_IDENTIFIER_KEY, this.childIdentifier);
        settings.addString(DOMAIN_NAME_KEY, this.domainName);
        settings.addString(BODY_KEY, this.body);
        settings.addString(RESULT_FORMAT_KEY, this.resultFormat);
    }

    void loadSettingsFrom(NodeSettingsRO settings)
    {
        this.childIdentifier = settings.getString(CHILD_IDENTIFIER_KEY, CHILD_IDENTIFIER_DEFAULT_VALUE);
        this.domainName = settings.getString(DOMAIN_NAME_KEY, DOMAIN_NAME_DEFAULT_VALUE);
        this.body = settings.getString(BODY_KEY, BODY_DEFAULT_VALUE);
        // An absent result format falls back to the literal identifier raw_response;
        // getResponseMapper throws if no mapper in MAPPERS has that identifier.
        this.resultFormat = settings.getString(RESULT_FORMAT_KEY, "raw_response");
    }

    void validateSettings() throws InvalidSettingsException
    {
        // Checks run in order and the first failure throws, so only one problem is reported at a
        // time.
        if (childIdentifier == null || childIdentifier.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Child Identifier” is required.");
        }

        if (domainName == null || domainName.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Domain Name” is required.");
        }

        if (body == null || body.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Body” is required.");
        }

        // The schema check comes after the non-empty check, so it only ever receives a body that
        // has text.
        if (!Utils.validateJsonBySchema(this.body, BODY_JSON_SCHEMA_FILE, this.getClass()))
        {
            throw new InvalidSettingsException("“Body” does not conform to the JSON schema.");
        }

        if (resultFormat == null || resultFormat.isEmpty())
        {
            throw new InvalidSettingsException("Value for “Result Format” is required.");
        }
    }

    String childIdentifier()
    {
        return this.childIdentifier;
    }

    void childIdentifier(String value)
    {
        this.childIdentifier = value;
    }
    
    String domainName()
    {
        return this.domainName;
    }

    void domainName(String value)
    {
        this.domainName = value;
    }
    
    String body()
    {
        return this.body;
    }

    void body(String value)
    {
        this.body = value;
    }
    
    String resultFormat()
    {
        return this.resultFormat;
    }

    void resultFormat(String value)
    {
        this.resultFormat = value;
    }

    ResponseMapper getResponseMapper()
    {
        String resultFormat = this.resultFormat();
        // Picks the first mapper whose identifier equals the stored value; orElseThrow raises
        // NoSuchElementException when none matches.
        return Arrays.stream(MAPPERS).filter(m -> m.identifier().equals(resultFormat)).findFirst().orElseThrow();
    }
}
