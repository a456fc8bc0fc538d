/*
 * Declares a KNIME node that sends one GET request to list bulk profile suppression jobs. The node
 * is defined declaratively through DefaultNode. Configure and execute are both delegated to
 * HttpRequestNodeModel, which builds the request from GetBulkSuppressProfilesJobsNodeParameters.
 * The configuration port object passes straight through, so several such nodes can be chained on
 * one configuration connection.
 */
package com.bratavan.nodes.klaviyo.operation.getbulksuppressprofilesjobs;

import com.bratavan.nodes.klaviyo.HttpRequestNodeModel;
import com.bratavan.nodes.klaviyo.port.ConfigPortObject;

import org.knime.core.node.NodeFactory;
import org.knime.node.DefaultNode;
import org.knime.node.DefaultNodeFactory;

/**
 * Get the status of all bulk profile suppression jobs.<br/><br/><i>Rate limits</i>:<br/>Burst:
 * <tt>75/s</tt><br/>Steady: <tt>750/m</tt>
 */
public final class GetBulkSuppressProfilesJobsNodeFactory extends DefaultNodeFactory {

    /**
     * Built once when the class loads and shared by every factory instance. The ports are declared
     * in order: one configuration input, then the result table as the first output and the
     * configuration passthrough as the second.
     */
    private static final DefaultNode NODE = DefaultNode.create() //
        .name("Get Bulk Suppress Profiles Jobs") //
        .icon("../../node.png") //
        .shortDescription("Get Bulk Suppress Profiles Jobs") //
        .fullDescription("""
                    \t\t\t<p>Get the status of all bulk profile suppression jobs.<br/><br/><i>Rate limits</i>:<br/>Burst: <tt>75/s</tt><br/>Steady: <tt>750/m</tt></p>
                    <p><b>Scopes:</b>
                    <tt>subscriptions:read</tt></p>
                    <p><a href="https://raw.githubusercontent.com/klaviyo/openapi/main/openapi/stable/apis/get_bulk_suppress_profiles_jobs.json">OpenAPI Spec</a></p>
                    """) //
        .sinceVersion(5, 9, 0) //
        .ports(p -> p //
            .addInputPort("Configuration Input", "Configuration data.", ConfigPortObject.TYPE) //
            .addOutputTable("Result", "Result of the request depending on the selected <b>Result Format</b>.") //
            .addOutputPort("Configuration Output", "Configuration data (this is the same as the input port; it is provided as passthrough for sequentially chaining nodes to declutter your workflow connections).", ConfigPortObject.TYPE) //
        ) //
        .model(m -> m //
            .parametersClass(GetBulkSuppressProfilesJobsNodeParameters.class) //
            .configure(HttpRequestNodeModel::configure) //
            .execute(HttpRequestNodeModel::execute)) //
        .nodeType(NodeFactory.NodeType.Other) //
        .keywords(new String[]{"get_bulk_suppress_profiles_jobs", "GET /api/profile-suppression-bulk-create-jobs"});

    /**
     * DefaultNodeFactory takes the finished definition, so this constructor does no other work.
     */
    public GetBulkSuppressProfilesJobsNodeFactory() {
        super(NODE);
    }
}
