/*
 * Declares the node that sends a bulk profile suppression request. One static node definition
 * gives the node its name, description and ports, routes configure and execute to the shared
 * HttpRequestNodeModel callbacks, and registers BulkSuppressProfilesNodeParameters as the settings
 * class. Configuration comes in on the input port and is passed out again beside the result table,
 * so nodes can be chained.
 */
package com.bratavan.nodes.klaviyo.operation.bulksuppressprofiles;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Final and stateless apart from the shared static definition.
 */
public final class BulkSuppressProfilesNodeFactory extends DefaultNodeFactory {

    /**
     * Created once at class load and shared by every factory instance. The keywords hold the
     * operation id and the method with its path, so the node can be found by either.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Bulk Suppress Profiles") //
        .icon("../../node.png") //
        .shortDescription("Bulk Suppress Profiles") //
        .fullDescription("\t\t\t<p>Manually suppress profiles by email address or specify a segment/list ID to suppress all current members of a segment/list.</p>\n"
            + "<p>Suppressed profiles cannot receive email marketing, independent of their consent status. To learn more, see our guides on <a href=\"https://help.klaviyo.com/hc/en-us/articles/115005246108#what-is-a-suppressed-profile-1\">email suppressions</a> and <a href=\"https://developers.klaviyo.com/en/docs/collect_email_and_sms_consent_via_api\">collecting consent</a>.</p>\n"
            + "<p>Email address per request limit: 100<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>\n"
            + "<p><b>Scopes:</b>\n"
            + "<tt>profiles:write</tt>\n"
            + "<tt>subscriptions:write</tt></p>\n"
            + "<p><a href=\"https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/bulk_suppress_profiles.json\">OpenAPI Spec</a></p>\n") //
        .sinceVersion(5, 9, 0) //
        .ports(ports -> ports //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", //
                "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).",
                ConfigPortObject.TYPE) //
        ) //
        .model(model -> model //
            .parametersClass(BulkSuppressProfilesNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[] { "bulk_suppress_profiles", "POST /api/profile-suppression-bulk-create-jobs" });

    /**
     * Constructor.
     */
    public BulkSuppressProfilesNodeFactory() {
        // Passes the shared definition to the base class; nothing is added per instance.
        super(NODE);
    }
}
