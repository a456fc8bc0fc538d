/*
 * Defines the KNIME node that sends one GET request to the profile-suppression-bulk-delete-jobs
 * endpoint and returns the result as a table. A single static DefaultNode definition sets up the
 * ports, uses GetBulkUnsuppressProfilesJobsNodeParameters for the settings, and hands configure
 * and execute to HttpRequestNodeModel. Each factory instance passes that same definition to
 * DefaultNodeFactory.
 */
package com.bratavan.nodes.klaviyo.operation.getbulkunsuppressprofilesjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

public final class GetBulkUnsuppressProfilesJobsNodeFactory extends DefaultNodeFactory {

    /**
     * The definition is static, so it is built once when the class loads and every factory
     * instance shares it; the suppression covers the generic builder calls in this chain.
     */
    @SuppressWarnings("unchecked")
    private static final DefaultNode NODE = DefaultNode
      .create()
      .name("Get Bulk Unsuppress Profiles Jobs")
      .icon("../../node.png")
      .shortDescription("Get Bulk Unsuppress Profiles Jobs")
      .fullDescription("""
        			<p>Get all bulk unsuppress profiles jobs.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
        <p><b>Scopes:</b>
        <tt>subscriptions:read</tt></p>
        <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_unsuppress_profiles_jobs.json">OpenAPI Spec</a></p>
        """)
      .sinceVersion(5, 9, 0)
      .ports(ports -> ports
        .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE)
        .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.")
        .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE))
      .model(model -> model
        .parametersClass(GetBulkUnsuppressProfilesJobsNodeParameters.class)
        .configure(HttpRequestNodeModel::configure)
        .execute(HttpRequestNodeModel::execute))
      .nodeType(NodeFactory.NodeType.Other)
      .keywords("get_bulk_unsuppress_profiles_jobs", "GET /api/profile-suppression-bulk-delete-jobs");

    /**
     * The constructor takes no arguments and adds nothing, because all behaviour is in the shared
     * NODE definition.
     */
    public GetBulkUnsuppressProfilesJobsNodeFactory() {
        super(NODE);
    }

}
